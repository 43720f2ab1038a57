/*
 * Builds a lazily filled list of color choices, each pairing an ARGB color int with a label read
 * from string resources, and picks a random non-default entry from it. getColors fills the list on
 * first use through the context given to the constructor, and pickRandomColor reads the list
 * through getColors.
 */
package com.telnetro.ecal.util.choices;

import android.content.Context;

import com.telnetro.ecal.R;
import com.telnetro.ecal.util.models.ChoiceItem;

import java.util.ArrayList;
import java.util.Random;

/**
 * The color palette to choose from.
 */
@Deprecated
public final class ColorPalette {
    public Context context;

    /*
    * Represents the color palette.
    */
    private ArrayList<ChoiceItem> colors = null;

    public ColorPalette(Context context) {
        this.context = context;
    }

    public final ArrayList<ChoiceItem> getColors() {
        if (colors == null || colors.size() == 0) {
            colors = new ArrayList<ChoiceItem>();
            // The default entry always sits at index 0, which pickRandomColor relies on to leave
            // it out.
            colors.add(ChoiceItem.createDefault(context));
            colors.add(ChoiceItem.create(0xFF287DC5, context.getString(R.string.color_darkblue)));
            colors.add(ChoiceItem.create(0xFF26B3E6, context.getString(R.string.color_blue)));
            colors.add(ChoiceItem.create(0xFF649900, context.getString(R.string.color_darkgreen)));
            colors.add(ChoiceItem.create(0xFF97CD00, context.getString(R.string.color_green)));
            colors.add(ChoiceItem.create(0xFFBA0000, context.getString(R.string.color_darkred)));
            colors.add(ChoiceItem.create(0xFFFF2715, context.getString(R.string.color_red)));
            colors.add(ChoiceItem.create(0xFFFF8700, context.getString(R.string.color_orange)));
            colors.add(ChoiceItem.create(0xFFFFBB14, context.getString(R.string.color_yellow)));
            colors.add(ChoiceItem.create(0xFF9927CE, context.getString(R.string.color_purple)));
            colors.add(ChoiceItem.create(0xFFF600FF, context.getString(R.string.color_pink)));
            colors.add(ChoiceItem.create(0xFF545454, context.getString(R.string.color_anthracite)));
            colors.add(ChoiceItem.create(0xFF989898, context.getString(R.string.color_gray)));
            colors.add(ChoiceItem.create(0xFFBBBBBB, context.getString(R.string.color_lightgray)));
        }
        return colors;
    }

    /**
     * Picks a random color, never the default entry at index 0.
     */
    public final ChoiceItem pickRandomColor() {
        Random random = new Random();
        ArrayList<ChoiceItem> list = getColors();
        int num;
        do {
            // Draws again until the index is non-zero; with the 14 entries getColors builds, each
            // of indices 1 to 13 is equally likely.
            num = random.nextInt(list.size());
        } while (num == 0);
        return list.get(num);
    }
}
