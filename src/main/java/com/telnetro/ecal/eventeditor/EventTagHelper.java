/*
 * Builds the fixed list of event tags from resources and finds tags by id. Each tag gets an id
 * from 1 to 16 in the order of the names, a name string resource and a short code from getTagCode.
 * It also gets the words from a matching "_alternatives" string array.
 */
package com.telnetro.ecal.eventeditor;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EventTagHelper {

    public static void populateTags(Context context, List<EventTag> list) {
        // A null list is left alone; otherwise its old contents are replaced.
        if (list != null) {
            list.clear();
            int i = 1;
            Resources resources = context.getResources();
            String pkgName = context.getPackageName();
            String[] tags = {"birthday", "breakfast", "call", "car",
                    "coffee", "dinner", "flight", "groceries",
                    "lunch", "medical", "meeting", "party",
                    "sports", "tickets", "train", "vacation"};
            for (String tagName: tags) {
                Log.d("EventTagHelper", "building EventTags: " + tagName);
                // Resources are found by name, so each tag needs a string and a
                // "<name>_alternatives" array in the app package. getIdentifier returns 0 when a
                // name is missing, and getStringArray then throws Resources.NotFoundException.
                int tagNameResId = resources.getIdentifier(tagName, "string", pkgName);
                int altResId = resources.getIdentifier(tagName + "_alternatives", "array", pkgName);
                String[] alternatives = resources.getStringArray(altResId);
                // The id comes from the position in tags: "birthday" gets 1 and "vacation" gets
                // 16.
                String tagCode = EventTagHelper.getTagCode(i);
                EventTag tag = new EventTag(i, tagNameResId, tagCode);
                ArrayList arrayList = new ArrayList(Arrays.asList(alternatives));
                tag.alternatives.addAll(arrayList);
                list.add(tag);
                i++;
            }
        }
    }

    /**
     * Linear scan that returns the first tag with the given id, or null when none matches.
     */
    public static EventTag findTagById(List<EventTag> list, int i) {
        int size = list.size();
        for (int i2 = 0; i2 < size; i2++) {
            EventTag tag = list.get(i2);
            if (i == tag.id) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Ids 1 to 16 and 19 to 21 have one-character codes; every other id, including 0, gives an
     * empty string.
     */
    public static String getTagCode(int i) {
        switch (i) {
            case 1: return "v";
            case 2: return "d";
            case 3: return "a";
            case 4: return "p";
            case 5: return "B";
            case 6: return "f";
            case 7: return "C";
            case 8: return "w";
            case 9: return "b";
            case 10: return "D";
            case 11: return "e";
            case 12: return "u";
            case 13: return "x";
            case 14: return "F";
            case 15: return "E";
            case 16: return "c";
            case 19: return "I";
            case 20: return "J";
            case 21: return "K";
        }
        return "";
    }
}
