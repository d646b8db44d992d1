/*
 * Checks whether the host named in the API_AUTHORITY_MOBILE_SERVICE string resource accepts a TCP
 * connection on port 80 within 30 seconds. It does blocking DNS and network I/O, so it belongs off
 * the main thread. Any IOException, including a DNS failure or timeout, is logged to Crashlytics
 * and yields false.
 */
package com.brivibex.elstat.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.brivibex.elstat.live.oem.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class NetworkUtils {

    public static boolean isServerReachable(Context context) {
        boolean reachable;
        try {
            InetSocketAddress socketAddres = new InetSocketAddress(
                    InetAddress.getByName(context.getString(R.string.API_AUTHORITY_MOBILE_SERVICE)),
                    80
            );
            Socket socket = new Socket();
            try {
                int timeoutMs = 30000;
                socket.connect(socketAddres, timeoutMs);
                reachable = true;
            } finally {
                socket.close();
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            reachable = false;
        }
        return reachable;
    }
}
