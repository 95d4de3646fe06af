package common.runtime.checks;

/**
 * Argument checks shared by the services.
 */
public final class NullChecks {
    /**
     * Throws NullPointerException naming the argument when value is null.
     */
    public static void checkNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException(name + " must not be null");
        }
    }
}
