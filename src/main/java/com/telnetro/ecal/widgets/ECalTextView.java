/*
 * TextView that can add the custom state_today to its drawable state. This lets state-list
 * drawables and colors style the current day differently.
 */
package com.telnetro.ecal.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telnetro.ecal.R;

public class ECalTextView extends TextView {
  private static final int[] TODAY_STATE_SET = {R.attr.state_today};
  private boolean today;

  public ECalTextView(final Context context) {
    this(context, null);
  }

  public ECalTextView(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public void setToday(final boolean today) {
    // The drawable state is rebuilt only when the value actually changes.
    if (this.today != today) {
      this.today = today;
      refreshDrawableState();
    }
  }

  @Override
  protected int[] onCreateDrawableState(final int extraSpace) {
    final int[] ret;

    if (today) {
      // One extra slot is requested because mergeDrawableStates writes into the free space at the
      // end of the array. Without it, the merge would have no room.
      ret = super.onCreateDrawableState(extraSpace + 1);
      mergeDrawableStates(ret, TODAY_STATE_SET);
    } else {
      ret = super.onCreateDrawableState(extraSpace);
    }

    return ret;
  }
}
