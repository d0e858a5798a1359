package bkg.adressenbatch.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StrassenParser {

    /**
     * Indices into the array returned by parseStrasseHaus.
     */
    public final static int strasse = 0;
    public final static int haus = 1;

    private static final Pattern DIGIT_PATTERN = Pattern.compile("\\d+");

    /**
     * Digits count only when preceded by a character that is neither an ASCII word character nor
     * an umlaut. So "B27", or a number at the very start, never matches.
     */
    private static final Pattern NUMBER_PATTERN = Pattern.compile("(?<=[^\\wäöüÄÖÜ]+)\\d+");
    /**
     * Groups: 1 day, 2 month as name or number, 3 separator after the month, 4 optional two- or
     * four-digit year, 5 the rest.
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("(0?[1-9]|[12][0-9]|3[01])(?:\\.\\s*|\\s)((?:(?:jan|feb|mär|apr|mai|jun|jul|aug|sep|okt|nov|dez)[a-z]*)|(?:0?[1-9]|1[012]))(\\.\\s*|\\s)(?:((?:19|20)?\\d{2})(?!\\d|\\s*[-,;:/]))?\\s*(.+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern SPECIAL_NAME_PATTERN = Pattern.compile("^(?:.*[\\s\\-\\.])?(?:L|B|A|F|E|K|BAB|BUNDES|PLANSTR\\.|DEN)[\\s\\-\\.]?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern nrPartPattern = Pattern.compile("(\\d+\\s?[a-z]*\\s*(?:[-,;:/]\\s*\\d+.*(?![a-z]{0,2}\\s*[-,;:/]\\s*\\d+))?)\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern datePattern = Pattern.compile("(0[1-9]|[1-9]|[12][0-9]|3[01])?(?:\\.\\s*|\\s)((?:(?:jan|feb|mär|apr|mai|jun|jul|aug|sep|okt|nov)[a-z]*)|(?:0?[1-9]|1[012]|[1-9]))(\\.\\s*|\\s)(?:((?:19|20)?\\d{2})(?!\\d|\\s*[-,;:/]))?\\s*(.+)?", Pattern.CASE_INSENSITIVE);

    /**
     * @param s input String
     * @return String mit zusammengefassten Whitespaces, ohne Whitespaces am Anfang oder Ende
     */
    public static String stripWhiteSpaces(String s) {
        return s.replaceAll("\\s+", " ").trim();
    }

    /**
     * @param s input String
     * @return String mit "bis" durch "-" und "Haus" oder "Nr." durch " " ersetzt
     */
    public static String doHousenumberReplacements(String s) {
        // Schreibweise "7 bis 17" wird zu "7-17"
        s = s.replaceAll("(\\d) ?bis ?(\\d)", "$1-$2");
        // Schreibweisen mit Haus und , ebenfalls durch " " (Leerzeichen)  ersetzen
        s = s.replaceAll(",? *Haus *", " ");
        s = s.replaceAll(",? *Nr. *", " ");
        return s;
    }

    public static String[] parseStrasseHaus(String strasse_haus) {
        String[] result = new String[2];
        result[haus] = "";

        // "*" alone and a trailing "*" bypass parsing; the street is cut at the first "*".
        if (strasse_haus.equals("*")) return new String[]{"*", ""};
        if (strasse_haus.endsWith("*")) {
            return new String[]{strasse_haus.substring(0, strasse_haus.indexOf("*")).trim(), "*"};
        }

        final String numberPart = extractNumberPart2(strasse_haus);
        if (numberPart == null) {
            result[strasse] = strasse_haus;
            return result;
        }
        // The house part is taken from the tail of the rewritten string, and its length is cut
        // from the original. The rewrite steps must therefore leave the tail unchanged. Example:
        // "Straße des 17. Juni 12" gives {"Straße des 17. Juni", "12"}.
        result[strasse] = strasse_haus.substring(0, strasse_haus.length() - numberPart.length()).trim();
        result[haus] = numberPart;

        return result;
    }

    private static String extractNumberPart(String strasse_haus) {
        String cleaned;
        //Vor der Haus-Nummer können Sonder-Namen wie A oder B stehen, die gesondert behandelt werden
        if ((cleaned = extractSpecialName(strasse_haus)) == null) return null;

        //Danach ist ein Datums-Wert denkbar
        if ((cleaned = extractDatePart(cleaned)) == null) return null;

        //Ein Nummernmuster ganz am Anfang zählt nicht als Hausnummer, z.B. "24USA Airforce Road" als Straßenname
        Matcher numberPartMatcher = nrPartPattern.matcher(cleaned);
        if (numberPartMatcher.find() && (numberPartMatcher.start() != 0)) {
            return numberPartMatcher.group(1);
        }
        return null;
    }

    private static String extractNumberPart2(String strasse_haus) {
        // The date comes first, so its day and month digits are gone before any digit run is
        // looked at.
        if ((strasse_haus = extractDatePart(strasse_haus)) == null) return null;
        if ((strasse_haus = extractSpecialName(strasse_haus)) == null) return null;

        Matcher numberPartMatcher = NUMBER_PATTERN.matcher(strasse_haus);
        if (numberPartMatcher.find()) {
            return strasse_haus.substring(numberPartMatcher.start());
        }
        return null;
    }

    private static String extractDatePart(String strasse_haus) {
        Matcher dateMatcher = DATE_PATTERN.matcher(strasse_haus);

        //Wenn keine Spuren von einem Datum gefunden werden, bleibt der String unverändert
        if (!dateMatcher.find()) return strasse_haus;

        String year = dateMatcher.group(4);
        String rest = dateMatcher.group(5);

        if (rest == null) {
            // A date with nothing after it, or a four-digit year, yields no house number. A
            // two-digit year after a space is taken as the house number.
            if ((year == null) || !dateMatcher.group(3).endsWith(" ")) return null;
            if (year.length() == 4) return null;
            rest = year;
        }
        return strasse_haus.substring(0, dateMatcher.start()) + " " + rest;
    }

    private static String extractSpecialName(String strasse_haus) {
        Matcher numberMatcher = DIGIT_PATTERN.matcher(strasse_haus);
        if (!numberMatcher.find()) return null;
        // A leading number stays part of the street, because NUMBER_PATTERN cannot match at index
        // 0.
        if (numberMatcher.start() == 0) return strasse_haus;
        //Vor der Haus-Nummer können Sonder-Namen z.B. wie A oder B stehen, die gesondert behandelt werden
        if (numberMatcher.start() <= 4) {
            return strasse_haus.substring(0, numberMatcher.start()) + strasse_haus.substring(numberMatcher.end());
        }
        String begin = strasse_haus.substring(0, numberMatcher.start()).trim();
        Matcher specialMatcher = SPECIAL_NAME_PATTERN.matcher(begin);

        // Further right, digits are dropped only if the text before them ends in a marker such as
        // L, B, BAB or DEN. Example: "An der L 120 5" keeps "5".
        if (!specialMatcher.find()) return strasse_haus;
        return begin + " " + strasse_haus.substring(numberMatcher.end());
    }
}
