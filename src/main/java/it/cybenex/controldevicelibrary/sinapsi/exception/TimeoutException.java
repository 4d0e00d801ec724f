/*
 * Marker RequestException subtype with no state or behaviour of its own.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class TimeoutException extends RequestException {

	private static final long serialVersionUID = 3678729516129729829L;
	 
}
