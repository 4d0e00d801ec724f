/*
 * Sends requests over a single BLE connection, one at a time, and matches each reply to the
 * request that is waiting for it. Callers queue requests. After a successful connect, a writer
 * thread sends them, holding back while a reply is awaited, and posts a timeout on a Handler that
 * either retries or gives up. Received Tlvs arrive through onTlvReceived, are reassembled if
 * fragmented, and then either end the waiting request or go to the unsolicited listener. The lock
 * guards the queue, the waiting request and the defragmenter. Result and error listeners run on
 * new threads, while unsolicited Tlvs are delivered on the receiving thread.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import android.content.Context;
import android.os.Handler;

import app.logging.Logger;
import it.cybenex.controldevicelibrary.sinapsi.ble.BleConnection;
import it.cybenex.controldevicelibrary.sinapsi.exception.NetworkException;
import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.sinapsi.exception.RequestException;
import it.cybenex.controldevicelibrary.sinapsi.exception.TypeUnknownException;
import it.cybenex.controldevicelibrary.sinapsi.util.HexFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConnectionManager
{
    protected static final String TAG = "ConnectionManager";
    protected static ConnectionManager instance;
    /**
     * Guards requestQueue, currentRequest and defragmenter between the writer thread, the receive
     * path and the timeout runnable.
     */
    protected final Object lock = new Object();
    protected SinapsiConnection connection;
    protected UnsolicitedTlvListener unsolicitedListener;
    protected DisconnectListener disconnectListener;
    /**
     * Largest request payload sent as a single packet; longer data is split by the fragmenter.
     */
    protected byte maxPacketSize = 0x12;
    /**
     * Fragments of the request being sent that have not gone out yet; this list is replaced on
     * every fragmented send.
     */
    protected List<FragmentedTlv> pendingFragments = new ArrayList<>();
    /**
     * Set by stopWriter; the writer thread exits once it sees it.
     */
    protected AtomicBoolean stopRequested = new AtomicBoolean();
    /**
     * Set by disconnect() and cleared when the writer starts; while set, timeouts, send errors and
     * unsolicited Tlvs are not reported.
     */
    protected AtomicBoolean disconnected = new AtomicBoolean();
    protected List<SinapsiRequest<?>> requestQueue = new ArrayList<>();
    /**
     * The request whose reply is awaited; while it is non-null the writer sends nothing else. Only
     * requests that expect a response are placed here.
     */
    protected SinapsiRequest<?> currentRequest;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the manager, so that
     * thread needs a Looper, and timeouts run on it.
     */
    protected Handler handler = new Handler();
    /**
     * Runs after a sent request's timeout and acts on whatever request is current at that moment.
     * With the default maxRetries of 1, the first timeout finds retryCount 0 < 1, sets it to 1 and
     * requeues the request. The second finds 1 < 1 false and calls onTimeout, so the request is
     * sent twice in all.
     */
    protected Runnable timeoutRunnable = new Runnable()
    {
        public void run()
        {
            synchronized( lock )
            {
                try
                {
                    if( currentRequest != null )
                    {
                        if( currentRequest.getRetryCount() < currentRequest.getMaxRetries() )
                        {
                            Logger.d( TAG, "request " + currentRequest.getClass().getSimpleName() + " timeout, " + ( currentRequest.getMaxRetries() - currentRequest.getRetryCount() ) + " retries left" );

                            // requeue at the head for another attempt
                            currentRequest.setRetryCount( currentRequest.getRetryCount() + 1 );
                            requestQueue.add( 0, currentRequest );
                            currentRequest = null;
                        }
                        else
                        {
                            Logger.d( TAG, "request " + currentRequest.getClass().getSimpleName() + " timeout, no retries left" );
                            // After disconnect() the listener is not told about the timeout.
                            if( !disconnected.get() )
                            {
                                currentRequest.getResponseListener().onTimeout( currentRequest );
                            }
                            // The request is given up, so the writer can send the next one.
                            currentRequest = null;
                        }
                    }
                }
                catch( Exception e )
                {
                }
            }
        }
    };
    /**
     * Collects incoming fragments; it is reset by the writer before each send and after each
     * rebuilt Tlv.
     */
    protected TlvDefragmenter defragmenter = new TlvDefragmenter();
    protected PacketFragmenter fragmenter = new PacketFragmenter();

    protected ConnectionManager()
    {
    }

    /**
     * Creates the instance lazily, and rebuilds the connection whenever it is null, before
     * returning.
     */
    public static ConnectionManager getInstance()
    {
        if( instance == null )
        {
            instance = new ConnectionManager();
        }

        if( instance.connection == null )
        {
            instance.initConnection();
        }
        return instance;
    }

    /**
     * Appends to the tail; the writer takes it within about 10 ms once no reply is being awaited.
     */
    public void addRequest( SinapsiRequest<?> request )
    {
        Logger.d( TAG, "adding request " + request.getClass().getSimpleName() );
        synchronized( this.lock )
        {
            this.requestQueue.add( request );
        }
    }

    /**
     * Puts the request at the head so it is sent next, after any reply already awaited; timed-out
     * retries are placed there too.
     */
    public void addPriorityRequest( SinapsiRequest<?> request )
    {
        Logger.d( TAG, "adding request " + request.getClass().getSimpleName() );
        synchronized( this.lock )
        {
            this.requestQueue.add( 0, request );
        }
    }

    /**
     * Drops queued and awaited requests without notifying their listeners.
     */
    public void clearRequests()
    {
        Logger.d( TAG, "clearing requests" );
        synchronized( this.lock )
        {
            this.requestQueue.clear();
            this.currentRequest = null;
        }
    }

    /**
     * With no connection, the failure listener is called at once. On success the writer starts
     * before the caller is told, so requests queued earlier begin to go out.
     */
    public void connect( Context context, DeviceNameProvider deviceNameProvider, ConnectResultListener connectResultListener )
    {
        if( this.connection == null )
        {
            connectResultListener.onFailure();
            return;
        }
        this.connection.initialize( context );
        this.connection.connect( context, deviceNameProvider, new ConnectionCallback()
        {
            public void onFailure()
            {
                connectResultListener.onFailure();
            }

            public void onSuccess()
            {
                startWriter();
                connectResultListener.onSuccess();
            }
        } );
    }

    /**
     * Stops the writer through its flag and empties the queue, then sets the disconnected flag;
     * startWriter clears that flag on the next successful connect.
     */
    public void disconnect()
    {
        Logger.d( TAG, "disconnect" );
        if( this.connection != null )
        {
            this.connection.disconnect();
        }
        clearRequests();
        stopWriter();
        clearRequests();
        this.disconnected.set( true );
    }

    public boolean isConnected()
    {
        return ( this.connection != null ) && ( this.connection.isConnected() );
    }

    /**
     * Called by the connection when the link drops. A request still waiting gets a
     * NetworkException unless the disconnected flag is already set; then the queue is emptied and
     * the disconnect listener is called.
     */
    protected void handleDisconnect() {
        if( ( !this.disconnected.get() ) && ( this.currentRequest != null ) && ( this.currentRequest.getResponseListener() != null ) )
        {
            this.currentRequest.getResponseListener().onRequestError( this.currentRequest, new NetworkException() );
        }
        clearRequests();
        if( this.disconnectListener != null )
        {
            this.disconnectListener.onDisconnected();
        }
    }

    /**
     * Called by the connection for each parsed Tlv. Fragments are held until the defragmenter has
     * as many as the first fragment's count, and only the rebuilt Tlv continues past this block.
     */
    protected void onTlvReceived( Tlv tlv ) {
        if( tlv.isFragmented() )
        {
            Logger.d( TAG, "is fragmented" );
            // The writer resets the defragmenter under the same lock.
            synchronized( this.lock )
            {
                try
                {
                    FragmentedTlv fragmentedTlv = new FragmentedTlv( tlv );
                    this.defragmenter.addFragment( fragmentedTlv );
                    // Still incomplete, so return without touching the waiting request or its
                    // timeout.
                    if( !this.defragmenter.isComplete() )
                    {
                        return;
                    }
                    tlv = this.defragmenter.buildTlv();
                    if( tlv == null )
                    {
                        Logger.e( TAG, "error with fragmented tlv" );
                        return;
                    }
                    else
                    {
                        Logger.d( TAG, "fragment rebuilding completed" );
                        this.defragmenter.reset();
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                    return;
                }
            }
        }
        Logger.d( TAG, "new tlv received" );
        synchronized( this.lock )
        {
            // The pending timeout is cancelled before deciding whether any request is waiting.
            cancelTimeout();

            if( this.currentRequest == null )
            {
                Logger.d( TAG, "no request waiting found" );
                if( this.unsolicitedListener != null )
                {
                    notifyUnsolicited( tlv );
                }
                else
                {
                    Logger.d( TAG, "no tlv listener found" );
                }
                return;
            }
            // Parsing happens here under the lock; clearing currentRequest then lets the writer
            // send the next request.
            notifyResult( this.currentRequest, tlv );
            this.currentRequest = null;
        }
    }

    protected void notifyParseError( final SinapsiRequest<?> request, final byte[] data, final ParseResponseException exception )
    {
        Logger.d( TAG, "onParseResponseError " );
        if( ( request != null ) && ( request.getResponseListener() != null ) )
        {
            new Thread( new Runnable()
            {
                public void run()
                {
                    request.getResponseListener().onParseError( request, data, exception );
                }
            } ).start();
        }
    }

    /**
     * A null parse result, or a missing result listener, delivers nothing and raises no error. A
     * ParseResponseException goes to notifyParseError, which starts one more thread for the
     * listener.
     */
    protected <T> void notifyResult( final SinapsiRequest<T> request, final Tlv tlv )
    {
        try
        {
            final T result = request.parse( tlv.getValue() );
            if( ( result != null ) && ( request.getResultListener() != null ) )
            {
                new Thread( new Runnable()
                {
                    public void run()
                    {
                        request.getResultListener().onResult( result );
                    }
                } ).start();
            }
        }
        catch( ParseResponseException exception )
        {
            new Thread( new Runnable()
            {
                public void run()
                {
                    notifyParseError( request, tlv.getValue(), exception );
                }
            } ).start();
        }
    }

    protected void notifyRequestError( final SinapsiRequest<?> request, final RequestException exception )
    {
        Logger.d( TAG, "onResponseError " );
        if( ( request != null ) && ( request.getResponseListener() != null ) )
        {
            new Thread( new Runnable()
            {
                public void run()
                {
                    request.getResponseListener().onRequestError( request, exception );
                }
            } ).start();
        }
    }

    /**
     * Runs the listener on the receiving thread while onTlvReceived holds the lock, so a slow
     * listener also blocks the writer. Tlvs are dropped after disconnect(), and exceptions from
     * the listener are only printed.
     */
    protected void notifyUnsolicited( Tlv tlv ) {
            try
            {
                if( ( this.unsolicitedListener != null ) && ( !this.disconnected.get() ) )
                {
                    this.unsolicitedListener.onTlv( tlv );
                }
                return;
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
    }

    protected boolean sendPendingFragments() {
        while( !this.pendingFragments.isEmpty() )
        {
            // Each fragment is removed before it is sent, so the fragmenter's list must support
            // remove. On a failed send the rest stay in the list and false reaches the writer.
            FragmentedTlv fragment = this.pendingFragments.remove( 0 );
            if( !this.connection.send( fragment ))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * With the limit at 18, data of 18 bytes goes out as one SimplePacket with sequence 0, while
     * 19 bytes are fragmented, also with sequence 0.
     */
    protected boolean sendRequest( SinapsiRequest<?> request ) {
        byte[] data = request.getData();
        Tlv tlv;
        if( data.length > this.maxPacketSize )
        {
            Logger.d( TAG, "data too big, must be fragmented" );
            this.pendingFragments = this.fragmenter.fragment( data, this.maxPacketSize, (byte) 0 );
            if( ( this.pendingFragments == null ) || ( this.pendingFragments.isEmpty() ) )
            {
                Logger.e( TAG, "error fragmenting data " + HexFormatter.format( data ) );
                return false;
            }

            Logger.d( TAG, "created " + this.pendingFragments.size() + " fragmented tlvs" );

            return sendPendingFragments();
        }
        try
        {
            tlv = Tlv.createSimplePacket( (byte) 0, data );
            if( !sendTlv( tlv ) )
            {
                return false;
            }
        }
        catch( TypeUnknownException e )
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    protected boolean sendTlv( Tlv tlv )
    {
        return connection.send( tlv );
    }

    public void setMaxPacketSize( byte maxPacketSize )
    {
        this.maxPacketSize = maxPacketSize;
    }

    public void setDisconnectListener( DisconnectListener disconnectListener )
    {
        this.disconnectListener = disconnectListener;
    }

    public void setUnsolicitedListener( UnsolicitedTlvListener unsolicitedListener )
    {
        this.unsolicitedListener = unsolicitedListener;
    }

    /**
     * Builds a BLE transport with a 1000-byte ArrayPacketBuffer, the default encoder and three
     * fixed UUID strings. It routes received Tlvs to onTlvReceived and link loss to
     * handleDisconnect, then sets the packet limit to 18 bytes.
     */
    public void initConnection()
    {
        ( this.connection = new BleConnection( new ArrayPacketBuffer(), new DefaultTlvEncoder(), "d973f2e0-b19e-11e2-9e96-0800200c9a66",
                "d973f2e1-b19e-11e2-9e96-0800200c9a66", "d973f2e2-b19e-11e2-9e96-0800200c9a66" ) ).setTlvReceiver(
                new TlvReceiver()
                {
                    public void onTlv( Tlv tlv )
                    {
                        onTlvReceived( tlv );
                    }
                } );
        this.connection.setDisconnectCallback( new DisconnectCallback()
        {
            public void onDisconnected()
            {
                handleDisconnect();
            }
        } );
        setMaxPacketSize( (byte) 18 );
    }

    protected void scheduleTimeout( long timeout )
    {
        this.handler.postDelayed( this.timeoutRunnable, timeout );
    }

    /**
     * Writer loop: polls every 10 ms until the queue is non-empty or a stop is requested, then
     * sends at most one request per pass under the lock.
     */
    protected void startWriter()
    {
        new Thread( new Runnable()
        {
            public void run()
            {
                disconnected.set( false );
                stopRequested.set( false );
                while( !stopRequested.get() )
                {
                    // The wait also ends on stopWriter, so the thread exits.
                    while( requestQueue.isEmpty() && !stopRequested.get() )
                    {
                        try
                        {
                            Thread.sleep( 10L );
                        }
                        catch( InterruptedException e )
                        {
                            e.printStackTrace();
                        }
                    }
                    synchronized( lock )
                    {
                        // Takes the head only when no reply is awaited, so at most one response is
                        // outstanding; a request that expects no reply never becomes current.
                        if( ( !requestQueue.isEmpty() ) && ( currentRequest == null ) ) try
                        {
                            SinapsiRequest<?> request = requestQueue.remove( 0 );
                            if( request != null )
                            {
                                if( request.expectsResponse() )
                                {
                                    currentRequest = request;
                                }

                                Logger.d( TAG, "executing request " + request.getClass().getSimpleName() );
                                Logger.d( TAG, requestQueue.size() + " requests in queue" );
                                // Drops partial fragments left from earlier traffic so they cannot
                                // merge with the reply to this request.
                                defragmenter.reset();
                                if( sendRequest(request) )
                                {
                                    Logger.d( TAG, "request sent" );
                                    // The timeout clock starts only after a successful send.
                                    scheduleTimeout( request.getTimeout() );
                                }
                                else
                                {
                                    Logger.d( TAG, "error sending request" );
                                    cancelTimeout();
                                    currentRequest = null;
                                    if( !disconnected.get() )
                                    {
                                        notifyRequestError(request, new NetworkException() );
                                    }
                                }
                            }
                        }
                        catch( Exception e )
                        {
                            e.printStackTrace();
                        }
                    }
                }
                Logger.e( TAG, "sinapsi stop writing requests " );
            }
        } )
                .start();
    }

    protected void cancelTimeout()
    {
        try
        {
            this.handler.removeCallbacks( this.timeoutRunnable );
        }
        catch( Exception e )
        {
        }
    }

    /**
     * Only sets the flag; the writer thread exits at its next check of it.
     */
    public void stopWriter()
    {
        this.stopRequested.set( true );
    }

    public interface ConnectResultListener
    {
        void onFailure();

        void onSuccess();
    }

    public interface DisconnectListener
    {
        void onDisconnected();
    }

    public interface UnsolicitedTlvListener
    {
        void onTlv( Tlv tlv );
    }
}
