/*
 * Adds two optional, replaceable listeners to a SinapsiRequest. The constructor installs the
 * parent's result and response listeners once, and these forward to whatever ResponseListener and
 * ValueCallback are set when an event arrives. A parse error is reported as onResponse together
 * with the raw response bytes, request errors and timeouts pass through unchanged, and results go
 * to onValue with the current response code. Events that arrive while the matching field is null
 * are dropped.
 */
package app.valtebex.protocol;

import it.cybenex.controldevicelibrary.sinapsi.SinapsiRequest;
import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;
import it.cybenex.controldevicelibrary.sinapsi.exception.RequestException;

public abstract class BaseRequest<T> extends SinapsiRequest<T> {

    public interface ResponseListener {
        void onResponse(SinapsiRequest request, byte[] response, ParseResponseException error);

        void onRequestError(SinapsiRequest request, RequestException error);

        void onTimeout(SinapsiRequest request);
    }
    protected ResponseListener listener;

    public interface ValueCallback<T> {
        /**
         * The code passed is mResponseCode from the request at the time of the result.
         */
        void onValue(T value, byte code);
    }
    protected ValueCallback<T> valueCallback;
    /**
     * Read when a result arrives; it is not assigned in this class, so unless set elsewhere
     * onValue receives zero.
     */
    protected byte mResponseCode;

    public BaseRequest() {
        super();
        setResultListener(new ResultListener<T>() {
            @Override
            public void onResult(T result) {
                if (valueCallback != null) {
                    valueCallback.onValue(result, mResponseCode);
                }
            }
        });

        setResponseListener(new SinapsiRequest.ResponseListener() {
            @Override
            public void onParseError(SinapsiRequest request, byte[] response, ParseResponseException error) {
                if (listener != null)
                    listener.onResponse(request, response, error);
            }

            @Override
            public void onRequestError(SinapsiRequest request, RequestException error) {
                if (listener != null)
                    listener.onRequestError(request, error);
            }

            @Override
            public void onTimeout(SinapsiRequest request) {
                if (listener != null)
                    listener.onTimeout(request);
            }

        });
    }

    public void setListener(ResponseListener listener) {
        this.listener = listener;
    }

    public void setValueCallback(ValueCallback<T> valueCallback) {
        this.valueCallback = valueCallback;
    }

}
