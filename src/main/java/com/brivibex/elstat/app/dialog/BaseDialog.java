/*
 * Base for the app's dialog fragments: it reaches the host activity's controller and ties the
 * dialog to the request manager while it is resumed. Each resume and pause is logged as a UI trace
 * under the concrete class's simple name.
 */
package com.brivibex.elstat.app.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;

public abstract class BaseDialog extends DialogFragment {

    public void setTitle(CharSequence title) {
        getDialog().setTitle(title);
    }

    protected Controller getController() {
        // Null when the fragment is not attached; otherwise the host is cast to BaseActivity.
        return getActivity() != null ? ((BaseActivity) getActivity()).getController() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onResume");
        // Paired with the unregistration in onPause, so the dialog is registered only while
        // resumed.
        getController().getRequestManager().registerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onPause");
        getController().getRequestManager().unregisterListener(this);
    }

    public BaseFragment getCurrentBaseFragment() {
        // Returns null when the fragment in content_frame is absent or not a BaseFragment.
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof BaseFragment) {
            return (BaseFragment)fragment;
        }

        return null;
    }
}
