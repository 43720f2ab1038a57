/*
 * Hosts the in-app calendar store: six web pages in a ViewPager, a shared progress bar, a
 * navigation drawer and a billing session. onCreate starts billing setup, and onSetupFinished
 * keeps the provider and launches InventoryLoadTask. That task fills ownedSkus and re-posts the
 * form body from buildRequestBody to every page. Purchases begin from store deep links in
 * CalendarStorePagerAdapter, which set pendingPurchase; the purchase callbacks then record the
 * SKU, queue a sync row for it and clear pendingPurchase. Back navigation first walks the current
 * page's web history before leaving for EcalActivity.
 */
package com.telnetro.ecal.store;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telnetro.ecal.BaseActivity;
import com.telnetro.ecal.EcalActivity;
import com.telnetro.ecal.NavigationDrawerFragment;
import com.telnetro.ecal.R;
import com.telnetro.ecal.UserPreferencesProvider;
import com.telnetro.ecal.billing.BillingFactory;
import com.telnetro.ecal.billing.BillingHelper;
import com.telnetro.ecal.billing.BillingProvider;
import com.telnetro.ecal.billing.ProductInfo;
import com.telnetro.ecal.billing.PurchaseCallback;
import com.telnetro.ecal.billing.SetupListener;
import com.telnetro.ecal.billing.iab.util.BillingCheckResult;
import com.telnetro.ecal.billing.iab.util.PurchaseInventory;
import com.telnetro.ecal.skuprovider.SyncCallback;
import com.telnetro.ecal.skuprovider.SyncManager;
import com.telnetro.ecal.skuprovider.SyncUris;
import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.util.icons.SyncStatusMonitor;
import com.astuetz.PagerSlidingTabStrip;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

public class CalendarStoreActivity extends BaseActivity implements PurchaseCallback, SetupListener, SyncCallback {
    private ViewPager viewPager;
    /**
     * The package-private fields below are read and written directly by the pager adapter, its web
     * clients and InventoryLoadTask.
     */
    CalendarStorePagerAdapter pagerAdapter;
    ProgressBar progressBar;
    private boolean billingSupported;
    BillingProvider purchaseHelper;
    /**
     * Null until the inventory loads or a first purchase succeeds. While it is null,
     * buildRequestBody leaves out the purchased list.
     */
    List<String> ownedSkus;
    /**
     * Set by a store deep link and read by addPurchasedSku and InventoryLoadTask. Every purchase
     * outcome callback clears it.
     */
    ProductInfo pendingPurchase;
    PurchaseInventory inventory;
    private NavigationDrawerFragment drawerFragment;
    private BillingHelper billingSession;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_content_store);
        // toolbar as action bar, with up navigation and title
        this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
        this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getDelegate().getSupportActionBar().setTitle(this.getResources().getString(R.string.content_store));

        // Converts 64 density-independent pixels to pixels (for example 192 at density 3) and
        // shifts the store header down by that amount.
        final float topMargin = 64.0f * this.getResources().getDisplayMetrics().density;
        ViewCompat.setTranslationY(this.findViewById(R.id.store_top), topMargin);

        this.viewPager = (ViewPager) this.findViewById(R.id.contentStoreViewPager);
        // Keeps one page on each side of the current one, so at most three store web views are
        // alive at once.
        this.viewPager.setOffscreenPageLimit(1);
        this.pagerAdapter = new CalendarStorePagerAdapter(this);
        this.viewPager.setAdapter(this.pagerAdapter);

        final PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.contentStorePagerTabStrip);
        tabStrip.setViewPager(this.viewPager);

        this.progressBar = (ProgressBar) this.findViewById(R.id.contentStoreProgressBar);

        this.drawerFragment = (NavigationDrawerFragment) this.getFragmentManager().findFragmentById(R.id.navigation_drawer);
        this.drawerFragment.attachDrawer((DrawerLayout) this.findViewById(R.id.drawer_layout));

        //init billing
        this.billingSession = BillingFactory.create(this, this);
        // Setup completes asynchronously in onSetupFinished, and the session is disposed in
        // onDestroy.
        this.billingSession.startSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the form body posted to store pages. With owned SKUs a and b on a US English device
     * the text is
     * purchasedskus=a,b&locale=US&language=en&locale_name=United+States&loggedin=false&currency=USD&currency_symbol=%24.
     * When ownedSkus is null the body starts at &locale=. Only the country name and the currency
     * symbol are URL-encoded.
     */
    public final byte[] buildRequestBody() {
        final Locale calendarLocale = this.getCalendarLocale();
        // The currency follows the device default locale, not the calendar locale chosen in
        // settings.
        final Currency currency = Currency.getInstance(Locale.getDefault());

        final StringBuilder sb = new StringBuilder();

        if (this.ownedSkus != null) {
            sb.append("purchasedskus=");
            final int max = this.ownedSkus.size();
            for (int i = 0; i < max; i++) {
                final String sku = this.ownedSkus.get(i);
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(sku);
            }
        }

        sb.append("&locale=").append(calendarLocale.getCountry());
        sb.append("&language=").append(calendarLocale.getLanguage());
        sb.append("&locale_name=").append(urlEncode(calendarLocale.getDisplayCountry()));
        sb.append("&loggedin=").append(UserPreferencesProvider.getInstance(this).isLoggedIn() ? "true" : "false");
        sb.append("&currency=").append(currency.getCurrencyCode());
        sb.append("&currency_symbol=").append(urlEncode(currency.getSymbol()));

        return EncodingUtils.getBytes(sb.toString(), "UTF-8");
    }

    private static String urlEncode(final String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this wrapper turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Combines the device language with the store country chosen in settings; for example, device
     * en_US and stored DE yield en_DE. Without a stored country the device default is returned
     * unchanged.
     */
    public final Locale getCalendarLocale() {
        final String preferredCountry = AppPreferences.getInstance(this).prefs.getString("settings:general:calendarstore_locale", null);
        return (preferredCountry != null) ? new Locale(Locale.getDefault().getLanguage(), preferredCountry) : Locale.getDefault();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The billing provider sees the result first. Results it does not claim, and all results
        // before billing setup succeeds, reach the superclass.
        if (this.purchaseHelper == null || !this.purchaseHelper.handleActivityResult(requestCode, resultCode, intent)) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Consumes the Back key while the visible store page has history, so the page steps back
        // instead of the activity closing.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.pagerAdapter.canGoBack()) {
            this.pagerAdapter.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (this.pagerAdapter.canGoBack()) {
            this.pagerAdapter.goBack();
        } else {
            // With no page history left, Back leaves the store and opens the main EcalActivity.
            this.finish();
            final Intent myIntent = new Intent(this, EcalActivity.class);
            this.startActivity(myIntent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.billingSession.dispose();
    }

    public final void setCurrentPage(final int page) {
        this.viewPager.setCurrentItem(page);
    }

    // Billing callbacks
    @Override
    public final void onSetupFinished(final BillingCheckResult result, final BillingProvider billingProvider) {
        // On failure purchaseHelper stays null, so deep-link purchases and activity-result
        // handling skip billing.
        this.billingSupported = result.isSuccess();
        if (this.billingSupported) {
            this.purchaseHelper = billingProvider;
            new InventoryLoadTask(this).execute();
        }
    }

    @Override
    public final void onSuccess(final String purchasedSku) {
        // addPurchasedSku reads pendingPurchase, so it must run before the field is cleared.
        addPurchasedSku(purchasedSku);
        this.pendingPurchase = null;
    }

    @Override
    public final void onAlreadyOwned(final String purchasedSku) {
        // Add purchase to list
        addPurchasedSku(purchasedSku);
        this.pendingPurchase = null;
    }

    @Override
    public final void onFailure() {
        this.pendingPurchase = null;
    }

    @Override
    public final void onCancelled() {
        this.pendingPurchase = null;
    }

    @Override
    public final void onComplete() {
        // Requests a sync of every entry, including any row just inserted by addPurchasedSku.
        SyncStatusMonitor.requestSyncAll(this);
    }

    private void addPurchasedSku(final String purchasedSku) {
        // boughtNew is true only when the SKU was not already listed, so a duplicate does not
        // re-post the pages.
        boolean boughtNew = false;

        // Add purchase to list
        if (this.ownedSkus != null && !this.ownedSkus.contains(purchasedSku)) {
            this.ownedSkus.add(purchasedSku);
            boughtNew = true;
        } else if (this.ownedSkus == null) {
            this.ownedSkus = new ArrayList<>();
            this.ownedSkus.add(purchasedSku);
            boughtNew = true;
        }

        if (boughtNew) {
            // Re-posting the body refreshes every live store page with the new purchased list.
            this.pagerAdapter.postToAllViews(this.buildRequestBody());
        }
        Toast toast = Toast.makeText(this, this.getString(R.string.calendar_downloading_message), Toast.LENGTH_SHORT);
        toast.show();

        // pendingPurchase must be set at this point; the url column is taken from its price field.
        final String sku = this.pendingPurchase.sku;
        final String url = this.pendingPurchase.price;

        // Makes sure the shared query handler exists before it is used below.
        SyncManager.ensureQueryHandler(this);

        final ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("sku", sku);
        // A new sync row starts with an interval of 600 and a last_sync of 0.
        values.put("interval", 10 * 60);
        values.put("last_sync", 0);

        // The insert runs asynchronously through the query handler, with token 1 and this activity
        // as the cookie.
        SyncManager.queryHandler.startInsert(1, this, SyncUris.syncUri, values);
    }

}
