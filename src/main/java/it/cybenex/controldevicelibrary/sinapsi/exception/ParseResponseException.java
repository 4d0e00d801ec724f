/*
 * Intermediate RequestException subtype that several parse-related exceptions here extend.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class ParseResponseException extends RequestException {

	private static final long serialVersionUID = 3678729516129729829L;
	 
}
