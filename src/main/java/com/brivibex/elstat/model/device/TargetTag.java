/*
 * Wraps a tag string, taken from a serial number with an optional prefix or given directly.
 * Equality, hash code and toString all rest on that string.
 */
package com.brivibex.elstat.model.device;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.brivibex.elstat.ble.NexoDeviceParser;
import com.google.common.base.Objects;

public class TargetTag {
	private final String tag;

	/**
	 * Unlike the prefixed form, this constructor does not handle a null identifier.
	 */
	public TargetTag(NexoIdentifier nexoIdentifier) {
		this.tag = nexoIdentifier.getSerialNumber();
	}

	public TargetTag(NexoIdentifier nexoIdentifier, String prefix) {
		if (nexoIdentifier == null) {
			this.tag = null;
		} else {
			if (prefix != null) {
				this.tag = prefix + nexoIdentifier.getSerialNumber();
			} else {
				this.tag = nexoIdentifier.getSerialNumber();
			}
		}
	}

	public TargetTag(BluetoothDevice bluetoothDevice) {
		this(bluetoothDevice, null);
	}

	public TargetTag(BluetoothDevice bluetoothDevice, String prefix) {
		// The device name is first parsed into an identifier. If parsing yields null, the tag is
		// null, and isEmpty reports it as empty.
		this(NexoDeviceParser.fromName(bluetoothDevice.getName()), prefix);
	}

	public TargetTag(String tag) {
		this.tag = tag;
	}

	public boolean isEmpty() {
		return TextUtils.isEmpty(this.tag);
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(tag);
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		TargetTag that = (TargetTag)o;

		return Objects.equal(tag, that.tag);
	}

	@Override
	public String toString() {
		return tag;
	}
}
