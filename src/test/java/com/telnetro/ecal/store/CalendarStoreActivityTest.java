/*
 * Exercises the calendar store screen under Robolectric, with a WebView shadow that records every
 * posted page. One test loads the six tabs and follows purchase links. It then feeds the billing
 * helper a result whose signature cannot verify, checking that nothing is owned, posted as
 * purchased or written as a sync row. The other test follows the login, weather and change-locale
 * links, checking the started screens and the re-posted locale. The tests share the static post
 * list, which setUp clears after StandIns.register() runs.
 */
package com.telnetro.ecal.store;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.net.Uri;
import android.util.Base64;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.account.AccountActivity;
import com.telnetro.ecal.billing.GoogleBillingHelper;
import com.telnetro.ecal.billing.iab.util.BillingCheckResult;
import com.telnetro.ecal.billing.iab.util.InAppBilling;
import com.telnetro.ecal.preferences.WeatherActivity;
import com.telnetro.ecal.skuprovider.SyncUris;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.telnetro.ecal.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CalendarStoreActivityTest.PostShadow.class)
public class CalendarStoreActivityTest {

    /** Keeps what each WebView is sent by postUrl, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostShadow extends ShadowWebView {
        /**
         * Static, so every shadowed WebView appends to one list in call order; each entry is the
         * URL, one space, then the body decoded as UTF-8.
         */
        static final List<String> posts = new ArrayList<>();

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posts.add(url + " " + new String(postData, StandardCharsets.UTF_8));
        }
    }

    @Before
    public void setUp() {
        StandIns.register();
        // Without this the static list would still hold the previous test's posts, and the index 0
        // and 1 checks below would read them.
        PostShadow.posts.clear();
    }

    @Test
    public void sixTabsAndNoItemOwnedOrBoughtWithoutAVerifiedSignature() {
        // the stand-in lists an item that it is told is bought, unsigned: it stays unowned (no sync row)
        StandIns.billing.setBought("cal.holidays");
        CalendarStoreActivity activity = Robolectric.setupActivity(CalendarStoreActivity.class);
        // The inventory arrives asynchronously, so poll until it is set before reading the tab
        // count or the purchases.
        waitFor(() -> activity.inventory != null);
        assertEquals(6, activity.pagerAdapter.getCount());
        assertTrue(activity.inventory.purchases.isEmpty());
        // each page is posted its URL with the request body (no owned items known yet), then the owned items: none
        String body = "&locale=US&language=en&locale_name=United+States&loggedin=false&currency=USD&currency_symbol=%24";
        assertEquals("http://store.vendor.example/ " + body, PostShadow.posts.get(0));
        // The second post is the first category page, whose cacheBuster value is only known to be
        // digits, hence the regex; \Q and \E quote the body so its + and % match literally.
        assertTrue(PostShadow.posts.get(1).matches("http://store.vendor.example/index.php\\?category=Sports&cacheBuster=\\d+ \\Q" + body + "\\E"));
        assertTrue(PostShadow.posts.get(PostShadow.posts.size() - 1).endsWith(" purchasedskus=" + body));
        WebView page = activity.pagerAdapter.currentView;

        String feed = "http://feeds.vendor.example/sports.ics";
        // The purchase link nests two Base64 layers: the inner one holds the feed URL, joined to
        // the SKU by a newline, and the outer one holds that pair and is then URL-encoded.
        String data = "cal.sports\n" + Base64.encodeToString(feed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String link = "ecal://store/purchase/" + Uri.encode(Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, link);
        // The store clears pendingPurchase when an attempt ends, so waiting for null means the
        // flow has finished, whether or not it succeeded.
        waitFor(() -> activity.pendingPurchase == null);

        // "already owned" without a verified purchase fails too
        StandIns.billing.setBought("cal.sports");
        client.shouldOverrideUrlLoading(page, link);
        waitFor(() -> activity.pendingPurchase == null);
        // After the "already owned" attempt the last post still sends an empty purchasedskus, so
        // the item was not added to the owned list.
        assertTrue(PostShadow.posts.get(PostShadow.posts.size() - 1).endsWith(" purchasedskus=" + body));

        // a purchase screen's OK with purchase data whose signature does not verify: the helper's error result
        InAppBilling helper = ((GoogleBillingHelper) activity.purchaseHelper).helper;
        List<BillingCheckResult> results = new ArrayList<>();
        // Setting requestCode and purchaseListener by hand puts the helper where a launched
        // purchase flow would leave it, so onActivityResult with the same code 10001 reaches its
        // listener.
        helper.requestCode = 10001;
        helper.purchaseListener = (result, purchase) -> results.add(result);
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent()
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"cal.sports\",\"purchaseState\":0}")
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(new byte[128], Base64.NO_WRAP)));
        // The assert runs straight after onActivityResult, so the listener is called synchronously
        // and its first result is the one checked.
        assertEquals(-1008, results.get(0).response);
        // Runs any work posted to the main looper, so a database write the result might have
        // queued would be done before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(activity));
    }

    @Test
    public void linksOpenLoginWeatherAndTheCountryDialog() {
        CalendarStoreActivity activity = Robolectric.setupActivity(CalendarStoreActivity.class);
        WebView page = activity.pagerAdapter.currentView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "ecal://login");
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(page, "ecal://settings/weather");
        assertEquals(WeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        client.shouldOverrideUrlLoading(page, "ecal://changelocale");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Finds Germany's entry by its display name in the default locale, so the test does not
        // depend on the order of the country list.
        int germany = Arrays.asList(shadowOf(dialog).getItems()).indexOf(Locale.GERMANY.getDisplayCountry());
        shadowOf(dialog).clickOnItem(germany);
        assertEquals("DE", activity.getCalendarLocale().getCountry());
        // Choosing a country re-posts the store page with the new country in the locale field.
        assertTrue(PostShadow.posts.get(PostShadow.posts.size() - 1).contains("&locale=DE&"));
    }

    static int rows(CalendarStoreActivity activity) {
        // Counts every row the content resolver returns for SyncUris.syncUri, and
        // try-with-resources closes the cursor.
        try (Cursor c = activity.getContentResolver().query(SyncUris.syncUri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
