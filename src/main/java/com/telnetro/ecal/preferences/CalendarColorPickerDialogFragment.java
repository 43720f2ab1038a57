package com.telnetro.ecal.preferences;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import com.telnetro.ecal.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A Calendar color picker.
 *
 */
public final class CalendarColorPickerDialogFragment extends DialogFragment
        implements View.OnClickListener {
    /** The adapter. */
    CalendarColorAdapter adapter;
    /** The currently selected color. */
    CalendarColor selectedColor;
    /** The colors. */
    ArrayList<CalendarColor> colors;
    /** The query handler. */
    private CalendarColorQueryHandler queryHandler;
    /** The grid view to select color from. */
    private GridView colorGrid;
    /** The activity. */
    private Activity activity;
    /** The account name. */
    private String accountName;
    /** The selected color name. */
    private String colorName;
    /** The cancel button. */
    private Button cancelButton;
    /** The ok button. */
    private Button okButton;
    /** Whether we are loaded or not. */
    boolean loaded;
    /** The listener that is told which color was chosen. */
    LocationSelectionListener listener;

    /**
     * Creates a new instance of this DialogFragment.
     *
     *
     * @param accountName The name of the account to fetch colors for.
     * @param selectedColorName The color name that is selected.
     *
     * @return a new instance of this DialogFragment.
     */
    public static CalendarColorPickerDialogFragment newInstance(String accountName, String selectedColorName) {
        CalendarColorPickerDialogFragment dialogFragment = new CalendarColorPickerDialogFragment();
        // A theme of 0 lets DialogFragment pick its default dialog theme for STYLE_NO_TITLE.
        dialogFragment.setStyle(STYLE_NO_TITLE, 0);
        // Set the arguments up.
        Bundle arguments = new Bundle();
        // The keys "account" and "color" must match the ones read back in onCreate.
        arguments.putString("account", accountName);
        arguments.putString("color", selectedColorName);
        dialogFragment.setArguments(arguments);
        return dialogFragment;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the adapter built in onCreate, which runs after onAttach.
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If there's a saved state, restore sate values.
        if (savedInstanceState != null) {
            // The keys must match onSaveInstanceState. Restored colors skip the provider query
            // below.
            selectedColor = savedInstanceState.getParcelable("selected_color");
            colors = savedInstanceState.getParcelableArrayList("colors");
        }

        // Read the arguments.
        Bundle extras = getArguments();
        // Needs the arguments set by newInstance. Without them extras is null and this throws.
        colorName = extras.getString("color");
        accountName = extras.getString("account");

        // Setup the adapter immediately.
        adapter = new CalendarColorAdapter(activity);

        // See if we have to retrieve the colors from the Provider, or use
        // the supplied ones.
        if (colors == null) {
            // The handler is kept in a field, so each fragment instance creates it only once.
            if (queryHandler == null) {
                queryHandler = new CalendarColorQueryHandler(
                        this, getActivity().getContentResolver());
            }
            // color_type 0 is CalendarContract.Colors.TYPE_CALENDAR, so only calendar colors for
            // this account are listed. The account name is bound as a selection argument.
            queryHandler.startQuery(0, null, CalendarContract.Colors.CONTENT_URI, CalendarProjection.PROJECTION, "color_type=0 AND account_name=?", new String[] {accountName}, null);
        } else {
            // We already have the colors. Set them.
            adapter.setColors(colors);
            // Highlight the restored selection.
            for (int i = 0; selectedColor != null && i < colors.size(); i++) {
                if (TextUtils.equals(colors.get(i).colorName, selectedColor.colorName)) {
                    adapter.selectedIndex = i;
                    break;
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle saveInstanceState) {
        return inflater.inflate(R.layout.dialog_colorpicker, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        colorGrid = (GridView) view.findViewById(R.id.color_grid);
        colorGrid.setOnItemClickListener(new ColorCellClickListener(this));
        // The adapter already exists from onCreate, so the grid can be bound before any colors
        // arrive.
        colorGrid.setAdapter(adapter);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        okButton = (Button) view.findViewById(R.id.button_ok);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // colors is still null if the query has not returned yet. The restored fragment then
        // queries again.
        outState.putParcelable("selected_color", selectedColor);
        outState.putParcelableArrayList("colors", colors);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.button_cancel:
            // Cancel pressed. Just close this dialog.
            dismiss();
            break;
        case R.id.button_ok:
            // Ok is pressed. Notify the listener.
            if (listener != null && selectedColor != null) {
                listener.onLocationSelected(selectedColor.colorName);
            }
            dismiss();
            break;
        }
    }

    /**
     * Sets the supplied colors to this dialog.
     *
     * @param supplied the colors.
     */
    final void setColors(List<CalendarColor> supplied) {
        // Set the colors.
        adapter.setColors(supplied);

        // Select the specified color name, or the first color if it isn't found.
        CalendarColorAdapter colorAdapter = adapter;
        String name = colorName;
        // Linear search for colorName. If no color matches, position 0 is selected. An account
        // without colors (a local one) selects none.
        int position = 0;
        CalendarColor color;
        while (true) {
            if (position >= colorAdapter.colors.size()) {
                colorAdapter.selectedIndex = 0;
                color = colorAdapter.colors.isEmpty() ? null : colorAdapter.colors.get(0);
                break;
            }
            color = colorAdapter.colors.get(position);
            if (TextUtils.equals(color.colorName, name)) {
                colorAdapter.selectedIndex = position;
                break;
            }
            position++;
        }
        // selectedColor refers to an element of the adapter's list, if it has any.
        selectedColor = color;

        // If the underlying colors haven't been initialized, do so now.
        if (colors == null) {
            // The elements are copied into this fragment's own list, which is the one saved in
            // onSaveInstanceState.
            colors = new ArrayList<CalendarColor>(supplied.size());
        }

        // Clear the colors, then add the new ones.
        colors.clear();
        colors.addAll(supplied);
    }

    /**
     * Represents a CalendarColor.
     *
     */
    static class CalendarColor implements Parcelable {
        /** The colorIndex. */
        int colorIndex;
        /** The color name. */
        String colorName;
        /** The name of the account this color is connected to. */
        String accountName;

        /**
         * Creates a new instance of this item; used by the {@link #CREATOR}.
         *
         * @param in the {@link Parcel} from which to supply values.
         * @param marker unused.
         */
        CalendarColor(Parcel in, byte marker) {
            // The marker only gives this constructor a signature different from the private one.
            this(in);
        }

        /**
         * Creates a new instance of this item.
         *
         * @param in the {@link Parcel} from which to supply values.
         */
        private CalendarColor(Parcel in) {
            // The read order must match writeToParcel exactly: index, color name, account name.
            colorIndex = in.readInt();
            colorName = in.readString();
            accountName = in.readString();
        }

        /**
         * Creates a new instance of this item.
         */
        public CalendarColor () { }

        /**
         * {@inheritDoc}
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // This order is the contract with the Parcel constructor. Change both together.
            out.writeInt(colorIndex);
            out.writeString(colorName);
            out.writeString(accountName);
        }
        
        /**
         * {@inheritDoc}
         */
        public static final Parcelable.Creator<CalendarColor> CREATOR = new CalendarColorCreator();
    }
}
