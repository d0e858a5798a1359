/*
 * Tests three parts of CSV handling. StructureAnalyzer guesses the column mapping and header from
 * a file's first line, for forward and reverse search and for other separators. AddressCSVIterator
 * gives the header id 0, numbers data lines from 1, skips blank lines and keeps quoted separators.
 * AddressCSVWriter buffers results that arrive out of order and writes them by id, with error rows
 * and a decimal comma.
 */
package bkg.adressenbatch.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.Address.PARAM;
import bkg.adressenbatch.model.RequestDataInput;
import bkg.adressenbatch.model.Structure;
import bkg.adressenbatch.view.SearchPanel;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * StructureAnalyzer, AddressCSVIterator and AddressCSVWriter.
 */
class IoTest {

    /**
     * Instance field, so each test method gets its own temporary directory.
     */
    @TempDir
    Path dir;

    /**
     * Each call overwrites in.csv with the single given line and analyses it with ';' as
     * separator.
     */
    Structure guess(String firstLine, boolean reverse) throws Exception {
        Path file = Files.writeString(dir.resolve("in.csv"), firstLine + "\n");
        return StructureAnalyzer.guessStructure(file.toString(), "UTF-8", ';', reverse);
    }

    @Test
    void structureAnalyzerFindsTheColumnsByTheirNames() throws Exception {
        // Expected indices: Ortsteil 0, Postleitzahl 1, Wohnort 2, and "Straße Nr" 3 as the
        // combined street and house column.
        Structure forward = guess("Ortsteil;Postleitzahl;Wohnort;Straße Nr;id", false);
        assertEquals(List.of(0, 1, 2, 3), List.of(forward.get(PARAM.ORTSTEIL_TOFIND), forward.get(PARAM.PLZ_TOFIND),
                forward.get(PARAM.ORT_TOFIND), forward.get(PARAM.STRASSE_HAUS_TOFIND)));
        assertTrue(forward.isWithHeader());
        Structure streetOnly = guess("Strasse;Hausnummer", false);
        assertEquals(List.of(0, 1), List.of(streetOnly.get(PARAM.STRASSE_TOFIND), streetOnly.get(PARAM.HAUS_TOFIND)));
        // In reverse mode, Hochwert at column 0 maps to Y and Rechtswert at column 1 maps to X.
        Structure reverse = guess("Hochwert;Rechtswert", true);
        assertEquals(List.of(1, 0), List.of(reverse.get(PARAM.X_TOFIND), reverse.get(PARAM.Y_TOFIND)));
        Path piped = Files.writeString(dir.resolve("piped.csv"), "PLZ|Ort|Strasse\n");
        Structure pipe = StructureAnalyzer.guessStructure(piped.toString(), "UTF-8", '|', false);
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(pipe.get(PARAM.PLZ_TOFIND), pipe.get(PARAM.ORT_TOFIND), pipe.get(PARAM.STRASSE_TOFIND)));
    }

    @Test
    void structureAnalyzerFindsNoHeaderInData() throws Exception {
        // A first line of plain data yields no header and an empty mapping.
        Structure structure = guess("53111;Bonn;Markt;1", false);
        assertFalse(structure.isWithHeader());
        assertTrue(structure.getMap().isEmpty());
    }

    /**
     * The separator is set before the loop reads the first line. The for-each works because
     * iterator() returns the iterator itself, so it can be walked only once.
     */
    static List<Address> read(String text, boolean header) throws Exception {
        AddressCSVIterator iterator = new AddressCSVIterator(new StringReader(text), Structure.createFullStructureForward(), header);
        iterator.setSeparator(',');
        List<Address> addresses = new ArrayList<>();
        for (Address address : iterator) {
            addresses.add(address);
        }
        iterator.close();
        return addresses;
    }

    @Test
    void csvIteratorGivesTheHeaderIdZeroAndTheDataLinesOneToN() throws Exception {
        // Trace: the header gets id 0 and 53111 gets id 1. The empty line and the line of spaces
        // are skipped. The quoted "Bonn, Gronau" stays one field, so 53113 gets id 2 and the list
        // size is 3.
        List<Address> addresses = read("PLZ,Ort,Ortsteil,Strasse,Haus\n53111,Bonn,,Markt,1\n\n   \n53113,\"Bonn, Gronau\",,Adenauerallee,99\n", true);
        assertEquals(List.of(0L, 1L, 2L), List.of(addresses.get(0).getId(), addresses.get(1).getId(), addresses.get(2).getId()));
        assertEquals("PLZ", addresses.get(0).get(PARAM.PLZ_TOFIND));
        assertEquals("Bonn, Gronau", addresses.get(2).get(PARAM.ORT_TOFIND));
        assertEquals(3, addresses.size());
    }

    @Test
    void csvIteratorWithoutHeaderStartsAtOne() throws Exception {
        // Without a header, the first data line gets id 1.
        List<Address> addresses = read("53111,Bonn,,Markt,1\n", false);
        assertEquals(1L, addresses.get(0).getId());
        assertEquals("Markt", addresses.get(0).get(PARAM.STRASSE_TOFIND));
    }

    /**
     * Builds a result with the given id and postcode, score 0.75, type Haus and coordinates
     * written with decimal points.
     */
    static Address result(long id, String plz) {
        Address address = new Address(plz, "Bonn", "", "Markt", "1");
        address.setId(id);
        address.setTyp("Haus");
        address.setScore("0.75");
        address.setX("365871.20");
        address.setY("5621302.40");
        return address;
    }

    @Test
    void csvWriterWritesHeaderAndRowsInTheOrderOfTheirIds() throws Exception {
        StringWriter out = new StringWriter();
        // Fields are separated by ";" and ',' becomes the decimal character, as 0,75 and 365871,20
        // in the expected text show.
        AddressCSVWriter writer = new AddressCSVWriter(out, ";", ',', Structure.createFullStructureForward());
        List<Address> header = read("PLZ,Ort,Ortsteil,Strasse,Haus\n", true);
        // The anonymous SearchPanel turns its table and layout hooks into no-ops, and setFirstLine
        // keeps the header address so the last assertion can compare it.
        SearchPanel panel = new SearchPanel(null, new ArrayList<>(), false) {
            protected TableModel getTableModel(List<Address> addresses, boolean reverse) {
                return new DefaultTableModel();
            }

            protected void clearResultTable() {
            }

            protected void updateLayout() {
            }

            public RequestDataInput getInput() {
                return null;
            }

            public void setFirstLine(Address firstLine) {
                this.addresses.add(firstLine);
            }
        };
        // writeHeader reads the header address from the iterator and hands it to the panel.
        writer.writeHeader(header.iterator(), panel);
        // Id 3 arrives before ids 1 and 2, so it is held back and only the header line has been
        // written so far.
        writer.write(result(3, "53113"));
        assertEquals(1, out.toString().split("\n").length);
        Address invalid = new Address("", "", "", "Markt", "2");
        invalid.setId(2);
        // The invalid input with id 2 becomes an error row: its input values, ERROR in the
        // AB_SCORE column and all other result columns empty.
        writer.writeError(invalid, -1);
        // Id 1 completes the sequence, so ids 1, 2 and 3 are written in order by the time close
        // returns.
        writer.write(result(1, "53111"));
        writer.close();
        String n = System.lineSeparator();
        // Found rows carry F in AB_WERT and use decimal commas; AB_SCHLUESSEL stays empty.
        assertEquals("PLZ;Ort;Ortsteil;Strasse;Haus;AB_WERT;AB_SCORE;AB_TYP;AB_PLZ;AB_ORT;AB_ORTSTEIL;AB_STRASSE;AB_HAUS;AB_X;AB_Y;AB_SCHLUESSEL" + n
                + "53111;Bonn;;Markt;1;F;0,75;Haus;;;;;;365871,20;5621302,40;" + n
                + ";;;Markt;2;;ERROR;;;;;;;;;" + n
                + "53113;Bonn;;Markt;1;F;0,75;Haus;;;;;;365871,20;5621302,40;" + n, out.toString());
        // The panel must receive the same header address that the iterator produced.
        assertEquals(header.get(0), panel.getResultList().get(0));
    }
}
