/*
 * Stand-in for the outside WFS geocoding service, which can't be had here. It serves the requests
 * that WFSLocater sends (GetCapabilities, GetFeature with an OGC filter, forward and reverse) from
 * the made-up addresses in stubs/geokodierung/adressen.csv, in EPSG:25832 only, and knows no user
 * identifier. JDK only.
 *
 *   java stubs/geokodierung/GeokodierungStub.java [port]      (default 8089, from the repo root)
 *   java -Dgeokodierung.url=http://localhost:8089 -jar target/adressen_batch.jar laender
 */
package geokodierung;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class GeokodierungStub {

    static final String CRS = "EPSG:25832";
    static final List<String> FIELDS = List.of("plz", "ort", "ortsteil", "strasse", "haus");
    static final List<String> TYPES = List.of("Haus", "Strasse", "Ort", "PLZ");
    static final Pattern PATH = Pattern.compile("/wfs_geokodierung(_bund)?(__(.*))?");

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Geokodierung stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /**
     * Starts the stand-in on the port (0: any free one) of this machine.
     */
    public static HttpServer start(int port) throws IOException {
        List<Map<String, String>> records = load(Path.of("stubs/geokodierung/adressen.csv"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, records);
            } catch (Exception e) {
                send(exchange, 500, "<error>" + esc(String.valueOf(e)) + "</error>");
            }
        });
        server.start();
        return server;
    }

    static List<Map<String, String>> load(Path file) throws IOException {
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String[] header = lines.get(0).split(";");
        List<Map<String, String>> records = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(";", -1);
            Map<String, String> record = new HashMap<>();
            for (int i = 0; i < header.length; i++) {
                record.put(header[i], values[i]);
            }
            records.add(record);
        }
        return records;
    }

    static void handle(HttpExchange exchange, List<Map<String, String>> records) throws Exception {
        // The path also serves a request line with an absolute URL, as sent to a proxy.
        Matcher path = PATH.matcher(exchange.getRequestURI().getPath());
        if (!path.matches()) {
            send(exchange, 404, "<error>unknown path</error>");
            return;
        }
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq).toUpperCase(Locale.ROOT),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String request = params.getOrDefault("REQUEST", "");
        if (request.equalsIgnoreCase("GetCapabilities")) {
            send(exchange, 200, capabilities());
        } else if (path.group(3) != null) {
            // the program shows its wrong-identifier message for this text
            send(exchange, 400, "<ServiceExceptionReport xmlns=\"http://www.opengis.net/ogc\" version=\"1.2.0\">"
                    + "<ServiceException code=\"UnknownIdentifier\" locator=\"identifier\">ERROR_UNKNOWN_IDENT: "
                    + esc(path.group(3)) + "</ServiceException></ServiceExceptionReport>");
        } else if (!request.equalsIgnoreCase("GetFeature") || !"Ortsangabe".equals(params.get("TYPENAME"))) {
            // Any other request, DescribeFeatureType included, gets OperationNotSupported in this
            // stub, although a basic WFS also answers DescribeFeatureType.
            send(exchange, 400, exceptionReport("OperationNotSupported", "REQUEST", "GetFeature of Ortsangabe or GetCapabilities"));
        } else if (params.containsKey("SRSNAME") && !CRS.equalsIgnoreCase(params.get("SRSNAME"))) {
            send(exchange, 400, exceptionReport("InvalidParameterValue", "SRSNAME", "Unsupported CRS " + params.get("SRSNAME")));
        } else {
            List<Hit> hits;
            try {
                hits = search(records, params.get("FILTER"));
            } catch (Exception e) {
                send(exchange, 400, exceptionReport("InvalidParameterValue", "FILTER", "Filter not readable: " + e.getMessage()));
                return;
            }
            int max = params.containsKey("MAXFEATURES") ? Integer.parseInt(params.get("MAXFEATURES")) : hits.size();
            send(exchange, 200, featureCollection(hits.subList(0, Math.min(max, hits.size()))));
        }
    }

    record Hit(Map<String, String> record, double score, double distance) {
    }

    /**
     * Forward: each record scores the share of the given fields it matches; from 0.5 up, best
     * first. Reverse (DWithin): the Haus records within the distance, nearest first.
     */
    static List<Hit> search(List<Map<String, String>> records, String filter) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Element root = factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(filter.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        Element and = child(root, "And");
        // A filter is read here only with an And element under the Filter root; the OGC filter
        // encoding also allows a single comparison directly under Filter, which this stub answers
        // with a 400 report.
        if (!"Filter".equals(root.getTagName()) || and == null) {
            throw new IllegalArgumentException("Filter/And expected");
        }
        List<Element> conditions = new ArrayList<>();
        Element within = null;
        for (Node n = and.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element e)) {
                continue;
            }
            if (e.getTagName().equals("DWithin")) {
                within = e;
            } else if (e.getTagName().equals("PropertyIsEqualTo") || e.getTagName().equals("PropertyIsLike")) {
                String field = text(e, "PropertyName");
                if (!FIELDS.contains(field) && !field.equals("typ")) {
                    throw new IllegalArgumentException("unknown property " + field);
                }
                if (!text(e, "Literal").isEmpty()) {
                    conditions.add(e);
                }
            } else {
                throw new IllegalArgumentException("unsupported operator " + e.getTagName());
            }
        }
        List<Hit> hits = new ArrayList<>();
        if (within != null) {
            Element point = child(within, "Point");
            if (!CRS.equalsIgnoreCase(point.getAttribute("srsName"))) {
                throw new IllegalArgumentException("Unsupported CRS " + point.getAttribute("srsName"));
            }
            String[] xy = text(point, "coordinates").split(",");
            double x = Double.parseDouble(xy[0].trim());
            double y = Double.parseDouble(xy[1].trim());
            double distance = Double.parseDouble(text(within, "Distance"));
            for (Map<String, String> record : records) {
                double d = Math.hypot(Double.parseDouble(record.get("x")) - x, Double.parseDouble(record.get("y")) - y);
                if (record.get("typ").equals("Haus") && d <= distance && conditions.stream().allMatch(c -> matches(c, record))) {
                    hits.add(new Hit(record, 1.0, d));
                }
            }
            hits.sort(Comparator.comparingDouble(Hit::distance));
        } else if (!conditions.isEmpty()) {
            for (Map<String, String> record : records) {
                double score = (double) conditions.stream().filter(c -> matches(c, record)).count() / conditions.size();
                if (score >= 0.5) {
                    hits.add(new Hit(record, score, 0));
                }
            }
            hits.sort(Comparator.comparingDouble((Hit h) -> -h.score()).thenComparingInt(h -> TYPES.indexOf(h.record().get("typ"))));
        }
        return hits;
    }

    /**
     * Equality ignores case; PropertyIsLike also takes * as a wildcard and values within two edits.
     */
    static boolean matches(Element condition, Map<String, String> record) {
        String value = record.get(text(condition, "PropertyName")).toLowerCase(Locale.ROOT);
        String literal = text(condition, "Literal").toLowerCase(Locale.ROOT);
        if (value.isEmpty()) {
            return false;
        }
        if (value.equals(literal)) {
            return true;
        }
        if (!condition.getTagName().equals("PropertyIsLike")) {
            return false;
        }
        if (literal.contains("*")) {
            return value.matches(Pattern.quote(literal).replace("*", "\\E.*\\Q"));
        }
        return editDistance(value, literal) <= 2;
    }

    static int editDistance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int[] current = new int[b.length() + 1];
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int change = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(change, Math.min(previous[j], current[j - 1]) + 1);
            }
            previous = current;
        }
        return previous[b.length()];
    }

    static String capabilities() {
        return "<wfs:WFS_Capabilities xmlns:wfs=\"http://www.opengis.net/wfs\" xmlns:ows=\"http://www.opengis.net/ows\" version=\"1.1.0\">"
                + "<ows:ServiceIdentification><ows:Title>Geokodierung (stand-in)</ows:Title>"
                + "<ows:ServiceType>WFS</ows:ServiceType><ows:ServiceTypeVersion>1.1.0</ows:ServiceTypeVersion></ows:ServiceIdentification>"
                + "<wfs:FeatureTypeList><wfs:FeatureType><wfs:Name>Ortsangabe</wfs:Name><wfs:Title>Ortsangabe</wfs:Title>"
                + "<wfs:DefaultSRS>" + CRS + "</wfs:DefaultSRS></wfs:FeatureType></wfs:FeatureTypeList>"
                + "</wfs:WFS_Capabilities>";
    }

    static String featureCollection(List<Hit> hits) {
        StringBuilder xml = new StringBuilder("<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\""
                + " xmlns:gml=\"http://www.opengis.net/gml\" xmlns:geo=\"urn:stub:geokodierung\" numberOfFeatures=\"" + hits.size() + "\">");
        for (Hit hit : hits) {
            Map<String, String> r = hit.record();
            xml.append("<gml:featureMember><geo:Ortsangabe>")
                    .append("<geo:typ>").append(esc(r.get("typ"))).append("</geo:typ>")
                    .append("<geo:score>").append(hit.score()).append("</geo:score>");
            for (String field : FIELDS) {
                xml.append("<geo:").append(field).append('>').append(esc(r.get(field))).append("</geo:").append(field).append('>');
            }
            xml.append("<geo:geometry><gml:Point srsName=\"").append(CRS).append("\"><gml:coordinates>")
                    .append(r.get("x")).append(',').append(r.get("y")).append("</gml:coordinates></gml:Point></geo:geometry>")
                    .append("<geo:schluessel>").append(esc(r.get("schluessel"))).append("</geo:schluessel>")
                    .append("</geo:Ortsangabe></gml:featureMember>");
        }
        return xml.append("</wfs:FeatureCollection>").toString();
    }

    static String exceptionReport(String code, String locator, String text) {
        return "<ows:ExceptionReport xmlns:ows=\"http://www.opengis.net/ows\" version=\"1.0.0\">"
                + "<ows:Exception exceptionCode=\"" + code + "\" locator=\"" + locator + "\">"
                + "<ows:ExceptionText>" + esc(text) + "</ows:ExceptionText></ows:Exception></ows:ExceptionReport>";
    }

    static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e && e.getTagName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    static String text(Element parent, String name) {
        Element e = child(parent, name);
        if (e == null) {
            throw new IllegalArgumentException(name + " missing in " + parent.getTagName());
        }
        return e.getTextContent().trim();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static void send(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
