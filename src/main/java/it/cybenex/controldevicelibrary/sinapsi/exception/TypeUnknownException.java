/*
 * Marker subtype of ParseResponseException, distinguished only by its class.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class TypeUnknownException extends ParseResponseException {

	private static final long serialVersionUID = 3678729516129729829L;
	 
}
