/*
 * Intercepts navigation in store web views. Links with the ecal scheme go to the adapter's
 * deep-link handler, and on the home tab certain category links switch the pager tab instead of
 * loading in place. All other URLs load normally.
 */
package com.telnetro.ecal.store;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

final class CalendarStoreWebViewClient extends WebViewClient {

    final CalendarStorePagerAdapter owner;

    CalendarStoreWebViewClient(final CalendarStorePagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onPageFinished(final WebView webView, final String url) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, String surl) {
        Log.v("ecal", "load calstore url: " + surl);
        boolean overrideUrlLoading;
        try {
            final boolean deepLinkBool;
            if (surl.length() > 7 && surl.startsWith("ecal://")) {
                surl = surl.replace("ecal://", "http://");
                deepLinkBool = true;
            } else {
                deepLinkBool = false;
            }

            final URL url = new URL(surl);
            if (deepLinkBool) {
                this.owner.handleDeepLink(view, url);
                // Returning true stops the web view from loading the link itself.
                return true;
            } else if (this.owner.currentPosition == 0) {
                if (surl.contains("index.php?category=Sports")) {
                    this.owner.activity.setCurrentPage(1);
                    return true;
                } else if (surl.contains("index.php?category=Finance")) {
                    this.owner.activity.setCurrentPage(2);
                    return true;
                } else if (surl.contains("index.php?category=Holidays")) {
                    this.owner.activity.setCurrentPage(3);
                    return true;
                } else if (surl.contains("index.php?category=Religions")) {
                    this.owner.activity.setCurrentPage(4);
                    return true;
                } else if (surl.contains("misc.php")) {
                    this.owner.activity.setCurrentPage(5);
                    return true;
                }
            }
            // Returning false lets the web view load the URL as usual.
            overrideUrlLoading = false;
        } catch (final MalformedURLException e) {
            Log.e("ecal", "MalformedURLException: " + e.toString());
            e.printStackTrace();
            // An unparsable URL is logged and left for the web view to handle.
            overrideUrlLoading = false;
        }
        return overrideUrlLoading;
    }
}
