/*
 * Mutable holder grouping a customer asset id, a serial number, a saved NexoParameter list, a flag
 * marking that list as from the cloud, and a raw byte array.
 */
package com.brivibex.elstat.model.commissioning;

import com.brivibex.elstat.model.NexoParameter;

import java.util.List;

public class DecommissioningConfig {
  private String customerAssetId;
  private String nexoSerialNumber;
  private List<NexoParameter> savedParameters;
  /**
   * Defaults to false until set, so an unset config reads as parameters not from the cloud.
   */
  private boolean savedParametersFromCloud;
  private byte[] rawMatrix;

  public String getCustomerAssetId() {
    return customerAssetId;
  }

  public void setCustomerAssetId(String customerAssetId) {
    this.customerAssetId = customerAssetId;
  }

  public List<NexoParameter> getSavedParameters() {
    return savedParameters;
  }

  public void setSavedParameters(List<NexoParameter> savedParameters) {
    this.savedParameters = savedParameters;
  }

  public String getNexoSerialNumber() {
    return nexoSerialNumber;
  }

  public void setNexoSerialNumber(String nexoSerialNumber) {
    this.nexoSerialNumber = nexoSerialNumber;
  }

  public boolean isSavedParametersFromCloud() {
    return savedParametersFromCloud;
  }

  public void setSavedParametersFromCloud(boolean savedParametersFromCloud) {
    this.savedParametersFromCloud = savedParametersFromCloud;
  }

  /**
   * Returns the stored array itself, not a copy, so writes into it change this config.
   */
  public byte[] getRawMatrix() {
    return rawMatrix;
  }

  public void setRawMatrix(byte[] rawMatrix) {
    this.rawMatrix = rawMatrix;
  }
}
