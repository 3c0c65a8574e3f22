package com.apps.svcl.svclconnect.app.HintSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.apps.svcl.svclconnect.R;

import java.util.List;

/**
 * A spinner adapter whose first position is the hint, followed by the items of the list it is
 * given (the same list object, so refilling that list refills the spinner).
 */
public class HintAdapter<T> extends BaseAdapter {

    private Context context;
    private String hint;
    private List<T> data;

    public HintAdapter(Context context, String hint, List<T> data) {
        this.context = context;
        this.hint = hint;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position == 0 ? hint : data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // The hint cannot be picked from the drop-down.
    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false));
        textView.setText(String.valueOf(getItem(position)));
        textView.setEnabled(position != 0);
        return textView;
    }
}
