/*
 * Array adapter that puts an extra placeholder row showing emptyText at position 0, ahead of the
 * real items. Every position-based method shifts by one, so position n shows item n-1. The
 * placeholder is disabled and returns a null item, so it can show as a prompt but cannot be
 * picked.
 */
package com.obmevio.android.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmevio.android.R;

public class DropdownAdapter<T> extends ArrayAdapter<T> {
    private LayoutInflater inflater;
    private CharSequence emptyText;

    public DropdownAdapter(@NonNull Context context, int resource, CharSequence emptyText) {
        super(context, resource, android.R.id.text1);
        this.emptyText = emptyText;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed view and the open list inflate different layouts for the placeholder row.
        if (position == 0) {
            TextView textView = (TextView) inflater.inflate(R.layout.item_dropdown_more, parent, false);
            textView.setText(emptyText);
            return textView;
        }
        // The unshifted position is passed on; ArrayAdapter binds its text through getItem, which
        // is overridden below to apply the shift.
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            TextView textView = (TextView) inflater.inflate(R.layout.item_dropdown, parent, false);
            textView.setText(emptyText);
            return textView;
        }
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public int getCount() {
        // One extra row for the placeholder, so an empty list still reports a count of 1.
        return super.getCount() + 1;
    }

    @Nullable
    @Override
    public T getItem(int position) {
        return position == 0 ? null : super.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Placeholder id is -1; item n-1 gets id n-1.
        return position - 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The placeholder row cannot be selected.
        return position != 0;
    }
}
