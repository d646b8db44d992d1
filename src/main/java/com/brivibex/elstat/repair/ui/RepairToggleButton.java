/*
 * Shows a command toggle as an icon whose colour tracks an activity property. A click executes the
 * command at once and disables the view, and property updates arriving through onPropertyChanged
 * grey or colour the icon. setModelButton replaces the inherited button building: it assigns a
 * view id from the command, subscribes to the property, applies the current value and picks the
 * icon. The layout is inflated in initListeners, which the base constructor calls.
 */
package com.brivibex.elstat.repair.ui;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.elstat.app.activity.RepairActivity;
import com.brivibex.elstat.app.viewmodel.RepairViewModel;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.repair.RepairGeneratorConstants;
import com.brivibex.elstat.repair.model.viewComponents.Button;
import com.brivibex.elstat.repair.model.viewComponents.ButtonCommand;
import com.brivibex.elstat.repair.model.viewComponents.ButtonToggle;

public class RepairToggleButton extends RepairCommandButton implements RepairViewModel.SinglePropertyObserver {
    @BindView(R.id.btn_image)
    ImageView mImageView;

    @BindView(R.id.btn_progress)
    ProgressBar mProgressBar;

    /**
     * Has no field initialiser, so the filter assigned during the base constructor's initListeners
     * call is not overwritten afterwards.
     */
    private ColorMatrixColorFilter grayFilter;

    public RepairToggleButton(Context context) {
        super(context);
    }

    @Override
    protected void initListeners() {
        // Inflates into this frame and binds mImageView and mProgressBar before they are used
        // below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_repair_toggle_btn, this);
        ButterKnife.bind(this);

        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 removes all colour, leaving a greyscale icon.
        matrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(matrix);

        // Both the image and the frame route their clicks to onClick.
        mImageView.setOnClickListener(this);
        super.initListeners();
    }

    @Override
    public void onClick(View view) {
        // After the view is disabled below, further clicks are ignored here.
        if (isEnabled()) {
            RepairActivity activity = null;
            if (getContext() instanceof ContextThemeWrapper
                    && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof RepairActivity) {
                activity = (RepairActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
            }
            if (getContext() instanceof RepairActivity) {
                activity = (RepairActivity) getContext();
            }
            if (activity != null) {
                ButtonCommand commandButton = (ButtonCommand) modelButton;
                // Unlike the parent, the command runs immediately and registers no callback, so
                // the model's navigations are not followed; sendProperty is passed on even when it
                // is empty.
                activity.executeCommand(commandButton.getCommandType(), commandButton.getSendProperty());
                setEnabled(false);
            }
        }
    }

    @Override
    public void onPropertyChanged(String value) {
        updateIconTint(value);
    }

    // Greys out the icon while the property is not "true"
    private void updateIconTint(String value) {
        // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" shows colour while
        // "1", "on" or null show grey.
        Boolean isOn = Boolean.valueOf(value);
        mImageView.setColorFilter(isOn ? null : grayFilter);
    }

    @Override
    public void setModelButton(Button modelButton) {
        // Does not call super, so no inner AppCompatButton, title or navigations are set up; the
        // model must be a ButtonToggle.
        this.modelButton = modelButton;
        ButtonToggle button = (ButtonToggle) modelButton;
        setCommandId(button.getCommandType());
        RepairActivity activity = null;
        if (getContext() instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) getContext()).getBaseContext() instanceof RepairActivity) {
            activity = (RepairActivity) ((ContextThemeWrapper) getContext()).getBaseContext();
        }
        if (getContext() instanceof RepairActivity) {
            activity = (RepairActivity) getContext();
        }
        if (activity != null) {
            // Subscribes before reading the current value; an empty current value leaves the icon
            // untinted until an update arrives.
            activity.observeProperty(button.getSendProperty(), this);
            String initialValue = activity.getProperty(button.getSendProperty());
            if (!TextUtils.isEmpty(initialValue)) {
                onPropertyChanged(initialValue);
            }
        }
        mImageView.setImageDrawable(getIconDrawable(getContext(), button.getImage()));
    }

    /**
     * Command types other than these four keep the view's current id.
     */
    private void setCommandId(RepairGeneratorConstants.CommandType type) {
        switch (type) {
            case changeFanState:
                this.setId(R.id.repair_toggle_btn_fan);
                break;
            case changeHeaterState:
                this.setId(R.id.repair_toggle_btn_heater);
                break;
            case changeLightsState:
                this.setId(R.id.repair_toggle_btn_light);
                break;
            case changeCompresorState:
                this.setId(R.id.repair_toggle_btn_compressor);
                break;
        }
    }

    /**
     * An unknown name yields null, which clears the image.
     */
    private Drawable getIconDrawable(Context context, String name) {
        Drawable icon = null;
        switch (name) {
            case "servicecomp_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_cog);
                break;
            case "servicefan_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_fan);
                break;
            case "serviceheater_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_heater);
                break;
            case "servicelight_icon":
                icon = ContextCompat.getDrawable(context, R.drawable.ic_light);
                break;
        }
        return icon;
    }
}
