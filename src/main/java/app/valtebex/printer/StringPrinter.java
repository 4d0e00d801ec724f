/*
 * Collects printed output in an Appendable, a new StringBuilder by default, and returns it as text
 * through toString; the static helpers print one Printable into a fresh instance and return the
 * result.
 */
package app.valtebex.printer;

import java.io.IOException;

public class StringPrinter extends AbstractPrinter {
    private final Appendable writer;

    public StringPrinter(Appendable writer) {
        this.writer = writer;
    }

    public StringPrinter() {
        this(new StringBuilder());
    }
    public static String print(Printable printable){
        return printToString(printable);
    }
    public static String printToString(Printable printable){
        AbstractPrinter printer = new StringPrinter();
        printer.visit(printable);
        return printer.toString();
    }

    @Override
    protected void appendChar(char c) {
        // Appendable.append declares IOException; it is rethrown unchecked so the Printer methods
        // need no throws clause.
        try {
            writer.append(c);
        } catch (IOException e) {
            throw new RuntimeException("Could not write description", e);
        }
    }

    @Override
    protected void appendString(String s) {
        try {
            writer.append(s);
        } catch (IOException e) {
            throw new RuntimeException("Could not write description", e);
        }
    }

    @Override
    public String toString() {
        return writer.toString();
    }
}
