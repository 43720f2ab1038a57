/*
 * Resolves theme-dependent widget styles and colors from the default shared preferences. Each
 * style getter picks a style resource from the stored theme and copies its attributes into a
 * WidgetStyle. It then recycles the TypedArray in a finally block, so the array is released even
 * if construction throws.
 */
package com.telnetro.ecal.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.telnetro.ecal.R;

public final class WidgetStyles {
  public static WidgetStyle getListWidgetStyle(final Context context) {
    int resourceId = R.style.ListWidgetStyle_Google;

    final SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);

    // Theme 2, which is also the default when nothing is stored, selects the Ecal style. Any other
    // value keeps the Google style.
    switch (pref.getInt("key_widget_theme", 2)) {
      case 2:
        resourceId = R.style.ListWidgetStyle_Ecal;
        break;
      default:
        break;
    }

    final TypedArray a = context.getTheme().obtainStyledAttributes(resourceId,
        R.styleable.ListWidgetStyle);

    try {
      return new WidgetStyle(a);
    } finally {
      a.recycle();
    }
  }

  public static WidgetStyle getMonthWidgetStyle(final Context context) {
    int resourceId = R.style.MonthWidgetStyle_Google;

    final SharedPreferences pref = PreferenceManager
        .getDefaultSharedPreferences(context);

    switch (pref.getInt("key_widget_theme", 2)) {
      case 2:
        resourceId = R.style.MonthWidgetStyle_Ecal;
        break;
      default:
        break;
    }

    final TypedArray a = context.getTheme().obtainStyledAttributes(resourceId,
        R.styleable.MonthWidgetStyle);

    try {
      return new WidgetStyle(a);
    } finally {
      a.recycle();
    }
  }

  /**
   * Returns the stored color, or the resource default if none is stored. When alphaPref is given,
   * the top byte is replaced. Example: color 0xFF112233 with a stored "64" gives alpha 255 - 64 =
   * 191, so the result is 0xBF112233. The default "0" keeps the color fully opaque.
   */
  public static int resolveColor(final Resources res,
      final SharedPreferences pref, final String colorPref,
      final int defaultColorResId, final String alphaPref) {
    int color = pref.getInt(colorPref, res.getColor(defaultColorResId));
    if (alphaPref != null) {
      // The stored value is a transparency, so invert it into an alpha channel
      int opacity = (255 - Integer.parseInt(pref.getString(alphaPref, "0"))) << 24;
      color = (color & 0x00FFFFFF) | opacity;
    }
    return color;
  }
}
