/* Stand-in for the Cast framework's Session: a connection to a receiver device. */
package com.google.android.gms.cast.framework;

public abstract class Session {
    boolean connected;

    public boolean isConnected() {
        return connected;
    }

    /** Sessions start at once here: one is never caught connecting. */
    public boolean isConnecting() {
        return false;
    }
}
