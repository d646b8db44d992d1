/*
 * Shows one device parameter for editing and writes the value the user picks back into that
 * parameter. The Builder fills the fragment's fields. onCreateView then chooses a switch, a seek
 * bar or a text field from the parameter's type and may add a description table below it. The
 * reset and save buttons act on whichever editor is visible. Values on screen pass through
 * NexoParameterReader's display conversion for the chosen temperature unit, and saving converts
 * them back to raw values. After a successful save, the target fragment, when it is a
 * ParameterListFragment, gets the parameter through updateParameter, and this fragment pops itself
 * off the back stack.
 */
package com.brivibex.elstat.app.fragment;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback;
import com.brivibex.elstat.ble.NexoParameterReader;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.NexoParameter;
import com.brivibex.elstat.model.device.NexoDeviceInfo.NexoType;
import com.brivibex.elstat.model.service.NexoControllerAssets.TemperatureUnit;
import com.brivibex.elstat.model.table.TableSpanDescriptor;
import com.brivibex.elstat.widget.SeekBarWithValue;
import com.google.common.base.CharMatcher;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.brivibex.elstat.model.NexoParameter.ValueType.SCALER_DECIMAL_10;
import static com.brivibex.elstat.model.NexoParameter.ValueType.SCALER_DECIMAL_10_SIGNED;
import static com.brivibex.elstat.model.NexoParameter.ValueType.SCALER_INTEGER_SIGNED;
import static com.brivibex.elstat.model.device.NexoDeviceInfo.NexoType.NEXO_NODE;
import static com.brivibex.elstat.model.service.NexoControllerAssets.TemperatureUnit.FAHRENHEIT;

public class EditParameterFragment extends BaseFragment {

    @BindView(R.id.icon) ImageView mIcon;

    @BindView(R.id.main_text_title) TextView mTvTitle;
    @BindView(R.id.main_text_description) TextView mTvDescription;

    @BindView(R.id.current_value) TextView mTvCurrentValue;

    @BindView(R.id.layout_switch) LinearLayout mSwitchLayout;
    @BindView(R.id.switch_value) TextView mSwitchValue;
    @BindView(R.id.switch1) Switch mSwitch;

    @BindView(R.id.layout_edit_text) LinearLayout mEditTextLayout;
    @BindView(R.id.editText) EditText mEditText;
    @BindView(R.id.new_value_unit) TextView mNewValueUnit;

    @BindView(R.id.layout_seek) LinearLayout mSeekLayout;
    @BindView(R.id.seekBar) SeekBarWithValue mSeekBar;

    @BindView(R.id.parameters_table_layout) TableLayout mTableLayout;
    @BindView(R.id.table_alternative_description) TextView mTableAlternativeDescription;

    private String description;
    public String title;
    private NexoParameter parameter;
    /**
     * -1 means no icon: onCreateView leaves the icon view untouched unless this holds some other
     * resource id.
     */
    private int imageResource = -1;
    /**
     * Passed to every display and raw conversion below, so the same raw value can show in °C or
     * °F.
     */
    private TemperatureUnit temperatureUnit;
    private NexoType nexoType;

    /**
     * The Builder sets the fields directly on the instance, not through an arguments bundle, so
     * after recreation these saved-state keys are their only source.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            parameter = Parcels.unwrap(savedInstanceState.getParcelable("mParameter"));
            title = savedInstanceState.getString("mTitle");
            description = savedInstanceState.getString("mDescription");
            temperatureUnit = (TemperatureUnit) savedInstanceState.getSerializable("mTemperatureUnit");
            imageResource = savedInstanceState.getInt("mImageResource");
            nexoType = (NexoType) savedInstanceState.getSerializable("mNexoType");
        }
    }

    /**
     * The keys must match the ones read in onCreate, or the restored fragment ends up with null
     * fields.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("mParameter", Parcels.wrap(parameter));
        outState.putString("mTitle", title);
        outState.putString("mDescription", description);
        outState.putSerializable("mTemperatureUnit", temperatureUnit);
        outState.putInt("mImageResource", imageResource);
        outState.putSerializable("mNexoType", nexoType);
    }

    @Override protected int getTitleId() {
        return R.string.title_fragment_edit_param;
    }

    @Override protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Requires parameter to be non-null, either set by the Builder or restored in onCreate,
     * because it is read before anything else is checked.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parameters, container, false);
        ButterKnife.bind(this, view);
        mTvTitle.setText(title);
        mTvDescription.setText(description);
        if (imageResource != -1) {
            mIcon.setImageResource(imageResource);
            mIcon.setVisibility(VISIBLE);
        }
        // With no type there is no editor to show: a toast names the parameter id and the fragment
        // leaves, though the inflated view is still returned.
        if (parameter.getType() == null) {
            Toast.makeText(getActivity(), "Type is not set for " + parameter.getId(), Toast.LENGTH_LONG).show();
            popBackStack();
        }
        else {
            switch (parameter.getType()) {
                case SWITCH:
                    setupSwitch();
                    break;
                case SEEK_BAR:
                    setupSeekBar();
                    break;
                case EDIT_TEXT:
                    setupEditText();
                    break;
            }

            if (parameter.getDescriptionTable() != null && parameter.getDescriptionTable().size() > 0) {
                // On a node, a parameter with alternative node text shows that text in place of
                // the table; other device types always get the table when it has rows.
                if (nexoType == NEXO_NODE && parameter.getDescriptionTableAlternativeForNode() != null) {
                    mTableAlternativeDescription.setText(parameter.getDescriptionTableAlternativeForNode());
                    mTableAlternativeDescription.setVisibility(VISIBLE);
                }
                else {
                    populateDescriptionTable();
                }
            }
        }
        return view;
    }

    /**
     * A stored value of 1 means checked. String value 0 labels the off state and string value 1
     * the on state.
     */
    private void setupSwitch() {
        mSwitchLayout.setVisibility(VISIBLE);
        mSwitch.setChecked(parameter.getValue() == 1);
        mSwitch.setTextOff(parameter.getStringValues()[0]);
        mSwitch.setTextOn(parameter.getStringValues()[1]);
        // Indexes the labels by the raw value, so the value must be a valid index, which in
        // practice means 0 or 1.
        mTvCurrentValue.setText(parameter.getStringValues()[parameter.getValue()]);
        updateSwitchValueText();
        // Keeps the label next to the switch in step with its state; the parameter itself only
        // changes on save.
        mSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateSwitchValueText();
            }
        });
    }

    /**
     * The seek bar works in display units. Min, max and progress are each converted, then
     * truncated to int, so a display value of 21.7 becomes 21. The multiplier is 30 for
     * isCountIn30 parameters and 1 otherwise.
     */
    private void setupSeekBar() {
        mSeekLayout.setVisibility(VISIBLE);
        mSeekBar.setMultiplier(parameter.isCountIn30() ? 30 : 1);
        mSeekBar.setMin((int) NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getMin()));
        mSeekBar.setMax((int) NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getMax()));
        mSeekBar.setProgress((int) NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getValue()));
        mTvCurrentValue.setText(NexoParameterReader.formatValueOrDefault(parameter, temperatureUnit, false, true));
    }

    private void setupEditText() {
        mEditTextLayout.setVisibility(VISIBLE);
        mTvCurrentValue.setText(NexoParameterReader.formatValueOrDefault(parameter, temperatureUnit, false, true));
        // The hint shows the allowed range, built from the parameter's min and max formatted in
        // the current unit.
        mEditText.setHint(getString(R.string.hint_stub_value_range, NexoParameterReader.formatRawValue(parameter, temperatureUnit, parameter.getMin(), false), NexoParameterReader.formatRawValue(parameter, temperatureUnit, parameter.getMax(), false)));
        if (parameter.isTemperatureParam()) {
            mNewValueUnit.setVisibility(VISIBLE);
            mNewValueUnit.setText(temperatureUnit == FAHRENHEIT ? "°F" : "°C");
        }
        else if (parameter.isUnitParam()) {
            mNewValueUnit.setVisibility(VISIBLE);
            // Prefers the plural unit name and falls back to the singular one when no plural is
            // set.
            mNewValueUnit.setText(parameter.getUnitNamePluralOther() != null ? parameter.getUnitNamePluralOther() : parameter.getUnitName());
        }
        else {
            mNewValueUnit.setVisibility(GONE);
        }

        configureInputType(parameter);
    }

    /**
     * Picks the keyboard from the value type. Only the decimal types allow a decimal point, only
     * the signed types allow a minus, and every other type gets plain digits. onSaveClicked reads
     * the decimal flag back later.
     */
    private void configureInputType(NexoParameter parameter) {
        if (parameter.getValueType() == SCALER_DECIMAL_10) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else if (parameter.getValueType() == SCALER_DECIMAL_10_SIGNED) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        else if (parameter.getValueType() == SCALER_INTEGER_SIGNED) {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        else {
            mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    private void updateSwitchValueText() {
        mSwitchValue.setText(mSwitch.isChecked() ? mSwitch.getTextOn() : mSwitch.getTextOff());
    }

    /**
     * Moves only the visible widget to the default value. The parameter is not changed until the
     * user presses save.
     */
    @OnClick(R.id.button_reset_to_default)
    public void onResetToDefaultClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onResetToDefaultClicked");
        switch (parameter.getType()) {
            case SWITCH:
                mSwitch.setChecked(parameter.getDefault() == 1);
                break;
            case SEEK_BAR:
                mSeekBar.setProgressWithAnimation((int) NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getDefault()));
                break;
            case EDIT_TEXT:
                // Fills the field with the default formatted as editable text, so a later save
                // parses it like typed input.
                mEditText.setText(NexoParameterReader.formatValueOrDefault(parameter, temperatureUnit, true, false));
                break;
        }
    }

    /**
     * Builds the new raw value from the visible editor. Text input is checked against range, the
     * HT rule and the allowed-values list, and any failure shows a dialog and returns without
     * changing the parameter.
     */
    @OnClick(R.id.button_save)
    public void onSaveClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onSaveClicked");
        // Cleared only by the HT warning path, which leaves the update and the back navigation to
        // that dialog's OK button.
        boolean finish = true;
        switch (parameter.getType()) {
            case SWITCH:
                parameter.setValue(mSwitch.isChecked() ? 1 : 0);
                break;
            case SEEK_BAR:
                // The seek bar's value is in display units, so it is converted back to raw before
                // being stored.
                parameter.setValue(NexoParameterReader.toRawValue(parameter, temperatureUnit, mSeekBar.getProgressValue()));
                break;
            case EDIT_TEXT:
                try {
                    // Normalise the entered text before parsing it
                    String s = CharMatcher.anyOf(".-").or(CharMatcher.DIGIT).retainFrom(CharMatcher.is(',').replaceFrom(mEditText.getText(), '.'));

                    // s has had commas turned into dots and everything except digits, dots and
                    // minus signs removed, so "1,5 °C" becomes "1.5".
                    int value = NexoParameterReader.parseValue(parameter, temperatureUnit, s, true);
                    // Float.valueOf throws NumberFormatException on text such as "", "-" or
                    // "1.2.3"; the catch below turns it into a not-a-number dialog.
                    float displayValue = Float.valueOf(s);

                    // Bounds are converted into display units so they can be compared directly
                    // with the number as typed.
                    float min = NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getMin());
                    float max = NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getMax());
                    // Both ends are inclusive: a value equal to min or max passes.
                    if (displayValue < min || displayValue > max) {
                        showErrorDialog(getString(R.string.msg_error_stub_invalid_value_range,
                                NexoParameterReader.formatValue(parameter, temperatureUnit, parameter.getMin()),
                                NexoParameterReader.formatValue(parameter, temperatureUnit, parameter.getMax())));
                        return;
                    }
                    if ("HT".equalsIgnoreCase(parameter.getCode())) {
                        // A display value below 50 for the HT parameter shows a warning. Pressing
                        // OK pushes the parameter to the list and leaves the screen.
                        if (displayValue < 50) {
                            new MaterialDialog.Builder(getActivity())
                                    .title(R.string.title_dialog_warning)
                                    .content(R.string.msg_ht_below_50_warning)
                                    .positiveText(android.R.string.ok)
                                    .onPositive(new SingleButtonCallback() {
                                        @Override public void onClick(MaterialDialog dialog, DialogAction which) {
                                            if (getTargetFragment() instanceof ParameterListFragment) {
                                                ((ParameterListFragment) getTargetFragment()).updateParameter(parameter);
                                            }
                                            popBackStack();
                                        }
                                    })
                                    .show();
                            // From here on the value to store is the raw value for a display value
                            // of 0, not the typed value.
                            value = NexoParameterReader.toRawValue(parameter, temperatureUnit, 0f);
                            finish = false;
                        }
                    }
                    // When the parameter lists allowed values, only those inside the current min
                    // and max count. If none of them fall inside, any in-range value is accepted.
                    if (parameter.getAllowedValues() != null) {
                        List<Number> allowedValues = Lists.newArrayList();
                        for (int i = 0; i < parameter.getAllowedValues().length; i++) {
                            float currentFieldValue = NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getAllowedValues()[i]);
                            if (currentFieldValue >= min && currentFieldValue <= max) {
                                allowedValues.add(NexoParameterReader.toDisplayValue(parameter, temperatureUnit, parameter.getAllowedValues()[i]));
                            }
                        }
                        if (allowedValues.size() > 0) {
                            // contains compares boxed display values by equals, so only an exact
                            // match passes. For example, allowed values 1.0 and 2.0 reject a typed
                            // 1.5.
                            if (!allowedValues.contains(NexoParameterReader.toDisplayValue(parameter, temperatureUnit, value))) {
                                // changing allowed values to ints
                                if ((mEditText.getInputType() & InputType.TYPE_NUMBER_FLAG_DECIMAL) == 0) {
                                    // Changes only how the values read in the error message: with
                                    // an integer keyboard, [1.0, 2.0] is shown as [1, 2].
                                    for (int i = 0; i < allowedValues.size(); i++) {
                                        allowedValues.set(i, allowedValues.get(i).intValue());
                                    }
                                }
                                showErrorDialog(getString(R.string.msg_error_stub_value_not_allowed, allowedValues));
                                return;
                            }
                        }
                    }
                    // Reached only after every check has passed. The dialog paths above return
                    // before this line.
                    parameter.setValue(value);
                } catch (NumberFormatException e) {
                    showErrorDialog(getString(R.string.msg_error_not_a_number));
                    return;
                }
                break;
        }
        // Hands the updated parameter to the list fragment and leaves. It is skipped when the HT
        // dialog owns that step.
        if (finish) {
            if (getTargetFragment() instanceof ParameterListFragment) {
                ((ParameterListFragment) getTargetFragment()).updateParameter(parameter);
            }
            popBackStack();
        }
    }

    /**
     * The only button is OK, which just closes the dialog, leaving the editor open so the user can
     * correct the value.
     */
    private void showErrorDialog(final String error) {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.title_dialog_incorrect_value)
                .content(error)
                .positiveText(android.R.string.ok)
                .show();
    }

    /**
     * Adds a divider before the first row and after each row, so n rows give n + 1 dividers.
     */
    private void populateDescriptionTable() {
        mTableLayout.setVisibility(VISIBLE);
        addTableDivider();
        for (com.brivibex.elstat.model.table.TableRow descriptionRow : parameter.getDescriptionTable()) {
            TableRow newRow = new TableRow(getActivity());
            TableRow.LayoutParams rowParams = new TableRow.LayoutParams(MATCH_PARENT);
            newRow.setLayoutParams(rowParams);

            boolean isHeader = descriptionRow.getIsHeader();
            for (String cellText : descriptionRow.getContent()) {
                TextView text = new TextView(getActivity());
                // Each cell gets weight 1, so the cells of a row share its width equally.
                TableRow.LayoutParams cellParams = new TableRow.LayoutParams();
                cellParams.width = MATCH_PARENT;
                cellParams.weight = 1;
                text.setGravity(Gravity.CENTER);
                text.setText(cellText);
                text.setTextAppearance(getActivity(), R.style.AppWidget_Text_Gray_Table);
                text.setLayoutParams(cellParams);

                if (isHeader) {
                    // Replaces the plain table style set just above. The header background is set
                    // on the whole row, once per cell, always with the same color.
                    text.setTextAppearance(getActivity(), R.style.AppWidget_Text_Gray_Table_Header);
                    newRow.setBackgroundColor(getResources().getColor(R.color.background_light_gray));
                }

                int sidePadding = getResources().getDimensionPixelSize(R.dimen.margin_small);
                int verticalPadding = getResources().getDimensionPixelSize(R.dimen.margin_xxsmall);
                cellParams.setMargins(sidePadding, 0, sidePadding, 0);
                text.setPadding(0, verticalPadding, 0, verticalPadding);
                newRow.setGravity(Gravity.CENTER);
                newRow.addView(text);
            }
            // Each span replaces the layout params of the cell at fieldIndex. The new params carry
            // only width and span, so that cell loses the weight and margins set above. fieldIndex
            // must point at an existing cell of this row.
            if (descriptionRow.getSpans() != null && descriptionRow.getSpans().size() > 0) {
                for (TableSpanDescriptor spanDescriptor : descriptionRow.getSpans()) {
                    int fieldIndex = spanDescriptor.getFieldIndex();
                    int spanSize = spanDescriptor.getSpanSize();
                    TableRow.LayoutParams cellParams = new TableRow.LayoutParams(MATCH_PARENT);
                    cellParams.span = spanSize;
                    newRow.getChildAt(fieldIndex).setLayoutParams(cellParams);
                }
            }
            mTableLayout.addView(newRow);
            addTableDivider();
        }
    }

    private void addTableDivider() {
        View view = new View(getActivity());
        // The divider is a plain colored view whose height comes from the list_divider dimension.
        TableLayout.LayoutParams dividerParams = new TableLayout.LayoutParams(MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.list_divider));
        view.setBackgroundColor(getResources().getColor(R.color.background_gray));
        mTableLayout.addView(view, dividerParams);
    }

    private void popBackStack() {
        // Leaves this screen by popping the activity's support back stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Sets the fragment's fields directly. build hands the instance out once and clears the
     * builder's reference, so a second call returns null.
     */
    public static class Builder {

        EditParameterFragment fragment = new EditParameterFragment();

        public Builder(String title, String description, NexoParameter parameter, TemperatureUnit temperatureUnit, NexoType nexoType) {
            fragment.title = title;
            fragment.description = description;
            fragment.parameter = parameter;
            fragment.temperatureUnit = temperatureUnit;
            fragment.nexoType = nexoType;
        }

        public EditParameterFragment build() {
            EditParameterFragment f = fragment;
            fragment = null;
            return f;
        }
    }
}
