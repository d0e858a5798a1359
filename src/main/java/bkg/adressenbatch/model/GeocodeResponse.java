package bkg.adressenbatch.model;

import bkg.adressenbatch.utils.Wert;

import gdzlib.xml.XMLTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.transform.TransformerException;

import lombok.Data;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Behält den Datenelement der Antwort des Dienstes
 */
@Data
public class GeocodeResponse {
    public static final int MAX_FEATURES = 10000;
    private Address input = null;
    private List<Address> addresses;
    private final Element rootNode;
    private final int numberOfFeatures;
    private final boolean limited;
    private long time;

    /**
     * Erstellt ein Antwortobjekt aus dem übergebenen Antwortstream
     *
     * @param xmlStream Stream der zu parsenden XML-Antwort
     * @param limit     Limit der Anfrage, wird entwender übernommen (-1) oder als Maximum für
     *                  numberOfFeatures verwendet.
     * @return {@link GeocodeResponse} aus dem Stream
     * @throws IOException        Wenn eine IOException auftritt
     * @throws SAXException       Wenn eine SAXException auftritt
     * @throws TransformerException   Wenn eine TransformerException auftritt
     */
    public static GeocodeResponse create(InputStream xmlStream, int limit) throws IOException, SAXException, TransformerException {
        // A null stream gives a null response rather than an exception, so callers must check for
        // null.
        if (xmlStream == null) return null;
        Document xmlDoc = XMLTools.parse(new InputStreamReader(xmlStream, "UTF-8"));
        Element rootNode = xmlDoc.getDocumentElement();
        // Only FeatureCollection counts as a result. Both exception report formats are thrown as
        // ServiceException; any other root is reported as a likely wrong URL.
        if (!"FeatureCollection".equals(rootNode.getLocalName())) {
            if ("ServiceExceptionReport".equals(rootNode.getLocalName())) {
                throw ServiceException.createFromSG(rootNode, null);
            } else if ("ExceptionReport".equals(rootNode.getLocalName())) {
                throw ServiceException.create(rootNode, null);
            }
            throw new IOException("Antwort vom Dienst ist weder FeatureCollection noch ServiceExceptionReport. Bitte URL prüfen!");
        }
        List<Element> features = XMLTools.getChildNodes(rootNode);
        // A collection without children gives an empty, unlimited response with zero features.
        if (features == null || features.size() == 0) {
            return new GeocodeResponse(rootNode, 0, Collections.<Address>emptyList(), false);
        }
        // Used only when the numberOfFeatures attribute is missing or not an integer.
        int numberOfFeatures = 100;
        boolean limited = false;
        try {
            numberOfFeatures = Integer.parseInt(rootNode.getAttribute("numberOfFeatures"));
            limit = (limit == -1 ? numberOfFeatures : Math.min(limit, numberOfFeatures));
            // True when the service reports more than MAX_FEATURES hits, for example 12000 >
            // 10000.
            limited = (numberOfFeatures > MAX_FEATURES);
            if (limited) {
                limit = MAX_FEATURES;
            }
        } catch (NumberFormatException ex) {
            //ignored, use 100
        }
        // The capacity follows the reported count, not the number of children actually present.
        List<Address> addresses = new ArrayList<>(numberOfFeatures);
        for (Element node : features) {
            // Only featureMember children become addresses; other elements of the collection are
            // skipped.
            if (!"featureMember".equals(node.getLocalName()))
                continue;
            addresses.add(Address.parseAddress(node));
        }
        return new GeocodeResponse(rootNode, numberOfFeatures, addresses, limited);
    }

    public GeocodeResponse(Element rootNode, int numberOfFeatures, List<Address> adresses, boolean limited) {
        this.rootNode = rootNode;
        this.numberOfFeatures = numberOfFeatures;
        this.addresses = adresses;
        this.limited = limited;
    }

    /**
     * @return Das erste Element aus der Adressliste
     */
    public Address getBestMatch() {
        // An empty list gives a fresh Address, so callers never get null.
        return (addresses.size() > 0 ? addresses.get(0) : new Address());
    }

    /**
     * @param reverse Ob von Koordinaten zu Adressen geocodiert wird
     * @return Wenn vorwaerts geocodiert wird ob die ersten beiden Elemente einen Score groesser als Wert#matchScoreBoundary haben.
     * Bei rueckwaerts geocodieren ob die ersten beiden Elemente eine Distanz von weniger als Wert#distanceBoundary haben.
     */
    public boolean isMultipleHausResult(boolean reverse) {
        // In reverse mode the score holds a distance (see calculateDistanceAsScore), so smaller is
        // better. A score that is not numeric throws a NumberFormatException.
        if (reverse)
            return addresses.size() > 1
                    && addresses.get(0).getTyp().equals("Haus")
                    && addresses.get(1).getTyp().equals("Haus")
                    && Double.parseDouble(addresses.get(0).getScore()) < Wert.distanceBoundary
                    && Double.parseDouble(addresses.get(1).getScore()) < Wert.distanceBoundary;
        else
            return addresses.size() > 1
                    && addresses.get(0).getTyp().equals("Haus")
                    && addresses.get(1).getTyp().equals("Haus")
                    && Double.parseDouble(addresses.get(0).getScore()) > Wert.matchScoreBoundary
                    && Double.parseDouble(addresses.get(1).getScore()) > Wert.matchScoreBoundary;
    }

    /**
     * Overwrites each score with the planar distance to (x, y). Example: (0,0) to (3,4) gives
     * "5.000000".
     */
    public void calculateDistanceAsScore(String x, String y) {
        double x1 = Double.parseDouble(x);
        double y1 = Double.parseDouble(y);
        for (Address address : addresses) {
            double x2 = Double.parseDouble(address.getX());
            double y2 = Double.parseDouble(address.getY());
            double d1 = x2 - x1;
            double d2 = y2 - y1;
            double dist = Math.sqrt((d1 * d1) + (d2 * d2));
            // String.format uses the default locale, which may write a decimal comma; it is
            // replaced with a point so that Double.parseDouble can read the score.
            address.setScore(String.format("%.6f", dist).replace(',','.'));
        }
    }
}
