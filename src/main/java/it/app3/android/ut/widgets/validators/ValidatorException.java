/*
 * A checked exception whose getMessage returns its own private message field rather than the
 * superclass message.
 */
package it.app3.android.ut.widgets.validators;

public class ValidatorException extends Exception {

    private static final long serialVersionUID = 8673348073747194764L;
    private String message;

    @Override
    public String getMessage() {
        return this.message;
    }

}
