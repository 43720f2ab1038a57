/*
 * Dialog that creates a task list. onCreate starts a background account query whose handler fills
 * accounts. The account field shows those names in a popup, and the color field opens a picker
 * that reports back through ColorPickListener. OK checks for a selected account and a title,
 * inserts an accounts row first if the account was not created yet, then inserts the list with
 * that account id, title and color and closes. The activity stored in onAttach serves onCreate,
 * the inserts and the color dot.
 */
package com.telnetro.ecal.task.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.telnetro.ecal.R;
import com.telnetro.ecal.task.AccountQuery;
import com.telnetro.ecal.task.AccountsContract;
import com.telnetro.ecal.task.TaskListsContract;

import java.util.ArrayList;
import java.util.List;

public final class TaskListDialog extends DialogFragment implements View.OnClickListener {
    private AccountQueryHandler queryHandler;
    /**
     * Shows the chosen account name; AccountMenuItemListener writes it.
     */
    TextView accountSpinner;
    /**
     * Null until an account is picked from the popup; OK refuses to save while it is null.
     */
    AccountItem selectedAccount;

    TextView colorSpinner;
    /**
     * Color of the new list; both the color dot and the saved row take it from here.
     */
    int color;

    private EditText titleEdit;

    private View okButton;
    private View cancelButton;
    private Activity activity;

    /**
     * Empty until AccountQueryHandler delivers the query result, so the popup has no entries
     * before then.
     */
    List<AccountItem> accounts = new ArrayList<>();

    public static TaskListDialog newInstance() {
        TaskListDialog dialog = new TaskListDialog();
        // STYLE_NO_TITLE drops the dialog's title bar.
        dialog.setStyle(STYLE_NO_TITLE, 0);

        return dialog;
    }

    @Override
    public final void onAttach(Activity act) {
        super.onAttach(act);
        // onCreate runs after onAttach and reads the content resolver from this activity.
        this.activity = act;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ContentResolver resolver = this.activity.getContentResolver();
        this.queryHandler = new AccountQueryHandler(this, resolver);

        Activity activity = this.activity;
        AccountManager am = AccountManager.get(activity);

        // The AccountManager travels as the cookie because AccountQueryHandler passes it on to
        // readAccounts; the result arrives later through onQueryComplete.
        queryHandler.startQuery(0, am, AccountsContract.uri, AccountQuery.PROJECTION, null, null, null);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.dialog_add_task_list, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.titleEdit = (EditText) view.findViewById(R.id.tasks_list_title_edit);
        this.accountSpinner = (TextView) view.findViewById(R.id.tasks_list_account_spinner);
        this.colorSpinner = (TextView) view.findViewById(R.id.tasks_list_color_spinner);
        this.okButton = view.findViewById(R.id.tasks_ok);
        this.cancelButton = view.findViewById(R.id.tasks_cancel);
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.accountSpinner.setOnClickListener(this);
        this.colorSpinner.setOnClickListener(this);
        this.colorSpinner.setText(getString(R.string.color_default));
        // -48060 is the default color, paired with the color_default label set just above.
        this.color = -48060;
        updateColorIndicator();
    }

    @Override
    public final void onClick(View view) {
        // Set to true only when both the account and title checks pass; it then gates the save
        // below.
        boolean showError = false;

        switch (view.getId()) {
            case R.id.tasks_cancel:
                dismiss();
                break;
            case R.id.tasks_ok:
                // An empty account field or no selected account is rejected, and the title is only
                // checked once the account passes.
                if (this.accountSpinner.getText().toString().isEmpty() || this.selectedAccount == null) {
                    this.accountSpinner.setError(getString(R.string.empty_task_list_account));
                } else {
                    this.accountSpinner.setError(null);

                    if (this.titleEdit.getText().toString().isEmpty()) {
                        this.titleEdit.setError(getString(R.string.empty_task_list_title));
                    } else {
                        this.titleEdit.setError(null);
                        showError = true;
                    }
                }

                if (showError) {
                    String title = this.titleEdit.getText().toString();
                    AccountItem accountItem = this.selectedAccount;
                    // accountId is replaced below when the account's row has to be inserted first.
                    long accountId = accountItem.id;

                    // An account with no stored row gets one, and the id parsed from the returned
                    // URI is used. created is then set so a second save with the same item does
                    // not insert it again.
                    if (!accountItem.created) {
                        AccountItem account = this.selectedAccount;
                        Activity activity = this.activity;

                        ContentResolver resolver = activity.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("account_name", account.name);
                        values.put("account_type", account.type);
                        values.put("name", account.name);

                        Uri uri = resolver.insert(AccountsContract.uri, values);
                        accountId = ContentUris.parseId(uri);
                        this.selectedAccount.created = true;
                    }

                    // The new list is tied to the account through _account_id, with the title and
                    // current color.
                    ContentValues values = new ContentValues();
                    values.put("_account_id", accountId);
                    values.put("title", title);
                    values.put("color", this.color);

                    Activity activity = this.activity;
                    ContentResolver contentResolver = activity.getContentResolver();
                    contentResolver.insert(TaskListsContract.uri, values);
                    // Both inserts run on the main thread before the dialog closes.
                    dismiss();
                }

                break;
            case R.id.tasks_list_account_spinner:
                showAccountMenu(view);
                break;
            case R.id.tasks_list_color_spinner:
                // The picker reports back through ColorPickListener, which updates colorSpinner,
                // color and the dot.
                ColorPickerDialog d = ColorPickerDialog.newInstance();
                d.listener = new ColorPickListener(this);
                d.show(getFragmentManager(), "tasklist_color_picker");
                break;
            default:
                break;
        }
    }

    /**
     * Tints the left compound drawable of colorSpinner with color, building it from item_color the
     * first time. mutate gives this view its own drawable state, so tinting it leaves other uses
     * of the resource unchanged. OR-ing 0xFF000000 forces full alpha, so 0x00336699 is drawn as
     * 0xFF336699.
     */
    final void updateColorIndicator() {
        Drawable[] drawables = this.colorSpinner.getCompoundDrawables();

        if (drawables[0] == null) {
            Resources res = this.activity.getResources();
            Drawable color = res.getDrawable(R.drawable.item_color);
            drawables[0] = color.mutate();
        }

        drawables[0].setColorFilter(0xFF000000 | this.color, PorterDuff.Mode.SRC_ATOP);
        this.colorSpinner.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    /**
     * Lists every account name in a popup anchored to the account field. The pick is matched back
     * to an AccountItem by name in AccountMenuItemListener.
     */
    private void showAccountMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this.activity, anchor);
        Menu menu = popup.getMenu();

        for (AccountItem item : this.accounts) {
            menu.add(item.name);
        }

        popup.setOnMenuItemClickListener(new AccountMenuItemListener(this));
        popup.show();
    }
}
