/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenmemex;

public class MyLog {
}
