/*
 * Stand-in for the PhotoView library's view (no registry serves it): a plain ImageView; the app
 * makes no zoom call.
 */
package com.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
