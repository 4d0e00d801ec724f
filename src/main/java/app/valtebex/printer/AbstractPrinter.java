/*
 * Turns values into text by routing every Printer operation through two abstract sinks, appendChar
 * and appendString, which a subclass supplies. value() picks a format from the runtime type.
 * Strings and characters come out quoted and escaped, some boxed numbers get angle brackets and a
 * suffix, and arrays become comma lists in square brackets. Array elements pass through
 * WrappingIterator, which wraps each one in a ValueHolder, so visit() calls back into value() for
 * every element and nested arrays print recursively.
 */
package app.valtebex.printer;

import app.valtebex.printer.visitor.ArrayIterator;
import app.valtebex.printer.visitor.WrappingIterator;

import java.util.Iterator;

/**
 * The {@code AbstractPrinter} implements the {@code Printer} interface
 * by translating all primitive methods of that interface to calls of
 * the template methods {@link #appendChar(char)} and
 * {@link #appendString(String)}.
 */
public abstract class AbstractPrinter implements Printer {

    /**
     * Only double quote, newline, carriage return and tab become two-character backslash
     * sequences; every other char, including a backslash, is appended unchanged.
     */
    private void appendEscapedChar(char ch){
        switch (ch) {
            case '"':
                appendString("\\\"");
                break;
            case '\n':
                appendString("\\n");
                break;
            case '\r':
                appendString("\\r");
                break;
            case '\t':
                appendString("\\t");
                break;
            default:
                appendChar(ch);
                break;
        }
    }

    private void appendQuoted(String s){
        appendChar('\"');
        for(int i = 0; i < s.length(); i++){
            char ch = s.charAt(i);
            appendEscapedChar(ch);
        }
        appendChar('\"');
    }

    /**
     * Template method which appends a single character to this
     * {@code Printer}.
     *
     * @param c character to append.
     */
    protected abstract void appendChar(char c);

    /**
     * Template method which appends a string to this {@code Printer}
     *
     * @param string String to append.
     */
    protected abstract void appendString(String string);




    /**
     * The separator is written only before the second and later elements, so an empty iterator
     * gives just the brackets, "[]", and three elements give "[a, b, c]".
     */
    private Printer appendIterable(String leftBrack, String separator, String rightBracket, Iterator<? extends Printable> i){
        appendString(leftBrack);
        boolean separate = false;
        while(i.hasNext()){
            if(separate){
                appendString(separator);
            }
            visit(i.next());
            separate = true;
        }
        appendString(rightBracket);
        return this;
    }

    private <T> Printer appendIterableOf(String leftBrack, String separator, String rightBracket, Iterator<T> i){
        appendIterable(leftBrack, separator, rightBracket, new WrappingIterator<T>(i));
        return this;
    }

    /**
     * If the value's toString throws, this falls back to the ClassName@hexhash form; null never
     * reaches here because value() handles it first.
     */
    private String stringify(Object o){
        try{
            return String.valueOf(o);
        }
        catch(Exception e){
            return o.getClass().getName() + "@" + Integer.toHexString(o.hashCode());
        }
    }

    @Override
    public Printer visit(Printable printable){
        printable.accept(this);
        return this;
    }

    @Override
    public Printer value(Object value){
        // The order of checks decides the format: Short 5 prints <5s>, Long 5 prints <5L> and
        // Float 1.5 prints <1.5F>, while Integer, Double, Byte, Boolean and other objects fall to
        // the last branch, so Integer 5 prints <5>.
        if(value == null)
            appendString("null");
        else if(value instanceof String){
            appendQuoted((String)value);
        }
        else if(value instanceof Character){
            appendChar('\"');
            appendEscapedChar((Character)value);
            appendChar('\"');
        }
        else if(value instanceof Short){
            appendChar('<');
            appendString(stringify(value));
            appendString("s>");
        }
        else if(value instanceof Long){
            appendChar('<');
            appendString(stringify(value));
            appendString("L>");
        }
        else if(value instanceof Float){
            appendChar('<');
            appendString(stringify(value));
            appendString("F>");
        }
        else if(value.getClass().isArray()){
            appendIterableOf("[", ", ", "]", new ArrayIterator(value));
        }
        else{
            appendChar('<');
            appendString(stringify(value));
            appendChar('>');
        }
        return this;
    }

    @Override
    public Printer append(String s){
        appendString(s);
        return this;
    }
}
