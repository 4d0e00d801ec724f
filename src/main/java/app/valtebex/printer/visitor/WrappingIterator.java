/*
 * Presents any iterator as an iterator of Printable by wrapping each element in a new ValueHolder
 * on next(); hasNext and remove go straight to the wrapped iterator.
 */
package app.valtebex.printer.visitor;

import app.valtebex.printer.Printable;

import java.util.Iterator;

public class WrappingIterator<T> implements Iterator<Printable>{
    private Iterator<T> iterator;
    public WrappingIterator(Iterator<T> iterator){
        this.iterator = iterator;
    }
    @Override
    public Printable next(){
        return new ValueHolder<T>(iterator.next());
    }
    @Override
    public boolean hasNext(){
        return iterator.hasNext();
    }
    @Override
    public void remove(){
        iterator.remove();
    }
}
