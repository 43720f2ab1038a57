/*
 * Inflates single layouts into a bare Activity and measures their texts with the native graphics
 * mode's fonts. The editor's date and time must each fit on one line. The add-button layout's copy
 * button must keep its width beside a long label and end within the screen. No app data or
 * providers are involved, only the layouts.
 */
package com.telnetro.ecal;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rows of the app's layouts, their texts measured with real fonts (native graphics), on a 360dp
 * screen 720 px wide. Only the layouts are shown: the stand-ins' servers are bound by the other
 * tests' sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RowWidthsTest {

    /**
     * A plain Activity runs none of the app's code. setContentView comes after setup, so the
     * layout replaces the empty window content.
     */
    private static Activity show(int layout) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(layout);
        return activity;
    }

    @Test
    public void theEditorsDateFieldShowsTheWholeDateBesideTheTime() {
        Activity editor = show(R.layout.fragment_event_editor);
        TextView date = editor.findViewById(R.id.eventDateFrom);
        TextView time = editor.findViewById(R.id.eventTimeFrom);
        date.setText("September 30, 2026"); // the longest month
        time.setText("10:30 PM");
        // Idling runs the layout pass, so getLineCount reflects the measured text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, date.getLineCount());
        assertEquals(1, time.getLineCount());
    }

    @Test
    public void theAddButtonsCopyButtonStaysOnScreenBesideALongLabel() {
        Activity main = show(R.layout.floating_add_button);
        main.findViewById(R.id.duplicate_button_container).setVisibility(View.VISIBLE);
        TextView label = main.findViewById(R.id.duplicate_last_title);
        // A long title and date make the label take most of the row, which is what would push the
        // button off screen.
        label.setText(main.getString(R.string.duplicate_last, "Pottery class Ibis", "Dec 14, 2026, 8:30 PM"));
        shadowOf(Looper.getMainLooper()).idle();
        View copy = main.findViewById(R.id.copy_button);
        int[] at = new int[2];
        copy.getLocationOnScreen(at);
        // At xhdpi the density scale is 2, so 40dp measures 80 px.
        assertEquals(80, copy.getWidth()); // 40dp
        // getLocationOnScreen gives the left edge, so adding the width gives the right edge, which
        // must not pass the 720 px screen width.
        assertTrue(at[0] + copy.getWidth() <= 720);
    }
}
