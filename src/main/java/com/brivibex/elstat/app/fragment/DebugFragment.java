/*
 * Shows a live log of BLE packets sent to and received from one device, newest first, and offers
 * buttons that start single BLE procedures on that device. Each button handler logs a UI trace and
 * then runs its procedure on the controller's BLE executor. A NexoBleError is turned into a
 * request error and shown on the UI thread if the fragment still has an activity. Packet events
 * delivered to onEvent are added at the front of three parallel lists, which the list adapter
 * reads by position. These lists are saved to and restored from the instance state bundle, so the
 * log survives recreation.
 */
package com.brivibex.elstat.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.ble.NexoBleError;
import com.brivibex.elstat.controller.DateFormatter;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.brivibex.elstat.request.Event;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.parceler.Parcels;

public class DebugFragment extends BaseFragment {

    @BindView(R.id.packets_list)
    ListView mPacketsList;

    private PacketsAdapter packetsAdapter;
    /**
     * Packet payload texts. This list, packetReceivedFlags and packetTimestamps are kept the same
     * length, and index i in each describes the same packet, with index 0 the newest.
     */
    private List<String> packetData = Lists.newArrayList();
    /**
     * TRUE for a received packet and FALSE for a sent one; it picks both the row label and the row
     * text colour.
     */
    private List<Boolean> packetReceivedFlags = Lists.newArrayList();
    /**
     * The clock time taken when onEvent handled the event, formatted with
     * DateFormatter.timeFormat.
     */
    private List<String> packetTimestamps = Lists.newArrayList();

    /**
     * At most one progress dialog is held; showProgressDialog dismisses any earlier one before
     * replacing it.
     */
    private MaterialDialog progressDialog;
    /**
     * Resolved once in onCreate and then reused by every row in the adapter and by the item click
     * dialog.
     */
    private String sentLabel, receivedLabel;

    /**
     * The device that every procedure button targets; it is unwrapped from the arguments in
     * onCreate.
     */
    private NexoIdentifier nexoIdentifier;

    public DebugFragment() {}

    /**
     * Wraps the identifier with Parceler under the key "nexoIdentifier", which onCreate reads
     * back. onCreate needs these arguments, so the fragment must be created through this method.
     */
    public static DebugFragment newInstance(final NexoIdentifier nexoIdentifier) {
        final DebugFragment fragment = new DebugFragment();
        final Bundle args = new Bundle();
        args.putParcelable("nexoIdentifier", Parcels.wrap(nexoIdentifier));
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected int getTitleId() {
        return R.string.title_fragment_debug;
    }

    @Override protected boolean isHomeAsUpEnabled() {
        return true;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nexoIdentifier = Parcels.unwrap(getArguments().getParcelable("nexoIdentifier"));
        sentLabel = getString(R.string.log_label_packet_sent);
        receivedLabel = getString(R.string.log_label_packet_received);
        // Each array is restored only if present, under the same keys that onSaveInstanceState
        // writes. Example: after two packets were saved, all three lists are refilled with two
        // entries each, in the same newest-first order.
        if (savedInstanceState != null) {
            final String[] packetsData = savedInstanceState.getStringArray("mPacketsData");
            final String[] packetStamps = savedInstanceState.getStringArray("mPacketsTimestamps");
            final boolean[] receivedFlags = savedInstanceState.getBooleanArray("mIsReceivedPacketsInfo");
            if (packetsData != null) {
                packetData.addAll(Arrays.asList(packetsData));
            }
            if (receivedFlags != null) {
                packetReceivedFlags.addAll(Booleans.asList(receivedFlags));
            }
            if (packetStamps != null) {
                packetTimestamps.addAll(Arrays.asList(packetStamps));
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundle holds String and boolean arrays rather than these lists, so the lists are
        // flattened. Order is kept, so index i still lines up across the three arrays.
        outState.putStringArray("mPacketsData", packetData.toArray(new String[packetData.size()]));
        outState.putBooleanArray("mIsReceivedPacketsInfo", Booleans.toArray(packetReceivedFlags));
        outState.putStringArray("mPacketsTimestamps", packetTimestamps.toArray(new String[packetTimestamps.size()]));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_debug, container, false);
        // Must run before the adapter is set, since mPacketsList is null until ButterKnife has
        // bound it.
        ButterKnife.bind(this, view);
        packetsAdapter = new PacketsAdapter();
        mPacketsList.setAdapter(packetsAdapter);
        mPacketsList.setOnItemClickListener(itemClickListener);
        return view;
    }

    /**
     * Runs readAppTempRecords with the fixed arguments 1 and 500 on the background executor, so the
     * UI thread is not held while the BLE call runs.
     */
    @OnClick(R.id.button_get_app_1_500) public void onGetApp() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onGetApp");
        getController().getBleExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getBleManager().getProceduresManager().readAppTempRecords(nexoIdentifier, 1, 500, null);
                } catch (final NexoBleError error) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showError(getController().toRequestError(nexoIdentifier, error));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Same pattern as onGetApp. The callback is null, so no progress is reported.
     */
    @OnClick(R.id.button_get_matrix) public void onGetMatrix() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onGetMatrix");
        getController().getBleExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getBleManager().getProceduresManager()
                            .readDataBlock(nexoIdentifier, null);
                } catch (final NexoBleError error) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showError(getController().toRequestError(nexoIdentifier, error));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Unlike onGetApp and onGetMatrix, this shows a progress dialog first. It dismisses the dialog
     * after the procedure returns or throws a NexoBleError, since the dismiss call follows the try
     * block.
     */
    @OnClick(R.id.button_get_events) public void onGetEvents() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onGetEvents");
        showProgressDialog();
        getController().getBleExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getBleManager().getProceduresManager()
                            .getEventLog(nexoIdentifier, null);
                } catch (final NexoBleError error) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showError(getController().toRequestError(nexoIdentifier, error));
                            }
                        });
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Same flow as onGetEvents, for reading the firmware version.
     */
    @OnClick(R.id.button_get_firmware) public void onGetFirmware() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onGetFirmware");
        showProgressDialog();
        getController().getBleExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getBleManager().getProceduresManager().getFirmwareVersion(nexoIdentifier);
                } catch (final NexoBleError error) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showError(getController().toRequestError(nexoIdentifier, error));
                            }
                        });
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Same flow as onGetEvents, for reading the node state.
     */
    @OnClick(R.id.button_get_node_status) public void onGetNodeStatus() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onGetNodeStatus");
        showProgressDialog();
        getController().getBleExecutor().execute(new Runnable() {
            @Override public void run() {
                try {
                    getController().getBleManager().getProceduresManager().getNodeState(nexoIdentifier);
                } catch (final NexoBleError error) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showError(getController().toRequestError(nexoIdentifier, error));
                            }
                        });
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * The firmware path is looked up on the background thread and passed to applyFirmwareUpgrade
     * as it is.
     */
    @OnClick(R.id.button_apply_firmware) public void onApplyFirmware() {
        getController().getLogController().logUiTrace(getClass().getSimpleName(), "onApplyFirmware");
        showProgressDialog();
        getController().getBleExecutor().execute(new Runnable() {
            @Override public void run() {
                final String firmwarePath = getController().getFirmwareHelper().getImageFilename(getController().getDeviceInfoController().getSync().getFirmwareVersion(nexoIdentifier), nexoIdentifier.getNexoType());
                try {
                    getController().getBleManager().getProceduresManager().applyFirmwareUpgrade(nexoIdentifier, firmwarePath);
                } catch (final NexoBleError error) {
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override public void run() {
                                showError(getController().toRequestError(nexoIdentifier, error));
                            }
                        });
                    }
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * The dialog cannot be cancelled by the user and shows indeterminate progress (progress(true,
     * 0)), so it stays until dismissProgressDialog runs.
     */
    private void showProgressDialog() {
        // Closes a dialog still open from an earlier button, so only one dialog is ever tracked
        // and none is left on screen without a reference.
        dismissProgressDialog();
        progressDialog = new MaterialDialog.Builder(getActivity()).cancelable(false).progress(true, 0).content(R.string.loader_msg_general).build();
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled so that a second call does nothing.
            progressDialog = null;
        }
    }

    /**
     * Opens a dialog with the full packet text, titled with the same timestamp-plus-label string
     * the row shows. The adapter maps row position straight to list index, so position indexes the
     * three lists directly.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            getController().getLogController().logUiTrace(DebugFragment.class.getSimpleName(), "onItemClicked");
            new MaterialDialog.Builder(getContext()).title(
                    packetTimestamps.get(position) + " " + (packetReceivedFlags.get(position) ? receivedLabel : sentLabel)).content(
                    packetData.get(position)).build().show();
        }
    };

    /**
     * Each handled event adds one entry at index 0 of all three lists before notifying the
     * adapter, so the lists stay aligned and the newest row is at the top. The payload is cast to
     * String, and other event types are ignored. Example: a sent packet followed by a received one
     * leaves the received packet at index 0 with flag TRUE and the sent one at index 1 with flag
     * FALSE.
     */
    @Subscribe public void onEvent(Event event) {
        if (event.getType() == Event.EventType.BLE_PROCEDURE_PACKET_RECEIVED) {
            packetData.add(0, (String) event.getPayload());
            packetReceivedFlags.add(0, Boolean.TRUE);
            packetTimestamps.add(0, DateFormatter.timeFormat.format(new Date()));
            packetsAdapter.notifyDataSetChanged();
        } else if (event.getType() == Event.EventType.BLE_PROCEDURE_PACKET_SENT) {
            packetData.add(0, (String) event.getPayload());
            packetReceivedFlags.add(0, Boolean.FALSE);
            packetTimestamps.add(0, DateFormatter.timeFormat.format(new Date()));
            packetsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the fragment's three lists directly, so it must be notified after every change.
     * getItemId returns the position, so an item's id shifts each time a packet is added at the
     * front.
     */
    public class PacketsAdapter extends BaseAdapter {
        @Override public int getCount() {
            return packetData.size();
        }

        @Override public Object getItem(int position) {
            return getPacketData(position);
        }

        public String getPacketData(int position) {
            return packetData.get(position);
        }

        @Override public long getItemId(int position) {
            return position;
        }

        /**
         * When ListView passes a recycled convertView, the ViewHolder stored as its tag is reused.
         * A row is inflated and bound only when no view is passed.
         */
        @Override public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_debug_packet_info, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.mData.setText(packetData.get(position));
            viewHolder.mInfo.setText(packetTimestamps.get(position) + " " + (packetReceivedFlags.get(position) ? receivedLabel : sentLabel));
            // Received rows are coloured text_blue and sent rows text_green.
            viewHolder.mInfo.setTextColor(
                    ContextCompat.getColor(getContext(), packetReceivedFlags.get(position) ? R.color.text_blue : R.color.text_green));

            return convertView;
        }

        /**
         * Holds the row's two text views, which ButterKnife.bind fills in the constructor.
         */
        public class ViewHolder {
            @BindView(R.id.data)
            TextView mData;
            @BindView(R.id.info)
            TextView mInfo;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
