/*
 * Reassembles one fragmented message at a time from FragmentedTlv pieces. addFragment keeps
 * fragments that share the held fragments' sequence and rejects repeated indexes. isComplete
 * compares the first fragment's count with how many fragments are held, and buildTlv joins the
 * payloads in index order into a type-0 Tlv. ConnectionManager calls reset after each rebuild and
 * before each request.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import android.util.Log;

import it.cybenex.controldevicelibrary.sinapsi.exception.TypeUnknownException;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TlvDefragmenter
{
    /**
     * Kept in arrival order; lookups by fragment index scan the list.
     */
    protected List<FragmentedTlv> fragments = new ArrayList<>();

    /**
     * Returns false for a non-fragmented Tlv or a repeated index. A sequence that differs from the
     * held fragments' sequence drops them and starts over with this fragment.
     */
    public boolean addFragment( FragmentedTlv fragment )
    {
        int i = 0;

        if( !fragment.isFragmented() )
        {
            return false;
        }
        // a fragment with a new sequence discards the previous ones
        if( ( !this.fragments.isEmpty() ) && ( this.fragments.get(0).getSequence() != fragment.getSequence() ) )
        {
            reset();
        }
        else
        {
            int j = -1;

            for( i = 0; i < this.fragments.size(); i++ )
            {
                if( this.fragments.get( i ).getIndex() != fragment.getIndex() )
                {
                    continue;
                }
                j = i;

                break;
            }

            // Duplicate index: the first copy is kept and this one is rejected.
            if( j != -1 )
            {
                return false;
            }
        }
        this.fragments.add( fragment );
        return true;
    }

    public void reset()
    {
        this.fragments.clear();
    }

    /**
     * Example: fragment 0 carrying {1, 2} and fragment 1 carrying {3}, received in either order,
     * give value {1, 2, 3}. If the held indexes do not cover 0 to count-1, for instance 1 and 2
     * with count 2, isComplete is true but null is returned.
     */
    public Tlv buildTlv()
    {
        byte[] value;
        if( isComplete() )
        {
            FragmentedTlv first = getFragment( 0 );
            if( first == null )
            {
                return null;
            }
            byte count = first.getCount();
            List<Byte> bytes = new ArrayList<>();
            int i = 0;
            while( i < count )
            {
                FragmentedTlv fragment = getFragment( i );
                if( fragment == null )
                {
                    return null;
                }
                for( int j = 0; j < fragment.getFragmentedValue().length; j++ )
                {
                    bytes.add( Byte.valueOf( fragment.getFragmentedValue()[j] ) );
                }
                i++;
            }
            value = new byte[bytes.size()];
            i = 0;
            Iterator<Byte> iterator = bytes.iterator();
            while( iterator.hasNext() )
            {
                value[i] = iterator.next();
                i++;
            }
            try
            {
                Log.d( "TlvDefragmenter", "complete value: " + HexFormatter.format( value ) );
                // The rebuilt Tlv is type 0 (SimplePacket), with the first-held fragment's
                // sequence and a length byte cast from the total size.
                return new Tlv( (byte) 0, first.getSequence(), (byte) value.length, value );
            }
            catch( TypeUnknownException e )
            {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    protected FragmentedTlv getFragment( int index )
    {
        for( int i = 0; i < this.fragments.size(); i++ )
        {
            if( this.fragments.get( i ).getIndex() == index )
            {
                return this.fragments.get( i );
            }
        }

        return null;
    }

    /**
     * Uses only the first-held fragment's count; with count 3 and three distinct indexes held, it
     * returns true.
     */
    public boolean isComplete()
    {
        return !this.fragments.isEmpty() &&
                this.fragments.get(0).getCount() == this.fragments.size();
    }
}
