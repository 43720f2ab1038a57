/*
 * Picks an event tag from the title as it is typed, checking whether the lowercased title starts
 * with a tag's name or one of its alternatives. It acts only in new or edit mode and only while
 * dirtyFlag is unset, so a tag chosen from the menu is never overwritten.
 */
package com.telnetro.ecal.eventeditor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

final class TagMatchingWatcher implements TextWatcher {
    public TagMatchingWatcher(EventEditorFragment eventEditorFragment, Context ctxt) {
        fragment = eventEditorFragment;
        context = ctxt;
    }

    private final EventEditorFragment fragment;
    private final Context context;

    @Override
    public final void afterTextChanged(Editable editable) {
        if (!(fragment.isNewOrEditMode() && !fragment.dirtyFlag)) {
            return;
        }
        String titleStr = editable.toString().toLowerCase();
        EventTag matchedTag = null;
        // Tags are tried in list order, and for each tag its name comes before its alternatives;
        // the first prefix match wins, so "Call mom" takes the first tag whose name or alternative
        // is a prefix of "call mom".
        tagSearch:
        for (EventTag tag : fragment.tags) {
            Log.d("EventEditor", "Tag.getName: " + tag.nameResId + ", mContext: " + context);
            if (titleStr.startsWith(context.getString(tag.nameResId).toLowerCase())) {
                matchedTag = tag;
                break;
            }
            for (String match : tag.alternatives) {
                if (titleStr.startsWith(match.toLowerCase())) {
                    matchedTag = tag;
                    break tagSearch;
                }
            }

        }
        EventTag resultTag = matchedTag;
        // With no match, a tag with id 0, name resource 0 and an empty code is still applied, so a
        // previously applied tag is replaced.
        if (matchedTag == null){
            resultTag = new EventTag(0, 0, "");
        }
        fragment.applyTag(resultTag);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int some1, int some2) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int some1, int some2) {

    }
}
