/*
 * Stand-in for the autolayout library's AutoLayoutActivity (no registry serves it): a plain
 * Activity. The app's layouts use none of the library's attributes, so nothing is scaled here.
 */
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
