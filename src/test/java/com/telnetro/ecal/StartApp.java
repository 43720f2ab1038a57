package com.telnetro.ecal;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric. Reads the system properties
 * {@code start.component} (an activity class), {@code start.action}, {@code start.data},
 * {@code start.extras} (key=value,...) and {@code start.clicks} (view id names, texts or content
 * descriptions, or the texts of a popup menu's or a spinner's items, or the id names of options
 * menu items, clicked in turn, following each activity that a click starts; id=text types the text
 * into the field of that id name instead, and &lt;back&gt; presses the back key); with neither
 * component nor action it starts the launcher activity; {@code start.sample} puts the sample
 * calendar of CalendarFixture in the calendar provider first; {@code start.relaunch} shows the
 * first launch and then launches the same intent again, as the user's next launch. A click looks in
 * the dialog shown first, then in the activity; an activity started that is not in the build yet is
 * named and left; one that finishes shows the one under it again; the services that the app starts
 * are run. It saves a picture of the last window (the dialog shown, or else the activity) as
 * target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.register();
        if (Boolean.getBoolean("start.sample")) {
            new CalendarFixture() { }.setUp();
            StandIns.addSampleEvent();
        }
        String component = System.getProperty("start.component", "");
        String action = System.getProperty("start.action", "");
        String data = System.getProperty("start.data", "");
        String extras = System.getProperty("start.extras", "");
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent;
        if (component.isEmpty() && action.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        } else {
            intent = new Intent(action.isEmpty() ? Intent.ACTION_MAIN : action);
            if (!component.isEmpty()) {
                intent.setComponent(new ComponentName(pkg, component));
            }
        }
        if (!data.isEmpty()) {
            // as on a device, a content URI's type comes from its provider
            intent.setDataAndType(Uri.parse(data), RuntimeEnvironment.getApplication().getContentResolver().getType(Uri.parse(data)));
        }
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                if (value.matches("-?\\d{1,18}")) {
                    intent.putExtra(pair.substring(0, eq), Long.parseLong(value));
                } else {
                    intent.putExtra(pair.substring(0, eq), value);
                }
            }
        }
        Activity activity = launch(intent);
        if (activity != null && Boolean.getBoolean("start.relaunch")) {
            // the app's first launch, then the same launch again as the user's next
            show(activity);
            activity = launch(new Intent(intent));
        }
        if (activity == null) {
            return;
        }
        for (String click : System.getProperty("start.clicks", "").split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            // id=text types the text into that field
            String name = click.contains("=") ? click.substring(0, click.indexOf('=')) : click;
            View view = shownDialog(activity) == null ? null : find(shownDialog(activity).getWindow().getDecorView(), name);
            if (view == null) {
                view = find(activity.getWindow().getDecorView(), name);
            }
            int menuItem = activity.getResources().getIdentifier(click, "id", activity.getPackageName());
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem popupItem = null;
            for (int i = 0; popup != null && shadowOf(popup).isShowing() && i < popup.getMenu().size(); i++) {
                if (click.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                    popupItem = popup.getMenu().getItem(i);
                }
            }
            if (click.equals("<back>")) {
                activity.onBackPressed();
            } else if (view instanceof TextView && !name.equals(click)) {
                ((TextView) view).setText(click.substring(name.length() + 1));
            } else if (popupItem != null) {
                // an item of the popup menu shown
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popupItem);
            } else if (view != null) {
                click(view);
            } else if (select(activity.getWindow().getDecorView(), click)) {
                // an item of a spinner, chosen
            } else if (menuItem != 0) {
                // an item of the options menu, which may sit in the overflow
                shadowOf(activity).clickMenuItem(menuItem);
            } else {
                System.out.println("start: nothing to click named " + click);
                continue;
            }
            settle(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                Activity started = launch(next);
                activity = started == null ? activity : started;
            }
            // an activity that goes back shows the one under it again
            for (int i = shown.size() - 1; activity.isFinishing() && i >= 0; i--) {
                activity = shown.get(i);
            }
        }
        show(activity);
    }

    /** The activities started, in turn, as the task's back stack: each finished one leaves it. */
    private static final java.util.List<Activity> shown = new java.util.ArrayList<>();

    private static Activity launch(Intent intent) throws Exception {
        ComponentName name = intent.getComponent();
        if (name == null) {
            // as the platform does, a content URI's type comes from its provider
            Intent typed = new Intent(intent).setDataAndType(intent.getData(),
                    intent.resolveType(RuntimeEnvironment.getApplication().getContentResolver()));
            name = typed.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        }
        if (name == null) {
            throw new IllegalArgumentException("No activity for " + intent);
        }
        intent.setComponent(name);
        Class<? extends Activity> type;
        try {
            type = Class.forName(name.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("start: started " + intent + ", whose activity is not in the build yet");
            return null;
        }
        for (int i = 0; (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && i < shown.size(); i++) {
            if (shown.get(i).getClass() == type) {
                // the activity and those above it go, as the platform clears them
                for (Activity above : shown.subList(i, shown.size())) {
                    above.finish();
                }
            }
        }
        shown.removeIf(Activity::isFinishing);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // as on a device, an activity that finishes in onCreate is destroyed without being shown
        Activity activity = controller.get().isFinishing() ? controller.destroy().get()
                : controller.start().postCreate(null).resume().visible().get();
        shown.add(activity);
        settle(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (activity.isFinishing() && next != null) {
            Activity started = launch(next);
            return started == null ? activity : started;
        }
        return activity;
    }

    /**
     * Lets the main thread run a while, its clock too, so that work handed to other threads or
     * delayed can come back to it, runs the services that the app started and draws the window
     * each step, as a device does (a drawer slides only while it is drawn).
     */
    private static void settle(Activity activity) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
            for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
                android.content.pm.ResolveInfo info = activity.getPackageManager().resolveService(service, 0);
                if (info != null && info.serviceInfo.packageName.equals(activity.getPackageName())) {
                    System.out.println("start: service " + service);
                    Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), service)
                            .create().startCommand(0, 1);
                }
            }
            if (!activity.isFinishing()) {
                activity.getWindow().getDecorView().draw(canvas);
            }
        }
    }

    /**
     * Clicks the view if it is a clickable one (a check box) or listens, or else the nearest parent
     * that listens, or else the list item that holds it.
     */
    private static void click(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners() || row == view && view instanceof android.widget.Checkable && view.isClickable()) {
                row.performClick();
                return;
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Selects the item of a spinner whose drop-down row shows the text. */
    private static boolean select(View view, String text) {
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (findByText(spinner.getAdapter().getDropDownView(i, null, spinner), text) != null) {
                    spinner.setSelection(i);
                    return true;
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (select(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static View find(View root, String key) {
        int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
        if (id != 0 && root.findViewById(id) != null) {
            return root.findViewById(id);
        }
        return findByText(root, key);
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog of the activity shown last that is still showing. */
    private static Dialog shownDialog(Activity activity) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            android.content.Context context = dialogs.get(i).getContext();
            while (context instanceof android.content.ContextWrapper && context != activity) {
                context = ((android.content.ContextWrapper) context).getBaseContext();
            }
            if (dialogs.get(i).isShowing() && context == activity) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void show(Activity activity) throws Exception {
        View root = (shownDialog(activity) == null ? activity.getWindow() : shownDialog(activity).getWindow()).getDecorView();
        System.out.println("start: " + activity.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: picture saved as " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
