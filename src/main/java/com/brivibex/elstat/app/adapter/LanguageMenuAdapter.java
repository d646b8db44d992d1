/*
 * Feeds a list view of languages: getCount sizes the list from the names array, and getView
 * inflates a dropdown row once, reuses it when the list hands it back, and fills it with the name
 * at that position and the flag icon LanguageHelper gives for the code at the same position.
 */
package com.brivibex.elstat.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivibex.elstat.controller.LanguageHelper;
import com.brivibex.elstat.live.oem.R;

/**
 * Adapts the language list for the language dialog: one row per language, its name with its flag
 * icon. Names and codes are parallel arrays, so a row position indexes both.
 */
public class LanguageMenuAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final String[] languageNames;
    private final String[] languageCodes;

    public LanguageMenuAdapter(Context context, String[] languageNames, String[] languageCodes) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.languageNames = languageNames;
        this.languageCodes = languageCodes;
    }

    @Override
    public int getCount() {
        // A null names array gives an empty list; the codes array is not checked, so it must hold
        // at least as many entries as the names.
        return languageNames != null ? languageNames.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return languageNames[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.simple_dropdown_item, parent, false);
        }

        // The cast needs the root view of the row layout to be a TextView.
        TextView textView = (TextView) convertView;
        textView.setText(languageNames[position]);
        textView.setCompoundDrawablesWithIntrinsicBounds(LanguageHelper.getLanguageIconRes(context, languageCodes[position]), 0, 0, 0);

        return convertView;
    }
}
