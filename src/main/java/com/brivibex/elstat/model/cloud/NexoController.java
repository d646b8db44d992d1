/*
 * Describes a controller by its NexoIdentifier, customer asset id and firmware version. Jackson
 * skips the identifier itself and exposes its serial number instead. Two controllers are equal
 * when their serial number and firmware version match.
 */
package com.brivibex.elstat.model.cloud;

import com.brivibex.elstat.model.device.NexoIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Objects;

import org.parceler.Parcel;

@Parcel
public class NexoController {

    private String          mCustomerAssetId;
    private String          mFirmwareVersion;
    private NexoIdentifier  mNexoIdentifier;

    @JsonIgnore
    public void setNexoIdentifier(final NexoIdentifier nexoIdentifier) {
        this.mNexoIdentifier = nexoIdentifier;
    }

    @JsonIgnore
    public NexoIdentifier getNexoIdentifier() {
        return mNexoIdentifier;
    }

    /**
     * Requires an identifier to be set; without one, this method, and so hashCode and equals,
     * throw NullPointerException.
     */
    public String getSerialNumber() {
        return mNexoIdentifier.getSerialNumber();
    }

    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setFirmwareVersion(final String firmwareVersion) {
        this.mFirmwareVersion = firmwareVersion;
    }

    public String getCustomerAssetId() {
        return mCustomerAssetId;
    }

    public void setCustomerAssetId(final String customerAssetId) {
        this.mCustomerAssetId = customerAssetId;
    }

    @Override
    public int hashCode() {
        // Hashes the same two values that equals compares, so the asset id affects neither.
        return Objects.hashCode(getSerialNumber(), mFirmwareVersion);
    }

    @Override
    public boolean equals(final Object object) {
        boolean result = false;
        // The getClass comparison means a subclass instance is never equal to a plain
        // NexoController.
        if (object != null && getClass() == object.getClass()) {
            final NexoController nexoController = (NexoController) object;
            result = Objects.equal(getSerialNumber(), nexoController.getSerialNumber()) &&
                     Objects.equal(mFirmwareVersion, nexoController.mFirmwareVersion);
        }
        return result;
    }

}
