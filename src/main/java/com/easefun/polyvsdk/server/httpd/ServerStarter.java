package com.easefun.polyvsdk.server.httpd;

import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Starts a server, telling whether it could bind.
 */
public class ServerStarter {
    private static final String TAG = ServerStarter.class.getSimpleName();

    /** True when the server listens; otherwise false, with the reason added to exceptionList. */
    public static boolean start(HttpServer server, List<String> exceptionList) {
        try {
            server.start();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot start on port " + server.getPort() + ": " + e);
            if (exceptionList != null) {
                exceptionList.add(e.toString());
            }
            return false;
        }
    }
}
