/*
 * Holds one fixed array of ten attribute ids as a public static constant for other code to read.
 */
package app.directory;

// Styleable attribute ids.
public final class AttributeIds {

    public static final int[] attributeIds = {2130903376, 2130903377, 2130903378, 2130903379, 2130903389, 2130903418,
            2130903419, 2130903469, 2130903470, 2130903601};
}
