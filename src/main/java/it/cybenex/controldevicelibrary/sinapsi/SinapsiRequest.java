/*
 * Base for a single request: a subclass sets the bytes to send and parses the reply's value into a
 * typed result. ConnectionManager reads the timeout, the retry limit and whether a reply is
 * expected, increments retryCount on each timeout, and calls the result or response listener.
 */
package it.cybenex.controldevicelibrary.sinapsi;

import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.sinapsi.exception.RequestException;

public abstract class SinapsiRequest<T>
{
    protected byte[] data;
    private ResultListener<T> resultListener;
    private ResponseListener responseListener;
    protected int retryCount;
    /**
     * Milliseconds the manager waits for a reply after each send.
     */
    protected long timeoutMs = 6000L;
    /**
     * Number of resends after timeouts; with 1, a request is sent twice before onTimeout.
     */
    protected int maxRetries = 1;
    /**
     * When false, the request never becomes the awaited one, so any reply to it is handled as
     * unsolicited.
     */
    protected boolean responseExpected = true;

    public byte[] getData()
    {
        return this.data;
    }

    public int getMaxRetries()
    {
        return this.maxRetries;
    }

    public ResponseListener getResponseListener()
    {
        return this.responseListener;
    }

    public ResultListener<T> getResultListener()
    {
        return this.resultListener;
    }

    public int getRetryCount()
    {
        return this.retryCount;
    }

    public long getTimeout()
    {
        return this.timeoutMs;
    }

    public boolean expectsResponse()
    {
        return this.responseExpected;
    }

    protected void setData(byte[] data)
    {
        this.data = data;
    }

    public void setResponseListener(ResponseListener responseListener)
    {
        this.responseListener = responseListener;
    }

    public void setResultListener(ResultListener<T> resultListener)
    {
        this.resultListener = resultListener;
    }

    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    /**
     * Receives the reply's value bytes, already reassembled when the reply was fragmented. A
     * thrown ParseResponseException reaches onParseError, and a null result notifies nobody.
     */
    public abstract T parse(byte[] response)
            throws ParseResponseException;

    public interface ResponseListener
    {
        void onParseError(SinapsiRequest request, byte[] response, ParseResponseException exception);

        void onRequestError(SinapsiRequest request, RequestException exception);

        void onTimeout(SinapsiRequest request);
    }

    public interface ResultListener<T>
    {
        void onResult(T result);
    }
}
