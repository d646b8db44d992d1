/*
 * Offers an argument-injection entry point that changes nothing on the fragment.
 */
package com.brivibex.elstat.app.fragment.commissioning;

public final class OemCommissioningEntryScreenBuilder {

    public static final void injectArguments(OemCommissioningEntryScreen fragment) {}
}
