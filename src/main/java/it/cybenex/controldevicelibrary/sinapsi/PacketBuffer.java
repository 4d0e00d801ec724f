/*
 * Byte accumulator: bytes are appended one by one, and parse returns a Tlv once enough have
 * arrived.
 */
package it.cybenex.controldevicelibrary.sinapsi;

public interface PacketBuffer
{
    void append(byte  value);

    Tlv parse();

    void clear();
}
