/*
 * Tests the command line of Applet.main. "help" prints the usage line and opens no window.
 * Service, identifier and proxy open the main frame with five tabs, store the service URL and
 * proxy, and fill both coordinate system lists with a single entry. A service that cannot be
 * reached brings up a hint dialog and leaves the Einstellungen tab selected.
 */
package bkg.adressenbatch;

import static bkg.adressenbatch.TestSupport.answer;
import static bkg.adressenbatch.TestSupport.find;
import static bkg.adressenbatch.TestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bkg.adressenbatch.view.MainFrame;
import bkg.adressenbatch.view.Settings;

import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The command line of Applet.main: help, and the start with service, identifier and proxy.
 */
class AppTest {

    /**
     * Pointing geokodierung.url back at the test server undoes the closed port set by the last
     * test. Disposing every MainFrame ensures that shownMainFrame finds only the next test's
     * window.
     */
    @AfterEach
    void closeWindows() throws Exception {
        TestSupport.stub();
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof MainFrame) {
                frame.dispose();
            }
        }
    }

    /**
     * Returns the first MainFrame that is showing, or null.
     */
    static MainFrame shownMainFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof MainFrame && frame.isShowing()) {
                return (MainFrame) frame;
            }
        }
        return null;
    }

    @Test
    void helpPrintsTheSyntax() {
        // System.out is swapped to capture the printed usage, and the finally block restores it
        // even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Applet.main(new String[]{"help"});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("java -jar adressen_batch dienst [uuid] [proxy]"), printed.toString());
        assertEquals(null, shownMainFrame());
    }

    @Test
    void startWithServiceIdentifierAndProxyOpensTheFiveTabsWithTheCrsList() throws Exception {
        String url = TestSupport.stub();
        // The proxy argument is the test server's host:port, which is the URL without its scheme.
        String proxy = url.substring("http://".length());
        Applet.main(new String[]{"bund", "1e3c85-9dbd-3d93-62d0-234543", proxy});
        MainFrame mainFrame = shownMainFrame();
        JTabbedPane tabs = find(mainFrame.getContentPane(), JTabbedPane.class, t -> true);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        assertEquals(List.of("Einzelsuche", "Batchsuche", "Reverse Einzelsuche", "Reverse Batchsuche", "Einstellungen"), titles);
        assertEquals(url + "/wfs_geokodierung_bund__1e3c85-9dbd-3d93-62d0-234543", Settings.instance.getServiceURL());
        // The stored proxy must resolve to the same host and port that were passed in.
        assertEquals(proxy, ((InetSocketAddress) Settings.instance.getProxy().address()).getHostString() + ":"
                + ((InetSocketAddress) Settings.instance.getProxy().address()).getPort());
        // The tab switching and the search for the combo box run in one task on the event thread.
        JComboBox<?> epsg = onEdt(() -> {
            tabs.setSelectedIndex(4);
            tabs.setSelectedIndex(0);
            return find(mainFrame.singleSearchPanel.getMiscPanel(), JComboBox.class, c -> true);
        });
        JComboBox<?> batchEpsg = find(mainFrame.batchSearchPanel.getIoPanel(), JComboBox.class, c -> "25832".equals(c.getSelectedItem()));
        assertEquals(List.of("25832", "25832"), List.of(epsg.getItemAt(0), batchEpsg.getItemAt(0)));
        // Each of the two lists holds exactly one entry.
        assertEquals(List.of(1, 1), List.of(epsg.getItemCount(), batchEpsg.getItemCount()));
    }

    @Test
    void startWithoutServiceShowsTheNoConnectionHintOnEinstellungen() throws Exception {
        // Binding to port 0 yields a free port, and once the socket is closed no listener remains
        // on it.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("geokodierung.url", "http://localhost:" + closedPort);
        // main runs on its own thread so that the test thread can answer the hint dialog while
        // main waits for it.
        Thread start = new Thread(() -> Applet.main(new String[]{"laender"}));
        start.start();
        assertTrue(answer("Hinweis", 0).startsWith("Es besteht keine Verbindung zum Geokodierungsdienst."));
        start.join(10000);
        JTabbedPane tabs = find(shownMainFrame().getContentPane(), JTabbedPane.class, t -> true);
        // Index 4 is Einstellungen, the last of the five tab titles.
        assertEquals(4, tabs.getSelectedIndex());
    }
}
