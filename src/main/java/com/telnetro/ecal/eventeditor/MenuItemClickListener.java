/*
 * Applies the tag picked from the popup menu, using the menu item id as the tag id.
 */
package com.telnetro.ecal.eventeditor;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    MenuItemClickListener(EventEditorFragment eventEditorFragment) {
        fragment = eventEditorFragment;
    }

    private final EventEditorFragment fragment;

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Setting dirtyFlag stops TagMatchingWatcher from replacing the chosen tag when the title
        // changes later.
        fragment.dirtyFlag = true;
        fragment.applyTag(EventTagHelper.findTagById(fragment.tags, menuItem.getItemId()));
        return true;
    }
}
