package it.cybenex.app.and;

/**
 * Holds one attribute resource id in an array.
 */
public final class ResourceIds {
    public static final int[] attrIds = {2130903507};
}
