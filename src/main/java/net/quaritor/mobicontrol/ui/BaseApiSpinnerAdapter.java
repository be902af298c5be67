package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

abstract class BaseApiSpinnerAdapter<T> extends ArrayAdapter<T> {
    private final int textLayout;

    BaseApiSpinnerAdapter(final Context context, final List<T> objects, final int textLayout) {
        super(context, textLayout, objects);
        this.textLayout = textLayout;
    }

    protected abstract String getItemStringRepresentation(int position);

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return createTextView(position, convertView);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return createTextView(position, convertView);
    }

    private TextView createTextView(final int position, final View convertView) {
        final TextView view = convertView == null
                ? (TextView) LayoutInflater.from(getContext()).inflate(textLayout, null)
                : (TextView) convertView;
        view.setText(getItemStringRepresentation(position));
        return view;
    }
}
