/*
 * Rate-the-app dialog shown without a title bar. onCreateView inflates dialog_rate, parses the
 * store link into storeUri, and gives both buttons listeners that hold this fragment. Both
 * listeners write the dontShowRatePopup preference before dismissing.
 */
package com.telnetro.ecal.widgets;

import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telnetro.ecal.R;

public final class RateDialogFragment extends DialogFragment {

  /**
   * Package-private so OkClickListener can open it. It stays null until onCreateView runs.
   */
  Uri storeUri;

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    final Context context = getActivity();

    // ui
    final View v = inflater.inflate(R.layout.dialog_rate, container, false);

    storeUri = Uri.parse(context.getString(R.string.store_link));

    final Button ok = (Button) v.findViewById(R.id.ecal_alert_ok_button);
    final Button cancel = (Button) v.findViewById(R.id.ecal_alert_cancel_button);

    ok.setOnClickListener(new OkClickListener(this, context));
    cancel.setOnClickListener(new CancelClickListener(this, context));

    return v;
  }

  public RateDialogFragment() {
    // The style must be set before the dialog is created, so it is set in the constructor.
    setStyle(STYLE_NO_TITLE, 0);
  }
}
