/*
 * Connects EditParameterFragment's annotated fields to their views and its two click handlers to
 * their buttons. The constructor looks up each view as required and of the expected type, stores
 * it in the matching fragment field, and attaches debounced click listeners to the reset and save
 * buttons. unbind reverses all of this by nulling the fields and detaching the listeners. It may
 * be called only once.
 */
package com.brivibex.elstat.app.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.widget.SeekBarWithValue;

public class EditParameterFragment_ViewBinding implements Unbinder {

    /**
     * Holds the fragment while bound. Once unbind sets it to null, any further unbind call fails.
     */
    private EditParameterFragment target;

    /**
     * The reset and save button views are kept so unbind can remove their listeners.
     */
    private View view2131755428;
    private View view2131755212;

    /**
     * Each lookup uses the Utils required-view calls. The description string in each call names
     * the field or method the view is meant for.
     */
    public EditParameterFragment_ViewBinding(final EditParameterFragment target, View source) {
        this.target = target;

        View view;
        target.mIcon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mIcon'", ImageView.class);
        target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.main_text_title, "field 'mTvTitle'", TextView.class);
        target.mTvDescription = Utils.findRequiredViewAsType(source, R.id.main_text_description, "field 'mTvDescription'", TextView.class);
        target.mTvCurrentValue = Utils.findRequiredViewAsType(source, R.id.current_value, "field 'mTvCurrentValue'", TextView.class);
        target.mSwitchLayout = Utils.findRequiredViewAsType(source, R.id.layout_switch, "field 'mSwitchLayout'", LinearLayout.class);
        target.mSwitchValue = Utils.findRequiredViewAsType(source, R.id.switch_value, "field 'mSwitchValue'", TextView.class);
        target.mSwitch = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'mSwitch'", Switch.class);
        target.mEditTextLayout = Utils.findRequiredViewAsType(source, R.id.layout_edit_text, "field 'mEditTextLayout'", LinearLayout.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.editText, "field 'mEditText'", EditText.class);
        target.mNewValueUnit = Utils.findRequiredViewAsType(source, R.id.new_value_unit, "field 'mNewValueUnit'", TextView.class);
        target.mSeekLayout = Utils.findRequiredViewAsType(source, R.id.layout_seek, "field 'mSeekLayout'", LinearLayout.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'mSeekBar'", SeekBarWithValue.class);
        target.mTableLayout = Utils.findRequiredViewAsType(source, R.id.parameters_table_layout, "field 'mTableLayout'", TableLayout.class);
        target.mTableAlternativeDescription = Utils.findRequiredViewAsType(source, R.id.table_alternative_description, "field 'mTableAlternativeDescription'", TextView.class);
        view = Utils.findRequiredView(source, R.id.button_reset_to_default, "method 'onResetToDefaultClicked'");
        view2131755428 = view;
        // DebouncingOnClickListener passes clicks on to doClick, which forwards them to the
        // fragment's onResetToDefaultClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onResetToDefaultClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClicked'");
        view2131755212 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSaveClicked();
            }
        });
    }

    @Override
    public void unbind() {
        EditParameterFragment target = this.target;
        // A second unbind finds target already null and throws, which catches double unbinding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mIcon = null;
        target.mTvTitle = null;
        target.mTvDescription = null;
        target.mTvCurrentValue = null;
        target.mSwitchLayout = null;
        target.mSwitchValue = null;
        target.mSwitch = null;
        target.mEditTextLayout = null;
        target.mEditText = null;
        target.mNewValueUnit = null;
        target.mSeekLayout = null;
        target.mSeekBar = null;
        target.mTableLayout = null;
        target.mTableAlternativeDescription = null;
        // Removing the listeners stops the buttons from calling back into the fragment after its
        // view fields have been cleared.
        view2131755428.setOnClickListener(null);
        view2131755428 = null;
        view2131755212.setOnClickListener(null);
        view2131755212 = null;
    }
}
