package app.provider;

import javax.inject.Provider;

/**
 * Lazily initializes a {@link Provider}.
 */
public final class LazyProvider<T> implements Provider<T> {
    /**
     * Sentinel distinct from null, so a provider that returns null is still cached and never asked
     * again.
     */
    private static final Object UNINITIALIZED = new Object();

    /**
     * Cleared after the first successful get(), so it is only read while instance is still
     * UNINITIALIZED.
     */
    private volatile Provider<T> delegate;
    /**
     * Volatile is required for the double-checked read in get(): without it another thread could
     * see a partly built value.
     */
    private volatile Object instance = UNINITIALIZED;

    /**
     * Wraps provider instance to cache and (automatically) resolve provider
     * only when required. Such behavior is thread safe.
     */
    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        Preconditions.requireNonNull(delegate);
        // Returning an existing LazyProvider as is avoids caching the same value in two layers.
        if (delegate instanceof LazyProvider) {
            // already a caching provider
            return delegate;
        }
        return new LazyProvider<>(delegate);
    }

    private LazyProvider(Provider<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public T get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                // Second check under the lock so only one thread calls the delegate.
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // Re-reads instance rather than passing result: a recursive get() on this
                    // thread (the lock is reentrant) may already have stored a value.
                    instance = checkReentrantResult(instance, result);
                    /* Release the delegate so it can be collected by the garbage collector */
                    delegate = null;
                }
            }
        }
        return (T) result;
    }

    public static Object checkReentrantResult(Object result, Object newResult) {
        // Allowed only when nothing was stored yet or the recursive call stored the very same
        // object.
        if (result != UNINITIALIZED && result != newResult) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning " +
                "different results: " + result + " & " + newResult +
                ". This is likely due to a circular dependency.");
        }
        return newResult;
    }
}
