package com.telnetro.ecal.weekview;

import android.view.ViewTreeObserver;
import android.widget.AdapterView;

/**
 * The day list of the day view, as WeekPresenter drives it.
 */
public interface WeekListHost {
    ViewTreeObserver getViewTreeObserver();

    int getWidth();

    void setAdapter(WeekListAdapter adapter);

    void setChoiceMode();

    void checkItem(int position);

    void setOnItemClickListener(AdapterView.OnItemClickListener listener);

    void smoothScrollTo(int position);

    void setSelection(int position);

    void setFriction();
}
