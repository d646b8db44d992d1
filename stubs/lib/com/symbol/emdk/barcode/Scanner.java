// Stand-in for the Zebra EMDK (a device SDK, not served by any registry): a hardware barcode scanner; scan(String) plays the part of the trigger.
package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

public class Scanner {

  public enum TriggerType {
    HARD,
    SOFT_ONCE,
    SOFT_ALWAYS
  }

  public interface DataListener {
    void onData(ScanDataCollection scanDataCollection);
  }

  public interface StatusListener {
    void onStatus(StatusData statusData);
  }

  /** The scanner enabled last; scan(String) reads through it. */
  private static Scanner activeScanner;

  public TriggerType triggerType = TriggerType.HARD;

  private final List<DataListener> dataListeners = new ArrayList<>();
  private final List<StatusListener> statusListeners = new ArrayList<>();
  private ScannerConfig config = new ScannerConfig();
  private boolean enabled;
  private boolean readPending;

  /**
   * Reads a barcode as if the trigger were pressed: a pending read reports SCANNING, hands the
   * data to the data listeners and returns to IDLE. Returns false (and drops the code) when no
   * enabled scanner has a read pending.
   */
  public static synchronized boolean scan(String barcode) {
    Scanner scanner = activeScanner;
    if (scanner == null || !scanner.enabled || !scanner.readPending) {
      return false;
    }
    scanner.notifyStatus(StatusData.ScannerStates.SCANNING);
    scanner.readPending = false;
    for (DataListener listener : new ArrayList<>(scanner.dataListeners)) {
      listener.onData(new ScanDataCollection(ScannerResults.SUCCESS, barcode));
    }
    scanner.notifyStatus(StatusData.ScannerStates.IDLE);
    return true;
  }

  public void addDataListener(DataListener listener) {
    dataListeners.add(listener);
  }

  public void removeDataListener(DataListener listener) {
    dataListeners.remove(listener);
  }

  public void addStatusListener(StatusListener listener) {
    statusListeners.add(listener);
  }

  public void removeStatusListener(StatusListener listener) {
    statusListeners.remove(listener);
  }

  public void enable() throws ScannerException {
    synchronized (Scanner.class) {
      enabled = true;
      activeScanner = this;
    }
    notifyStatus(StatusData.ScannerStates.IDLE);
  }

  public void disable() throws ScannerException {
    synchronized (Scanner.class) {
      enabled = false;
      readPending = false;
      if (activeScanner == this) {
        activeScanner = null;
      }
    }
    notifyStatus(StatusData.ScannerStates.DISABLED);
  }

  public ScannerConfig getConfig() throws ScannerException {
    return config;
  }

  public void setConfig(ScannerConfig config) throws ScannerException {
    this.config = config;
  }

  /** Arms one read; the scanner then waits for a barcode. */
  public void read() throws ScannerException {
    synchronized (Scanner.class) {
      if (!enabled) {
        throw new ScannerException("The scanner is not enabled");
      }
      if (readPending) {
        throw new ScannerException("A read is already pending");
      }
      readPending = true;
    }
    notifyStatus(StatusData.ScannerStates.WAITING);
  }

  public void cancelRead() throws ScannerException {
    synchronized (Scanner.class) {
      readPending = false;
    }
  }

  public boolean isReadPending() {
    return readPending;
  }

  public void release() throws ScannerException {
    disable();
    dataListeners.clear();
    statusListeners.clear();
  }

  private void notifyStatus(StatusData.ScannerStates state) {
    for (StatusListener listener : new ArrayList<>(statusListeners)) {
      listener.onStatus(new StatusData(state, "Stand-in scanner"));
    }
  }
}
