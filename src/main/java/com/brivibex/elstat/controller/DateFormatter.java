/*
 * Shared date formats, each created once at class load with the device's default locale and reused
 * by any caller that formats or parses timestamps.
 */
package com.brivibex.elstat.controller;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateFormatter {

  public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss",
      Locale.getDefault());
  public static final SimpleDateFormat dayMonthTimeFormat = new SimpleDateFormat("dd MMM HH:mm",
      Locale.getDefault());
  /**
   * Twelve digits with no separators: day, month, two-digit year, hour, minute, second.
   */
  public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("ddMMyyHHmmss",
      Locale.getDefault());
  /**
   * Includes milliseconds and a numeric zone offset such as +0100.
   */
  public static final SimpleDateFormat isoDateTimeFormat = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss.SSSZ", Locale.getDefault());
  public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS",
      Locale.getDefault());
  public static final SimpleDateFormat commaDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy,HH:mm:ss",
      Locale.getDefault());
}
