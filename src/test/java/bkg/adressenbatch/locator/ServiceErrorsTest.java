/*
 * Checks how WFSLocater reports failures. Error reports from the service become ServiceException
 * messages and codes. A closed service port, a closed proxy port and repeated 503 answers become
 * IOExceptions with German connection messages. Before each test a new Settings is built and a
 * port with no listener is found, and most locaters are pointed at the URL that TestSupport.stub()
 * returns.
 */
package bkg.adressenbatch.locator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import bkg.adressenbatch.TestSupport;
import bkg.adressenbatch.model.ServiceException;
import bkg.adressenbatch.view.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The messages WFSLocater gives for the service's errors and for a service or proxy out of reach.
 */
class ServiceErrorsTest {

    /**
     * Base URL of the stub server; the tests append the service path to it.
     */
    String url;
    /**
     * A local port with nothing listening on it, so connecting to it is refused.
     */
    int closedPort;

    @BeforeEach
    void settings() throws Exception {
        url = TestSupport.stub();
        new Settings();
        // Binding to port 0 lets the system pick a free port; closing the socket at the end of the
        // try leaves that port without a listener.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
    }

    @Test
    void wrongIdentifier() {
        // The path carries an identifier that the service rejects; the expected text is the one
        // that ModelTest shows GeocodeResponse giving for an ERROR_UNKNOWN_IDENT report.
        WFSLocater locater = new WFSLocater(url + "/wfs_geokodierung__1e3c85-9dbd-3d93-62d0-234543", -1, false);
        ServiceException e = assertThrows(ServiceException.class, () -> locater.locate("53111", "Bonn", "", "Markt", "1"));
        assertEquals("Sie haben einen falschen Nutzeridentifikator angegeben.", e.getMessage());
    }

    @Test
    void crsTheServiceDoesNotServe() {
        WFSLocater locater = new WFSLocater(url + "/wfs_geokodierung", -1, true);
        // An SRS the service does not serve makes it answer with an exception report, and both its
        // text and its exceptionCode reach the ServiceException.
        locater.setSrsName("EPSG:4326");
        ServiceException e = assertThrows(ServiceException.class, () -> locater.locate("7.1", "50.7"));
        assertEquals("Unsupported CRS EPSG:4326", e.getMessage());
        assertEquals("InvalidParameterValue", e.getCode());
    }

    @Test
    void serviceOutOfReach() {
        // Nothing answers on closedPort, so the connection is refused and the locater reports the
        // service as unreachable.
        WFSLocater locater = new WFSLocater("http://localhost:" + closedPort + "/wfs_geokodierung", -1, false);
        IOException e = assertThrows(IOException.class, () -> locater.locate("53111", "Bonn", "", "Markt", "1"));
        assertEquals("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e.getMessage());
    }

    @Test
    void proxyPortOutOfReach() {
        // With the proxy on the closed port the message blames the proxy port instead of the
        // service, so the locater tells the two failed hops apart.
        Settings.instance.setProxy("localhost", closedPort);
        WFSLocater locater = new WFSLocater(url + "/wfs_geokodierung", -1, false);
        IOException e = assertThrows(IOException.class, () -> locater.locate("53111", "Bonn", "", "Markt", "1"));
        assertEquals("Verbindungsfehler! Der Proxy Port ist wahrscheinlich falsch eingestellt.", e.getMessage());
    }

    @Test
    void systemProxyIsUsedByHostAndPort() throws Exception {
        int port = Integer.parseInt(url.substring(url.lastIndexOf(':') + 1));
        Settings.instance.setProxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("localhost", port)));
        // Hosts under .invalid never resolve, so a hit shows the request went through the HTTP
        // proxy, which is the stub server itself.
        WFSLocater locater = new WFSLocater("http://geokodierung.invalid/wfs_geokodierung", -1, false);
        assertEquals("365871.20", locater.locate("53111", "Bonn", "", "Markt", "1").getBestMatch().getX());
    }

    @Test
    void unavailableServiceIsAskedAgainUpToMaxRetries() throws Exception {
        // AtomicInteger because the server's handler thread counts while the test thread reads.
        AtomicInteger requests = new AtomicInteger();
        HttpServer unavailable = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        unavailable.createContext("/", exchange -> {
            requests.incrementAndGet();
            // A response length of -1 sends the 503 with no body.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        unavailable.start();
        try {
            WFSLocater locater = new WFSLocater("http://localhost:" + unavailable.getAddress().getPort() + "/wfs_geokodierung", -1, false);
            locater.setMaxRetries(2);
            locater.setSleepMillisBetweenRetries(10);
            // The preemptive timeout runs the call on another thread and stops it after ten
            // seconds, so a retry loop that never ends fails the test instead of hanging it.
            IOException e = assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> assertThrows(IOException.class, () -> locater.locate("53111", "Bonn", "", "Markt", "1")));
            assertEquals("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e.getMessage());
            // Three requests: the first try plus the two retries set by setMaxRetries(2).
            assertEquals(3, requests.get());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            unavailable.stop(0);
        }
    }

    @Test
    void faultToleranceTurnsOnlyItsFieldIntoPropertyIsLike() throws Exception {
        // The checkbox labelled "Strassen" in the settings turns on fault tolerance for the street
        // field.
        javax.swing.JCheckBox strassen = TestSupport.find(Settings.instance, javax.swing.JCheckBox.class, c -> c.getText().equals("Strassen"));
        strassen.setSelected(true);
        String filter = new WFSLocater(url, -1, false).getFilter();
        // Each PropertyIsLike element has an opening and a closing tag, so one element splits the
        // filter into 3 pieces and 3 / 2 = 1; two elements would give 5 pieces and 5 / 2 = 2.
        assertEquals(1, filter.split("PropertyIsLike>").length / 2);
        assertEquals(true, filter.contains("<PropertyIsLike><PropertyName>strasse</PropertyName>"));
    }
}
