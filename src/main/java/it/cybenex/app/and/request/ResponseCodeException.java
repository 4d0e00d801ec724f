/*
 * ParseResponseException subtype with a protected int response code, shown by toString and 0 until
 * something assigns it.
 */
package it.cybenex.app.and.request;

import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;

public class ResponseCodeException extends ParseResponseException {
    protected int mResponseCode;

    @Override
    public String toString() {
        return "ResponseCodeException{" + "mResponseCode=" + mResponseCode + '}';
    }
}
