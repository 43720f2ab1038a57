/*
 * Snapshot of a widget theme: three show flags and six layout resource ids, read once from a
 * styled TypedArray. It also has a factory that inflates one of those layouts as RemoteViews for
 * this package. Because everything is read in the constructor, the caller can recycle the array
 * right afterwards.
 */
package com.telnetro.ecal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.RemoteViews;

public final class WidgetStyle {

  public final boolean showHeader;
  public final boolean showFooter;
  public final boolean showTitle;

  public final int emptyLayout;
  public final int dayLayout;
  public final int eventLayout;
  public final int headerLayout;
  public final int itemLayout;
  public final int rootLayout;

  /**
   * Attributes that are not set fall back to false for the flags and 0 for the layout ids.
   */
  public WidgetStyle(final TypedArray a) {
    showHeader = a.getBoolean(0x3, false);
    showFooter = a.getBoolean(0x2, false);
    showTitle = a.getBoolean(0x1, false);

    rootLayout = a.getResourceId(0x0, 0x00);
    eventLayout = a.getResourceId(0x6, 0x00);
    dayLayout = a.getResourceId(0x7, 0x00);
    headerLayout = a.getResourceId(0x8, 0x00);
    itemLayout = a.getResourceId(0x4, 0x00);
    emptyLayout = a.getResourceId(0x5, 0x00);
  }

  public final RemoteViews createRemoteViews(final Context context, final int layout) {
    final int resId;

    // The layout argument is the attribute index read in the constructor
    switch (layout) {
      case 0:
        resId = rootLayout;
        break;
      case 4:
        resId = itemLayout;
        break;
      case 5:
        resId = emptyLayout;
        break;
      case 6:
        resId = eventLayout;
        break;
      case 7:
        resId = dayLayout;
        break;
      case 8:
        resId = headerLayout;
        break;
      // Indices 1 to 3 hold the flags, not layouts, so they fail here like any other value.
      default:
        throw new IllegalArgumentException("Invalid layout attr specified");
    }

    return new RemoteViews(context.getPackageName(), resId);
  }
}
