/*
 * Checked root exception; each other exception here extends it, directly or indirectly.
 */
package it.cybenex.controldevicelibrary.sinapsi.exception;

public class RequestException extends Exception {

	private static final long serialVersionUID = 1362191701300334376L;

}
