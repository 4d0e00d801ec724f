/*
 * Holds a single protocol packet: a type code, a sequence, a length byte and the value bytes, with
 * the type kept both as a byte code and as a TlvType. Each constructor derives one form from the
 * other by explicit switches, so the two forms always agree, and codes outside 0 to 9 throw
 * TypeUnknownException. The length is stored as given and is not checked against the value, and
 * the value array reference is kept as passed. isFragmented decides whether ConnectionManager
 * sends a received Tlv through FragmentedTlv and the defragmenter.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import it.cybenex.controldevicelibrary.sinapsi.exception.TypeUnknownException;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

public class Tlv
{
    protected byte mType;
    protected byte mSequence;
    protected byte mLength;
    protected byte[] mValue;
    protected TlvType tlvType;

    /**
     * Maps codes to types by this switch, not by enum order; any other code, including 10 to 15
     * that a 4-bit field can hold, throws.
     */
    public Tlv( byte mType, byte mSequence, byte mLength, byte[] mValue )
            throws TypeUnknownException
    {
        switch( mType )
        {
            case 0:
                tlvType = TlvType.SimplePacket;
                break;
            case 1:
                tlvType = TlvType.SimplePacketAddressed;
                break;
            case 2:
                tlvType = TlvType.SimplePacketWithAck;
                break;
            case 3:
                tlvType = TlvType.SimplePacketAddressedWithAck;
                break;
            case 4:
                tlvType = TlvType.FragmentedPacket;
                break;
            case 5:
                tlvType = TlvType.FragmentedPacketAddressed;
                break;
            case 6:
                tlvType = TlvType.FragmentedPacketWithAck;
                break;
            case 7:
                tlvType = TlvType.FragmentedPacketAddressedWithAck;
                break;
            case 8:
                tlvType = TlvType.AckPacket;
                break;
            case 9:
                tlvType = TlvType.AckPacketAddressed;
                break;
            default:
                throw new TypeUnknownException();
        }

        this.mType = mType;
        this.mSequence = mSequence;
        this.mLength = mLength;
        this.mValue = mValue;
    }

    /**
     * Reverse of the byte constructor, so each code and enum stay paired.
     */
    public Tlv( TlvType type, byte mSequence, byte mLength, byte[] mValue )
            throws TypeUnknownException
    {
        switch( type )
        {
            case SimplePacket:
                this.mType = 0;
                break;
            case SimplePacketAddressed:
                this.mType = 1;
                break;
            case SimplePacketWithAck:
                this.mType = 2;
                break;
            case SimplePacketAddressedWithAck:
                this.mType = 3;
                break;
            case FragmentedPacket:
                this.mType = 4;
                break;
            case FragmentedPacketAddressed:
                this.mType = 5;
                break;
            case FragmentedPacketWithAck:
                this.mType = 6;
                break;
            case FragmentedPacketAddressedWithAck:
                this.mType = 7;
                break;
            case AckPacket:
                this.mType = 8;
                break;
            case AckPacketAddressed:
                this.mType = 9;
                break;
            default:
                throw new TypeUnknownException();
        }
        this.tlvType = type;
        this.mSequence = mSequence;
        this.mLength = mLength;
        this.mValue = mValue;
    }


    /**
     * The length is value.length cast to a byte; a null value gets length 0. Example: 5 value
     * bytes give length 5.
     */
    public static Tlv createSimplePacket( byte sequence, byte[] value )
            throws TypeUnknownException
    {
        if( value != null )
        {
            return new Tlv( TlvType.SimplePacket, sequence, (byte) value.length, value );
        }
        else
        {
            return new Tlv( TlvType.SimplePacket, sequence, (byte) 0, value );
        }

    }


    public byte getLength()
    {
        return this.mLength;
    }

    public byte getSequence()
    {
        return this.mSequence;
    }

    public TlvType getTlvType()
    {
        return this.tlvType;
    }

    public byte getType()
    {
        return this.mType;
    }

    public byte[] getValue()
    {
        return this.mValue;
    }

    /**
     * True for codes 4 to 7.
     */
    public boolean isFragmented()
    {
        return TlvType.FragmentedPacket == tlvType
                || TlvType.FragmentedPacketAddressed == tlvType
                || TlvType.FragmentedPacketWithAck == tlvType
                || TlvType.FragmentedPacketAddressedWithAck == tlvType;
    }

    public String toString()
    {
        return "Tlv{mType=" + mType + ", mSequence=" + mSequence + ", mLength=" + mLength + ", mValue=" + HexFormatter
                .format( mValue ) + "}";
    }

    /**
     * Declaration order differs from the wire codes (SimplePacketWithAck is second here but has
     * code 2), so codes must come from the switches, not from ordinal().
     */
    public enum TlvType
    {
        SimplePacket,
        SimplePacketWithAck,
        SimplePacketAddressed,
        SimplePacketAddressedWithAck,
        FragmentedPacket,
        FragmentedPacketWithAck,
        FragmentedPacketAddressed,
        FragmentedPacketAddressedWithAck,
        AckPacket,
        AckPacketAddressed;
    }
}
