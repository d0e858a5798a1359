/*
 * Assembles the path and query string for a geosearch request. Plain setters store one value per
 * HTTP parameter in an insertion-ordered map. The five address setters instead append formatted
 * field:value terms to the shared query parameter. encodeUrl only sets a flag, so it may come
 * anywhere before buildQuery, which joins the parameters with & and URL-encodes each value when
 * the flag is set. Each locate call in OpenSearchLocator uses a fresh instance.
 */
package bkg.adressenbatch.locator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class QueryBuilder {

    /**
     * Matches + - && ? ! [ ] { } ( ) ^ ~ * : \ and ||, the characters escaped in full-text values.
     */
    private static final Pattern SONDERZEICHEN = Pattern.compile("(\\+|-|&&|\\?|!|\\[|]|\\{|}|\\(|\\)|\\^|~|\\*|:|\\\\|\\|\\|)");
    /**
     * Sent as count=500 when extended counting is requested.
     */
    private static final int EXTENDED_COUNT = 500;

    /**
     * Insertion order is kept, so count comes first when the constructor sets it, then parameters
     * in setter call order; repeating a plain setter replaces the value but keeps its position.
     */
    private Map<RequestParameter, List<String>> requestParameters;
    private String baseUrl;
    private String charset;
    private boolean encode;

    /**
     * The constant names double as the emitted parameter names.
     */
    private enum RequestParameter {
        query,
        srsname,
        outputformat,
        lat,
        lon,
        count
    }

    /**
     * Each field has a full-text format and a phrase format, both prefixed with the lower-cased
     * constant name.
     */
    private enum QueryAttribut {
        PLZ(":%s", ":\"%s\""),
        ORT(":(%s)", ":\"%s\""),
        ORTSTEIL(":(%s)", ":\"%s\""),
        STRASSE(":(%s)", ":\"%s\""),
        HAUS(":(%s)", ":\"%s\"");

        private final String volltextFormat;
        private final String phrasenFormat;

        QueryAttribut(String volltextFormat, String phrasenFormat) {
            this.volltextFormat = volltextFormat;
            this.phrasenFormat = phrasenFormat;
        }

        /**
         * ORT with "Halle (Saale)" gives ort:(Halle \(Saale\)) in full-text mode and ort:"Halle
         * (Saale)" as a phrase; PLZ full-text has no parentheses, e.g. plz:06108. Phrase values
         * are not escaped.
         */
        public String format(String value, boolean volltext) {
            return volltext ? String.format(this.name().toLowerCase()
                                                       .concat(volltextFormat), QueryBuilder.escapeSonderzeichen(value))
                    : String.format(this.name().toLowerCase().concat(phrasenFormat), value);
        }
    }

    public QueryBuilder(String baseUrl, String charset, boolean extendedCount) {
        this.baseUrl = baseUrl;
        this.charset = charset;
        requestParameters = new LinkedHashMap<>();
        if (extendedCount)
            setExtendedCount();
    }

    public static String escapeSonderzeichen(String text) {
        // $0 is the whole match, and the escaped backslash becomes one literal backslash, so "a-b"
        // turns into "a\-b" and "&&" into "\&&".
        return SONDERZEICHEN.matcher(text).replaceAll("\\\\$0");
    }

    public QueryBuilder setLat(String lat) {
        requestParameters.put(RequestParameter.lat, Collections.singletonList(lat));
        return this;
    }

    public QueryBuilder setLon(String lon) {
        requestParameters.put(RequestParameter.lon, Collections.singletonList(lon));
        return this;
    }

    public QueryBuilder setSrsname(String srsname) {
        requestParameters.put(RequestParameter.srsname, Collections.singletonList(srsname));
        return this;
    }

    public QueryBuilder setOutputformat(String outputformat) {
        requestParameters.put(RequestParameter.outputformat, Collections.singletonList(outputformat));
        return this;
    }

    public QueryBuilder setPlz(String plz, boolean volltext) {
        addQueryAttribute(QueryAttribut.PLZ, plz, volltext);
        return this;
    }

    public QueryBuilder setOrt(String ort, boolean volltext) {
        addQueryAttribute(QueryAttribut.ORT, ort, volltext);
        return this;
    }

    public QueryBuilder setOrtsteil(String ortsteil, boolean volltext) {
        addQueryAttribute(QueryAttribut.ORTSTEIL, ortsteil, volltext);
        return this;
    }

    public QueryBuilder setStrasse(String strasse, boolean volltext) {
        addQueryAttribute(QueryAttribut.STRASSE, strasse, volltext);
        return this;
    }

    public QueryBuilder setHaus(String haus, boolean volltext) {
        addQueryAttribute(QueryAttribut.HAUS, haus, volltext);
        return this;
    }

    public QueryBuilder encodeUrl() {
        this.encode = true;
        return this;
    }

    public String buildQuery() {
        String requestParametersAndValues = requestParameters.entrySet()
                                                             .stream()
                                                             .filter(entry -> entry.getValue() != null)
                                                             .map(this::concatParameterAndValues)
                                                             .collect(Collectors.joining("&"));
        // Every stored list is non-null, so a parameter whose values are all blank still yields
        // "name=". With no parameters the bare base URL is returned without "?".
        return StringUtils.isNotEmpty(requestParametersAndValues) ? baseUrl + "?" + requestParametersAndValues : baseUrl;
    }

    private void setExtendedCount() {
        requestParameters.put(RequestParameter.count, Collections.singletonList(String.valueOf(EXTENDED_COUNT)));
    }

    private String concatParameterAndValues(Map.Entry<RequestParameter, List<String>> requestParameterListEntry) {
        // Null and blank entries are dropped and the rest joined with single spaces, so several
        // address terms form one query value.
        String requestParameterListValue = requestParameterListEntry.getValue()
                                                                    .stream()
                                                                    .filter(StringUtils::isNotBlank)
                                                                    .collect(Collectors.joining(" "));
        if (encode) {
            try {
                // Form encoding turns spaces into + and characters such as ':' and '(' into
                // percent escapes, so ort:(Berlin) becomes ort%3A%28Berlin%29. For an unknown
                // charset the stack trace is printed and the raw value is kept.
                requestParameterListValue = URLEncoder.encode(requestParameterListValue, charset);
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return requestParameterListEntry.getKey().name().toLowerCase() + "=" + requestParameterListValue;
    }

    private String formatValue(QueryAttribut queryAttribut, String attributeValue, boolean volltext) {
        // Blank input gives null, which is stored but removed when the parameter is rendered.
        return StringUtils.isNotBlank(attributeValue) ? queryAttribut.format(attributeValue, volltext) : null;
    }

    private void addQueryAttribute(QueryAttribut queryAttribut, String value, boolean volltext) {
        // The first term stores an immutable singleton; later terms go through the merge function
        // into a new list, so terms stay in call order.
        requestParameters.merge(RequestParameter.query, Collections.singletonList(formatValue(queryAttribut, value, volltext)), mergeIntoParameterValues());
    }

    private BiFunction<List<String>, List<String>, List<String>> mergeIntoParameterValues() {
        // Builds a new list from both inputs without changing either.
        return (list1, list2) -> Stream.of(list1, list2).flatMap(Collection::stream).collect(Collectors.toList());
    }
}
