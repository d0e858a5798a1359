/*
 * Drives the single search, the reverse single search, the settings and the help on one MainFrame
 * shared by all tests. Since the tests run in no fixed order, each one fills its own input first,
 * and tests that change the settings or the service URL undo that at the end. The search helper
 * clicks Find on the EDT and waits until the button reads "Suche" again, which marks the end of a
 * search.
 */
package bkg.adressenbatch.view;

import static bkg.adressenbatch.TestSupport.answer;
import static bkg.adressenbatch.TestSupport.edt;
import static bkg.adressenbatch.TestSupport.field;
import static bkg.adressenbatch.TestSupport.find;
import static bkg.adressenbatch.TestSupport.later;
import static bkg.adressenbatch.TestSupport.onEdt;
import static bkg.adressenbatch.TestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bkg.adressenbatch.TestSupport;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.SingleSearchInput;

import com.sun.net.httpserver.HttpServer;

import ixlaRia.frames.TextFrame;

import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Einzelsuche, Reverse Einzelsuche, Einstellungen and Hilfe on a real MainFrame against the stand-in.
 */
class SingleSearchTest {

    static MainFrame mainFrame;
    static SingleSearchPanel single;
    static SingleSearchPanel reverse;

    @BeforeAll
    static void start() throws Exception {
        mainFrame = TestSupport.mainFrame("adv");
        single = mainFrame.singleSearchPanel;
        reverse = mainFrame.singleSearchPanelReverse;
    }

    static void search(SingleSearchPanel panel) throws Exception {
        edt(() -> {
            panel.findButton.doClick();
        });
        // The button shows another text while a search runs, and pressing it then cancels the
        // search.
        waitFor(() -> panel.findButton.getText().equals("Suche"));
    }

    static void input(String plz, String ort, String strasse, String haus) throws Exception {
        edt(() -> {
            single.updateInput(plz, ort, "", strasse, haus, false);
        });
    }

    @Test
    void searchListsTheHouseWithScoreOne() throws Exception {
        // The first search is sorted by Score, and its row count is kept to compare with the next
        // search.
        input("53113", "Bonn", "Adenauerallee", "");
        search(single);
        int sorted = onEdt(() -> {
            single.table.getRowSorter().toggleSortOrder(single.table.getColumnModel().getColumnIndex("Score"));
            return single.table.getRowCount();
        });
        input("53111", "Bonn", "Markt", "1");
        search(single);
        // The rows are counted while the sort from the first search is still active, then the sort
        // keys are cleared.
        int rows = onEdt(() -> {
            int count = single.table.getRowCount();
            single.table.getRowSorter().setSortKeys(null);
            return count;
        });
        // A count left over from the first search would differ, so matching the new list shows the
        // sorted table was refilled.
        assertTrue(sorted != single.getResultList().size(), sorted + " rows before");
        assertEquals(single.getResultList().size(), rows);
        Address best = single.getResultList().get(0);
        assertEquals("Haus", best.getTyp());
        assertEquals("1.0", best.getScore());
        assertEquals("365871.20", best.getX());
        // The info label starts with the hit count followed by " Ergebnisse in", before a double
        // blank.
        assertEquals(single.getResultList().size() + " Ergebnisse in", single.infoLabel.getText().substring(0, single.infoLabel.getText().indexOf("  ")));
        assertTrue(single.showXmlButton.isEnabled());
    }

    @Test
    void searchWithoutPlzOrtOrOrtsteilIsRefused() throws Exception {
        input("", "", "Markt", "1");
        // The click runs later because the error dialog it opens must be answered from this
        // thread.
        later(() -> single.findButton.doClick());
        assertEquals("Sie müssen eine gültige Adresse angeben.", answer("IllegalArgumentException", 0));
    }

    @Test
    void searchWithoutHitSaysKeineTreffer() throws Exception {
        input("99999", "Nirgendwo", "", "");
        later(() -> single.findButton.doClick());
        // A search with no hit is reported in a dialog titled IOException.
        assertEquals("Keine Treffer!", answer("IOException", 0));
        waitFor(() -> single.findButton.getText().equals("Suche"));
    }

    @Test
    void pressingAgainWhileSearchingCancels() throws Exception {
        String stub = TestSupport.stub();
        AtomicInteger requests = new AtomicInteger();
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Each request is passed on to the stub server and answered only after a one second delay,
        // which leaves time for a second click during the search.
        slow.createContext("/", exchange -> {
            requests.incrementAndGet();
            try (InputStream in = new URL(stub + exchange.getRequestURI()).openStream(); OutputStream out = exchange.getResponseBody()) {
                Thread.sleep(1000);
                byte[] body = in.readAllBytes();
                exchange.sendResponseHeaders(200, body.length);
                out.write(body);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching InterruptedException clears.
                Thread.currentThread().interrupt();
            }
        });
        slow.start();
        // The locater takes the service address from this system property, so the searches go to
        // the slow server.
        System.setProperty("geokodierung.url", "http://localhost:" + slow.getAddress().getPort());
        try {
            input("53111", "Bonn", "Markt", "1");
            edt(() -> {
                single.findButton.doClick();
                // The second click, made while the first search is pending, cancels it instead of
                // starting another one.
                single.findButton.doClick();
            });
            // Waiting 1.5 seconds, longer than the one second delay, would let a second request
            // arrive; exactly one shows the cancel sent nothing new.
            Thread.sleep(1500);
            assertEquals(1, requests.get());
            waitFor(() -> single.findButton.getText().equals("Suche"));
        } finally {
            slow.stop(0);
            TestSupport.stub();
        }
    }

    @Test
    void clearButtonEmptiesTheFields() throws Exception {
        input("53111", "Bonn", "Markt", "1");
        SingleSearchInput input = (SingleSearchInput) onEdt(() -> {
            single.clearButton.doClick();
            return single.getInput();
        });
        // All five fields are joined, so any value left behind would show.
        assertEquals("", input.getPlz() + input.getOrt() + input.getOtl() + input.getStr() + input.getHaus());
    }

    @Test
    void xmlButtonShowsQueryAndResponse() throws Exception {
        input("53639", "Königswinter", "Hauptstraße", "14");
        search(single);
        edt(() -> {
            single.showXmlButton.doClick();
        });
        TextFrame frame = (TextFrame) TestSupport.frame("WFS Anfrage und Antwort");
        String text = find(frame, JTextArea.class, t -> true).getText();
        frame.dispose();
        // The query is URL-encoded; %3A stands for ':' and %3C for '<'.
        assertTrue(text.contains("REQUEST=GetFeature&TYPENAME=Ortsangabe&SRSNAME=EPSG%3A25832&FILTER=%3CFilter"), text);
        assertTrue(text.contains("FeatureCollection") && text.contains("053820320114"), text);
    }

    @Test
    void reverseSearchListsHousesWithTheirDistance() throws Exception {
        edt(() -> {
            reverse.updateInput("365871.20", "5621302.40", false);
            JTextField y = field(reverse, "yField");
            // The key listeners are called directly with an Enter key press, as Enter in the Y
            // field starts the search.
            KeyEvent enter = new KeyEvent(y, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener listener : y.getKeyListeners()) {
                listener.keyPressed(enter);
            }
        });
        waitFor(() -> reverse.findButton.getText().equals("Suche") && !reverse.getResultList().isEmpty());
        Address nearest = reverse.getResultList().get(0);
        // The given point lies on Markt 1, so the nearest distance is 0.
        assertEquals("0.000000", nearest.getScore());
        assertEquals("Markt 1", nearest.getStrasse() + " " + nearest.getHaus());
        assertEquals("24.30210", reverse.getResultList().get(1).getScore());
    }

    @Test
    void reverseSearchWithoutYIsRefused() throws Exception {
        edt(() -> {
            reverse.updateInput("365871.20", "", false);
        });
        later(() -> reverse.findButton.doClick());
        assertEquals("Sie müssen X und Y angeben.", answer("IllegalArgumentException", 0));
    }

    @Test
    void faultToleranceOfOrtMatchesAMisspeltOrt() throws Exception {
        JCheckBox ortFuzzy = find(Settings.instance, JCheckBox.class, c -> c.getText().equals("Orten"));
        input("53111", "Bomn", "Markt", "1");
        search(single);
        // Without fault tolerance for Orten, the misspelt "Bomn" gives a lower score than the
        // exact Ort.
        assertEquals("0.75", single.getResultList().get(0).getScore());
        edt(() -> {
            ortFuzzy.doClick();
        });
        try {
            search(single);
            assertEquals("1.0", single.getResultList().get(0).getScore());
        } finally {
            // Clicking the box again in finally restores the setting for the other tests.
            edt(() -> {
                ortFuzzy.doClick();
            });
        }
    }

    @Test
    void proxyPortThatIsNoNumberIsAnError() throws Exception {
        JTextField port = field(Settings.instance, "proxyPort");
        later(() -> port.setText("80a"));
        // A port with a letter opens an error dialog.
        assertEquals("Proxy-Port muss eine Zahl sein", answer("Fehler", 0));
        // A port of 70000 is above the highest TCP port, 65535, and gives the same error.
        later(() -> Settings.instance.setProxy("localhost", 70000));
        assertEquals("Proxy-Port muss eine Zahl sein", answer("Fehler", 0));
        // a port out of range is no proxy, so the search goes to the service directly
        input("53111", "Bonn", "Markt", "1");
        search(single);
        assertEquals("365871.20", single.getResultList().get(0).getX());
        edt(() -> {
            // Clears the proxy and the port field so that later tests reach the service directly.
            Settings.instance.setProxy("", 0);
            port.setText("");
        });
    }

    @Test
    void helpButtonShowsTheHelp() throws Exception {
        edt(() -> {
            TestSupport.button(mainFrame.getContentPane(), "Hilfe").doClick();
        });
        Frame help = TestSupport.frame("Hilfe");
        String text = find(help, JEditorPane.class, p -> true).getText();
        help.dispose();
        assertTrue(text.contains("Adressen-Batch 5.6") && text.contains("AB_SCHLUESSEL"), text);
    }

    @Test
    void singleHitCarriesItsCoordinatesToReverseSearch() throws Exception {
        input("53721", "Siegburg", "Holzgasse", "3");
        search(single);
        edt(() -> {
            mainFrame.tabbedPane.setSelectedIndex(0);
            // Tab 0 must be the shown tab when the hit is selected, so that changing to tab 2
            // carries it over.
            single.table.setRowSelectionInterval(0, 0);
        });
        later(() -> mainFrame.tabbedPane.setSelectedIndex(2));
        // The question names Reverse Suche, and option 0 puts the hit's X and Y into the reverse
        // input.
        assertTrue(answer("Achtung", 0).contains("Reverse Suche"));
        SingleSearchInput input = (SingleSearchInput) onEdt(reverse::getInput);
        assertEquals("379205.60 5628955.20", input.getX() + " " + input.getY());
    }
}
