/*
 * Fills RepairToggleButton's image and progress fields by id from a source view and clears them
 * again on unbind. ButterKnife.bind(this) in the button uses this class, with the button itself as
 * the source.
 */
package com.brivibex.elstat.repair.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class RepairToggleButton_ViewBinding implements Unbinder {
    private RepairToggleButton target;

    public RepairToggleButton_ViewBinding(RepairToggleButton target) {
        this(target, target);
    }

    public RepairToggleButton_ViewBinding(RepairToggleButton target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if an id is missing or its view has another type, so the
        // inflated layout must contain both views.
        target.mImageView = Utils.findRequiredViewAsType(source, R.id.btn_image, "field 'mImageView'", ImageView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.btn_progress, "field 'mProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        RepairToggleButton target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mImageView = null;
        target.mProgressBar = null;
    }
}
