package ssg.dodladairy1.utils;

/**
 * Checks on text from forms and server replies.
 */
public class DataValidation {

    /**
     * True for null, blank text and the text "null", which optString gives for a JSON null.
     */
    public static boolean isNullString(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }
}
