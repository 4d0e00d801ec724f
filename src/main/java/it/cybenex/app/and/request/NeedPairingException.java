/*
 * SecureRequest.parse throws this on a pairing reply and rethrows it unchanged.
 */
package it.cybenex.app.and.request;

import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;

public class NeedPairingException extends ParseResponseException {

    private static final long serialVersionUID = 3678212416129729829L;
}
