/*
 * Walks any array, primitive ones included, element by element through java.lang.reflect.Array.
 * The length is read again on each hasNext, and an argument that is not an array fails there with
 * IllegalArgumentException.
 */
package app.valtebex.printer.visitor;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates the elements of any array, primitive arrays included, boxing each one.
 */
public class ArrayIterator implements Iterator<Object> {
    private final Object array;
    private int index;

    public ArrayIterator(Object array) {
        this.array = array;
    }

    @Override
    public boolean hasNext() {
        return index < Array.getLength(array);
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return Array.get(array, index++);
    }
}
