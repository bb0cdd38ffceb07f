/*
 * A plain ViewPager subclass with the two standard constructors, so layouts can inflate it under
 * this name; the shown code adds no behaviour.
 */
package com.melrinor.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of ImagePagerActivity.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
