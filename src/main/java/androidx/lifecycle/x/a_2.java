/*
 * Exposes one compile-time int constant, a, which is inlined wherever it is used.
 */
package androidx.lifecycle.x;

public final class a_2 {
    public static final int a = 2131296815;
}
