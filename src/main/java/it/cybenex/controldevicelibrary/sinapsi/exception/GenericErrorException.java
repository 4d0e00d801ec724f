/*
 * Marker subtype of ParseResponseException that adds no fields or behaviour.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class GenericErrorException extends ParseResponseException {

	private static final long serialVersionUID = 3678729516129729829L;
	 
}
