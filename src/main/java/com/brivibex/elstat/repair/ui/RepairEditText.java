/*
 * Edit box backed by a TextField model that reads and writes activity properties: the initial
 * property's value is shown as a hint, and each text change is written to the write property. Both
 * paths work only when the view's context is the RepairActivity itself and not a wrapper.
 */
package com.brivibex.elstat.repair.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;

import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.repair.model.viewComponents.TextField;

public class RepairEditText extends AppCompatEditText {
    TextField textField;

    public RepairEditText(Context context) {
        super(context);
    }

    public void setTextField(TextField modelTextField) {
        this.textField = modelTextField;
        if (!TextUtils.isEmpty(textField.getInitialProperty()) && getContext() instanceof RepairActivity) {
            RepairActivity activity = (RepairActivity) getContext();
            String hintText = activity.getProperty(textField.getInitialProperty());
            if (!TextUtils.isEmpty(hintText)) {
                // The value is used as a hint rather than as text, so the field starts empty and
                // the write property is not set until the user types.
                setHint(hintText);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        RepairActivity activity = null;
        if (getContext() instanceof RepairActivity) {
            activity = (RepairActivity) getContext();
            // textField is null until setTextField runs, which also covers calls made during
            // construction, so those early changes are not written.
            if (activity != null && textField != null) {
                // Every change writes the full current text, so typing "ab" stores "a" and then
                // "ab".
                activity.setProperty(textField.getWriteProperty(), text.toString());
            }
        }
    }
}
