/*
 * Checked exception that carries no message or cause; callers must declare or catch it.
 */
package it.cybenex.controldevicelibrary.controlProtocol.exception;

public class ParsePacketException extends Exception
{
    private static final long serialVersionUID = 3178719516122729829L;

    public ParsePacketException()
    {
        super();
    }
}
