/*
 * Supplies the concrete views for the navigation drawer list on top of NavigationDrawerAdapter,
 * which takes the settings strings. Primary rows, settings rows and the header each come from
 * their own layout through one shared inflater. Primary and settings rows bind the same way, with
 * a string resource label and a left-hand drawable icon.
 */
package com.telnetro.ecal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class NavigationAdapter extends NavigationDrawerAdapter {

    private LayoutInflater inflater;
    private Context context;

    public NavigationAdapter(Context context, String... settings) {
        super(settings);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected View createRowView(ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_nav_primary_item, parent, false);
    }

    @Override
    protected View createSettingsView(ViewGroup parent) {
        return inflater.inflate(R.layout.list_item_nav_secondary_item, parent, false);
    }

    /**
     * label and icon are resource ids; an icon of 0 leaves the left drawable empty.
     */
    @Override
    protected void bindRowView(View view, int label, int icon) {
        ((TextView) view).setText(label);
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

    @Override
    protected NavigationDrawerHeaderView createHeaderView(ViewGroup parent) {
        // The header layout's root must be a NavigationDrawerHeaderView, or this cast fails.
        return (NavigationDrawerHeaderView) inflater.inflate(R.layout.list_item_nav_header, parent, false);
    }

    @Override
    protected void bindSettingsView(View view, int label, int icon) {
        ((TextView) view).setText(label);
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
    }

}
