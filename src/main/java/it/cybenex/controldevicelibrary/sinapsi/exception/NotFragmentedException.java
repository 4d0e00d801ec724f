/*
 * Marker subtype of ParseResponseException carrying no extra state or behaviour.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class NotFragmentedException extends ParseResponseException {

	private static final long serialVersionUID = 3674722516129729829L;
	 
}
