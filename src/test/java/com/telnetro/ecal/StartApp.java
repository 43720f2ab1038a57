package com.telnetro.ecal;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in Robolectric. Reads the system properties
 * {@code start.component} (an activity class), {@code start.action}, {@code start.data},
 * {@code start.extras} (key=value, a line each) and {@code start.clicks} (a line each: view id
 * names or texts, or the titles of a popup menu's items, clicked in turn, following each activity
 * that a click starts and going back to the one under an activity that a click finishes, or
 * id=text, typed into that field, or &lt;back&gt;, the back key); with neither component nor
 * action it starts the launcher activity; {@code start.sample} puts the sample calendar of
 * CalendarFixture in the calendar provider first; {@code start.relaunch} shows the first launch
 * and then launches the same intent again, as the user's next launch. A click (a text, or a
 * button's description) looks in the dialog shown first, then in a popup shown (a spinner's list,
 * the overflow menu), then in the activity; an activity started that is not in the build yet is
 * named and left; the app's own services that it starts are run. It saves a picture of the last
 * window (the dialog shown, or else the activity) as target/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = StartApp.BackKey.class)
public class StartApp {

    /**
     * The back key's default as on a device: it pops the framework fragments' back stack, if there
     * is one, before it finishes the activity (Robolectric's only finishes it). The support
     * library's activities pop their own back stack before they come here.
     */
    @Implements(Activity.class)
    public static class BackKey extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            FragmentManager fragments = activity.getFragmentManager();
            if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
                super.onBackPressed();
            }
        }
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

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
        for (String pair : extras.split("\n")) {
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
        Deque<Activity> back = new ArrayDeque<>();
        for (String click : System.getProperty("start.clicks", "").split("\n")) {
            if (click.isEmpty()) {
                continue;
            }
            // id=text (--type) sets the text of a field, <back> (--back) presses the back key, a
            // popup menu's item is picked by its title, anything else is clicked
            String key = click.contains("=") ? click.substring(0, click.indexOf('=')) : click;
            View view = shownDialog(activity) == null ? null : find(shownDialog(activity).getWindow().getDecorView(), key);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (view == null && popup != null && popup.isShowing()) {
                view = find(popup.getContentView(), key);
            }
            if (view == null) {
                view = find(activity.getWindow().getDecorView(), key);
            }
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem item = null;
            for (int i = 0; menu != null && shadowOf(menu).isShowing() && i < menu.getMenu().size(); i++) {
                item = click.contentEquals(menu.getMenu().getItem(i).getTitle()) ? menu.getMenu().getItem(i) : item;
            }
            if (click.equals("<back>")) {
                activity.onBackPressed();
            } else if (item != null) {
                menu.dismiss();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            } else if (view == null) {
                System.out.println("start: nothing to click named " + key);
                continue;
            } else if (!key.equals(click)) {
                // what a field does with its text (a search as the user types) goes on
                ((TextView) view).setText(click.substring(key.length() + 1));
            } else {
                click(view);
            }
            settle(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity started = next == null ? null : launch(next);
            if (started != null) {
                if (!activity.isFinishing()) {
                    controllers.get(activity).pause().stop();
                    back.push(activity);
                }
                activity = started;
            } else if (next == null && activity.isFinishing() && !back.isEmpty()) {
                // as on a device, the screen under one that finished comes back
                activity = back.pop();
                controllers.get(activity).restart().resume();
                settle(activity);
            }
        }
        show(activity);
    }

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
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        // as on a device, an activity that finishes in onCreate is destroyed without being shown
        Activity activity = controller.get().isFinishing() ? controller.destroy().get()
                : controller.start().postCreate(null).resume().visible().get();
        controllers.put(activity, controller);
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
     * delayed can come back to it (longer while the app's background tasks run, up to 10 s), runs
     * the services that the app starts, and draws the activity's frames as a device does, so that
     * what moves on while it is drawn (a closing drawer, which then opens its target) goes on.
     */
    private static void settle(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        boolean busy = true;
        // at least 0.6 s: a search runs once typing has paused for half a second
        for (int i = 0; i < 24 || busy && i < 400; i++) {
            // a task done has posted its result, which the idling below runs
            busy = tasks.getActiveCount() + tasks.getQueue().size() > 0;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            // as the system does, the app's own services that it started are run
            for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
                ResolveInfo info = activity.getPackageManager().resolveService(service, 0);
                if (info != null && info.serviceInfo.packageName.equals(activity.getPackageName())) {
                    System.out.println("start: service " + service);
                    Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), service)
                            .create().startCommand(0, 1);
                }
            }
            root.draw(new Canvas(frame));
            Thread.sleep(25);
        }
    }

    /**
     * Clicks the view if it listens or is a check box, or else the nearest parent that listens, or
     * else the list item that holds it.
     */
    private static void click(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.hasOnClickListeners() || row == view && view instanceof Checkable && view.isClickable()) {
                // as a tap: a hidden or disabled view takes none
                if (row.isShown() && row.isEnabled()) {
                    row.performClick();
                } else {
                    System.out.println("start: hidden or disabled, the click does nothing");
                }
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

    private static View find(View root, String key) {
        int id = root.getResources().getIdentifier(key, "id", root.getContext().getPackageName());
        if (id != 0 && root.findViewById(id) != null) {
            return root.findViewById(id);
        }
        return findByText(root, key);
    }

    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription()))) {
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

    /** The dialog of the activity shown last that is still showing (one shown over it may be gone). */
    private static Dialog shownDialog(Activity activity) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context context = dialogs.get(i).getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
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
