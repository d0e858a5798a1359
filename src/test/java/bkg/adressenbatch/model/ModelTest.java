/*
 * Tests the model classes without a network. It covers Address.isValid for forward and reverse
 * input, StatisticCount's tallies and percentages, and how GeocodeResponse reads a
 * FeatureCollection or turns OWS and OGC error reports into a ServiceException. Small helpers
 * build the XML in memory, so each case shows the exact answer that is parsed.
 */
package bkg.adressenbatch.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Address.isValid, StatisticCount, GeocodeResponse and ServiceException.
 */
class ModelTest {

    @Test
    void forwardAddressNeedsPlzOrtOrOrtsteilAndAPlzOfUpToFiveDigits() {
        // An Ortsteil alone is enough for a forward search.
        assertTrue(new Address("", "", "Oberpleis", "", "").isValid(false));
        // A trailing asterisk after four digits passes as a PLZ wildcard.
        assertTrue(new Address("5363*", "", "", "", "").isValid(false));
        // An Ortsteil of one blank counts as empty, and street plus house number alone are not
        // enough.
        assertFalse(new Address("", "", " ", "Markt", "1").isValid(false));
        // Five digits plus the asterisk is six characters, one more than a PLZ allows; the next
        // case fails on the letter.
        assertFalse(new Address("53639*", "Bonn", "", "", "").isValid(false));
        assertFalse(new Address("5363a", "Bonn", "", "", "").isValid(false));
    }

    @Test
    void reverseAddressNeedsBothCoordinates() {
        assertTrue(new Address("365871.20", "5621302.40").isValid(true));
        // A Y of only a blank counts as missing.
        assertFalse(new Address("365871.20", " ").isValid(true));
    }

    @Test
    void statisticCountsForwardScoresAboveTheBoundaryAsSuccess() {
        StatisticCount count = new StatisticCount();
        // The three calls give one success, one failure, one multiple and one invalid entry. The
        // 1.0 hit is a success and also multiple, while 0.95 is not above the boundary. One in
        // three shows as "33.3".
        count.addQuality(1, 1.0f, true, false, false);
        count.addQuality(1, 0.95f, false, false, false);
        count.addQuality(1, 0f, false, true, false);
        assertEquals("3", count.getAll());
        assertEquals("1  (33.3)", count.getSuccess());
        assertEquals("1  (33.3)", count.getFailure());
        assertEquals("1  (33.3)", count.getMultiple());
        assertEquals("1  (33.3)", count.getInvalid());
    }

    @Test
    void statisticCountsReverseDistancesBelowTheBoundaryAsSuccess() {
        StatisticCount count = new StatisticCount();
        // Only the 9.9 distance counts as a success, and it makes up the whole share at 100.0, so
        // a distance of exactly 10 and the call with -1 add neither a success nor a failure here.
        count.addQuality(1, 9.9f, false, false, true);
        count.addQuality(1, 10f, false, false, true);
        count.addQuality(-1, 10f, false, false, true);
        assertEquals("1  (100.0)", count.getSuccess());
        assertEquals("0  (0.0)", count.getFailure());
    }

    /**
     * Wraps the members in a FeatureCollection whose numberOfFeatures attribute is always 2,
     * whatever members are passed.
     */
    static InputStream xml(String members) {
        return new ByteArrayInputStream(("<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:gml=\"http://www.opengis.net/gml\""
                + " numberOfFeatures=\"2\">" + members + "</wfs:FeatureCollection>").getBytes(StandardCharsets.UTF_8));
    }

    /**
     * One Ortsangabe with the given typ and score, Ort "Bonn" and coordinates written as "x,y".
     */
    static String member(String typ, String score, String xy) {
        return "<gml:featureMember><Ortsangabe><typ>" + typ + "</typ><score>" + score + "</score><ort>Bonn</ort>"
                + "<geometry><gml:Point><gml:coordinates>" + xy + "</gml:coordinates></gml:Point></geometry></Ortsangabe></gml:featureMember>";
    }

    @Test
    void twoHousesAboveTheBoundaryAreAMultipleResult() throws Exception {
        GeocodeResponse response = GeocodeResponse.create(xml(member("Haus", "1.0", "1,2") + member("Haus", "0.96", "3,4")), -1);
        assertEquals(2, response.getNumberOfFeatures());
        assertEquals("Bonn", response.getBestMatch().getOrt());
        // The best match is the first member, and its coordinates "1,2" are split at the comma, so
        // Y is "2".
        assertEquals("2", response.getBestMatch().getY());
        // Two Haus hits both above 0.95 make the result multiple; a second hit at exactly 0.95, or
        // one of another typ, does not.
        assertTrue(response.isMultipleHausResult(false));
        assertFalse(GeocodeResponse.create(xml(member("Haus", "1.0", "1,2") + member("Haus", "0.95", "3,4")), -1).isMultipleHausResult(false));
        assertFalse(GeocodeResponse.create(xml(member("Haus", "1.0", "1,2") + member("Strasse", "1.0", "3,4")), -1).isMultipleHausResult(false));
    }

    @Test
    void reverseScoreIsTheDistanceAndTwoNearHousesAreMultiple() throws Exception {
        GeocodeResponse response = GeocodeResponse.create(xml(member("Haus", "1", "3,4") + member("Haus", "1", "6,8")), -1);
        // The score becomes the distance from (0,0): (3,4) gives 5 and (6,8) gives 10, written as
        // "5.000000" and "10.00000".
        response.calculateDistanceAsScore("0", "0");
        assertEquals("5.000000", response.getAddresses().get(0).getScore());
        assertEquals("10.00000", response.getAddresses().get(1).getScore());
        // From (0,0) the distances are 5 and 10, and the answer is not multiple. From (3,4) they
        // are 0 and 5, both near, and it is.
        assertFalse(response.isMultipleHausResult(true));
        response.calculateDistanceAsScore("3", "4");
        assertTrue(response.isMultipleHausResult(true));
    }

    @Test
    void emptyCollectionAndOtherAnswers() throws Exception {
        GeocodeResponse empty = GeocodeResponse.create(new ByteArrayInputStream(
                "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" numberOfFeatures=\"0\"/>".getBytes()), -1);
        assertEquals(0, empty.getNumberOfFeatures());
        // An empty collection still gives a best match, with an empty typ.
        assertEquals("", empty.getBestMatch().getTyp());
        // Any root element that is neither a collection nor an exception report is rejected with
        // an IOException.
        IOException e = assertThrows(IOException.class, () -> GeocodeResponse.create(new ByteArrayInputStream("<html/>".getBytes()), -1));
        assertTrue(e.getMessage().startsWith("Antwort vom Dienst ist weder FeatureCollection"));
    }

    static ServiceException serviceException(String xml) {
        // Asserts that parsing throws and hands the exception back so the caller can check its
        // fields.
        return assertThrows(ServiceException.class, () -> GeocodeResponse.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), -1));
    }

    @Test
    void exceptionReportJoinsItsTexts() {
        ServiceException e = serviceException("<ows:ExceptionReport xmlns:ows=\"http://www.opengis.net/ows\">"
                + "<ows:Exception exceptionCode=\"InvalidParameterValue\" locator=\"FILTER\"><ows:ExceptionText>a</ows:ExceptionText>"
                + "<ows:ExceptionText>b</ows:ExceptionText></ows:Exception></ows:ExceptionReport>");
        // The ExceptionText elements are joined with a newline, and the exceptionCode and locator
        // attributes are kept.
        assertEquals("a\nb", e.getMessage());
        assertEquals("InvalidParameterValue", e.getCode());
        assertEquals("FILTER", e.getLocator());
        // A report without any Exception element gets a fixed fallback message.
        assertEquals("Unexpected Service Exception!", serviceException("<ExceptionReport/>").getMessage());
    }

    @Test
    void serviceExceptionReportGivesTheAccessAndIdentifierMessages() {
        // The first %s fills the code attribute, the second the element's text.
        String report = "<ServiceExceptionReport xmlns=\"http://www.opengis.net/ogc\"><ServiceException code=\"%s\">%s</ServiceException></ServiceExceptionReport>";
        // The NOACCESS_SERVICE code gives the access message even though the text names an unknown
        // identifier.
        assertTrue(serviceException(String.format(report, "NOACCESS_SERVICE", "ERROR_UNKNOWN_IDENT")).getMessage()
                .startsWith("Sie besitzen kein Recht zur Nutzung dieses Dienstes"));
        // A text that only starts with ERROR_UNKNOWN_IDENT still gives the identifier message; the
        // ": abc" after it is dropped.
        assertEquals("Sie haben einen falschen Nutzeridentifikator angegeben.",
                serviceException(String.format(report, "X", "ERROR_UNKNOWN_IDENT: abc")).getMessage());
        // Any other text passes through as the message unchanged.
        assertEquals("Dienst gestoppt", serviceException(String.format(report, "X", "Dienst gestoppt")).getMessage());
    }
}
