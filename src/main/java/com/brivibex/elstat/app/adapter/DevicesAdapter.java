/*
 * Feeds a list view with one row per device and, when enabled, one extra row at the end that opens
 * a manual decommissioning dialog. setDevices stores the list, optionally without commissioned
 * devices, and triggers a redraw; getView then picks the device row or the extra row by view type.
 * Device rows show signal, connection and sync state, refresh an out-of-range countdown every
 * second through the main-thread handler, and wire the buzzer and light buttons according to
 * state. Sync progress is kept per identifier so it survives row recycling. findPosition,
 * getVisibleChildView and setViewProgress or hideViewProgress let callers update one visible row
 * without a full redraw.
 */
package com.brivibex.elstat.app.adapter;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivibex.elstat.app.dialog.ConnectionDialogBuilder;
import com.brivibex.elstat.app.dialog.commissioning.CommissioningAssetNumberDialog;
import com.brivibex.elstat.cache.MainPreferences;
import com.brivibex.elstat.controller.Controller;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.commissioning.CommissioningType;
import com.brivibex.elstat.model.device.ExpiringData;
import com.brivibex.elstat.model.device.NexoDeviceInfo;
import com.brivibex.elstat.model.device.NexoIdentifier;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;

public class DevicesAdapter extends BaseAdapter {
	private Context context;
	private FragmentManager fragmentManager;
	private List<NexoDeviceInfo> devices;
	/**
	 * Starts true, so the extra decommission row appears unless a caller turns it off.
	 */
	private boolean showDecommissionItem = true;
	/**
	 * Read only in setDevices, so a change takes effect on the next setDevices call.
	 */
	private boolean hideCommissioned = false;
	/**
	 * Built once and applied to the buzzer and light buttons to grey them out when the device is
	 * not connected or that output is off.
	 */
	private final ColorMatrixColorFilter grayscaleFilter;
	/**
	 * Last sync progress reported for each device; getProgress turns a missing entry into -1.
	 */
	private HashMap<NexoIdentifier, Integer> progressByIdentifier;
	/**
	 * Main-looper handler that runs the per-row countdown refreshes, each posted with its row
	 * holder as the token.
	 */
	private Handler handler;
	/**
	 * Age limit in milliseconds that the out-of-range countdown measures against, read from an
	 * integer resource given in seconds.
	 */
	private long maxAgeMillis;

	public DevicesAdapter(Context context, FragmentManager fragmentManager) {
		super();

		this.context = context;
		this.fragmentManager = fragmentManager;
		this.handler = new Handler(Looper.getMainLooper());
		// Seconds are scaled to milliseconds, e.g. a resource value of 60 gives 60000.
		this.maxAgeMillis = this.context.getResources().getInteger(R.integer.BLE_DISCOVERED_DEVICES_MAX_AGE_SECONDS) * 1000;

		ColorMatrix matrix = new ColorMatrix();
		// Zero saturation removes all colour, so filtered images render in greys.
		matrix.setSaturation(0);
		grayscaleFilter = new ColorMatrixColorFilter(matrix);

		progressByIdentifier = Maps.newHashMap();
	}

	/**
	 * A null token removes every pending callback and message on this handler, which stops all
	 * countdown loops started by updateOutOfRangeInfo.
	 */
	public void cancelPendingUpdates() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void setShowDecommissionItem(boolean showDecommissionItem) {
		this.showDecommissionItem = showDecommissionItem;
	}

	public void setHideCommissioned(boolean hideCommissioned) {
		this.hideCommissioned = hideCommissioned;
	}

	/**
	 * Overwrites any earlier value; getDeviceView also resets it to -1 for most non-syncing
	 * states.
	 */
	public void setProgress(NexoIdentifier identifier, int progress) {
		progressByIdentifier.put(identifier, progress);
	}

	/**
	 * A stored -1 and a missing entry both come back as -1, which getDeviceView treats as having
	 * no progress.
	 */
	public Integer getProgress(NexoIdentifier identifier) {
		return progressByIdentifier.get(identifier) == null ? -1 : progressByIdentifier.get(identifier);
	}

	public void setViewProgress(View v, int progress) {
		// The tag check skips views without a device holder, such as the decommission row or a
		// null tag.
		if (v.getTag() instanceof DeviceItemViewHolder) {
			DeviceItemViewHolder holder = (DeviceItemViewHolder) v.getTag();
			holder.progressBar.setProgress(progress);
		}
	}

	public void hideViewProgress(View v) {
		if (v.getTag() instanceof DeviceItemViewHolder) {
			DeviceItemViewHolder holder = (DeviceItemViewHolder) v.getTag();
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * When hideCommissioned is set, a filtered copy is kept; otherwise the caller's list reference
	 * itself is kept. Null is accepted and counts as empty in getCount.
	 */
	public void setDevices(List<NexoDeviceInfo> devices) {
		if (hideCommissioned && devices != null) {
			this.devices = FluentIterable.from(devices).filter(new Predicate<NexoDeviceInfo>() {
				@Override
				public boolean apply(NexoDeviceInfo input) {
					return !input.isCommissioned();
				}
			}).toList();
		} else {
			this.devices = devices;
		}

		notifyDataSetChanged();
	}

	/**
	 * The extra row is counted even when no list is set: three devices give 4, null gives 1.
	 */
	@Override
	public int getCount() {
		if (showDecommissionItem) {
			if (devices == null) {
				return 1;
			}
			return devices.size() + 1;
		} else {
			return devices != null ? devices.size() : 0;
		}
	}

	/**
	 * Removes the extra row from the count, e.g. 4 rows give 3 devices.
	 */
	public int getDeviceCount() {
		return showDecommissionItem ? getCount() - 1 : getCount();
	}

	/**
	 * No range check: passing the extra row's position, which equals the list size, goes straight
	 * to List.get.
	 */
	public NexoDeviceInfo getDevice(int position) {
		return devices.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// The extra row always has id 0. Device rows use the identifier's hash, so a device keeps
		// its id when the list order changes, which hasStableIds relies on.
		if (showDecommissionItem && position == getCount() - 1) {
			return 0;
		} else {
			return devices.get(position).getNexoIdentifier().hashCode();
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Type 0 is a device row and type 1 is the decommission row, so a recycled convertView always
	 * comes from the same layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The decommission row is always the last position.
		return showDecommissionItem && position == getCount() - 1 ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemViewType(position) == 0 ? getDeviceView(position, convertView, parent) : getDecommissionView(convertView, parent);
	}

	private View getDecommissionView(View convertView, ViewGroup parent) {
		// The click listener is set only when the row is inflated; a recycled row of this type
		// already has it.
		if (convertView == null) {
			convertView = (LayoutInflater.from(context).inflate(R.layout.list_item_manual_decommission, parent, false));

			convertView.findViewById(R.id.button_decommission).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the asset number dialog with UNCOMMISSIONED as both commissioning
					// types and no third argument.
					CommissioningAssetNumberDialog.newInstance(CommissioningType.UNCOMMISSIONED, CommissioningType.UNCOMMISSIONED, null).show(fragmentManager, null);
				}
			});
		}

		return convertView;
	}

	/**
	 * Computes the seconds left before the age limit. For example, with a limit of 60000 ms and
	 * the device last seen 15000 ms ago, (60000 - 15000) / 1000 gives 45, so the first message
	 * shows 45. Once the age limit has passed, the value is negative and the second message is
	 * used. Integer division truncates toward zero, so 500 ms over the limit still gives 0 and the
	 * first message. The method then reposts itself one second later, which forms a loop until its
	 * callbacks are removed.
	 */
	private void updateOutOfRangeInfo(final NexoDeviceInfo info, final DeviceItemViewHolder holder) {
		long timeLeftSeconds = (maxAgeMillis - (System.currentTimeMillis() - info.getLastSeenTime().getTime())) / 1000;
		if (timeLeftSeconds >= 0) {
			holder.outOfRangeInfo.setText(this.context.getResources().getString(R.string.msg_out_of_range_controller_removal_stub, String.valueOf(timeLeftSeconds)));
		} else {
			holder.outOfRangeInfo.setText(this.context.getResources().getString(R.string.msg_out_of_range_controller_removal_soon, String.valueOf(timeLeftSeconds)));
		}
		// Posting with the holder as token lets getDeviceView cancel only this row's loop when the
		// row is rebound.
		handler.postAtTime(new Runnable() {
			@Override
			public void run() { updateOutOfRangeInfo(info, holder); }
		}, holder, SystemClock.uptimeMillis() + 1_000);
	}

	private View getDeviceView(int position, View convertView, ViewGroup parent) {
		DeviceItemViewHolder holder;
		// A new row gets its holder stored as the tag, which recycled rows and setViewProgress
		// later read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_device, parent, false);
			holder = new DeviceItemViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeviceItemViewHolder) convertView.getTag();
		}

		final NexoDeviceInfo info = devices.get(position);

		// Clears the bar left over from the row's previous device; the syncing branch below sets
		// the real value.
		setViewProgress(convertView, 0);

		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_large));
		holder.name.setText(info.getNexoIdentifier().getSerialNumber());

		// Only negative readings count as in range, so the default of 0 leads to the out-of-range
		// branch.
		int rssi = ExpiringData.getValueOrDefault(info.getRssi(), 0);
		// Cancels the countdown loop this recycled row may still run for its previous device.
		// Without this, two loops could write into the same text view.
		handler.removeCallbacksAndMessages(holder);
		// Resets the colour, because the last-known-RSSI branch below dims it.
		holder.rssi.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
		if (rssi < 0) {
			holder.rssi.setVisibility(View.VISIBLE);
			holder.boxesGroup.setVisibility(View.VISIBLE);
			holder.infoGroup.setVisibility(View.GONE);
			holder.rssi.setText(holder.rssi.getContext().getResources().getString(R.string.label_stub_rssi, String.valueOf(rssi)));

			// Shows as many bars as the signal strength, e.g. strength 3 shows boxes 0 to 2 and
			// hides 3 and 4.
			for (int i = 0; i < holder.boxes.length; i++) {
				if (i < info.getSignalStrength()) {
					holder.boxes[i].setVisibility(View.VISIBLE);
				} else {
					holder.boxes[i].setVisibility(View.INVISIBLE);
				}
			}
		} else {
			// The preference chooses between the out-of-range message and a dimmed last known
			// reading with all bars hidden.
			if (!MainPreferences.isShowLastKnownRssi(context)) {
				//Show Out of Range text
				holder.infoGroup.setVisibility(View.VISIBLE);
				holder.rssi.setVisibility(View.GONE);
				holder.boxesGroup.setVisibility(View.GONE);
			} else {
				holder.infoGroup.setVisibility(View.GONE);
				holder.rssi.setVisibility(View.VISIBLE);
				holder.rssi.setTextColor(ContextCompat.getColor(context, R.color.text_gray_transparent));
				holder.rssi.setText(holder.rssi.getContext().getResources().getString(R.string.label_stub_rssi, String.valueOf(info.getRssi().getLastKnownValue())));

				holder.boxesGroup.setVisibility(View.VISIBLE);
				for (int i = 0; i < holder.boxes.length; i++) {
					holder.boxes[i].setVisibility(View.INVISIBLE);
				}
			}

			// The countdown runs in both sub-branches, even when the info group holding its text
			// is hidden.
			updateOutOfRangeInfo(info, holder);
		}

		// The state text is made focusable and clickable only while restarting or searching, or
		// when unauthorized access is flagged.
		if ((info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.RESTARTING || info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.SEARCHING) || (ExpiringData.getValueOrDefault(info.getUnauthorizedAccess(), Boolean.FALSE))) {
			holder.connectionStateText.setFocusable(true);
			holder.connectionStateText.setClickable(true);
		} else {
			holder.connectionStateText.setFocusable(false);
			holder.connectionStateText.setClickable(false);
		}

		// Syncing states show the bar at the stored progress, or at 0 when none is stored.
		if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.AUTO_COMMISSIONING || (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.SYNCING)) {
			holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
			holder.connectionStateText.setText(context.getString(R.string.label_syncing));
			holder.connectionStateIcon.setImageResource(R.drawable.ic_state_syncing);
			holder.progressBar.setVisibility(View.VISIBLE);
			if (getProgress(info.getNexoIdentifier()) != -1) {
				setViewProgress(convertView, getProgress(info.getNexoIdentifier()));
			} else {
				setViewProgress(convertView, 0);
			}
		} else {
			// Most other states also reset stored progress to -1, so a later sync starts from 0;
			// CONNECTED leaves it unchanged.
			holder.progressBar.setVisibility(View.INVISIBLE);
			if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.SEARCHING) {
				setProgress(info.getNexoIdentifier(), -1);
				holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
				holder.connectionStateText.setText(R.string.label_state_searching);
				holder.connectionStateIcon.setImageResource(R.drawable.ic_state_search);
				// Overrides the RSSI text and bars set earlier, because a searching device has no
				// current reading.
				holder.rssi.setText(context.getResources().getString(R.string.label_no_data_long));
				for (int i = 0; i < holder.boxes.length; i++) {
					holder.boxes[i].setVisibility(View.INVISIBLE);
				}
			} else if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.DISCONNECTED) {
				// Checks run in order: synced and commissioned, then unauthorized, then needs
				// update, then uncommissioned or partial OEM, and otherwise plain disconnected.
				if (ExpiringData.getValueOrDefault(info.getNexoSyncState(), NexoDeviceInfo.NexoSyncState.UNSYNCED) == NexoDeviceInfo.NexoSyncState.SYNCED && !info.isUncommissioned()) {
					holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
					holder.connectionStateText.setText(context.getString(R.string.label_synced));
					holder.connectionStateIcon.setImageResource(R.drawable.ic_state_synced);
				} else if (ExpiringData.getValueOrDefault(info.getUnauthorizedAccess(), Boolean.FALSE)) {
					holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_pink));
					holder.connectionStateText.setText(R.string.label_unauthorized);
					holder.connectionStateIcon.setImageResource(R.drawable.ic_state_unauthorised);
				} else if (info.needsCommissioningUpdate()) {
					holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_orange));
					holder.connectionStateText.setText(R.string.label_status_requireupdate);
					holder.connectionStateIcon.setImageResource(R.drawable.ic_state_update);
				} else if (info.isUncommissioned() || ExpiringData.getValueOrNull(info.getCommissioningType()) == CommissioningType.PARTIAL_OEM) {
					holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_pink));
					holder.connectionStateText.setText(R.string.label_status_uncommissioned);
					holder.connectionStateIcon.setImageResource(R.drawable.ic_state_uncommissioned);
				} else {
					holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_pink));
					holder.connectionStateText.setText(context.getString(R.string.label_disconnected));
					holder.connectionStateIcon.setImageResource(R.drawable.ic_state_disconnected);
				}
				setProgress(info.getNexoIdentifier(), -1);
			} else if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.RESTARTING) {
				setProgress(info.getNexoIdentifier(), -1);
				holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_blue));
				holder.connectionStateText.setText(R.string.label_restarting);
				holder.connectionStateIcon.setImageResource(R.drawable.ic_state_refreshing);
				holder.rssi.setText(context.getResources().getString(R.string.label_no_data_long));
				for (int i = 0; i < holder.boxes.length; i++) {
					holder.boxes[i].setVisibility(View.INVISIBLE);
				}
			} else if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
				// A connected device shows synced only when it is synced and not uncommissioned;
				// otherwise it shows connected.
				if (ExpiringData.getValueOrDefault(info.getNexoSyncState(), NexoDeviceInfo.NexoSyncState.UNSYNCED) == NexoDeviceInfo.NexoSyncState.SYNCED && !info.isUncommissioned()) {
					holder.connectionStateText.setText(context.getString(R.string.label_synced));
					holder.connectionStateIcon.setImageResource(R.drawable.ic_state_synced);
                    holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
				} else {
					holder.connectionStateText.setText(context.getString(R.string.label_connected_state));
					holder.connectionStateIcon.setImageResource(R.drawable.ic_state_connected);
                    holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_green));
				}
			} else {
				// Every remaining state, including a null state, which fails all the comparisons
				// above, is shown as connecting.
				setProgress(info.getNexoIdentifier(), -1);
				holder.connectionStateText.setTextColor(ContextCompat.getColor(context, R.color.text_orange));
				holder.connectionStateText.setText(context.getString(R.string.label_connecting));
				holder.connectionStateIcon.setImageResource(R.drawable.ic_state_connecting);
			}
		}

		updateButtons(holder, info);

		return convertView;
	}

	private void updateButtons(DeviceItemViewHolder holder, NexoDeviceInfo info) {
		// Visibility is decided in stages, with each later stage able to hide both buttons again.
		// Beacons never show them. The state switch hides them for every listed state except
		// CONNECTED and DISCONNECTED; a state the switch does not list keeps them visible; a null
		// state hides them; and a reading of 0 or more hides them.
		if (info.isDeviceBeacon()) {
			holder.buttonLight.setVisibility(View.GONE);
			holder.buttonBuzzer.setVisibility(View.GONE);
		} else {
			holder.buttonLight.setVisibility(View.VISIBLE);
			holder.buttonBuzzer.setVisibility(View.VISIBLE);
			if (info.getDeviceState() != null) {
				switch (info.getDeviceState()) {
					case CONNECTED:
                    case DISCONNECTED:
						holder.buttonLight.setVisibility(View.VISIBLE);
						holder.buttonBuzzer.setVisibility(View.VISIBLE);
						break;
					case SYNCING:
					case CONNECTING:
					case SEARCHING:
					case RESTARTING:
					case AUTO_COMMISSIONING:
						holder.buttonLight.setVisibility(View.GONE);
						holder.buttonBuzzer.setVisibility(View.GONE);
						break;
				}
			} else {
				holder.buttonLight.setVisibility(View.GONE);
				holder.buttonBuzzer.setVisibility(View.GONE);
			}
			int rssi = ExpiringData.getValueOrDefault(info.getRssi(), 0);
			if (rssi >= 0) {
				holder.buttonLight.setVisibility(View.GONE);
				holder.buttonBuzzer.setVisibility(View.GONE);
			}
			// Each button keeps full colour only while connected with that output on; otherwise it
			// is greyed.
			if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED && info.isLastLightStateOn()) {
				holder.buttonLight.setColorFilter(null);
			} else {
				holder.buttonLight.setColorFilter(grayscaleFilter);
			}
			if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED && info.isLastBuzzerStateOn()) {
				holder.buttonBuzzer.setColorFilter(null);
			} else {
				holder.buttonBuzzer.setColorFilter(grayscaleFilter);
			}

			// Clears the listeners first, so a recycled row never keeps the previous device's
			// actions; states other than the two below leave the buttons without listeners.
			holder.buttonBuzzer.setOnClickListener(null);
			holder.buttonLight.setOnClickListener(null);

			// A disconnected device opens a connection dialog for its identifier, with the buzzer
			// or light switch option set on the builder.
			if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.DISCONNECTED) {
				final NexoIdentifier identifier = info.getNexoIdentifier();

				holder.buttonBuzzer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Controller.getInstance(context).getLogController().logUiTrace(DevicesAdapter.class.getSimpleName(), "onButtonBuzzerClick");

						new ConnectionDialogBuilder(identifier, false).withSwitchBuzzer(true).build().show(fragmentManager, null);
					}
				});
				holder.buttonLight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Controller.getInstance(context).getLogController().logUiTrace(DevicesAdapter.class.getSimpleName(), "onButtonLightClick");

						new ConnectionDialogBuilder(identifier, false).withSwitchLights(true).build().show(fragmentManager, null);
					}
				});
			} else if (info.getDeviceState() == NexoDeviceInfo.NexoDeviceState.CONNECTED) {
				final NexoIdentifier identifier = info.getNexoIdentifier();
				// Captures the state at bind time, so a click sends the opposite of what the row
				// shows: a lit buzzer icon sends false.
				final boolean buzzerOn = info.isLastBuzzerStateOn();
				final boolean lightsOn = info.isLastLightStateOn();

				holder.buttonBuzzer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Controller.getInstance(context).getLogController().logUiTrace(DevicesAdapter.class.getSimpleName(), "onButtonBuzzerClick");

						Controller.getInstance(context).getDeviceServiceController().setRelayBuzzer(identifier, !buzzerOn);
					}
				});
				holder.buttonLight.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Controller.getInstance(context).getLogController().logUiTrace(DevicesAdapter.class.getSimpleName(), "onButtonLightClick");

						Controller.getInstance(context).getDeviceServiceController().setRelayLight(identifier, !lightsOn);
					}
				});
			}
		}
	}

	/**
	 * Linear search by identifier equality; returns -1 when the list is null or has no match.
	 * Positions refer to the stored list, which is the filtered one when commissioned devices are
	 * hidden.
	 */
	public int findPosition(NexoIdentifier identifier) {
		if (devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getNexoIdentifier().equals(identifier)) {
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Converts an adapter position to a child index. For example, with the first visible position
	 * at 10 and 4 children, position 12 returns child 2, and position 14 returns null.
	 */
	public View getVisibleChildView(int position, ListView listView) {
		final int firstVisiblePosition = listView.getFirstVisiblePosition();
		final int lastVisiblePosition = firstVisiblePosition + listView.getChildCount() - 1;
		return (position >= firstVisiblePosition && position <= lastVisiblePosition) ? listView.getChildAt(position - firstVisiblePosition) : null;
	}

	public static class DeviceItemViewHolder extends RecyclerView.ViewHolder {

		@BindView(R.id.rssi)
		TextView rssi;
		@BindView(R.id.name)
		TextView name;
		@BindView(R.id.connection_state_icon)
		ImageView connectionStateIcon;
		@BindView(R.id.connection_state_text)
		TextView connectionStateText;
		@BindView(R.id.syncProgressBar)
		ProgressBar progressBar;
		@BindView(R.id.boxes_group)
		LinearLayout boxesGroup;
		@BindView(R.id.info_group)
		LinearLayout infoGroup;
		@BindView(R.id.info_text)
		TextView outOfRangeInfo;
		@BindView(R.id.button_buzzer)
		ImageView buttonBuzzer;
		@BindView(R.id.button_light)
		ImageView buttonLight;

		/**
		 * Holds the five signal bars, which getDeviceView shows or hides by index.
		 */
		View[] boxes = new View[5];

		public DeviceItemViewHolder(View itemView) {
			super(itemView);
			// Fills the annotated fields through the binding class; the bars are looked up
			// separately below.
			ButterKnife.bind(this, itemView);
			boxes[0] = itemView.findViewById(R.id.box_0);
			boxes[1] = itemView.findViewById(R.id.box_1);
			boxes[2] = itemView.findViewById(R.id.box_2);
			boxes[3] = itemView.findViewById(R.id.box_3);
			boxes[4] = itemView.findViewById(R.id.box_4);
		}
	}
}
