/*
 * Geocodes addresses by sending WFS GetFeature requests carrying an XML filter and parsing the
 * reply into a GeocodeResponse. The constructor picks the filter template once. Reverse mode gets
 * a distance filter. Forward mode gets either an exact-match filter or one whose per-field
 * operators come from the tolerance settings. Each locate call fills the template's slots with
 * XML-escaped values, URL-encodes the filter into the query, and hands it to locate_, which
 * retries transient failures with a pause between attempts. loadCrsList separately reads the
 * service capabilities to list the coordinate systems on offer.
 */
package bkg.adressenbatch.locator;

import bkg.adressenbatch.model.GeocodeResponse;
import bkg.adressenbatch.model.ServiceException;
import bkg.adressenbatch.utils.StrassenParser;
import bkg.adressenbatch.view.Settings;

import gdzlib.xml.XMLTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class WFSLocater extends LocateStrategy {

	private final static Logger log = Logger.getLogger(WFSLocater.class);

	/**
	 * Base query without <FILTER>
	 */
	private static final String BASE_QUERY = "SERVICE=WFS&VERSION=1.1.0&REQUEST=GetFeature&TYPENAME=Ortsangabe";

	/**
	 * Five %s slots, filled by getFilterForward in the order plz, ort, ortsteil, strasse, haus.
	 */
	private static final String FILTER_FORWARD = "<Filter><And>"
	        + "<PropertyIsEqualTo>"
			+ "<PropertyName>plz</PropertyName>"
			+ "<Literal>%s</Literal>"
			+ "</PropertyIsEqualTo>"
			+ "<PropertyIsEqualTo>"
			+ "<PropertyName>ort</PropertyName>"
			+ "<Literal>%s</Literal>"
			+ "</PropertyIsEqualTo>"
			+ "<PropertyIsEqualTo>"
			+ "<PropertyName>ortsteil</PropertyName>"
			+ "<Literal>%s</Literal>"
			+ "</PropertyIsEqualTo>"
			+ "<PropertyIsEqualTo>"
			+ "<PropertyName>strasse</PropertyName>"
			+ "<Literal>%s</Literal>"
			+ "</PropertyIsEqualTo>"
			+ "<PropertyIsEqualTo>"
			+ "<PropertyName>haus</PropertyName>"
			+ "<Literal>%s</Literal>"
			+ "</PropertyIsEqualTo>"
			+ "</And></Filter>";

	/**
	 * Three %s slots, filled by getFilterReverse in the order srsName, x, y; matches features of
	 * typ Haus within 1000 meters of the point.
	 */
	private static final String FILTER_REVERSE = "<Filter><And>"
			+ "<DWithin>"
			+ "<PropertyName>geometry</PropertyName>"
			+ "<Point srsName=\"%s\"><coordinates decimal=\".\" cs=\",\" ts=\" \">%s,%s</coordinates></Point>"
			+ "<Distance units=\"meter\">1000</Distance>"
			+ "</DWithin>"
			+ "<PropertyIsEqualTo>"
			+ "<PropertyName>typ</PropertyName>"
			+ "<Literal>Haus</Literal>"
			+ "</PropertyIsEqualTo>"
			+ "</And></Filter>";

	/**
	 * Chosen by the constructor. A replacement set through setFilter must have the slot count and
	 * order that the locate mode formats.
	 */
	private String filter;
	private final String baseURL;
	private int maxFeatures;
	private String pwd = "";
	private String srsName = "";
	/**
	 * Used both as the connect timeout and as the read timeout, in milliseconds.
	 */
	private int timeout = 20000;
	/**
	 * With the default 3000 ms pause, a failure that keeps recurring is retried for at least 1200
	 * × 3 s = one hour, plus the time of the requests themselves.
	 */
	private int maxRetries = 1200;
	private long sleepMillisBetweenRetries = 3000;
	private String charset = "UTF-8";
	/**
	 * Holds the query most recently passed to locate_.
	 */
	private String query = null;
	private Proxy proxy = null;

	/**
	 * Reads the capabilities of the service URL from Settings. Returns the default SRS of the
	 * first feature type plus its other SRS entries, sorted alphabetically. XML parse errors are
	 * rethrown as IOException, and the stream is closed in every case.
	 */
	public static List<String> loadCrsList() throws IOException {

		String urlString = Settings.instance.getServiceURL();
		Proxy proxy = Settings.instance.getProxy();

		URL url = new URL(urlString + "?SERVICE=WFS&VERSION=1.1.0&REQUEST=GetCapabilities");
		URLConnection urlConn = (proxy != null) ? url.openConnection(proxy) : url.openConnection();
		urlConn.setDoInput(true);
		urlConn.setUseCaches(false);
		urlConn.setConnectTimeout(10000);
		urlConn.setReadTimeout(10000);
		urlConn.setRequestProperty("Accept-Charset", "UTF-8");

		InputStream is = urlConn.getInputStream();
		try {
			List<String> crsList = new ArrayList<String>();

			// Parse XML
			Document xmlDoc = XMLTools.parse(new InputStreamReader(is, "UTF-8"));
			Element rootNode = xmlDoc.getDocumentElement();
			Element featureTypeList = XMLTools.getChildNode(rootNode, "FeatureTypeList", 0);
			Element featureType = XMLTools.getChildNode(featureTypeList, 0); // nur erster Featuretype
			Element defaultSRS = XMLTools.getChildNode(featureType, "DefaultSRS", 0);
			if (defaultSRS != null) {
				crsList.add(defaultSRS.getTextContent());
			}
			List<Element> otherSrsList = XMLTools.getChildNodes(featureType, "OtherSRS");
			for (Element otherSrs : otherSrsList) {
				crsList.add(otherSrs.getTextContent());
			}

			// Sortieren
			Collections.sort(crsList);
			return crsList;

		} catch (SAXException e) {
			throw new IOException("ERROR parsing Capabilities: " + e.getMessage(), e);
		} finally {
			is.close();
		}
	}

	public WFSLocater(String baseURL, int maxFeatures, boolean reverse) {
		super(reverse);

		this.baseURL = baseURL;
		this.maxFeatures = maxFeatures;

		proxy = Settings.instance.getProxy();

		if (reverse) {
			filter = FILTER_REVERSE;
		} else {
			if (Settings.instance.isTolerant()) {
				filter = getFilterForwardFuzzy();
			} else {
				filter = FILTER_FORWARD;
			}
		}
	}

	/**
	 * Builds the forward template with PropertyIsLike for each field whose tolerance setting is
	 * on, and PropertyIsEqualTo otherwise. The slot order matches FILTER_FORWARD, so
	 * getFilterForward fills either one.
	 */
	private String getFilterForwardFuzzy() {

		final String equal = "PropertyIsEqualTo";
		final String fuzzy = "PropertyIsLike";
		String plzOperator = equal;
		String ortOperator = equal;
		String ortsteilOperator = equal;
		String strasseOperator = equal;
		String hausOperator = equal;

		if (Settings.instance.isTolerantPLZ()) {
			plzOperator = fuzzy;
		}
		if (Settings.instance.isTolerantOrt()) {
			ortOperator = fuzzy;
		}
		if (Settings.instance.isTolerantOrtsteil()) {
			ortsteilOperator = fuzzy;
		}
		if (Settings.instance.isTolerantStrasse()) {
			strasseOperator = fuzzy;
		}
		if (Settings.instance.isTolerantHaus()) {
			hausOperator = fuzzy;
		}
		return "<Filter><And>"
				+ "<" + plzOperator + ">"
				+ "<PropertyName>plz</PropertyName>"
				+ "<Literal>%s</Literal>"
				+ "</" + plzOperator + ">"
				+ "<" + ortOperator + ">"
				+ "<PropertyName>ort</PropertyName>"
				+ "<Literal>%s</Literal>"
				+ "</" + ortOperator + ">"
				+ "<" + ortsteilOperator + ">"
				+ "<PropertyName>ortsteil</PropertyName>"
				+ "<Literal>%s</Literal>"
				+ "</" + ortsteilOperator + ">"
				+ "<" + strasseOperator + ">"
				+ "<PropertyName>strasse</PropertyName>"
				+ "<Literal>%s</Literal>"
				+ "</" + strasseOperator + ">"
				+ "<" + hausOperator + ">"
				+ "<PropertyName>haus</PropertyName>"
				+ "<Literal>%s</Literal>"
				+ "</" + hausOperator + ">"
				+ "</And></Filter>";
	}

	/**
	 * A null value becomes empty, which both locate methods treat as leaving SRSNAME out.
	 */
	public void setSrsName(String srsName) {
		if (srsName == null) {
			srsName = "";
		}
		this.srsName = srsName.trim();
	}

	/**
	 * queries wfs FORWARD; splits the house number off the street if none is given
	 */
	@Override
	public GeocodeResponse locate(final String plz, final String ort, final String otl, final String strasse, final String haus) throws Exception {

		String str = strasse;
		String hnr = haus;

		// Splits only when the house number is empty and the street is not. The parser's first
		// part then replaces the street and its second part becomes the house number.
		if ((hnr == null || hnr.isEmpty()) && str != null && !str.isEmpty()) {
			String[] parts = StrassenParser.parseStrasseHaus(str);
			str = parts[0];
			hnr = parts[1];
		}
		log.debug("search: " + plz + " # " + ort + " # " + str + " # " + hnr);
		String query = BASE_QUERY;

		if (!"".equals(srsName)) {
			query += "&SRSNAME=" + URLEncoder.encode(srsName, charset);
		}
		// Zero or a negative value sends no MAXFEATURES parameter.
		if (maxFeatures > 0) {
			query += "&MAXFEATURES=" + maxFeatures;
		}
		// The values are XML-escaped inside the filter, and then the whole filter is URL-encoded
		// for the query string; both layers are needed.
		query += "&FILTER=" + URLEncoder.encode(getFilterForward(plz, ort, otl, str, hnr), charset);

		return locate_(query);
	}

	/**
	 * queries wfs REVERSE
	 */
	@Override
	public GeocodeResponse locate(String x, String y) throws Exception {

		log.debug("search: " + x + " # " + y);
		String query = BASE_QUERY;

		if (!"".equals(srsName)) {
			query += "&SRSNAME=" + URLEncoder.encode(srsName, charset);
		}
		if (maxFeatures > 0) {
			query += "&MAXFEATURES=" + maxFeatures;
		}
		// The same srsName labels the point, so x and y must be given in that coordinate system.
		query += "&FILTER=" + URLEncoder.encode(getFilterReverse(x, y, srsName), charset);

		GeocodeResponse response = locate_(query);
		// Scores each returned feature by its distance from the input point.
		response.calculateDistanceAsScore(x, y);

		return response;
	}

	/**
	 * Sends the query, retrying until a response parses or a non-retryable error occurs. It
	 * remembers the query in the query field.
	 */
	private GeocodeResponse locate_(String query) throws Exception {

		this.query = query;

		// A non-empty pwd is appended to the base URL after "__", before the query string.
		URL url = new URL(baseURL + (pwd.length() == 0 ? "" : "__" + pwd) + '?' + query);

		// Taken before the first attempt, so the recorded time includes any failed attempts and
		// sleeps.
		long startTime = System.currentTimeMillis();
		int count = 0;
		InputStream is = null;

		while (true) {
			log.debug(url.toString());

			HttpURLConnection conn = (proxy != null)
					? (HttpURLConnection) url.openConnection(proxy)
					: (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestProperty("Accept-Charset", charset);

			try {
				is = getContentStream(conn);
				// Statuses 502, 503 and 504, and an error status without a body, yield null and are
				// retried like the other failures below, after the sleep and up to maxRetries.
				if (is == null) {
					throw new IOException("Verbindungsfehler! Status " + conn.getResponseCode());
				}
				// count holds the number of failed attempts so far, so the warning appears only
				// when success follows at least two failures.
				if (count > 1) {
					log.warn("*** Verbindung zu " + url.getHost() + " nach " + count + " Anfragen");
				}
				GeocodeResponse response;
				try {
					response = GeocodeResponse.create(is, -1);
					response.setTime(System.currentTimeMillis() - startTime);
				} finally {
					is.close();
				}
				return response;
			} catch (Exception e) {
				// Compares before incrementing: with maxRetries 1200, the first failure sees 0 and
				// failure 1201 sees 1200 and throws, so at most 1201 attempts are made. This check
				// comes before the type checks, so the last failure is wrapped with the generic
				// message even when it is a ServiceException.
				if (count++ >= maxRetries) {
					throw new IOException("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e);
				}
				// A service exception, an unknown host or a refused connection fails at once
				// without retrying. The message tells a proxy problem apart from an unreachable
				// service.
				if (e instanceof ServiceException) {
					throw e;
				} else if (e instanceof UnknownHostException) {
					if (proxy != null) {
						throw new IOException("Verbindungsfehler! Der Proxy ist wahrscheinlich nicht erreichbar.", e);
					} else {
						throw new IOException("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e);
					}
				} else if (e instanceof ConnectException) {
					if (proxy != null) {
						throw new IOException("Verbindungsfehler! Der Proxy Port ist wahrscheinlich falsch eingestellt.", e);
					} else {
						throw new IOException("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e);
					}
				} else {
					// Any other exception, such as a timeout or a retryable status, waits and then
					// tries again.
					e.printStackTrace();
					Thread.sleep(sleepMillisBetweenRetries);
				}
			}
		}
	}

	/**
	 * Statuses 400, 401 and 500 return the error body, so locate_ still parses it. Any status not
	 * listed throws an IOException, which locate_ retries like the other general failures.
	 */
	public InputStream getContentStream(HttpURLConnection conn) throws IOException {
		switch (conn.getResponseCode()) {
			case HttpURLConnection.HTTP_OK:
				return conn.getInputStream();
			case HttpURLConnection.HTTP_BAD_GATEWAY:
				return null;
			case HttpURLConnection.HTTP_BAD_REQUEST:
				return conn.getErrorStream();
			case HttpURLConnection.HTTP_UNAVAILABLE:
				return null;
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
				return conn.getErrorStream();
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				return conn.getErrorStream();
			case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
				return null;
			default:
				throw new IOException("Verbindungsfehler! Status " + conn.getResponseCode());
		}
	}

	/**
	 * Fills the template chosen at construction; the argument order must match its slot order.
	 */
	private String getFilterForward(
			String plz,
			String ort,
			String otl,
			String strasse,
			String haus) {
		return String.format(filter,
				XMLTools.escapeXML(plz),
				XMLTools.escapeXML(ort),
				XMLTools.escapeXML(otl),
				XMLTools.escapeXML(strasse),
				XMLTools.escapeXML(haus));
	}

	private String getFilterReverse(
			String x,
			String y,
			String epsg) {
		// Slot order here is coordinate system, x, y, matching FILTER_REVERSE.
		return String.format(filter,
				XMLTools.escapeXML(epsg),
				XMLTools.escapeXML(x),
				XMLTools.escapeXML(y));
	}

	public String getFilter() {
		return filter;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public int getMaxFeatures() {
		return maxFeatures;
	}

	public String getPwd() {
		return pwd;
	}

	public String getSrsName() {
		return srsName;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getMaxRetries() {
		return maxRetries;
	}

	public long getSleepMillisBetweenRetries() {
		return sleepMillisBetweenRetries;
	}

	public String getCharset() {
		return charset;
	}

	public String getQuery() {
		return query;
	}

	public Proxy getProxy() {
		return proxy;
	}

	/**
	 * Replaces the template chosen by the constructor; the new one must keep the slot count that
	 * the current mode formats.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	public void setMaxFeatures(int maxFeatures) {
		this.maxFeatures = maxFeatures;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setMaxRetries(int maxRetries) {
		this.maxRetries = maxRetries;
	}

	public void setSleepMillisBetweenRetries(long sleepMillisBetweenRetries) {
		this.sleepMillisBetweenRetries = sleepMillisBetweenRetries;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setProxy(Proxy proxy) {
		this.proxy = proxy;
	}
}
