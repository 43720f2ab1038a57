/*
 * Creates one JavaScript-enabled WebView per store category tab and loads each from the store base
 * URL with the activity's form body. It also tracks which page is current, for the Back key and
 * the progress bar. Live views are kept in a weak map, so postToAllViews can re-post a new body
 * after purchases or inventory loads. CalendarStoreWebViewClient routes ecal-scheme links to
 * handleDeepLink, which starts purchases, shows a country picker, or opens the login or weather
 * settings screens.
 */
package com.telnetro.ecal.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.account.AccountActivity;
import com.telnetro.ecal.account.EnvConfigHolder;
import com.telnetro.ecal.billing.ProductInfo;
import com.telnetro.ecal.preferences.WeatherActivity;
import com.telnetro.ecal.util.ArrayAppendUtils;
import com.telnetro.ecal.util.ArrayCapacity;
import com.telnetro.ecal.util.MapFactory;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

public final class CalendarStorePagerAdapter extends PagerAdapter {

    CalendarStoreActivity activity;
    /**
     * Keys are the live page views, added in instantiateItem and removed in destroyItem. The
     * container stored as the value is never read here.
     */
    private WeakHashMap<WebView, Object> webViews = new WeakHashMap<>();
    WebView currentView;
    /**
     * -1 before the first setPrimaryItem, so the first call always records a page.
     */
    int currentPosition = -1;

    public CalendarStorePagerAdapter(final CalendarStoreActivity activity) {
        this.activity = activity;
    }

    // page title
    @Override
    public final CharSequence getPageTitle(final int position) {
        final int textResId;
        // Positions 0 to 4 have their own titles, and 5 and above share the last one.
        switch (position) {
            case 0:
                textResId = R.string.content_store_cat0;
                break;
            case 1:
                textResId = R.string.content_store_cat1;
                break;
            case 2:
                textResId = R.string.content_store_cat2;
                break;
            case 3:
                textResId = R.string.content_store_cat3;
                break;
            case 4:
                textResId = R.string.content_store_cat4;
                break;
            default:
                textResId = R.string.content_store_cat5;
                break;
        }
        return this.activity.getString(textResId);
    }

    // primary item changed
    @Override
    public final void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        super.setPrimaryItem(container, position, object);

        // Acts only when the user has actually moved to another page.
        if (this.currentPosition != position) {
            if (this.currentView != null) {
                // reset the view being left and load its own page again
                this.currentView.loadUrl("javascript:document.open();document.close();");
                this.currentView.clearHistory();
                this.currentView.clearView();

                final String finalUrl = buildUrl(pageUrl(this.currentPosition));
                this.currentView.loadUrl(finalUrl);
            }

            this.currentPosition = position;
            this.currentView = (WebView) object;
        }
    }

    private static String buildUrl(String pageUrl) {
        // Only URLs that already have a query get a timestamp parameter; for example,
        // index.php?category=Sports becomes index.php?category=Sports&cacheBuster=<millis>.
        // Position 0's empty path yields the store base URL followed by a slash.
        if (pageUrl.contains("?")) {
            pageUrl += "&cacheBuster=" + TimeProviderHolder.provider.currentTimeMillis();
        }

        final String envUrl = EnvConfigHolder.getConfig().getStoreUrl();

        return envUrl + "/" + pageUrl;
    }

    /**
     * Positions outside 0 to 5 throw IllegalArgumentException, and getCount keeps the pager inside
     * that range.
     */
    private static String pageUrl(final int position) {
        switch (position) {
            case 0:
                return "";

            case 1:
                return "index.php?category=Sports";

            case 2:
                return "index.php?category=Stock exchange";

            case 3:
                return "index.php?category=Holidays";

            case 4:
                return "index.php?category=Religions";

            case 5:
                return "index.php?misc";

        }
        throw new IllegalArgumentException("Bad position: " + position);
    }

    // create the page web view
    @Override
    public final Object instantiateItem(final ViewGroup container, final int position) {
        final LayoutInflater inflater = LayoutInflater.from(container.getContext());
        final WebView pageView = (WebView) inflater.inflate(R.layout.pager_item_calendar_store, container, false);

        // Configure web view
        final WebSettings settings = pageView.getSettings();
        settings.setJavaScriptEnabled(true);

        pageView.setWebViewClient(new CalendarStoreWebViewClient(this));
        // The chrome client is given this position so that only the current page updates the
        // progress bar.
        pageView.setWebChromeClient(new CalendarStoreChromeClient(this, position));

        container.addView(pageView);

        final String finalUrl = buildUrl(pageUrl(position));

        // reset web view before attempting to load url
        pageView.loadUrl("javascript:document.open();document.close();");
        pageView.clearHistory();
        pageView.clearView();

        final byte[] requestBody = this.activity.buildRequestBody();
        // A null body falls back to a GET. Otherwise the page is loaded with a POST carrying the
        // SKU, locale and currency fields.
        if (requestBody == null) {
            pageView.loadUrl(finalUrl);
        } else {
            pageView.postUrl(finalUrl, requestBody);
        }

        // Registering the view lets postToAllViews reach it later.
        this.webViews.put(pageView, container);

        return pageView;
    }

    // page count
    @Override
    public final int getCount() {
        return 6;
    }

    // whether the view belongs to the page object
    @Override
    public final boolean isViewFromObject(final View view, final Object object) {
        // The page object is the WebView itself.
        return object == view;
    }

    // remove the page web view
    @Override
    public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        final WebView view = (WebView) object;
        container.removeView(view);

        this.webViews.remove(view);
    }

    public final boolean canGoBack() {
        // Returns false before any page has become primary.
        return (this.currentView == null) ? false : this.currentView.canGoBack();
    }

    public final void goBack() {
        if (this.currentView != null) {
            this.currentView.goBack();
        }
    }

    public final void postToAllViews(final byte[] postData) {
        for (final WebView webView : this.webViews.keySet()) {
            // Each view re-posts to its current URL, so the page it shows reloads with the new
            // body.
            webView.postUrl(webView.getUrl(), postData);
        }
    }

    final void handleDeepLink(final WebView view, final URL url) {
        final String[] path = url.getPath().split("/");
        final String calendarSku;

        if (url.getHost().equals("store")) {
            if (path.length == 3 && path[1].equals("purchase")) {
                try {
                    // The token is URL-decoded, then Base64-decoded into text whose first line is
                    // the SKU and whose second line is the Base64-encoded calendar name.
                    calendarSku = URLDecoder.decode(path[2], "UTF-8");
                } catch (final UnsupportedEncodingException e) {
                    // Cannot happen
                    throw new IllegalStateException(e);
                } catch (final IllegalArgumentException e) {
                    // A malformed escape in the token abandons the link silently.
                    return;
                }

                final String skuValue;
                final String calendarName;
                try {
                    final byte[] skuData = Base64.decode(calendarSku, 0);
                    final String skuDataString = new String(skuData, "UTF-8");
                    final String[] skuParts = skuDataString.split("\n");
                    // Text with fewer than two lines is ignored.
                    if (skuParts.length < 2) {
                        return;
                    }

                    skuValue = skuParts[0];
                    final byte[] detailsPart = Base64.decode(skuParts[1], 0);
                    calendarName = new String(detailsPart, "UTF-8");
                } catch (final UnsupportedEncodingException e) {
                    // Cannot happen
                    throw new IllegalStateException(e);
                } catch (final IllegalArgumentException e) {
                    // Invalid Base64 in either layer also abandons the link.
                    return;
                }

                // Recorded before purchasing so that addPurchasedSku can read it. If the helper is
                // still missing now, this also lets InventoryLoadTask start the purchase once
                // billing setup succeeds.
                this.activity.pendingPurchase = new ProductInfo(skuValue, calendarName);

                // Start purchase process
                if (this.activity.purchaseHelper != null) {
                    // The activity is passed as the callback that receives the purchase outcome.
                    this.activity.purchaseHelper.purchase(this.activity, skuValue, this.activity);
                }
            }
        } else if (url.getHost().equals("changelocale")) {
            // Collects each distinct, non-empty country name, written in the calendar locale's
            // language. For each name, the map keeps the first locale found.
            String[] sortedLocales = {};
            final Map<String, Locale> localesList = MapFactory.newMap();

            for (int i = 0; i < Locale.getAvailableLocales().length; i++) {
                // List all country names and translate them in the current locale language
                final String displayName = Locale.getAvailableLocales()[i].getDisplayCountry(this.activity.getCalendarLocale());
                if (displayName.length() != 0 && !Arrays.asList(sortedLocales).contains(displayName)) {
                    sortedLocales = ArrayAppendUtils.appendString(sortedLocales, displayName);
                    localesList.put(displayName, Locale.getAvailableLocales()[i]);
                }
            }
            // Sorts alphabetically by plain string comparison.
            Arrays.sort(sortedLocales);

            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.activity);
            dialogBuilder.setTitle(R.string.change_country);

            // Preselects the current calendar country, named the same way as the list entries.
            final int checkedItem = ArrayCapacity.indexOf(sortedLocales, this.activity.getCalendarLocale().getDisplayCountry(this.activity.getCalendarLocale()));
            dialogBuilder.setSingleChoiceItems(sortedLocales, checkedItem, new CountryPickListener(this, localesList, sortedLocales, view));

            // Cancel only dismisses the dialog; a choice is handled by CountryPickListener
            // together with the current web view.
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            final AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        } else if (url.getHost().equals("login")) {
            final Intent intent = new Intent(this.activity, AccountActivity.class);
            this.activity.startActivity(intent);
        } else if (url.getHost().equals("settings")) {
            // Only the path /weather opens a settings screen; other settings links do nothing.
            if ((path.length > 1) && path[1].equals("weather")) {
                final Intent intent = new Intent(this.activity, WeatherActivity.class);
                this.activity.startActivity(intent);
            }
        }
    }
}
