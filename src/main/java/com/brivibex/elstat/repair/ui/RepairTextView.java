/*
 * Text view built from a Label model that applies alignment, a pixel font size, resolved text, and
 * bold underlined emphasis. It can also substitute one activity property into the text. setLabel
 * drives the styling and hands the text to setLabelText.
 */
package com.brivibex.elstat.repair.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.repair.model.viewComponents.Label;
import com.brivibex.elstat.utils.RepairUiBuilder;

public class RepairTextView extends AppCompatTextView {
    private Label label;
    private String propertyKey = "";

    public RepairTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    public void setLabel(Label label) {
        this.label = label;
        // Only the exact value "center" changes gravity; any other align value keeps the default.
        if (!TextUtils.isEmpty(this.label.getAlign()) && this.label.getAlign().equals("center")) {
            setGravity(Gravity.CENTER_HORIZONTAL);
        }
        if (!TextUtils.isEmpty(this.label.getFontSize())) {
            // fontSize is parsed as a whole number of raw pixels rather than scaled pixels, so
            // "18" means 18 px; a non-numeric value throws NumberFormatException.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.valueOf(this.label.getFontSize()));
        }
        setLabelText(RepairUiBuilder.resolveString(getContext(), this.label.getText()));

        if (this.label.isEmphasized()) {
            setTypeface(null, Typeface.BOLD);
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    public void setLabelText(String text) {
        // Replaces the first %key% placeholder with the activity's property value
        if (text.contains("%") && getContext() instanceof RepairActivity) {
            RepairActivity activity = (RepairActivity) getContext();
            // For example, "Temp %temp% C" gives propertyKey "temp", and with property "5" the
            // view shows "Temp 5 C". Only the first %...% pair is read, but replace swaps every
            // occurrence of that same placeholder.
            propertyKey = text.substring(text.indexOf("%") + 1);
            propertyKey = propertyKey.substring(0, propertyKey.indexOf("%"));
            String property = activity.getProperty(propertyKey);
            setText(text.replace("%" + propertyKey + "%", property));
        } else {
            setText(text);
        }
    }
}
