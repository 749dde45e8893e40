/*
 * Fills one row layout with the string and the drawable at the same index of two parallel arrays,
 * for both the closed spinner and its drop-down.
 */
package com.project.eyeadqmanager.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.eyeadqmanager.R;

/**
 * Spinner adapter whose rows show a flag beside the text, closed and dropped down alike.
 * flags[i] is the drawable for items[i].
 */
public class CustomSpinnerAdapter extends ArrayAdapter<String> {

    private final String[] items;
    /**
     * Must be at least as long as items, or getView throws for the positions beyond its end.
     */
    private final int[] flags;
    private final LayoutInflater inflate;

    public CustomSpinnerAdapter(Context context, String[] items, int[] flags) {
        // Passing items to ArrayAdapter gives it the count and getItem, so the spinner's selected
        // item is the plain string.
        super(context, R.layout.spinner_lang_row, items);
        this.items = items;
        this.flags = flags;
        this.inflate = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused. Both image and text are set on every call, so a row never
        // keeps an earlier position's content.
        if (view == null) {
            view = inflate.inflate(R.layout.spinner_lang_row, parent, false);
        }
        ((ImageView) view.findViewById(R.id.spinner_iv_flag)).setImageResource(flags[position]);
        ((TextView) view.findViewById(R.id.spinner_tv_lang)).setText(items[position]);
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        return getView(position, view, parent);
    }
}
