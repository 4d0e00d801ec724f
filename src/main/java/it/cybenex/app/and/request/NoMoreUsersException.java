/*
 * ParseResponseException subtype with no extra state; if parseResult throws it,
 * SecureRequest.parse rethrows it unchanged.
 */
package it.cybenex.app.and.request;

import it.cybenex.controldevicelibrary.sinapsi.exception.ParseResponseException;

public class NoMoreUsersException extends ParseResponseException {

    private static final long serialVersionUID = 3678212416129129829L;
}
