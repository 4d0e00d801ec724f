/*
 * Marker subtype of RequestException, adding nothing beyond its type.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class NetworkException extends RequestException {

	private static final long serialVersionUID = 3678729516129729829L;
	 
}
