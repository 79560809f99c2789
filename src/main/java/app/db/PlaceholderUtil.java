/*
 * Helpers for building SQL text with bound-parameter placeholders.
 */
package app.db;

public abstract class PlaceholderUtil {

    public static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Appends size question marks joined by commas; for example, size 3 gives ?,?,? and size 0 or
     * less appends nothing.
     */
    public final static void appendPlaceholders(StringBuilder builder, int size) {
        for (int position = 0; position < size; position++) {
            builder.append("?");
            if (position < size - 1)
                builder.append(",");
        }
    }

    public static final StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

}
