package com.apps.svcl.svclconnect.app.HintSpinner;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Shows a HintAdapter's hint in a spinner until the user picks an item, then calls back with
 * that item's position in the list and the item. The hint calls nothing back.
 */
public class HintSpinner<T> {

    public interface Callback<T> {
        void onItemSelected(int position, T itemAtPosition);
    }

    private Spinner spinner;
    private HintAdapter<T> adapter;
    private Callback<T> callback;

    public HintSpinner(Spinner spinner, HintAdapter<T> adapter, Callback<T> callback) {
        this.spinner = spinner;
        this.adapter = adapter;
        this.callback = callback;
    }

    public void init() {
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0)
                    callback.onItemSelected(position - 1, (T) adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
