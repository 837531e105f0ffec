/*
 * Stand-in for RWidgetHelper's RImageView (com.ruffian.library.widget), which no registry here
 * serves: a plain ImageView that layouts can name.
 */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RImageView extends ImageView {

    public RImageView(Context context, AttributeSet attrs) {
        // Only ImageView attributes take effect here, unlike RWidgetHelper's RImageView, which
        // also reads its corner and border attributes.
        super(context, attrs);
    }
}
