package it.cybenex.controldevicelibrary.sinapsi;

import java.util.Arrays;

/**
 * Fixed buffer of 1000 bytes that parses a Tlv only from index 0.
 */
public class ArrayPacketBuffer implements PacketBuffer
{
    public static int bufferSize = 1000;
    protected final byte[] buffer = new byte[bufferSize];
    protected int size;

    public ArrayPacketBuffer() {
        clear();
    }

    public synchronized void append( byte value )
    {
        // when full, drop the oldest byte to make room at the end
        if( this.size == bufferSize )
        {
            shiftLeft();
        }
        else
        {
            this.size += 1;
        }

        this.buffer[( this.size - 1 )] = value;
    }


    // header byte: type in the high nibble, sequence in the low nibble; second byte: length
    public synchronized Tlv parse()
    {
        try
        {
            // Without the header and length bytes there is no packet yet.
            if( this.size < 2 )
            {
                return null;
            }
            byte type = (byte) ( ( this.buffer[0] & 0xF0 ) >> 4 );
            byte sequence = (byte) ( this.buffer[0] & 0xF );
            // The length byte is unsigned, 0 to 255.
            int length = this.buffer[1] & 0xFF;

            if( length == 0 )
            {
                return new Tlv( type, sequence, (byte) length, null );
            }

            byte[] value = readBytes( 2, length );
            if( value != null )
            {
                return new Tlv( type, sequence, (byte) length, value );
            }
        }
        catch( Exception e )
        {
            return null;
        }
        return null;
    }

    protected byte[] readBytes( int offset, int length )
    {
        int end = offset + length;
        // end is exclusive; data beyond the appended bytes is never read.
        if( end > this.size )
        {
            return null;
        }

        byte[] bytes = new byte[length];
        int k = 0;
        while( ( offset < end ) && ( k < length ) )
        {
            bytes[k] = this.buffer[offset];
            offset++;
            k++;
        }

        return bytes;
    }

    public synchronized void clear()
    {
        Arrays.fill( this.buffer, (byte) 0 );
        this.size = 0;
    }

    public void shiftLeft()
    {
        for( int i = 0; i < this.size - 1; i++ )
        {
            this.buffer[i] = this.buffer[( i + 1 )];
        }
    }
}
