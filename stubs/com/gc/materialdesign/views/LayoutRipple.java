// Stand-in for the material design library's LayoutRipple, which no registry here serves: a plain
// layout with the constructor that inflation needs, and no ripple.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
