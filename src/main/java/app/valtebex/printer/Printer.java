package app.valtebex.printer;

/**
 * The {@code Printer} interface declares operations for appending various kinds of values.
 */
public interface Printer{
    /**
     * Writes the string as is, without quoting or escaping.
     */
    Printer append(String s);
    Printer value(Object o);
    Printer visit(Printable printable);
}
