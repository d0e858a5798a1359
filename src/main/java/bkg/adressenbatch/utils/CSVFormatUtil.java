/*
 * Builds Commons CSV formats for reading and writing from a separator, optional quote and escape
 * characters and a reverse flag, with both builders sharing one base format.
 */
package bkg.adressenbatch.utils;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;

public final class CSVFormatUtil {

    public static CSVFormat erstelleCSVInputFormat(boolean reverse, char separator, Character quote, Character escape) {
        return getCsvFormat(reverse, separator, quote, escape);
    }

    public static CSVFormat erstelleCSVOutFormat(boolean reverse, char separator, Character quote, Character escape, QuoteMode quoteMode) {
        CSVFormat csvFormat = getCsvFormat(reverse, separator, quote, escape);
        // In reverse mode the quote mode is not applied; otherwise NONE is passed as null, so the
        // format carries no quote mode instead of NONE.
        return reverse
                ? csvFormat
                : csvFormat.withQuoteMode(QuoteMode.NONE.equals(quoteMode)
                ? null
                : quoteMode);
    }

    private static CSVFormat getCsvFormat(boolean reverse, char separator, Character quote, Character escape) {
        CSVFormat csvFormat = CSVFormat.newFormat(separator)
                .withSystemRecordSeparator();
        // The reverse format keeps only the separator and the system line separator, so quote and
        // escape characters are not set on it.
        return reverse
                ? csvFormat
                : csvFormat
                .withQuote(quote)
                .withEscape(escape);
    }
}
