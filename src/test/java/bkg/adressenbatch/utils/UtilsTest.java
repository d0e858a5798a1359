/*
 * Tests the CSV helpers on fixed strings and on small files in a temporary folder. StrassenParser
 * splits a street line into name and house number. Wert rates a hit as T, M or F from its score or
 * distance. CharacterCounter picks the most frequent separator, and EncodingDetector names a
 * file's character set.
 */
package bkg.adressenbatch.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.Structure;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * StrassenParser, Wert, CharacterCounter and EncodingDetector.
 */
class UtilsTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void strassenParserSplitsTheHouseNumberOff() {
        // The last token is split off as the house number when it starts with a digit; a trailing
        // asterisk is split off as a wildcard, and a street with no number gets an empty one.
        assertArrayEquals(new String[]{"Hauptstraße", "12a"}, StrassenParser.parseStrasseHaus("Hauptstraße 12a"));
        assertArrayEquals(new String[]{"Am Hang", "3-5"}, StrassenParser.parseStrasseHaus("Am Hang 3-5"));
        assertArrayEquals(new String[]{"Markt", ""}, StrassenParser.parseStrasseHaus("Markt"));
        assertArrayEquals(new String[]{"Markt", "*"}, StrassenParser.parseStrasseHaus("Markt*"));
    }

    @Test
    void strassenParserKeepsNumbersThatBelongToTheName() {
        // A number with a period, as in a date, stays in the name. So do the number of a road
        // named by a letter and a number, and a leading number; only a trailing number after such
        // a name becomes the house number.
        assertArrayEquals(new String[]{"Straße des 17. Juni", "12"}, StrassenParser.parseStrasseHaus("Straße des 17. Juni 12"));
        assertArrayEquals(new String[]{"Straße des 24. Dezember", "5"}, StrassenParser.parseStrasseHaus("Straße des 24. Dezember 5"));
        assertArrayEquals(new String[]{"B 9", "12"}, StrassenParser.parseStrasseHaus("B 9 12"));
        assertArrayEquals(new String[]{"L 123", ""}, StrassenParser.parseStrasseHaus("L 123"));
        assertArrayEquals(new String[]{"12 Apostel Weg", "4"}, StrassenParser.parseStrasseHaus("12 Apostel Weg 4"));
    }

    /**
     * The Structure built from the reverse flag tells Wert whether the score is a quality or a
     * distance.
     */
    static Address hit(boolean reverse, String typ, String score, boolean unique) {
        Address address = new Address();
        address.setStructure(new Structure(reverse));
        address.setTyp(typ);
        address.setScore(score);
        address.setUniqueHaus(unique);
        return address;
    }

    @Test
    void wertOfForwardHits() {
        // A unique Haus above 0.95 is T, a Haus that is not unique is M, 0.95 itself is F, and a
        // Strasse gets no Wert at all.
        assertEquals("T", Wert.calculateWert(hit(false, "Haus", "0.96", true)));
        assertEquals("M", Wert.calculateWert(hit(false, "Haus", "1.0", false)));
        assertEquals("F", Wert.calculateWert(hit(false, "Haus", "0.95", true)));
        assertEquals("", Wert.calculateWert(hit(false, "Strasse", "1.0", true)));
    }

    @Test
    void wertOfReverseHitsIsByDistance() {
        // For reverse hits a distance of up to 10 is T and 10.5 is F; a house that is not unique
        // is M even at distance 0.
        assertEquals("T", Wert.calculateWert(hit(true, "Haus", "10", true)));
        assertEquals("M", Wert.calculateWert(hit(true, "Haus", "0.0", false)));
        assertEquals("F", Wert.calculateWert(hit(true, "Haus", "10.5", true)));
    }

    @Test
    void characterCounterTakesTheMostFrequentWithinTheLength() throws Exception {
        // The file has 2 semicolons and 4 commas, so reading 1024 characters finds ','. Reading
        // only 5 characters sees "a;b;c", with 2 semicolons and no comma, and finds ';'.
        Path file = Files.writeString(dir.resolve("a.csv"), "a;b;c,d,e,f,g");
        assertEquals(',', CharacterCounter.maxOccurrence(file.toString(), "UTF-8", new char[]{';', ',', '#'}, 1024));
        assertEquals(';', CharacterCounter.maxOccurrence(file.toString(), "UTF-8", new char[]{';', ',', '#'}, 5));
    }

    @Test
    void encodingDetectorNamesTheEncodingAsTheBoxDoes() throws Exception {
        // The umlauts and ß are written as different bytes in UTF-8 and windows-1252, which is
        // what tells the two files apart.
        String text = "PLZ;Ort;Straße\n53639;Königswinter;Hauptstraße\n50667;Köln;Domplatz\n80331;München;Marienplatz\n";
        Path utf8 = Files.write(dir.resolve("utf8.csv"), text.getBytes(Charset.forName("UTF-8")));
        Path windows = Files.write(dir.resolve("win.csv"), text.getBytes(Charset.forName("windows-1252")));
        Path ascii = Files.writeString(dir.resolve("ascii.csv"), "PLZ;Ort\n53111;Bonn\n");
        assertEquals("UTF-8", EncodingDetector.detectEncoding(utf8.toString()));
        assertEquals("WINDOWS-1252", EncodingDetector.detectEncoding(windows.toString()));
        // A file of plain ASCII is named UTF-8.
        assertEquals("UTF-8", EncodingDetector.detectEncoding(ascii.toString()));
    }
}
