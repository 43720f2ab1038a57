/*
 * Tests the task and task-list dialog fragments on a plain Activity under Robolectric, reading
 * results back through the content providers. setUp records the first task list's id and inserts a
 * second list on the same account, so list choosers have two entries. It also moves the default
 * zone west of UTC, and tearDown restores it. Helpers show dialogs, click views, idle the main
 * looper and recreate the activity. After a recreate the test takes the dialog the fragment
 * manager restored under its tag, so it can check what survived the rotation.
 */
package com.telnetro.ecal.task.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.StandIns;
import com.telnetro.ecal.task.TaskListsContract;
import com.telnetro.ecal.task.TasksContract;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskDialogsTest {
    /**
     * Captured before setUp changes the default zone, so tearDown can restore it for later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private ActivityController<Activity> controller;
    private Activity activity;
    private ContentResolver resolver;
    private long myTasks;
    private long work;

    @Before
    public void setUp() {
        StandIns.register();
        // West of UTC, where a due day shown in the local zone would be the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        resolver = activity.getContentResolver();
        // The provider already holds a list before any insert; its first row is the one the
        // dialogs show as My tasks, and its account is reused for Work.
        try (Cursor c = resolver.query(TaskListsContract.uri, new String[]{"_id", "_account_id"}, null, null, null)) {
            c.moveToNext();
            myTasks = c.getLong(0);
            ContentValues values = new ContentValues();
            values.put("_account_id", c.getLong(1));
            values.put("title", "Work");
            // The list editor test expects this stored colour to be labelled Dark blue.
            values.put("color", 0xFF287DC5);
            work = ContentUris.parseId(resolver.insert(TaskListsContract.uri, values));
        }
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void show(DialogFragment dialog, String tag) {
        dialog.show(activity.getFragmentManager(), tag);
        // show only commits a fragment transaction; idling runs it so the dialog's view exists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(DialogFragment dialog, int id) {
        dialog.getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rotates the activity and returns the dialog shown again under the tag. */
    private DialogFragment recreate(String tag) {
        // recreate destroys and rebuilds the activity, so the old reference is stale and the
        // dialog must be found again by tag.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    private void chooseInLatestAlert(int position) {
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The list chooser is an AlertDialog list; position 1 is Work, after My tasks.
        shadowOf(alert.getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String row(String uri, String[] projection, long id) {
        // Reads the single row with this id, failing if there is none, and joins the projected
        // columns with '|'.
        try (Cursor c = resolver.query(android.net.Uri.parse(uri), projection, "_id=?", new String[]{String.valueOf(id)}, null)) {
            assertTrue(c.moveToNext());
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < projection.length; i++) {
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            return row.toString();
        }
    }

    @Test
    public void addTaskDialogSavesTitleNotesDueDateAndList() {
        AddTaskDialog dialog = AddTaskDialog.newInstance();
        show(dialog, "add_task");
        assertEquals("My tasks", text(dialog, R.id.tasks_list));

        ((EditText) dialog.getView().findViewById(R.id.tasks_title)).setText("Buy milk");
        ((EditText) dialog.getView().findViewById(R.id.tasks_notes)).setText("Two litres");
        click(dialog, R.id.tasks_due);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog)
                ((DialogFragment) activity.getFragmentManager().findFragmentByTag("due_picker")).getDialog();
        // DatePicker months count from 0, so month 2 is the third month, matching the text
        // asserted after the rotation.
        picker.updateDate(2027, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rotating after the pick checks that the dialog keeps the chosen due date.
        dialog = (AddTaskDialog) recreate("add_task");
        assertEquals("March 15, 2027", text(dialog, R.id.tasks_due));
        click(dialog, R.id.tasks_list);
        chooseInLatestAlert(1);
        assertEquals("Work", text(dialog, R.id.tasks_list));
        click(dialog, R.id.tasks_ok);

        try (Cursor c = resolver.query(TasksContract.uri, new String[]{"title", "notes", "due_date", "task_list_id", "status"}, null, null, null)) {
            assertTrue(c.moveToNext());
            // The stored due date is the same millisecond value that the editor test inserts and
            // expects to show as the picked day, so saving and showing agree in the zone set by
            // setUp.
            assertEquals("Buy milk|Two litres|1805068800000|" + work + "|needsAction",
                    c.getString(0) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getLong(3) + "|" + c.getString(4));
        }
    }

    @Test
    public void taskEditorDialogEditsAndMovesATask() {
        ContentValues values = new ContentValues();
        values.put("task_list_id", myTasks);
        values.put("title", "Buy milk");
        values.put("status", "completed");
        values.put("due_date", 1805068800000L);
        long taskId = ContentUris.parseId(resolver.insert(TasksContract.uri, values));

        TaskEditorDialog dialog = TaskEditorDialog.newInstance(taskId);
        show(dialog, "task_editor");
        assertEquals("Buy milk", text(dialog, R.id.tasks_title));
        assertEquals("March 15, 2027", text(dialog, R.id.tasks_due));
        assertEquals("My tasks", text(dialog, R.id.tasks_list));

        ((EditText) dialog.getView().findViewById(R.id.tasks_title)).setText("Buy oat milk");
        click(dialog, R.id.tasks_list);
        chooseInLatestAlert(1);
        // A rotation keeps the due date and the chosen list on show.
        dialog = (TaskEditorDialog) recreate("task_editor");
        // Both values are read after the rotation, so the recreated dialog must keep the unsaved
        // list choice as well as the due date.
        assertEquals("March 15, 2027|Work", text(dialog, R.id.tasks_due) + "|" + text(dialog, R.id.tasks_list));
        click(dialog, R.id.tasks_ok);

        // Ordered by tasks._id: moving a task keeps the old row, flagged deleted with its old
        // title, and adds a new row in Work carrying the edited title and the completed status.
        try (Cursor c = resolver.query(TasksContract.uri, new String[]{"title", "task_list_title", "status", "_task_deleted"}, null, null, "tasks._id")) {
            assertTrue(c.moveToNext());
            assertEquals("Buy milk|My tasks|1", c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(3));
            assertTrue(c.moveToNext());
            assertEquals("Buy oat milk|Work|completed|0", c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getInt(3));
        }
    }

    @Test
    public void taskListEditorDialogRenamesAndRecolorsAList() {
        TaskListEditorDialog dialog = TaskListEditorDialog.newInstance(work);
        show(dialog, "tasklist_editor");
        assertEquals("Work", text(dialog, R.id.tasks_title));
        // Checks the label shown for the colour that setUp stored for Work.
        assertEquals("Dark blue", text(dialog, R.id.tasks_list_color_spinner));

        click(dialog, R.id.tasks_list_color_spinner);
        ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("tasklist_color_picker");
        GridView grid = (GridView) picker.getView();
        // Grid item 1's own view carries the Blue label before it is clicked.
        assertEquals("Blue", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.color_text)).getText());
        shadowOf(grid).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue", text(dialog, R.id.tasks_list_color_spinner));
        ((EditText) dialog.getView().findViewById(R.id.tasks_title)).setText("Office");
        // The picked color and its label outlive a rotation.
        DialogFragment rotated = recreate("tasklist_editor");
        assertEquals("Blue", text(rotated, R.id.tasks_list_color_spinner));
        click(rotated, R.id.tasks_ok);

        // 0xFF26B3E6 is a negative int, so the concatenation yields its signed decimal form, the
        // same text getString returns for the stored colour column.
        assertEquals("Office|" + 0xFF26B3E6, row(TaskListsContract.uri.toString(), new String[]{"title", "color"}, work));
    }

    @Test
    public void taskEditorDialogForAMissingTaskKeepsOkDisabled() {
        // setUp inserts only lists, so no task has id 999; the editor has nothing to load and must
        // leave OK disabled.
        TaskEditorDialog dialog = TaskEditorDialog.newInstance(999);
        show(dialog, "task_editor");
        assertFalse(dialog.getView().findViewById(R.id.tasks_ok).isEnabled());
    }
}
