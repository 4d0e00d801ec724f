/*
 * Wraps a fragmented Tlv and splits its value into a fragment count, this fragment's index and the
 * payload bytes. Parsing runs in the constructor, so an instance exists only for one of the four
 * fragmented types with a value of at least two bytes. TlvDefragmenter collects these instances
 * and joins their payloads.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import it.cybenex.controldevicelibrary.sinapsi.exception.NotFragmentedException;
import it.cybenex.controldevicelibrary.sinapsi.exception.ParseFragmentedException;
import it.cybenex.controldevicelibrary.sinapsi.exception.TypeUnknownException;

import java.util.Arrays;

public class FragmentedTlv extends Tlv
{
    protected byte[] fragmentedValue;
    protected byte count;
    protected byte index;

    public FragmentedTlv( Tlv tlv )
            throws TypeUnknownException, NotFragmentedException, ParseFragmentedException
    {
        // Passing the enum form lets Tlv's switch set the type code again.
        super( tlv.getTlvType(), tlv.getSequence(), tlv.getLength(), tlv.getValue() );
        parseFragments();
    }

    public FragmentedTlv( TlvType type, byte sequence, byte length, byte[] data )
            throws TypeUnknownException, NotFragmentedException, ParseFragmentedException
    {
        super( type, sequence, length, data );
        parseFragments();
    }

    public byte getCount()
    {
        return this.count;
    }

    public byte[] getFragmentedValue()
    {
        return this.fragmentedValue;
    }

    public byte getIndex()
    {
        return this.index;
    }

    // value layout: [count, index, payload...]
    protected void parseFragments()
            throws NotFragmentedException, ParseFragmentedException
    {
        // A non-fragmented type is rejected before any byte is read.
        if( !isFragmented() )
        {
            throw new NotFragmentedException();
        }
        try
        {
            // Example: value {3, 1, 0x0A, 0x0B} gives count 3, index 1 and payload {0x0A, 0x0B}.
            this.count = this.mValue[0];
            this.index = this.mValue[1];
            this.fragmentedValue = new byte[this.mValue.length - 2];
            for( int i = 0; i < ( this.mValue.length - 2 ); ++i )
            {
                this.fragmentedValue[i] = this.mValue[( i + 2 )];
            }
        }
        catch( Exception e )
        {
            // A null value, or one shorter than two bytes, ends up here as a
            // ParseFragmentedException.
            e.printStackTrace();
            throw new ParseFragmentedException();
        }
    }

    public String toString()
    {
        return "FragmentedTlv{mType=" + this.mType + ", mSequence=" + this.mSequence + ", mLength=" + this.mLength +
                ", mValue=" + Arrays
                .toString( this.mValue ) + ", mCount=" + this.count + ", mIndex=" + this.index + ", mFragmentedValue=" + Arrays
                .toString( this.fragmentedValue ) + "}";
    }
}
