/*
 * Turns a Tlv into its wire bytes; DefaultTlvEncoder packs the type, sequence, length and value.
 */
package it.cybenex.controldevicelibrary.sinapsi;

public interface TlvEncoder
{
    byte[] encode(Tlv tlv);
}
