/*
 * Shows repair wizards as a list, one row per wizard, for a given device type. The constructor
 * takes the wizard list, the device type and optional per-type format arguments for descriptions.
 * Each row's holder maps the wizard type to a title, a description and an icon through three
 * switch methods. Unresolved rows are clickable and hand the wizard at the tapped position to a
 * listener the host can set or clear at any time; resolved rows do not respond to taps. Types that
 * the repair constants list for the device type are shown without an icon or a resolved label.
 */
package com.brivibex.elstat.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.repair.model.Wizard;

import java.util.HashMap;
import java.util.List;

public class RepairAlarmsAdapter extends RecyclerView.Adapter<RepairAlarmsAdapter.RepairAlarmViewHolder> {

    /**
     * The wizards and descriptionArgs are stored as given and may be null; a null wizard list
     * yields zero rows. No click listener is active until setOnRepairAlarmClickListener is called.
     */
    public RepairAlarmsAdapter(NexoDeviceInfo.NexoType nexoType, List<Wizard> wizards, HashMap<RepairGeneratorConstants.WizardType, List<Integer>> descriptionArgs) {
        this.nexoType = nexoType;
        this.wizards = wizards;
        this.descriptionArgs = descriptionArgs;
        clickListener = null;

        if (this.wizards != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public RepairAlarmsAdapter.RepairAlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRepairAlarmViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RepairAlarmsAdapter.RepairAlarmViewHolder holder, int position) {
        bindRepairAlarmViewHolder(holder, position);
    }

    public RepairAlarmsAdapter.RepairAlarmViewHolder createRepairAlarmViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_repair_alarm, parent, false);
        return new RepairAlarmViewHolder(view);
    }

    /**
     * Binding is skipped for a null or empty list, though getItemCount already reports zero rows
     * in that case.
     */
    public void bindRepairAlarmViewHolder(final RepairAlarmsAdapter.RepairAlarmViewHolder holder, int position) {
        if (wizards != null && wizards.size() > 0) {
            holder.bind(wizards.get(position));
        }
    }

    /**
     * The row click handler reads this field when tapped, so a listener set or cleared after rows
     * are bound takes effect without rebinding.
     */
    public void setOnRepairAlarmClickListener(onRepairAlarmClickListener listener) {
        clickListener = listener;
    }

    public void clearOnRepairAlarmClickListener() {
        clickListener = null;
    }

    public interface onRepairAlarmClickListener {
        void onRepairAlarmClick(Wizard wizard);
    }

    @Override
    public int getItemCount() {
        return wizards != null ? wizards.size() : 0;
    }

    /**
     * Non-static so that bind() and the click handler can read the adapter's wizards,
     * descriptionArgs, clickListener and nexoType.
     */
    class RepairAlarmViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.repair_title) TextView mRepairTitle;
        @BindView(R.id.repair_description) TextView mRepairDescription;
        @BindView(R.id.resolved_title) TextView mResolvedTitle;
        @BindView(R.id.repair_image) ImageView mRepairImage;

        public RepairAlarmViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(Wizard wizard) {
            mRepairTitle.setText(itemView.getContext().getString(getTitleRes(wizard.getType())));
            mRepairDescription.setText(itemView.getContext().getString(getTitleRes(wizard.getType())));

            // The stored integers become format arguments of the description string, in list
            // order. For example, a list holding 15 fills a single integer placeholder with 15.
            // Types without an entry use the string unchanged.
            if (descriptionArgs != null && descriptionArgs.containsKey(wizard.getType())) {
                mRepairDescription.setText(itemView.getContext().getString(getDescriptionRes(wizard.getType()), descriptionArgs.get(wizard.getType()).toArray(new Integer[0])));
            } else {
                mRepairDescription.setText(itemView.getContext().getString(getDescriptionRes(wizard.getType())));
            }

            // Rows are recycled, so both branches reset the background and the click listener.
            // Without this, a resolved wizard could inherit a click handler from an earlier
            // unresolved one.
            if (!wizard.isResolved()) {
                itemView.setBackgroundResource(R.drawable.list_item_background);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            Controller.getInstance(itemView.getContext()).getLogController().logUiTrace(RepairAlarmsAdapter.class.getSimpleName(), "onRepairAlarmClick");
                            // The position is read at tap time rather than captured at bind time,
                            // so the wizard passed matches the row's current place in the list.
                            clickListener.onRepairAlarmClick(wizards.get(getAdapterPosition()));
                        }
                    }
                });
            } else {
                itemView.setBackground(null);
                itemView.setOnClickListener(null);
            }

            // A linear search over the device type's wizard types; any match marks this row as a
            // default wizard.
            boolean defaultWizard = false;
            for (RepairGeneratorConstants.WizardType type : RepairGeneratorConstants.getWizardTypes(nexoType)) {
                if (type == wizard.getType()) {
                    defaultWizard = true;
                    break;
                }
            }

            // Image and label visibility are set in both branches because a recycled row may carry
            // the other state.
            if (defaultWizard) {
                mRepairImage.setVisibility(View.GONE);
                mResolvedTitle.setVisibility(View.GONE);
            } else {
                mRepairImage.setVisibility(View.VISIBLE);
                // clns, fns, compns and heater have no icon case, so the image is set to null and
                // appears empty while still visible.
                mRepairImage.setImageDrawable(getAlarmIcon(itemView.getContext(), wizard.getType()));
                mResolvedTitle.setVisibility(wizard.isResolved() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Maps each wizard type to its title string id; any type without a case returns 0.
     */
    private int getTitleRes(RepairGeneratorConstants.WizardType type) {
        int titleRes = 0;
        switch (type) {
            case doorOpenNode:
                titleRes = R.string.door_open_alarm_title;
                break;

            case doorBroken:
                titleRes = R.string.door_broken_alarm_title;
                break;

            case doorSwitchBroken:
                titleRes = R.string.door_switch_alarm_title;
                break;

            case rsf:
                titleRes = R.string.rsf_alarm_title;
                break;

            case ht:
                titleRes = R.string.cht_alarm_title;
                break;

            case pf1:
                titleRes = R.string.as_alarm_title;
                break;

            case pf2:
                titleRes = R.string.cs_alarm_title;
                break;

            case pf3:
                titleRes = R.string.evaporator_alarm_title;
                break;

            case frzup:
                titleRes = R.string.frzup_alarm_title;
                break;

            case clns:
                titleRes = R.string.lights_alarm_title;
                break;

            case fns:
                titleRes = R.string.fan_alarm_title;
                break;

            case compns:
                titleRes = R.string.compressor_alarm_title;
                break;

            case heater:
                titleRes = R.string.heater_alarm_title;
                break;

            default:
                break;
        }

        return titleRes;
    }

    /**
     * Gives the description string id for each wizard type, or 0 for any type without a case. When
     * descriptionArgs has an entry for the type, this string is used as a format pattern.
     */
    private int getDescriptionRes(RepairGeneratorConstants.WizardType type) {
        int descriptionRes = 0;
        switch (type) {
            case doorOpenNode:
                descriptionRes = R.string.door_alarm_desc_node;
                break;

            case doorBroken:
                descriptionRes = R.string.door_fail_alarm_desc_cms;
                break;

            case doorSwitchBroken:
                descriptionRes = R.string.door_switch_alarm_desc_cms;
                break;

            case rsf:
                descriptionRes = R.string.rsf_alarm_desc;
                break;

            case ht:
                descriptionRes = R.string.ht_alarm_desc;
                break;

            case pf1:
                descriptionRes = R.string.pf1_alarm_desc;
                break;

            case pf2:
                descriptionRes = R.string.pf2_alarm_desc;
                break;

            case pf3:
                descriptionRes = R.string.pf3_alarm_desc;
                break;

            case frzup:
                descriptionRes = R.string.frz_alarm_desc;
                break;

            case clns:
                descriptionRes = R.string.lights_alarm_desc;
                break;

            case fns:
                descriptionRes = R.string.fan_alarm_desc;
                break;

            case compns:
                descriptionRes = R.string.compressor_alarm_desc;
                break;

            case heater:
                descriptionRes = R.string.heater_alarm_desc;
                break;

            default:
                break;
        }

        return descriptionRes;
    }

    /**
     * Returns null for types without a case. doorOpenNode and doorBroken share the same door icon.
     */
    private Drawable getAlarmIcon(Context context, RepairGeneratorConstants.WizardType type) {
        Drawable drawable = null;
        switch (type) {
            case doorOpenNode:
            case doorBroken:
                drawable = ContextCompat.getDrawable(context, R.drawable.door_open_alarm_icon);
                break;

            case doorSwitchBroken:
                drawable = ContextCompat.getDrawable(context, R.drawable.door_switch_broken_icon);
                break;

            case rsf:
                drawable = ContextCompat.getDrawable(context, R.drawable.rsf_icon);
                break;

            case ht:
                drawable = ContextCompat.getDrawable(context, R.drawable.ht_icon);
                break;

            case pf1:
                drawable = ContextCompat.getDrawable(context, R.drawable.pf1_icon);
                break;

            case pf2:
                drawable = ContextCompat.getDrawable(context, R.drawable.pf2_icon);
                break;

            case pf3:
                drawable = ContextCompat.getDrawable(context, R.drawable.pf3_icon);
                break;

            case frzup:
                drawable = ContextCompat.getDrawable(context, R.drawable.frzup_icon);
                break;

            default:
                break;
        }

        return drawable;
    }

    /**
     * Read by position at click time, so changing its contents without notifying the adapter can
     * make a tap pass a different wizard than the one shown.
     */
    List<Wizard> wizards;

    HashMap<RepairGeneratorConstants.WizardType, List<Integer>> descriptionArgs;

    /**
     * Null whenever no host is listening; clicks are then ignored and nothing is logged.
     */
    onRepairAlarmClickListener clickListener;

    NexoDeviceInfo.NexoType nexoType;
}
