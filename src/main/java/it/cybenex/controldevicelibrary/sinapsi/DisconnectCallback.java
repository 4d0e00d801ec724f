/*
 * Called by a connection when its link drops; the manager routes it to handleDisconnect.
 */
package it.cybenex.controldevicelibrary.sinapsi;

public interface DisconnectCallback
{
    void onDisconnected();
}
