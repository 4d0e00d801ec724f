/*
 * Callback through which a connection passes each received Tlv to the manager.
 */
package it.cybenex.controldevicelibrary.sinapsi;

public interface TlvReceiver
{
    void onTlv( Tlv tlv );
}
