/*
 * Binds the activity's four view fields and two click handlers, and unbind undoes this. Views are
 * looked up under the window's decor view, so binding must happen after the content view is set.
 * Both buttons use ButterKnife's debouncing listener, which ignores repeated clicks arriving in
 * quick succession. unbind may run only once.
 */
package com.brivibex.elstat.retailer.app;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brivibex.elstat.live.oem.R;

public class RetailerMainActivity_ViewBinding implements Unbinder
{
    private RetailerMainActivity target;

    private View buttonSyncCoolersView;
    private View buttonLogoutView;

    public RetailerMainActivity_ViewBinding(RetailerMainActivity target)
    {
        // Uses the window's decor view as the search root; the findRequired helpers throw if an id
        // is missing from the inflated layout.
        this(target, target.getWindow().getDecorView());
    }

    public RetailerMainActivity_ViewBinding(final RetailerMainActivity activity, View source)
    {
        this.target = activity;

        View view;
        activity.mCloudSyncProgress = Utils.findRequiredViewAsType(source, R.id.cloud_sync_progress, "field 'mCloudSyncProgress'", ProgressBar.class);
        activity.mCoolerSyncProgress = Utils.findRequiredViewAsType(source, R.id.cooler_sync_progress, "field 'mCoolerSyncProgress'", ProgressBar.class);
        // One lookup serves both the field and the click handler; the description string names
        // both so that a failure message points to each.
        view = Utils.findRequiredView(source, R.id.button_sync_coolers, "field 'mCoolerSyncButton' and method 'onButtonSyncCoolersClicked'");
        activity.mCoolerSyncButton = Utils.castView(view, R.id.button_sync_coolers, "field 'mCoolerSyncButton'", Button.class);
        // Kept so that unbind can detach the listener, whose anonymous class refers to the
        // activity.
        this.buttonSyncCoolersView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                activity.onButtonSyncCoolersClicked();
            }
        });
        activity.mProgressGroup = Utils.findRequiredViewAsType(source, R.id.progress_group, "field 'mProgressGroup'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.button_logout, "method 'onLogoutClicked'");
        this.buttonLogoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                activity.onLogoutClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        RetailerMainActivity activity = target;
        // target is set to null below, so a second call to unbind throws here.
        if (activity == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        activity.mCloudSyncProgress = null;
        activity.mCoolerSyncProgress = null;
        activity.mCoolerSyncButton = null;
        activity.mProgressGroup = null;

        // Removing the listeners drops the views' references to the activity through the anonymous
        // listener classes.
        buttonSyncCoolersView.setOnClickListener(null);
        buttonSyncCoolersView = null;
        buttonLogoutView.setOnClickListener(null);
        buttonLogoutView = null;
    }
}
