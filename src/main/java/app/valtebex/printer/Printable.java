package app.valtebex.printer;

/**
 * A value that prints itself through a Printer.
 */
public interface Printable {
    /**
     * Hands this value to the printer; what gets written is up to each implementation.
     */
    void accept(Printer printer);
}
