package com.telnetro.ecal.util.icons;

import android.content.DialogInterface;

/**
 * An OnClickListener implementation which dismisses the dialog.
 */
public final class DismissClickListener implements DialogInterface.OnClickListener {

    /**
     * Dismisses the dialog whichever button was pressed, because which is ignored.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
