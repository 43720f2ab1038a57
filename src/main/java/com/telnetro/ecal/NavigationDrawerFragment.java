/*
 * Hosts the app's navigation drawer list, turns item taps into intents for the matching screens,
 * and keeps a billing setup whose provider handles activity results passed in by the host
 * activity. The host must implement ResultListenerRegistry, which onAttach registers with and
 * onDetach leaves. The list is built in onViewCreated, while attachDrawer, called with the
 * activity's DrawerLayout, creates the toggle that onConfigurationChanged and
 * onOptionsItemSelected rely on. A tap on another screen closes the drawer and stores the intent
 * in pendingIntent rather than starting it here.
 */
package com.telnetro.ecal;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnetro.ecal.account.AccountActivity;
import com.telnetro.ecal.billing.BillingFactory;
import com.telnetro.ecal.billing.BillingHelper;
import com.telnetro.ecal.billing.BillingProvider;
import com.telnetro.ecal.billing.SetupListener;
import com.telnetro.ecal.billing.iab.util.BillingCheckResult;
import com.telnetro.ecal.preferences.ChooseCalendarsActivity;
import com.telnetro.ecal.preferences.EcalSettingsActivity;
import com.telnetro.ecal.store.CalendarStoreActivity;
import com.telnetro.ecal.task.ui.TaskActivity;

public class NavigationDrawerFragment extends Fragment implements
		AdapterView.OnItemClickListener, SetupListener, ActivityResultHandler {

	/**
	 * Item keys in drawer order, each mapped to a screen in onItemClick; the reduced list leaves
	 * out "discover" and is used when the store is disabled.
	 */
	private static final String[] fullMenuItems = new String[] {
			"header", "calendar", "tasks", "choose_calendars", "discover",
			"settings" };
	private static final String[] reducedMenuItems = new String[] {
			"header", "calendar", "tasks", "choose_calendars", "settings" };
	BillingProvider accountSync;
	ActionBarDrawerToggle drawerToggle;
	DrawerLayout drawerLayout;
	View drawerView;
	private NavigationAdapter drawerAdapter;
	private UserPreferences navigationHelper;
	private ListView drawerList;
	IntentProvider navigator = IntentFactoryHolder.getFactory();
	boolean restoredFromState;
	/**
	 * Loaded from the navigation_drawer_learned preference in onCreate and set by
	 * markDrawerLearned.
	 */
	boolean drawerLearned;
	/**
	 * Written by deferNavigation; nothing in this class starts it.
	 */
	Intent pendingIntent;
	private BillingHelper syncManager;
	private ResultListenerRegistry host;

	// marks the drawer as learned by the user
	static boolean markDrawerLearned(NavigationDrawerFragment fragment) {
		fragment.drawerLearned = true;
		return true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement
		// ResultListenerRegistry.
		host = (ResultListenerRegistry)activity;
		host.addActivityResultListener(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		host.removeActivityResultListener(this);
		host = null;
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		drawerLearned = sp.getBoolean("navigation_drawer_learned", false);
		if (savedInstanceState != null) {
			restoredFromState = true;
		}

		this.navigationHelper = UserPreferencesProvider
				.getInstance(getActivity());
		// This fragment is the SetupListener, so the setup outcome arrives in onSetupFinished.
		this.syncManager = BillingFactory.create(getActivity(), this);
		syncManager.startSetup();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the billing helper created in onCreate.
		syncManager.dispose();
	}

	private void refreshItems(boolean hasNewAccount) {
		// The inventory refresh is skipped while the fragment is not added to an activity, for
		// example for a billing callback that arrives after detach.
		if (this.isAdded()) {
			new InventoryTask(this, hasNewAccount).execute();
		}
	}

	static void doNothing() {
		// intentionally empty
	}

	@Override
	public void onResume() {
		super.onResume();
		// drawerAdapter is created in onViewCreated, which the fragment lifecycle runs before
		// onResume.
		if (drawerAdapter.headerView != null) {
			drawerAdapter.headerView.refreshProfile();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.include_navigation_drawer, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		drawerList = (ListView) view.findViewById(R.id.navigation_drawer_list);
		String[] items = EcalApplication.isStoreEnabled(view.getContext()) ? fullMenuItems
				: reducedMenuItems;
		drawerAdapter = new NavigationAdapter(getActivity(), items);
		drawerList.setAdapter(drawerAdapter);
		drawerList.setOnItemClickListener(this);
	}

	private void deferNavigation(Intent intent) {
		drawerLayout.closeDrawers();
		pendingIntent = intent;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Must be called once the activity's layout contains R.id.navigation_drawer, and before
	 * onConfigurationChanged or onOptionsItemSelected, which use drawerToggle.
	 */
	@SuppressWarnings("deprecation")
	public final void attachDrawer(DrawerLayout layout) {
		drawerView = getActivity().findViewById(R.id.navigation_drawer);
		drawerLayout = layout;

		// set the drawer shadow on the start side
		DrawerLayout drawer = drawerLayout;
		Drawable shadow = drawer.getResources().getDrawable(R.drawable.drawer_shadow);
		drawer.setDrawerShadow(shadow, Gravity.START);

		((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		drawerToggle = new DrawerToggle(this, getActivity(),
				drawerLayout);

		drawerLayout.post(new DrawerOpenRunnable(this));

		drawerLayout.setDrawerListener(drawerToggle);
	}

	public final boolean isDrawerOpen() {
		// Reports false until attachDrawer has supplied the layout.
		return drawerLayout != null
				&& drawerLayout.isDrawerOpen(drawerView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Indicate that this fragment would like to influence the set of
		// actions
		// in the action bar.
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is intercepted (it toggles the drawer); every other item goes to super.
		boolean handled = drawerToggle.onOptionsItemSelected(item);
		return handled ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Handles a click on a drawer item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Activity activity = getActivity();

		String name = (String) drawerAdapter.getItem(position);
		Intent intent;
		// The adapter must return only the keys listed above; any other key throws.
		switch (name) {
		case "header":
			intent = new Intent(activity, AccountActivity.class);
			break;
		case "calendar":
			intent = navigator.getCalendarIntent(activity);
			// Clearing the task makes the calendar screen the root of a fresh task.
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			break;
		case "tasks":
			intent = new Intent(activity, TaskActivity.class);
			break;
		case "choose_calendars":
			intent = new Intent(activity, ChooseCalendarsActivity.class);
			break;
		case "discover":
			intent = new Intent(activity, CalendarStoreActivity.class);
			break;
		case "settings":
			intent = new Intent(activity, EcalSettingsActivity.class);
			break;
		default:
			throw new IllegalStateException("Unknown item: " + name);
		}
		// For example, tapping "tasks" while TaskActivity is shown only closes the drawer; an
		// intent without a component always counts as another screen.
		ComponentName component = intent.getComponent();
		boolean isSameActivity = component != null
				&& activity.getClass().getName()
						.equals(component.getClassName());
		if (!isSameActivity) {
			deferNavigation(intent);
		} else {
			drawerLayout.closeDrawers();
		}
	}

	@Override
	public final boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("NavigationDrawer", "onActivityResult.requestCode: " + requestCode
				+ ", resultCode: " + resultCode);

		boolean result = true;
		// Returns true only when billing setup succeeded and the provider handled the result, in
		// which case the items are refreshed with hasNewAccount set to true.
		if (accountSync != null
				&& accountSync.handleActivityResult(requestCode, resultCode, data)) {
			refreshItems(true);
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public final void onSetupFinished(BillingCheckResult result,
			BillingProvider accountSync) {
		// After a failed setup accountSync stays null, so handleActivityResult returns false for
		// every result.
		if (result.isSuccess()) {
			this.accountSync = accountSync;
			refreshItems(false);
		}
	}

}
