/*
 * Marker ParseResponseException subtype; callers tell it apart only by class.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class NotAckException extends ParseResponseException {

	private static final long serialVersionUID = 3671729511129729829L;
	 
}
