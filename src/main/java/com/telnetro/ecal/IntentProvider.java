package com.telnetro.ecal;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intents for the settings, help, about, feedback and support screens.
 */
public interface IntentProvider {

    Intent getSettingsIntent(Context context);

    Intent getHelpIntent(Context context);

    Intent getAboutIntent(Context context);

    Intent getFeedbackIntent(Context context);

    Intent getSupportIntent(Context context);
}
