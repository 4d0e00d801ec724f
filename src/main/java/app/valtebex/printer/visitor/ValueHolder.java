/*
 * Adapts any single value to Printable by passing it to Printer.value when visited, so the printer
 * chooses its format.
 */
package app.valtebex.printer.visitor;

import app.valtebex.printer.Printable;
import app.valtebex.printer.Printer;

public class ValueHolder<T> implements Printable{
    private T value;
    public ValueHolder(T value){
        this.value = value;
    }
    @Override
    public void accept(Printer printer){
        printer.value(value);
    }
}
