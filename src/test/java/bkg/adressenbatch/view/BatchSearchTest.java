/*
 * Runs Batchsuche and Reverse Batchsuche as a user would, once, in the BeforeAll step. The ordered
 * tests then read the shared output files and panels, and later ones change them. Order 8 rewrites
 * the Berlin row with a Siegburg hit, which Order 9 then carries to reverse search. Order 11
 * reopens the structure dialog and so runs last. The helpers type the input path, close the
 * structure dialog and press Start, then wait for the statistic file that marks the end of a run.
 */
package bkg.adressenbatch.view;

import static bkg.adressenbatch.TestSupport.answer;
import static bkg.adressenbatch.TestSupport.button;
import static bkg.adressenbatch.TestSupport.dialog;
import static bkg.adressenbatch.TestSupport.edt;
import static bkg.adressenbatch.TestSupport.field;
import static bkg.adressenbatch.TestSupport.find;
import static bkg.adressenbatch.TestSupport.later;
import static bkg.adressenbatch.TestSupport.onEdt;
import static bkg.adressenbatch.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bkg.adressenbatch.TestSupport;
import bkg.adressenbatch.model.Address.PARAM;
import bkg.adressenbatch.model.FieldSelectionItem;
import bkg.adressenbatch.model.SingleSearchInput;
import bkg.adressenbatch.model.Structure;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Batchsuche and Reverse Batchsuche as a user runs them: a typed input path and Enter, the
 * structure dialog, Start; then the result, statistic, filter and the tab changes that carry data.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BatchSearchTest {

    /**
     * A static TempDir is shared by all tests of the class, so the files written in BeforeAll stay
     * for the ordered tests.
     */
    @TempDir
    static Path dir;
    static MainFrame mainFrame;
    static BatchSearchPanel batch;
    static BatchSearchPanel reverseBatch;
    /**
     * The structure the forward dialog guessed, kept for the first test.
     */
    static Structure dialogStructure;

    @BeforeAll
    static void runBothBatches() throws Exception {
        mainFrame = TestSupport.mainFrame("adv");
        batch = mainFrame.batchSearchPanel;
        reverseBatch = mainFrame.batchSearchPanelReverse;
        // The rows cover a full address, a row without PLZ and Ort, an ambiguous house, an address
        // with no hit, and a street with its house number in the street column.
        Files.writeString(dir.resolve("in.csv"), "PLZ;Ort;Strasse;Hausnummer\n53111;Bonn;Markt;1\n;;Markt;2\n"
                + "53639;Königswinter;Hauptstraße;12\n10115;Berlin;Unter den Linden;1\n53721;Siegburg;Kaiserstraße 10;\n", StandardCharsets.UTF_8);
        dialogStructure = run(batch, dir.resolve("in.csv"));
        Files.writeString(dir.resolve("xy.csv"), "X;Y\n365871.20;5621302.40\n365891.20;5621302.40\n370000.00;5620000.00\n");
        run(reverseBatch, dir.resolve("xy.csv"));
    }

    /** Types the path and presses Enter; returns the structure dialog that opens. */
    static JDialog structureDialog(BatchSearchPanel panel, Path input) throws Exception {
        JTextField inputField = field(panel.getIoPanel(), "inputFileField");
        // The action runs later rather than awaited, so the test thread goes on to wait for the
        // dialog it opens.
        later(() -> {
            inputField.setText(input.toString());
            inputField.postActionEvent();
        });
        return dialog("Struktur der CSV-Datei");
    }

    static void close(JDialog structureDialog) throws Exception {
        JButton close = button(structureDialog.getContentPane(), "Schließen");
        // A mouse click is dispatched instead of doClick, because doClick fires only action events
        // and the button reacts to the click itself.
        later(() -> close.dispatchEvent(new MouseEvent(close, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        // Waits until the dialog is hidden, so Start is not pressed while it is still open.
        waitFor(() -> !structureDialog.isShowing());
    }

    /** Types the path, closes the structure dialog and presses Start; returns the dialog's structure. */
    static Structure run(BatchSearchPanel panel, Path input) throws Exception {
        JDialog structureDialog = structureDialog(panel, input);
        // The structure is read before the dialog closes, so the caller gets the mapping the
        // dialog guessed.
        Structure structure = ((StructureDialog) structureDialog).getStructure();
        close(structureDialog);
        edt(() -> {
            button(panel.getContent(), "Start").doClick();
        });
        // The run counts as finished when Start is back and the statistic file exists; its name
        // replaces ".csv", e.g. in.geokodiert.csv gives in.geokodiert.statistik.csv.
        waitFor(() -> button(panel.getContent(), "Start") != null
                && new File(panel.getIoPanel().getOutputFileName().replace(".csv", "") + ".statistik.csv").exists());
        return structure;
    }

    /** The view row of the batch result whose first input column holds the value. */
    static int row(BatchSearchPanel panel, String value) {
        for (int i = 0; i < panel.table.getRowCount(); i++) {
            // Both of the first two view columns are checked, so both an X value in column 0 and
            // an Ort in column 1 can find a row; -1 means no row matched.
            if (value.equals(panel.table.getValueAt(i, 0)) || value.equals(panel.table.getValueAt(i, 1))) {
                return i;
            }
        }
        return -1;
    }

    static List<String> lines(String file) throws Exception {
        return Files.readAllLines(dir.resolve(file), StandardCharsets.UTF_8);
    }

    @Test
    @Order(1)
    void structureDialogShowsTheGuessedColumnsAndTheOutputNameIsProposed() throws Exception {
        // The proposed output name is the input name with ".geokodiert" before ".csv".
        assertEquals(dir.resolve("in.geokodiert.csv").toString(), batch.getIoPanel().getOutputFileName());
        assertTrue(dialogStructure.isDefined() && batch.getIoPanel().isCsvWithHeader());
        // The header names PLZ, Ort, Strasse and Hausnummer are mapped to columns 0 to 3.
        assertEquals(List.of(0, 1, 2, 3), List.of(dialogStructure.get(PARAM.PLZ_TOFIND), dialogStructure.get(PARAM.ORT_TOFIND),
                dialogStructure.get(PARAM.STRASSE_TOFIND), dialogStructure.get(PARAM.HAUS_TOFIND)));
    }

    @Test
    @Order(11)
    void structureDialogKeepsTheMappingOfAnEntryThatAnotherColumnAsksFor() throws Exception {
        JDialog structureDialog = structureDialog(batch, dir.resolve("in.csv"));
        Structure structure = ((StructureDialog) structureDialog).getStructure();
        // The combo box showing "Ort"; its index 0 is PLZ, which column 0 already holds.
        JComboBox<?> ort = find(structureDialog.getContentPane(), JComboBox.class, b -> "Ort".equals(String.valueOf(b.getSelectedItem())));
        later(() -> ort.setSelectedIndex(0));
        // Picking PLZ a second time opens a notice, and answer closes it with option 0 and returns
        // its text.
        assertEquals("Die mehrfache Zuordnung von Elementen zu Atrributen ist nicht möglich.", answer("Hinweis", 0));
        assertEquals(0, onEdt(() -> structure.get(PARAM.PLZ_TOFIND)));
        // The PLZ entry stays in the Ort box but can no longer be selected.
        assertEquals("PLZ false", ort.getItemAt(0) + " " + ((FieldSelectionItem) ort.getItemAt(0)).isSelectable());
        close(structureDialog);
    }

    @Test
    @Order(2)
    void batchWritesTheResultFileInInputOrder() throws Exception {
        // Rows keep the input order. The row without PLZ and Ort gets ERROR as its score, the
        // Berlin row gets no hit, and "Kaiserstraße 10" comes back with street and house number
        // apart.
        assertEquals(List.of(
                "PLZ;Ort;Strasse;Hausnummer;AB_WERT;AB_SCORE;AB_TYP;AB_PLZ;AB_ORT;AB_ORTSTEIL;AB_STRASSE;AB_HAUS;AB_X;AB_Y;AB_SCHLUESSEL",
                "53111;Bonn;Markt;1;T;1.0;Haus;53111;Bonn;Zentrum;Markt;1;365871.20;5621302.40;053140000101",
                ";;Markt;2;;ERROR;;;;;;;;;",
                "53639;Königswinter;Hauptstraße;12;M;1.0;Haus;53639;Königswinter;Oberpleis;Hauptstraße;12;378455.40;5616822.30;053820320112",
                "10115;Berlin;Unter den Linden;1;;;;;;;;;;;",
                "53721;Siegburg;Kaiserstraße 10;;T;1.0;Haus;53721;Siegburg;Innenstadt;Kaiserstraße;10;379102.45;5629010.80;053820600110"),
                lines("in.geokodiert.csv"));
        assertEquals(5, batch.table.getRowCount());
        assertTrue(batch.infoLabel.getText().startsWith("Bearbeitung:"), batch.infoLabel.getText());
        assertEquals(100, find(batch.getContent(), javax.swing.JProgressBar.class, p -> true).getValue());
    }

    @Test
    @Order(3)
    void batchWritesTheStatisticFile() throws Exception {
        // The Summe line counts 5 requests; 3 hits are 60.0 percent and 1 failure is 20.0.
        assertEquals(List.of("", ";Anfragen;Treffer;Fehler;Mehrdeutigkeit", "Summe;5;3  (60.0);1  (20.0);1  (20.0)",
                "Haus;3;3  (60.0);0  (0.0);1  (20.0)", "Strasse;0;0  (0.0);0  (0.0);", "Ort;0;0  (0.0);0  (0.0);"),
                lines("in.geokodiert.statistik.csv"));
    }

    @Test
    @Order(4)
    void statistikButtonShowsTheStatistic() throws Exception {
        edt(() -> {
            button(batch.getContent(), "Statistik").doClick();
        });
        Frame shown = TestSupport.frame("Statistik");
        StatisticPanel statistic = find(shown, StatisticPanel.class, p -> true);
        assertTrue(statistic.isShowing());
        assertEquals("5", statistic.countAllLabel.getText());
        // The frame is disposed so that later lookups by title do not find it.
        shown.dispose();
    }

    @Test
    @Order(5)
    void filterShowsOnlyTheChosenWert() throws Exception {
        // The Wert filter is the only combo box with four entries.
        JComboBox<?> filter = find(batch.getContent(), JComboBox.class, c -> c.getItemCount() == 4);
        // The three selections run in one EDT call, so each row count is read right after its
        // filter is applied.
        int[] rows = onEdt(() -> {
            filter.setSelectedIndex(2);
            int multiple = batch.table.getRowCount();
            filter.setSelectedIndex(1);
            int failure = batch.table.getRowCount();
            filter.setSelectedIndex(0);
            return new int[]{multiple, failure, batch.table.getRowCount()};
        });
        assertEquals("Haus mehrdeutig", filter.getItemAt(2).toString());
        // Only the Königswinter row is "Haus mehrdeutig", and no row is left for index 1.
        assertEquals(List.of(1, 0, 5), List.of(rows[0], rows[1], rows[2]));
    }

    @Test
    @Order(6)
    void reverseBatchRatesByDistanceAndRejectsADistanceThatIsNoNumber() throws Exception {
        // The first point lies on Markt 1, so its distance is 0 and it rates T. The second is
        // 15.76681 from Markt 2, beyond 10, and rates F. The third gets no hit.
        assertEquals(List.of("X;Y;AB_WERT;AB_SCORE;AB_TYP;AB_PLZ;AB_ORT;AB_ORTSTEIL;AB_STRASSE;AB_HAUS;AB_X;AB_Y;AB_SCHLUESSEL",
                "365871.20;5621302.40;T;0.000000;Haus;53111;Bonn;Zentrum;Markt;1;365871.20;5621302.40;053140000101",
                "365891.20;5621302.40;F;15.76681;Haus;53111;Bonn;Zentrum;Markt;2;365889.75;5621318.10;053140000102",
                "370000.00;5620000.00;;;;;;;;;;;"), lines("xy.geokodiert.csv"));
        // One of 3 is 33.3 and 2 of 3 show as 66.6, so percentages are cut to one decimal rather
        // than rounded.
        assertEquals("Summe;3;1  (33.3);2  (66.6);0  (0.0)", lines("xy.geokodiert.statistik.csv").get(2));
        JTextField distance = reverseBatch.getDistanceField();
        later(() -> {
            distance.setText("zehn");
            distance.postActionEvent();
        });
        assertEquals("Bitte einen Dezimalwert eingeben!", answer("Fehler", 0));
        // After the rejected input the field shows the distance 10.0 again.
        assertEquals("10.0", onEdt(distance::getText));
    }

    @Test
    @Order(7)
    void batchRowIsSearchedOnEinzelsuche() throws Exception {
        edt(() -> {
            mainFrame.singleSearchPanel.updateInput("53111", "Bonn", "", "Markt", "1", false);
        });
        SingleSearchTest.search(mainFrame.singleSearchPanel);
        edt(() -> {
            // a single hit selected and no batch row: nothing to take over, but the tab is left
            mainFrame.singleSearchPanel.table.setRowSelectionInterval(0, 0);
            // Tab 1 is the batch tab and tab 0 the single search.
            mainFrame.tabbedPane.setSelectedIndex(1);
            batch.table.setRowSelectionInterval(row(batch, "Siegburg"), row(batch, "Siegburg"));
            mainFrame.tabbedPane.setSelectedIndex(0);
        });
        // Changing back to tab 0 with a batch row selected carries that row into the single search
        // and runs it, so the result is the Siegburg address.
        waitFor(() -> !mainFrame.singleSearchPanel.getResultList().isEmpty()
                && mainFrame.singleSearchPanel.findButton.getText().equals("Suche"));
        assertEquals("Kaiserstraße 10", mainFrame.singleSearchPanel.getResultList().get(0).getStrasse() + " "
                + mainFrame.singleSearchPanel.getResultList().get(0).getHaus());
    }

    @Test
    @Order(8)
    void singleHitReplacesTheBatchRow() throws Exception {
        edt(() -> {
            batch.table.setRowSelectionInterval(row(batch, "Berlin"), row(batch, "Berlin"));
            // Row 0 of the single search now holds the Siegburg hit found in Order 7.
            mainFrame.singleSearchPanel.table.setRowSelectionInterval(0, 0);
        });
        later(() -> mainFrame.tabbedPane.setSelectedIndex(1));
        // Changing to the batch tab asks whether the selected single hit should replace the batch
        // row, and option 0 agrees.
        assertTrue(answer("Achtung", 0).startsWith("Soll das selektierte Ergebnis"));
        waitFor(() -> mainFrame.tabbedPane.getSelectedIndex() == 1);
        // An empty EDT call waits for the queued events, so the file is read only after it has
        // been rewritten.
        onEdt(() -> null);
        List<String> rewritten = lines("in.geokodiert.csv");
        // The header plus the 5 rows: the other rows stay as they were, and Berlin now holds the
        // Siegburg hit.
        assertEquals(6, rewritten.size());
        assertEquals(";;Markt;2;;ERROR;;;;;;;;;", rewritten.get(2));
        assertEquals("10115;Berlin;Unter den Linden;1;T;1.0;Haus;53721;Siegburg;Innenstadt;Kaiserstraße;10;379102.45;5629010.80;053820600110",
                rewritten.get(4));
    }

    @Test
    @Order(9)
    void batchRowCarriesItsCoordinatesToReverseSearch() throws Exception {
        edt(() -> {
            // The Berlin row holds the Siegburg coordinates since Order 8.
            batch.table.setRowSelectionInterval(row(batch, "Berlin"), row(batch, "Berlin"));
        });
        later(() -> mainFrame.tabbedPane.setSelectedIndex(2));
        answer("Achtung", 0);
        SingleSearchInput input = (SingleSearchInput) onEdt(mainFrame.singleSearchPanelReverse::getInput);
        assertEquals("379102.45 5629010.80", input.getX() + " " + input.getY());
    }

    @Test
    @Order(10)
    void reverseBatchRowCarriesTheSearchedCoordinatesToReverseSearch() throws Exception {
        edt(() -> {
            // Tab 3 is the reverse batch, tab 2 the reverse single search.
            mainFrame.tabbedPane.setSelectedIndex(3);
            reverseBatch.table.setRowSelectionInterval(row(reverseBatch, "365891.20"), row(reverseBatch, "365891.20"));
        });
        later(() -> mainFrame.tabbedPane.setSelectedIndex(2));
        // "Ja, von Suche" takes the searched coordinates instead of the hit's 365889.75 and
        // 5621318.10, so the reverse search repeats the batch query and finds the same distance.
        answer("Achtung", "Ja, von Suche");
        waitFor(() -> mainFrame.singleSearchPanelReverse.findButton.getText().equals("Suche")
                && !mainFrame.singleSearchPanelReverse.getResultList().isEmpty());
        SingleSearchInput input = (SingleSearchInput) onEdt(mainFrame.singleSearchPanelReverse::getInput);
        assertEquals("365891.20 5621302.40", input.getX() + " " + input.getY());
        assertEquals("15.76681", mainFrame.singleSearchPanelReverse.getResultList().get(0).getScore());
    }
}
