package app.scope;

import javax.inject.Provider;

import dagger.internal.Preconditions;

/**
 * A simple implementation of {@link Provider} that caches the object returned from the supplied
 * delegate {@link Provider} so that all calls to get() return the same instance.
 */
public final class ScopedProvider<T> implements Provider<T> {

    /**
     * Private sentinel that no delegate can return, so even a null result counts as cached.
     */
    private static final Object UNINITIALIZED = new Object();

    /**
     * Both fields are volatile so the unlocked first read in get() sees a fully published value.
     */
    private volatile Provider<T> delegate;
    private volatile Object cachedValue = UNINITIALIZED;

    private ScopedProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns a {@code ScopedProvider} that wraps {@code typedProvider} in case it isn't of that
     * type already. If it is, then {@code typedProvider} is returned.
     */
    public static <P extends Provider<T>, T> Provider<T> of(P typedProvider) {
        Preconditions.checkNotNull(typedProvider);
        // An existing ScopedProvider already caches, so it is returned as is rather than wrapped a
        // second time.
        return (typedProvider instanceof ScopedProvider)
                ? typedProvider
                : new ScopedProvider<>(typedProvider);
    }

    /**
     * The current cached value, if there is one, MUST be equal to {@code newValue}.
     */
    public static Object checkCandidate(Object cachedValue, Object newValue) {
        // Compares identity, not equals(); any value passes while nothing is cached yet.
        if (cachedValue != UNINITIALIZED && cachedValue != newValue) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + cachedValue
                            + " & "
                            + newValue
                            + ". This is likely due to a "
                            + "circular dependency.");
        }
        return newValue;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
        // Double-checked locking: the lock is taken only until a value is cached, after which the
        // volatile read alone returns it.
        Object result = cachedValue;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = cachedValue;
                if (result == UNINITIALIZED) {
                    // delegate.get() runs under the lock, so other threads wait for it; the same
                    // thread may re-enter because the monitor is reentrant.
                    // The value is made first, so the check sees what a recursive call cached.
                    result = delegate.get();
                    cachedValue = checkCandidate(cachedValue, result);
                    /* Drop the delegate once the value is cached. */
                    delegate = null;
                }
            }
        }
        return (T) result;
    }
}
