/*
 * Supplies list rows for device parameters, each showing a code, a description, an optional long
 * description and a formatted value. updateParameters() replaces the base list and an id-keyed
 * override map, then refreshes the list. Every row lookup goes through getParameter(), which swaps
 * in an override entry when one shares the row's id. The temperature unit used to format values is
 * found the same way from the entry with id 12, so overriding that entry changes how every row's
 * value is shown.
 */
package com.brivibex.elstat.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.service.NexoControllerAssets;

import java.util.List;
import java.util.Map;

public class ParametersAdapter extends BaseAdapter {

    public ParametersAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Either argument may be null: a null list shows zero rows, and a null map means no overrides.
     * Both are stored as given.
     */
    public void updateParameters(List<NexoParameter> parameters, Map<Integer, NexoParameter> parameterOverrides) {
        this.parameters = parameters;
        this.parameterOverrides = parameterOverrides;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder in its tag, so views are looked up only when a
        // row is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_parameter, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NexoParameter parameter = getParameter(position);
        holder.tvCode.setText(parameter.getCode());
        holder.tvDescription.setText(parameter.getDescription());
        holder.tvLongDescription.setText(parameter.getLongDescription());
        holder.tvValue.setText(NexoParameterReader.formatValueOrDefault(parameter, getTemperatureUnit(), false, true));

        // Recycled rows may have been hidden before, so visibility is set in both branches. Null
        // or empty text hides the line.
        if (TextUtils.isEmpty(parameter.getLongDescription())) {
            holder.tvLongDescription.setVisibility(View.GONE);
        } else {
            holder.tvLongDescription.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        return parameters != null ? parameters.size() : 0;
    }

    /**
     * Example: the list holds id 7 with value 3, and the overrides map 7 to an entry with value 5.
     * The row then shows the value-5 entry.
     */
    public NexoParameter getParameter(int position) {
        NexoParameter parameter = parameters.get(position);

        if (parameterOverrides != null && parameterOverrides.containsKey(parameter.getId())) {
            parameter = parameterOverrides.get(parameter.getId());
        }

        return parameter;
    }

    @Override
    public long getItemId(int position) {
        return parameters.get(position).getId();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvCode) TextView tvCode;
        @BindView(R.id.tvDescription) TextView tvDescription;
        @BindView(R.id.tvValue) TextView tvValue;
        @BindView(R.id.tvLongDescription) TextView tvLongDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public Object getItem(int position) {
        return getParameter(position);
    }

    public NexoControllerAssets.TemperatureUnit getTemperatureUnit() {
        // Parameter 12 holds the temperature unit; an override takes precedence over the list
        NexoParameter temperatureUnitParameter = parameterOverrides != null ? parameterOverrides.get(12) : null;

        // The loop has no break, so if several list entries have id 12, the last one wins.
        if (temperatureUnitParameter == null) {
            for (NexoParameter p : parameters) {
                if (p.getId() == 12) {
                    temperatureUnitParameter = p;
                }
            }
        }

        // Any value above zero, such as 1, selects Fahrenheit. A value of 0, a negative value or
        // no entry at all selects Celsius.
        if (temperatureUnitParameter != null) {
            return temperatureUnitParameter.getValue() > 0 ? NexoControllerAssets.TemperatureUnit.FAHRENHEIT : NexoControllerAssets.TemperatureUnit.CELSIUS;
        } else {
            return NexoControllerAssets.TemperatureUnit.CELSIUS;
        }
    }

    private final LayoutInflater inflater;

    private List<NexoParameter> parameters;

    private Map<Integer, NexoParameter> parameterOverrides;

}
