/*
 * Stand-in for RWidgetHelper's RLinearLayout (com.ruffian.library.widget), which no registry here
 * serves: a plain LinearLayout that layouts can name.
 */
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RLinearLayout extends LinearLayout {

    public RLinearLayout(Context context, AttributeSet attrs) {
        // Only LinearLayout attributes take effect here, unlike RWidgetHelper's RLinearLayout,
        // which also reads its background, corner and border attributes.
        super(context, attrs);
    }
}
