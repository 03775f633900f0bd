/*
 * Finds an enum constant by name via Enum.valueOf; a name with no matching constant throws
 * IllegalArgumentException.
 */
package app.reflect.thunks;

public class EnumLookup {
    public static Object enumValueOf(Class<? extends Enum<?>> enumClass, String name) {
        return Enum.valueOf((Class) enumClass, name);
    }
}
