/*
 * Shows the step where the controller is removed by hand. On first creation it queues a cloud
 * decommission for the given asset id. Back navigation and up are disabled, so the only way out is
 * the confirm button, which returns to the device list entry on the back stack.
 */
package com.brivibex.elstat.app.fragment.commissioning;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.brivibex.elstat.app.fragment.BaseFragment;
import com.brivibex.elstat.live.oem.R;

public class DecommissioningRemoveControllerFragment extends BaseFragment {
    /**
     * The single argument key. Its value is read only on first creation.
     */
    private static final String KEY_ASSET_ID = "assetId";

    /**
     * Stores the asset id in the arguments so it is still there if the platform recreates the
     * fragment.
     */
    public static DecommissioningRemoveControllerFragment newInstance(String assetId) {
        final DecommissioningRemoveControllerFragment fragment = new DecommissioningRemoveControllerFragment();

        Bundle b = new Bundle();
        b.putString(KEY_ASSET_ID, assetId);
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only on first creation, not when restored from saved state
        if (savedInstanceState == null) {
            // The asset id is whatever newInstance stored, which may be null.
            String assetId = getArguments().getString(KEY_ASSET_ID);
            // No controller is known, so the asset is decommissioned in the cloud with a null controller.
            getController().getCloudController().queueDecommission(null, assetId);
        }
    }

    @Override
    protected int getTitleId() {
        return R.string.title_fragment_decommissioning;
    }

    @Override
    protected boolean isHomeAsUpEnabled() {
        return false;
    }

    @Override
    public boolean allowsBack() {
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_decommissioning_remove_controller, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.button_controller_removed)
    public void onControllerRemovedClicked() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onControllerRemovedClicked");
        // With flag 0, everything above the entry tagged as the device list is popped and that
        // entry stays on top. If no such entry exists, nothing is popped.
        getFragmentManager().popBackStack(getString(R.string.FRAGMENT_TAG_DEVICES_LIST), 0);
    }
}
