package app.provider;

/**
 * Utility methods to perform null checks and other common preconditions that help to maintain
 * contract validity for methods and operations.
 */
public final class Preconditions {

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNull(T reference) {
        // Returns the argument so callers can check and assign in one expression.
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     *
     * @param reference an object reference
     * @param message   exception message
     * @return the non-null reference that was validated
     * @throws NullPointerException if {@code reference} is null
     */
    public static <T> T requireNonNullWithMessage(T reference, String message) {
        // Same as requireNonNull, but the exception carries the given message.
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }

    public static <T> T checkNotNull(T reference) {
        return requireNonNull(reference);
    }

    public static <T> T checkNotNull(T reference, String message) {
        return requireNonNullWithMessage(reference, message);
    }

    public static <T> void checkBuilderRequirement(T object, Class<T> type) {
        checkSet(object, type);
    }

    /**
     * Ensures that object has been set.
     *
     * @param object an object reference
     * @param type   object type
     */
    public static <T> void checkSet(T object, Class<T> type) {
        // Throws IllegalStateException rather than NullPointerException: this reports unset state,
        // not a bad argument. For anonymous or local classes getCanonicalName() is null, so the
        // message reads "null must be set".
        if (object == null) {
            throw new IllegalStateException(type.getCanonicalName() + " must be set");
        }
    }
}
