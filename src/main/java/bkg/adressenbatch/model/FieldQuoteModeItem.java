/*
 * Pairs each Commons CSV quote mode with a German display label, where toString returns the label
 * for showing the choice and getQuoteMode hands the matching library mode to the CSV setup.
 */
package bkg.adressenbatch.model;

import org.apache.commons.csv.QuoteMode;

public enum FieldQuoteModeItem {
    ALL(QuoteMode.ALL, "alle Felder"),
    ALL_NONE_NULL(QuoteMode.ALL_NON_NULL, "Felder ungleich null"),
    MINIMAL(QuoteMode.MINIMAL, "minimal"),
    NONE(QuoteMode.NONE, "keine Felder");

    private final QuoteMode quoteMode;
    private final String label;

    FieldQuoteModeItem(QuoteMode quoteMode, String label) {
        this.quoteMode = quoteMode;
        this.label = label;
    }

    public QuoteMode getQuoteMode() {
        return quoteMode;
    }

    @Override
    public String toString() {
        return label;
    }
}
