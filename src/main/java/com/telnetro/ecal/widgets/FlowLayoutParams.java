/*
 * Per-child settings for FlowLayout: newLine forces the child onto a new line. The package-private
 * fields hold main-axis and cross-axis sizes and offsets that are written during measure and read
 * during layout.
 */
package com.telnetro.ecal.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.telnetro.ecal.R;

public final class FlowLayoutParams extends ViewGroup.MarginLayoutParams {
  public boolean newLine;

  int measuredWidth;
  int measuredHeight;
  int offsetX;
  int offsetY;

  public FlowLayoutParams(Context context, AttributeSet attrs) {
    super(context, attrs);

    final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_Layout);

    try {
      newLine = a.getBoolean(0, false);
    } finally {
      a.recycle();
    }
  }

  /**
   * Default params wrap content on both axes. Params built from other params start with newLine
   * false.
   */
  public FlowLayoutParams() {
    super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public FlowLayoutParams(ViewGroup.LayoutParams params) {
    super(params);
  }
}
