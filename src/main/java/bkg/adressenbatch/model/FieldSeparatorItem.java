/*
 * Lists the field separators offered to the user, each with a separator character, a short label
 * returned by toString and a longer label. The Alternative entry carries no character, which
 * isSelectionValid reports as false, so a separate free-text value is needed for it.
 */
package bkg.adressenbatch.model;

import java.util.Arrays;

public enum FieldSeparatorItem {
    Semicolon(';', ";", "; Semikolon"),
    Comma(',', ",", ", Komma"),
    Hash('#', "#", "# Doppelkreuz"),
    Tabulator('\t', "Tabulator", "Tabulator"),
    /**
     * The null separator marks the choice whose character must come from elsewhere; findBy also
     * falls back to this entry.
     */
    Alternative(null, "alternativ", "alternatives Trennzeichen");

    private final Character separator;
    private final String label;
    private final String extendedLabel;

    FieldSeparatorItem(Character separator, String label, String extendedLabel) {
        this.separator = separator;
        this.label = label;
        this.extendedLabel = extendedLabel;
    }

    /**
     * Compares with == against each constant's boxed separator and returns the first hit; null or
     * an unlisted character such as '|' ends in the Alternative fallback.
     */
    public static FieldSeparatorItem findBy(Character separator) {
        return Arrays.stream(FieldSeparatorItem.values())
                .filter(value -> value.getSeparator() == separator)
                .findFirst()
                .orElse(Alternative);
    }

    public String getExtendedLabel() {
        return extendedLabel;
    }

    public Character getSeparator() {
        return separator;
    }

    public boolean isSelectionValid() {
        return separator != null;
    }

    @Override
    public String toString() {
        return label;
    }
}
