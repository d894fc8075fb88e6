package com.syrolia.gnsstool;

/**
 * Receives the correction data of an NTRIP caster and the state of the connection to it.
 */
public interface IDataListener {
    /**
     * Called on NtripClient's reader thread. Each array is a fresh copy of one read, so it may be
     * kept.
     */
    void onReceived(byte[] receivedData);

    /**
     * Not necessarily called on the main thread.
     */
    void setConnectState(boolean isConnected);
}
