/*
 * Marker ParseResponseException subtype with no state of its own.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class ParseFragmentedException extends ParseResponseException {

	private static final long serialVersionUID = 3674722126129729829L;
	 
}
