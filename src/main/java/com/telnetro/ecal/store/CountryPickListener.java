/*
 * Handles a tap in a country pick dialog. It maps the chosen display name back to a Locale and
 * saves that locale's country code under settings:general:calendarstore_locale in the default
 * shared preferences. It then posts a freshly built request body to the page the WebView is
 * showing, so the store reloads for the new country, and closes the dialog.
 */
package com.telnetro.ecal.store;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebView;

import java.util.Locale;
import java.util.Map;

final class CountryPickListener implements DialogInterface.OnClickListener {
    final CalendarStorePagerAdapter host;
    final Map countryByName;
    final String[] countryNames;
    final WebView webView;

    CountryPickListener(CalendarStorePagerAdapter host, Map countryByName, String[] countryNames, WebView webview) {
        this.host = host;
        this.countryByName = countryByName;
        this.countryNames = countryNames;
        this.webView = webview;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.host.activity);
        // which indexes countryNames, and the name found there must be a key of countryByName;
        // otherwise the lookup yields null and getCountry throws NullPointerException.
        String country = ((Locale) this.countryByName.get(this.countryNames[which])).getCountry();
        Log.w("ecal", "change country: " + country);
        preferences.edit().putString("settings:general:calendarstore_locale", country).apply();
        byte[] postData = this.host.activity.buildRequestBody();
        // With no body the page is not reloaded, but the new country is already saved and the
        // dialog still closes.
        if (postData != null) {
            this.webView.postUrl(this.webView.getUrl(), postData);
        }

        dialog.dismiss();
    }
}
