/*
 * Base class for the app's screens that ties each fragment's lifecycle to its host activity. While
 * resumed, it is registered with the controller's request manager and sets the activity title, the
 * action bar subtitle and the up arrow. On pause it unregisters and hides the soft keyboard.
 * Helpers swap fragments into the activity's content frame, pass errors to a BaseActivity host and
 * switch between content and a loader overlay. getController returns null unless the host is a
 * BaseActivity, while onResume, onPause, onStart and onStop call through it, so those lifecycle
 * methods need a BaseActivity host.
 */
package com.brivibex.elstat.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brivibex.elstat.app.activity.BaseActivity;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.request.RequestError;

public abstract class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so this fragment is a request manager listener
        // only between onResume and onPause.
        getController().getRequestManager().registerListener(this);
        // A non-empty runtime title wins over the resource title. The default getTitle returns "",
        // so the resource from getTitleId is used unless a subclass overrides getTitle.
        if (TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(getTitleId());
        } else {
            getActivity().setTitle(getTitle());
        }
        // Cleared on every resume so a subtitle set by a previous screen does not carry over.
        if (getAppCompatActivity().getSupportActionBar() != null) {
            getAppCompatActivity().getSupportActionBar().setSubtitle(null);
        }
        // display back button
        if (getAppCompatActivity().getSupportActionBar() != null) {
            if (isHomeAsUpEnabled()) {
                getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getAppCompatActivity().getSupportActionBar().setHomeButtonEnabled(true);
            } else {
                getAppCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getAppCompatActivity().getSupportActionBar().setHomeButtonEnabled(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getController().getRequestManager().unregisterListener(this);

        // Uses the decor view's window token so the keyboard is hidden whichever view in the
        // window had focus.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract boolean isHomeAsUpEnabled();

    protected abstract int getTitleId();

    /**
     * Empty means the title comes from getTitleId.
     */
    protected String getTitle() {
        return "";
    }

    /**
     * Throws instead of returning null, so callers can chain getSupportActionBar directly. A
     * detached fragment also throws, because a null activity fails the instanceof test.
     */
    public AppCompatActivity getAppCompatActivity() {
        if (!(getActivity() instanceof AppCompatActivity)) {
            throw new RuntimeException("Fragment not attached to the AppCompatActivity");
        }
        return (AppCompatActivity) getActivity();
    }

    /**
     * Back navigation is allowed by default; subclasses can override this to return false.
     */
    public boolean allowsBack() {
        return true;
    }

    /**
     * Returns null when the host is not a BaseActivity, and also when the fragment is detached.
     */
    public Controller getController() {
        return getActivity() instanceof BaseActivity ? ((BaseActivity) getActivity()).getController() : null;
    }

    public void replaceFragment(final Fragment fragment) {
        replaceFragment(fragment, null);
    }

    /**
     * Replaces whatever occupies content_frame and records the change on the back stack under tag,
     * which may be null, so Back returns to the previous fragment.
     */
    public void replaceFragment(final Fragment fragment, final String tag) {
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.content_frame, fragment)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Does nothing when the host is not a BaseActivity.
     */
    public void showError(final RequestError error, final boolean isDeviceConnection) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showError(error, isDeviceConnection);
        }
    }

    public void showError(final RequestError error) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showError(error);
        }
    }

    /**
     * Looks up the frames inside this fragment's own view, so it needs onCreateView to have run,
     * because getView must not be null.
     */
    public void showLoader(int resId) {
        getView().findViewById(R.id.content_frame).setVisibility(View.GONE);
        getView().findViewById(R.id.loader_frame).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.loader_text)).setText(resId);
    }

    public void showLoader(String loaderText) {
        getView().findViewById(R.id.content_frame).setVisibility(View.GONE);
        getView().findViewById(R.id.loader_frame).setVisibility(View.VISIBLE);
        ((TextView) getView().findViewById(R.id.loader_text)).setText(loaderText);
    }

    /**
     * Only swaps visibility back; the loader text is left as it was.
     */
    public void hideLoader() {
        getView().findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.loader_frame).setVisibility(View.GONE);
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onRestoreState(Bundle args) {
    }

    /**
     * Called by subclasses once their content is known, before it is shown. Applies a runtime
     * title that getTitle may only now be able to give.
     */
    protected void prepareView() {
        // Only sets a non-empty title, so the resource title applied in onResume stays otherwise.
        if (!TextUtils.isEmpty(getTitle())) {
            getActivity().setTitle(getTitle());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the concrete subclass's simple name, so traces show which screen started or
        // stopped.
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onStop");
    }
}
