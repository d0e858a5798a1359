/*
 * Geocodes addresses or coordinates against an HTTP geosearch service and turns the GML reply into
 * a GeocodeResponse. Both locate methods build a query string with QueryBuilder, taking the
 * full-text switches from Settings, and pass it to locate_. locate_ opens the connection through
 * the configured proxy, uses getContentStream to sort HTTP statuses, and retries gateway errors
 * and unclassified failures after a fixed pause. A single counter limits those retries, and host
 * or connection errors end the call at once with a German message. loadCrsList reads the service's
 * index.xml to list the coordinate systems it offers.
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
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class OpenSearchLocator extends LocateStrategy {
	private static final Logger log = LogManager.getLogger(OpenSearchLocator.class);

	private static final String BASE_QUERY = "geosearch";
	private static final String OUTPUTFORMAT = "gml";

	private final String baseURL;

	private int maxFeatures;
	private String pwd = "";
	private String srsName = "";
	/**
	 * Connect and read timeout in milliseconds, applied to each attempt separately.
	 */
	private int timeout = 20000;
	/**
	 * Retry budget for locate_; with the 3000 ms pause, 1200 gateway-error retries alone sleep
	 * 3,600,000 ms, one hour, before failing.
	 */
	private int maxRetries = 1200;
	private long sleepMillisBetweenRetries = 3000L;
	private String charset = "UTF-8";
	private String query = null;
	private Proxy proxy;

	public static List<String> loadCrsList() throws IOException {
		String urlString = Settings.instance.getServiceURL();
		Proxy proxy = Settings.instance.getProxy();

		// The service URL is concatenated unchanged, so it must end with a separator for index.xml
		// to resolve below it.
		URL url = new URL(urlString + "index.xml");
		URLConnection urlConn = proxy != null ? url.openConnection(proxy) : url.openConnection();
		urlConn.setDoInput(true);
		urlConn.setUseCaches(false);
		urlConn.setConnectTimeout(10000);
		urlConn.setReadTimeout(10000);
		urlConn.setRequestProperty("Accept-Charset", "UTF-8");
		try (InputStream is = urlConn.getInputStream()) {
			// The set drops repeated srsName values from several Query elements, and the list is
			// then sorted alphabetically; without any such attribute the result is an empty list.
			Set<String> crsSet = new HashSet<>();
			Document xmlDoc = XMLTools.parse(new InputStreamReader(is, "UTF-8"));

			Element rootNode = xmlDoc.getDocumentElement();
			List<Element> queryList = XMLTools.getChildNodes(rootNode, "Query");
			for (Element query : queryList) {
				Attr srsAttribute = query.getAttributeNode("bkg:srsName");
				if (srsAttribute != null) {
					crsSet.add(srsAttribute.getValue());
				}
			}
			List<String> crsList = new ArrayList<>(crsSet);
			Collections.sort(crsList);
			return crsList;
		} catch (SAXException e) {
			// Parse errors surface as IOException, so callers handle one exception type;
			// try-with-resources closes the stream in both cases.
			throw new IOException("ERROR parsing Capabilities: " + e.getMessage(), e);
		}
	}

	public OpenSearchLocator(String baseURL, int maxFeatures, boolean reverse) {
		super(reverse);
		this.baseURL = baseURL;
		this.maxFeatures = maxFeatures;
		// The proxy is read once here; later changes in Settings reach this instance only through
		// setProxy.
		this.proxy = Settings.instance.getProxy();
	}

	/**
	 * Null becomes the empty string and surrounding whitespace is removed; an empty value still
	 * produces an empty srsname parameter.
	 */
	public void setSrsName(String srsName) {
		if (srsName == null) srsName = "";
		this.srsName = srsName.trim();
	}

	@Override
	public GeocodeResponse locate(String ort, String otl, String str, String haus, String plz,
								  boolean extendedCount) throws Exception {
		// With a street but no house number, StrassenParser splits the street text; element 0
		// replaces the street and element 1 becomes the house number.
		if ((haus == null || haus.isEmpty()) && str != null && !str.isEmpty()) {
			String[] strParts = StrassenParser.parseStrasseHaus(str);
			str = strParts[0];
			haus = strParts[1];
		}

		log.debug("search: " + plz + " # " + ort + " # " + str + " # " + haus);
		// Each full-text flag from Settings chooses between an escaped, parenthesised term and a
		// quoted phrase; blank fields add no term.
		String query = new QueryBuilder(BASE_QUERY, charset, extendedCount)
				.setOutputformat(OUTPUTFORMAT).setSrsname(srsName)
				.setPlz(plz, Settings.instance.isVolltextPLZ())
				.setOrt(ort, Settings.instance.isVolltextOrt())
				.setOrtsteil(otl, Settings.instance.isVolltextzOrtsteil())
				.setStrasse(str, Settings.instance.isVolltextStrasse())
				.setHaus(haus, Settings.instance.isVolltextHaus()).encodeUrl()
				.buildQuery();
		return locate_(query);
    }

	@Override
	public GeocodeResponse locate(String x, String y, boolean extendedCount) throws Exception {
		log.debug("search: " + x + " # " + y);

		// Longitude comes from x and latitude from y.
		String query = new QueryBuilder(BASE_QUERY, charset, extendedCount)
				.setOutputformat(OUTPUTFORMAT).setSrsname(srsName).setLat(y).setLon(x).encodeUrl().buildQuery();

		GeocodeResponse response = locate_(query);
		response.calculateDistanceAsScore(x, y);
		return response;
	}

	private GeocodeResponse locate_(String query) throws Exception {
		// Stored so getQuery reports the last request, even when it fails.
		this.query = query;
		// A set password is appended as "__" plus the password directly between base URL and query
		// path.
		URL url = new URL(baseURL + (pwd.length() == 0 ? "" : "__" + pwd) + query);
		// Timing starts before the first attempt, so the stored time includes retry pauses.
		long startTime = System.currentTimeMillis();
		int count = 0;
		while (true) {
			// the password is part of the URL and must not appear in the log
			log.debug(baseURL + query);
			HttpURLConnection conn = proxy != null ? (HttpURLConnection) url.openConnection(proxy) : (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestProperty("Accept-Charset", charset);
			try {
				InputStream is = getContentStream(conn);
				if (is == null) {
					// temporary server error: retry with delay, limited by maxRetries
					if (count++ >= maxRetries)
						throw new IOException("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.");
					Thread.sleep(sleepMillisBetweenRetries);
					continue;
				}
				// count exceeds 1 only when at least two attempts failed before this one.
				if (count > 1)
					log.warn("*** Verbindung zu " + url.getHost() + " nach " + count + " Anfragen");
				try {
					// For 400, 401 and 500 this is the error body, parsed the same way; finally
					// closes it even when parsing throws.
					GeocodeResponse response = GeocodeResponse.create(is, -1);
					response.setTime(System.currentTimeMillis() - startTime);
					return response;
				} finally {
					is.close();
				}
			} catch (Exception e) {
				// Gateway errors and exceptions share this counter. Within the budget a
				// ServiceException passes unchanged, host and connection failures end the call
				// with a message naming the proxy when one is set, and only other exceptions pause
				// and loop. Once the budget is spent, any failure becomes the generic IOException.
				if (count++ < maxRetries) {
					if (e instanceof ServiceException)
						throw e;
					else if (e instanceof UnknownHostException) {
						if (proxy != null)
							throw new IOException("Verbindungsfehler! Der Proxy ist wahrscheinlich nicht erreichbar.", e);
						else
							throw new IOException("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e);
					} else if (e instanceof ConnectException) {
						if (proxy != null)
							throw new IOException("Verbindungsfehler! Der Proxy Port ist wahrscheinlich falsch eingestellt.", e);
						else
							throw new IOException("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e);
					} else {
						// Covers for example timeouts and the IOException for unexpected statuses;
						// the same URL is retried.
						e.printStackTrace();
						Thread.sleep(sleepMillisBetweenRetries);
					}
				} else
					throw new IOException("Verbindungsfehler! Der Adressen-Dienst ist nicht erreichbar.", e);
			}
		}
	}

	/**
	 * getResponseCode sends the request, so host and connection errors arise here and reach the
	 * catch in locate_. HttpURLConnection returns a null error stream when there is no body, and
	 * locate_ retries that null like 502 to 504; any other status throws.
	 */
	public InputStream getContentStream(HttpURLConnection conn) throws IOException {
		switch (conn.getResponseCode()) {
		case 200:
			return conn.getInputStream();
		case 400:
		case 401:
		case 500:
			return conn.getErrorStream();
		case 502:
		case 503:
		case 504:
			return null;
		default:
			throw new IOException("Verbindungsfehler! Status " + conn.getResponseCode());
		}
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
