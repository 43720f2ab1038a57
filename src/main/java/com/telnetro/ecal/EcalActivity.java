/*
 * Runs the main calendar screen: a toolbar spinner that switches view types through a
 * DateNavigationAdapter, a navigation drawer, an optional floating add button, and an event popup
 * that slides in over the content. onCreate restores the selected day, view type and time from
 * saved state or preferences, wires views, listeners and receivers, then routes a VIEW intent to a
 * delayed day jump, a task dialog or the event detail screen. Day jumps travel through the handler
 * as message 0 with the Julian day in arg1. Child views call back through the implemented listener
 * interfaces to show or hide the popup, start selection action modes and open editors.
 * popupVisible steers the back key, while editorOpen and selectionOpen leave the options menu
 * empty. Receivers are registered in lifecycle pairs: sync status in onResume and onPause, date
 * change and preferences in onCreate and onDestroy.
 */
package com.telnetro.ecal;

import android.accounts.Account;
import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncAdapterType;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.datetimepicker.date.DatePickerDialog;
import com.telnetro.calendar.ApiCache;
import com.telnetro.calendar.ApiCacheEntry;
import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.telnetro.ecal.eventeditor.EventEditorActivity;
import com.telnetro.ecal.task.ui.TaskEditorDialog;
import com.telnetro.ecal.util.EventEditLauncher;
import com.telnetro.ecal.util.EventRemover;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.IntentParser;
import com.telnetro.ecal.util.OnboardingChecker;
import com.telnetro.ecal.util.TimeProviderHolder;
import com.telnetro.ecal.util.TodayIconDrawable;
import com.telnetro.ecal.util.icons.AppPreferences;
import com.telnetro.ecal.util.icons.CalendarRepository;
import com.telnetro.ecal.util.icons.SyncStatusMonitor;
import com.telnetro.ecal.widgets.RateDialogFragment;
import com.telnetro.ecal.widgets.progress.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class EcalActivity
extends BaseActivity
implements View.OnTouchListener, EventActionListener, CalendarHostCallbacks {
    int pendingJulianDay = Integer.MIN_VALUE;
    Toolbar toolbar;
    private Spinner viewTypeSpinner;
    private DrawerLayout drawerLayout;
    NavigationDrawerFragment navigationDrawer;
    private ActionBar actionBar;
    private long savedTimeMillis;
    private Integer savedViewType;
    View doneCancelBar;
    boolean showAddButton;
    private ViewStub addButtonStub;
    private View addButtonView;
    FloatingAddButton addButtonMenu;
    boolean editorOpen;
    /**
     * Target of the delayed jump messages sent from onCreate and onNewIntent; it is built with the
     * activity, but the Handler that wraps it exists only once onCreate gets past the onboarding
     * check.
     */
    private Handler.Callback handlerCallback = new ActivityMessageHandler(this);
    boolean selectionOpen;
    private Handler handler;
    SelectionListener selectionCallback;
    SelectionListener secondaryCallback;
    /**
     * Reused scratch value: selectJulianDay overwrites it to turn a Julian day into milliseconds
     * for the adapter.
     */
    Time selectedTime = TimeProviderHolder.provider.getCurrentTime();
    boolean popupVisible;
    View popupContainer;
    private EventPopup eventPopup;
    float zoomFactor;
    private BroadcastReceiver dateChangedReceiver;
    private Animator.AnimatorListener popupHideListener = new PopupHideListener(this);
    ActionMode actionMode;
    public BackPressConsumer backPressListener;
    int lastViewType = -1;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;
    SharedPreferences prefs;
    private BroadcastReceiver syncReceiver = new SyncStatusReceiver(this);
    /**
     * Static and shared by all instances; showDatePicker overwrites it, so after a picker opens it
     * holds the picked day, not the current date.
     */
    static Time today = TimeProviderHolder.provider.getCurrentTime();
    DateNavigationAdapter viewTypeAdapter;
    boolean tabletConfig;
    ProgressView refreshView;
    /**
     * Posted with a 200 ms delay by reloadEvents and cancelled by showPopup and onRefresh, so
     * opening or refreshing the popup within that window drops the pending run.
     */
    private Runnable hidePopupRunnable = new ActivityRefreshRunnable(this);
    /**
     * Julian day used for new events by openNewEventEditor and written to saved state;
     * selectJulianDay updates it.
     */
    int selectedDay;
    private IntentProvider intentProvider;

    public EcalActivity() {
        // The splash, event detail, weather and notification intents all come from this factory,
        // fetched once per instance.
        this.intentProvider = IntentFactoryHolder.getFactory();
    }

    public static void showDatePicker(Activity activity, int julianDay) {
        // The static Time is mutated here only to split the Julian day into year, month and
        // day-of-month for the dialog.
        today.setJulianDay(julianDay);
        DatePickerDialog.newInstance(new DateSetListener(activity), today.year, today.month, today.monthDay).show(activity.getFragmentManager(), "date_picker");
    }

    public static void sendJumpToDay(Context context, int julianDay) {
        // Sent through LocalBroadcastManager, so only receivers in this process get it; they read
        // the day from the EXTRA_JULIAN_DAY extra.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.telnetro.ecal.ACTION_JUMP_TO_DAY");
        intent.putExtra("com.telnetro.ecal.EXTRA_JULIAN_DAY", julianDay);
        broadcastManager.sendBroadcast(intent);
    }

    public static void updateTodayIcon(Context context, MenuItem menuItem) {
        Time time = TimeProviderHolder.provider.getCurrentTime();
        TimeProviderHolder.provider.updateTime(time);
        int monthDay = time.monthDay;
        TodayIconDrawable drawable = new TodayIconDrawable(context);
        // The icon shows today's day of the month as text; on the 7th, for example, the text is
        // "7".
        drawable.text = Integer.toString(monthDay);
        drawable.invalidateSelf();
        menuItem.setIcon(drawable);
    }

    public final void requestSync(Context context) {
        // The spinner is only switched on when it is not already refreshing; a call during a
        // refresh leaves it as it is.
        if (!this.refreshView.refreshing) {
            this.refreshView.setRefreshing(true);
        }
        SyncStatusMonitor monitor = SyncStatusMonitor.getInstance(context);
        // restart the sync timeout
        monitor.handler.removeCallbacks(monitor.doneRunnable);
        // Each call pushes the deadline forward, so doneRunnable runs only after 30000 ms with no
        // further call.
        monitor.handler.postDelayed(monitor.doneRunnable, 30000L);
        // Adapters and accounts are read again on every call and stored on the shared monitor,
        // replacing the earlier lists.
        monitor.syncAdapters = ContentResolver.getSyncAdapterTypes();
        monitor.accounts = monitor.accountManager.getAccounts();
        for (Account account : monitor.accounts) {
            for (SyncAdapterType type : monitor.syncAdapters) {
                // A pair qualifies only if the adapter serves the account's type, getIsSyncable is
                // positive (0 is not syncable, negative is unknown), and the authority is the
                // system calendar provider or the app's own provider, compared case-insensitively.
                // For example, two accounts that each have a calendar adapter lead to two
                // requests.
                if (account.type.equals(type.accountType)
                        && ContentResolver.getIsSyncable(account, type.authority) > 0
                        && (type.authority.equalsIgnoreCase("com.android.calendar")
                        || type.authority.equalsIgnoreCase("com.telnetro.ecal.PROVIDER"))) {
                    Log.v("ecal", "sync: " + account + " / " + type.authority);
                    // An empty bundle requests an ordinary sync with no extras.
                    ContentResolver.requestSync(account, type.authority, new Bundle());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // On redirect the method returns before the handler, views and receivers exist, which is
        // why onDestroy null-checks what it unregisters.
        if (OnboardingChecker.needsOnboarding(this)) {
            this.startActivity(this.intentProvider.getSplashIntent(this));
            this.finish();
            return;
        }
        this.handler = new Handler(this.handlerCallback);
        EcalApplication.patchOverscrollColors(this);
        if (savedInstanceState != null) {
            this.selectedDay = savedInstanceState.getInt("ecal:selectedDay", -1);
            // -1 means nothing was saved, and it falls back to today's Julian day, the same as a
            // fresh start.
            if (this.selectedDay == -1) {
                this.selectedDay = TimeProviderHolder.provider.getTodayJulianDay();
            }
        } else {
            this.selectedDay = TimeProviderHolder.provider.getTodayJulianDay();
        }
        this.tabletConfig = this.getResources().getBoolean(R.bool.tablet_config);
        this.setContentView(R.layout.activity_ecal);
        this.toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.viewTypeSpinner = (Spinner)this.findViewById(R.id.toolbar_spinner);
        this.setSupportActionBar(this.toolbar);
        this.refreshView = (ProgressView)this.findViewById(R.id.refresh);
        this.refreshView.setColorSchemeResources(new int[]{R.color.main, R.color.main_light, R.color.main_lighter, R.color.main_dark});
        this.doneCancelBar = this.findViewById(R.id.done_cancel_bar);
        // The done/cancel bar starts out hidden (View.GONE).
        this.doneCancelBar.setVisibility(8);
        this.drawerLayout = (DrawerLayout)this.findViewById(R.id.drawer_layout);
        this.popupContainer = this.findViewById(R.id.popup_container);
        this.eventPopup = (EventPopup)this.findViewById(R.id.popup);
        this.eventPopup.setClickable(true);
        // Touches on the container outside the popup reach onTouch and schedule reloadEvents.
        this.popupContainer.setOnTouchListener(this);
        this.eventPopup.setEventPopupListener(this);
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayShowTitleEnabled(false);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        int viewType;
        long timeMillis;
        if (savedInstanceState == null) {
            // A fresh start opens the view type stored under last_selected_viewtype, 4 when none
            // is stored, at the current time. A recreation uses the values written by
            // onSaveInstanceState.
            viewType = this.prefs.getInt("last_selected_viewtype", 4);
            timeMillis = TimeProviderHolder.provider.currentTimeMillis();
        } else {
            viewType = savedInstanceState.getInt("ecal:viewType");
            timeMillis = savedInstanceState.getLong("ecal:timeMillis");
        }
        this.viewTypeAdapter = new DateNavigationAdapter(this, viewType, this.tabletConfig);
        this.viewTypeAdapter.setViewType(viewType);
        this.viewTypeAdapter.setSelectedTime(timeMillis);
        // refresh runs only after both the view type and the time are set, so it reflects both.
        this.viewTypeAdapter.refresh();
        this.configureActionBar();
        this.viewTypeSpinner.setAdapter(this.viewTypeAdapter);
        this.viewTypeSpinner.setOnItemSelectedListener(new ViewTypeSelectedListener(this));
        this.viewTypeSpinner.setSelection(viewType);
        // -1 marks an unset preference. The default is the inverse of the resource fraction; a
        // fraction of 0.5, for example, gives a zoom factor of 2.0.
        this.zoomFactor = this.prefs.getFloat("zoom_factor", -1.0f);
        if (this.zoomFactor == -1.0f) {
            this.zoomFactor = 1.0f / this.getResources().getFraction(R.fraction.weekview_default_zoom_fraction, 1, 1);
        }
        // Each onCreate replaces the process-wide calendar source with a new cache built on this
        // activity.
        CalendarRepository.provider = new ApiCache(this);
        long defaultCalendarId = AppPreferences.getInstance(this).getDefaultCalendarId();
        ApiCacheEntry defaultCalendar = CalendarRepository.provider.findById(defaultCalendarId);
        // reset the default calendar when the stored one can no longer be used
        if (CalendarRepository.provider.query(null, true).size() > 1 && (defaultCalendar == null || !defaultCalendar.isEditable())) {
            this.prefs.edit().putString("settings:newevents:newevent:defaultcalendar", "-1").apply();
        }
        EcalApplication.vibrator = (Vibrator)this.getSystemService("vibrator");
        this.navigationDrawer = (NavigationDrawerFragment)this.getFragmentManager().findFragmentById(R.id.navigation_drawer);
        this.navigationDrawer.attachDrawer((DrawerLayout)this.findViewById(R.id.drawer_layout));
        this.addButtonStub = (ViewStub)this.findViewById(R.id.floating_add_button);
        this.showAddButton = AppPreferences.getInstance(this).isFloatingAddButtonEnabled();
        this.prefsListener = new PreferenceChangeListener(this);
        // Registered here and unregistered in onDestroy; it stays active while the activity is in
        // the background.
        this.prefs.registerOnSharedPreferenceChangeListener(this.prefsListener);
        // Applies the initial floating-button preference and rebuilds the menu to match it.
        this.updateAddButton();
        IntentFilter dateChangedFilter = new IntentFilter("android.intent.action.DATE_CHANGED");
        this.dateChangedReceiver = new CalendarChangeReceiver(this);
        // Paired with the unregister in onDestroy.
        this.registerReceiver(this.dateChangedReceiver, dateChangedFilter);
        // Intent routing runs only on a fresh start, so recreating the activity does not replay a
        // jump or reopen a detail screen.
        if (savedInstanceState == null) {
            Intent intent = this.getIntent();
            String action = intent.getAction();
            // intents relaunched from the recents list are ignored
            boolean launchedFromHistory = (intent.getFlags() & 1048576) == 1048576;
            if (!launchedFromHistory && "android.intent.action.VIEW".equals(action)) {
                Uri data = intent.getData();
                // The day comes from the event's begin time. The jump waits 200 ms and reaches
                // handlerCallback as message 0 with the day in arg1.
                if (IntentParser.hasOpenEventIntentInfo(intent)) {
                    long beginTime = IntentParser.getBeginTime(intent);
                    int julianDay = TimeProviderHolder.provider.getJulianDayOfMillis(beginTime);
                    Message message = this.handler.obtainMessage(0, julianDay, 0);
                    this.handler.sendMessageDelayed(message, 200);
                } else if (IntentParser.hasOpenDayIntentInfo(intent)) {
                    int julianDay = IntentParser.getJulianDay(intent);
                    Message message = this.handler.obtainMessage(0, julianDay, 0);
                    this.handler.sendMessageDelayed(message, 200);
                } else if (IntentParser.hasOpenTaskIntentInfo(intent)) {
                    // The task id is the numeric last path segment of the data URI.
                    TaskEditorDialog.newInstance(ContentUris.parseId(data)).show(this.getFragmentManager(), "task_details");
                } else {
                    // Any other VIEW intent that carries extras is forwarded with its data and
                    // extras to the event detail screen; one without extras does nothing.
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        Intent viewIntent = this.intentProvider.getEventDetailIntent(this);
                        viewIntent.setAction("android.intent.action.VIEW");
                        viewIntent.setData(data);
                        viewIntent.putExtras(extras);
                        this.startActivity(viewIntent);
                    }
                }
            }
        }
    }

    final void updateAddButton() {
        // Invalidating the menu makes onCreateOptionsMenu run again, and it inflates the menu
        // holding the add item only when the floating button is off.
        this.invalidateOptionsMenu();
        if (this.showAddButton) {
            if (this.addButtonView == null) {
                // The stub is inflated once; after that only the visibility changes. addButtonMenu
                // stays null until this first inflation, so dismissAddMenu and the animated show
                // and hide do nothing before then.
                this.addButtonView = this.addButtonStub.inflate();
                this.addButtonMenu = new FloatingAddButton(this, this.addButtonView);
            } else {
                this.addButtonView.setVisibility(0);
            }
        } else if (this.addButtonView != null) {
            this.addButtonView.setVisibility(8);
        }
    }

    final void openNewEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            // A null event shows a short toast instead of opening the editor.
            Toast.makeText(this, "No recent events found", 0).show();
        } else {
            Intent intent = EventEditorActivity.createExistingEventIntent(this, eventInfo);
            // Skipped while the activity is finishing, so no editor opens over a screen that is
            // closing.
            if (!this.isFinishing()) {
                this.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean prepared;
        // Each successful menu preparation also collapses an expanded add menu.
        if (prepared = super.onPrepareOptionsMenu(menu)) {
            this.dismissAddMenu();
        }
        return prepared;
    }

    final boolean dismissAddMenu() {
        // Returns true only when it actually collapsed the menu, which lets onBackPressed stop
        // there.
        if (this.addButtonMenu != null && this.addButtonMenu.expanded) {
            this.addButtonMenu.collapse();
            return true;
        }
        return false;
    }

    private void configureActionBar() {
        ActionBar bar = this.getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayOptions(2, 26);
        // Undoes the drawer-open branch of onCreateOptionsMenu, which hides the spinner and shows
        // the app title.
        this.viewTypeSpinner.setVisibility(0);
    }

    @Override
    public final void reloadEvents() {
        // Debounces: each call cancels the pending run and schedules it again 200 ms later, so a
        // burst of calls leads to a single run.
        this.handler.removeCallbacks(this.hidePopupRunnable);
        this.handler.postDelayed(this.hidePopupRunnable, 200);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (IntentParser.hasOpenEventIntentInfo(intent)) {
            long beginTime = IntentParser.getBeginTime(intent);
            int julianDay = TimeProviderHolder.provider.getJulianDayOfMillis(beginTime);
            Message message = this.handler.obtainMessage(0, julianDay, 0);
            // An event intent waits 500 ms, while a day intent is delivered at once; both reach
            // handlerCallback as message 0 with the day in arg1.
            this.handler.sendMessageDelayed(message, 500);
        } else if (IntentParser.hasOpenDayIntentInfo(intent)) {
            int julianDay = IntentParser.getJulianDay(intent);
            this.handler.obtainMessage(0, julianDay, 0).sendToTarget();
        }
        // After the stored intent is replaced, a later getIntent() no longer carries the
        // open-event or open-day data.
        this.setIntent(new Intent(this, EcalActivity.class));
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("ecal:selectedDay", this.selectedDay);
        // The adapter's time and type are also kept in fields for onResume to apply again;
        // savedViewType stays null until the first save.
        this.savedTimeMillis = this.viewTypeAdapter.time;
        this.savedViewType = this.viewTypeAdapter.viewType;
        bundle.putInt("ecal:viewType", this.savedViewType.intValue());
        bundle.putLong("ecal:timeMillis", this.savedTimeMillis);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        this.unregisterReceiver(this.syncReceiver);
        DateNavigationAdapter dateNavigationAdapter = this.viewTypeAdapter;
        // Drops the adapter's pending refresher so it does not run while the activity is paused.
        dateNavigationAdapter.handler.removeCallbacks(dateNavigationAdapter.refresher);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: collapse the add menu, close the drawer, dismiss the
        // popup, offer it to the registered consumer, then the default handling.
        if (this.dismissAddMenu()) {
            return;
        }
        if (this.navigationDrawer.isDrawerOpen()) {
            this.drawerLayout.closeDrawers();
        } else if (this.popupVisible) {
            // While the popup is visible, back schedules reloadEvents instead of leaving the
            // screen.
            this.reloadEvents();
        } else if (this.backPressListener == null || !this.backPressListener.consumesBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!this.navigationDrawer.isDrawerOpen()) {
            // While an editor or a selection is open, the menu stays empty but returning true
            // still shows it.
            if (this.editorOpen || this.selectionOpen) {
                return true;
            }
            if (!this.showAddButton) {
                new MenuInflater(this).inflate(R.menu.main, menu);
            }
            this.configureActionBar();
        } else {
            // With the drawer open, the spinner is hidden and the app name shows as the title.
            ActionBar bar = this.getSupportActionBar();
            this.viewTypeSpinner.setVisibility(8);
            bar.setDisplayShowTitleEnabled(true);
            bar.setTitle(R.string.app_name);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These null checks cover the onboarding return in onCreate, where neither object was
        // registered.
        if (this.dateChangedReceiver != null) {
            this.unregisterReceiver(this.dateChangedReceiver);
            this.dateChangedReceiver = null;
        }
        if (this.prefsListener != null) {
            this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
            this.prefsListener = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item first collapses the add menu and schedules reloadEvents; only action_add is
        // handled here.
        this.dismissAddMenu();
        this.reloadEvents();
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_add) {
            return super.onOptionsItemSelected(menuItem);
        }
        this.openNewEventEditor();
        return true;
    }

    final void openNewEventEditor() {
        // The new event starts on selectedDay, the last day passed to selectJulianDay or the day
        // restored in onCreate.
        this.startActivity(EventEditorActivity.createInsertOnDayIntent(this, this.selectedDay));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onStart() {
        // The dialog is skipped once dontShowRatePopup is set, or while a "rate" fragment already
        // exists, so a restart does not stack a second one.
        if (!this.prefs.getBoolean("dontShowRatePopup", false)
                && this.getFragmentManager().findFragmentByTag("rate") == null) {
            int launchCount = this.prefs.getInt("appLaunchCount", 0);
            for (int i = 0; i < EcalApplication.launchCountThresholds.length; i++) {
                // The count must equal a threshold exactly: 50 shows the dialog and 51 does not.
                // The count grows by one per process start in EcalApplication.
                if (launchCount == EcalApplication.launchCountThresholds[i]) {
                    new RateDialogFragment().show(this.getFragmentManager(), "rate");
                    break;
                }
            }
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.telnetro.ecal.BROADCAST_SYNC_DONE");
        intentFilter.addAction("com.telnetro.ecal.BROADCAST_SYNC_STARTING");
        this.registerReceiver(this.syncReceiver, intentFilter);
        NavigationDrawerFragment drawer = this.navigationDrawer;
        // Opens the drawer on each resume until the fragment marks it as learned, unless the
        // fragment was restored from saved state.
        if (!drawer.drawerLearned && !drawer.restoredFromState) {
            drawer.drawerLayout.openDrawer(drawer.drawerView);
        }
        if (this.savedViewType != null) {
            this.viewTypeAdapter.setViewType(this.savedViewType.intValue());
        }
        // 0 means no time was saved and gives the current time; once a time is saved, every later
        // resume applies it again.
        long timeMillis = this.savedTimeMillis == 0L ? TimeProviderHolder.provider.currentTimeMillis() : this.savedTimeMillis;
        this.viewTypeAdapter.setSelectedTime(timeMillis);
        this.viewTypeAdapter.refresh();
        // Both services are started again on every resume.
        this.startService(this.intentProvider.getWeatherIntent(this));
        this.startService(this.intentProvider.getNotificationsIntent(this));
    }

    @Override
    public final void selectJulianDay(int julianDay) {
        this.selectedDay = julianDay;
        this.selectedTime.setJulianDay(julianDay);
        // selectedTime is reused scratch, so only its millisecond value goes to the adapter.
        this.viewTypeAdapter.setSelectedTime(this.selectedTime.toMillis(false));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The popup is clickable and consumes touches inside it, so only touches on the
        // surrounding container reach this check.
        if (view.getId() == R.id.popup_container) {
            this.reloadEvents();
        }
        // Returning false leaves the touch unconsumed for normal handling.
        return false;
    }

    @Override
    public final void startMoveSelection(SelectionListener selectionListener) {
        this.selectionCallback = selectionListener;
        // The action mode callback gets the activity, and the add button slides off screen while
        // the mode is active.
        this.actionMode = this.startSupportActionMode(new ActionModeCallback(this));
        this.hideAddButtonAnimated();
    }

    @Override
    public final void clearAddSelection() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        this.editorOpen = false;
    }

    @Override
    public final void clearSelection() {
        this.selectionOpen = false;
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    @Override
    public final void startAddSelection(SelectionListener selectionListener) {
        this.secondaryCallback = selectionListener;
        this.actionMode = this.startSupportActionMode(new ActionModeCallback2(this));
        this.hideAddButtonAnimated();
    }

    @Override
    public final long getSelectedTime() {
        // Returns -1 while no popup is showing; otherwise it returns the popup's calendar event
        // instance id.
        if (!this.popupVisible) {
            return -1;
        }
        return this.eventPopup.getCalendarEventInstanceId();
    }

    @Override
    public final void showEventDetails(EventInfo eventInfo, View view) {
        // Wraps the single event so showPopup treats it as a single-item request.
        ArrayList arrayList = new ArrayList();
        arrayList.add(eventInfo);
        this.showPopup((List<EventInfo>)arrayList, true, view);
    }

    @Override
    public final void setEvents(List<EventInfo> list) {
        // Lists pushed this way appear only when the popup preference is on; otherwise they are
        // dropped.
        this.showPopup(list, false, null);
    }

    private void showPopup(List<EventInfo> list, boolean single, View view) {
        boolean popupEnabled = AppPreferences.getInstance(this).prefs.getBoolean("pref_show_event_popup", false);
        // With pref_show_event_popup off (the default), one tapped event opens its detail screen
        // directly and no popup appears.
        if (single && list.size() == 1 && !popupEnabled) {
            EventUtils.openEventDetails(this, view, list.get(0));
            return;
        }
        if (!single && !popupEnabled) {
            return;
        }
        // Cancels a run scheduled by an earlier reloadEvents so it does not act on the newly shown
        // content.
        this.handler.removeCallbacks(this.hidePopupRunnable);
        if (this.popupVisible) {
            // An already visible popup only swaps its content, with no animation.
            this.eventPopup.showEvents(list);
            return;
        }
        if (!this.popupVisible) {
            this.popupVisible = true;
            this.popupContainer.setVisibility(0);
            this.eventPopup.setAlpha(0.0f);
            // The popup starts one full height above its place and fully transparent, then fades
            // in and slides down over 250 ms; a running animation is cancelled first.
            this.eventPopup.setTranslationY((float)(- this.eventPopup.getHeight()));
            this.eventPopup.animate().cancel();
            this.eventPopup.animate().alpha(1.0f).translationY(0.0f).setDuration(250).setListener(null).start();
            this.eventPopup.showEvents(list);
        }
    }

    @Override
    public final void onEventEdited(EventInfo eventInfo) {
        // The launcher picks the editor for this event; TaskEditorListener receives the result.
        EventEditLauncher.create(this, eventInfo, new TaskEditorListener(this)).edit(eventInfo);
    }

    @Override
    public final void onEventClicked(EventInfo eventInfo) {
        this.startActivity(EventDetailActivity.createIntent(eventInfo));
        this.reloadEvents();
    }

    @Override
    public final void onEventDeleted(EventInfo eventInfo) {
        // Deletes the event, then schedules reloadEvents so the popup is not left showing it.
        new EventRemover(this, null).deleteEvent(eventInfo);
        this.reloadEvents();
    }

    @Override
    public final void onRefresh() {
        // Cancels the pending run, then hides the popup at once instead of after the 200 ms delay.
        this.handler.removeCallbacks(this.hidePopupRunnable);
        this.hidePopup();
    }

    final void hidePopup() {
        if (this.popupVisible) {
            this.popupVisible = false;
            this.eventPopup.animate().cancel();
            // Mirrors the show animation in reverse; popupHideListener is called when the 250 ms
            // fade-out ends.
            this.eventPopup.animate().alpha(0.0f).translationY((float)(- this.eventPopup.getHeight())).setDuration(250).setListener(this.popupHideListener).start();
            // Tells local receivers to drop their selection along with the popup.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("con.telnetro.ecal.ACTION_DISCARD_SELECTION"));
        }
    }

    @Override
    public final boolean hasSelection() {
        // Returns true only when no editor, selection or open drawer is present; any one of them
        // makes it false.
        if (!this.editorOpen && !this.selectionOpen && !this.navigationDrawer.isDrawerOpen()) {
            return true;
        }
        return false;
    }

    @Override
    public final void addBackPressConsumer(BackPressConsumer backPressConsumer) {
        // A single slot: a new consumer replaces the previous one.
        this.backPressListener = backPressConsumer;
    }

    private void hideAddButtonAnimated() {
        if (this.addButtonMenu != null) {
            FloatingAddButton button = this.addButtonMenu;
            // Slides the button down by largeOffset; showAddButtonAnimated brings it back to 0.
            button.addButton.animate().translationY(button.largeOffset);
        }
    }

    final void showAddButtonAnimated() {
        if (this.addButtonMenu != null) {
            this.addButtonMenu.addButton.animate().translationY(0.0f);
        }
    }

}
