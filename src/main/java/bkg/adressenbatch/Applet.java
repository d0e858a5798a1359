/*
 * Starts the client: main fills the shared Settings from the command line, then init builds and
 * shows the main window. Settings is constructed first because every later step writes through
 * Settings.instance. The first argument picks the service or prints help. After that all arguments
 * are scanned, so a proxy given there replaces the system default selected just before.
 */
package bkg.adressenbatch;

import bkg.adressenbatch.view.MainFrame;
import bkg.adressenbatch.view.Settings;

import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JApplet;

import org.apache.log4j.Logger;

public class Applet extends JApplet {

	private static final Logger log = Logger.getLogger(Applet.class);
	public static JApplet instance;

	//Title
	public static String title = "Adressen-Batch ";
	public static String version = "5.6";

	public static void main(String[] args) {
		// inistialize static settings
		new Settings();

		// An unknown first argument leaves the service as Settings set it up; 'help' returns
		// before any GUI exists.
		if (args.length > 0) {
			switch (args[0]) {
				case "bund":
					Settings.instance.setService("bund");
					break;
				case "laender":
					Settings.instance.setService("adv");
					break;
				case "help":
					printHelp();
					return;
			}
		}

		
	    try {
	        // use the system's default proxy for the service host, if any
	        Proxy proxy = ProxySelector.getDefault().select(new URI("https://geocoder.example")).get(0);
			if (proxy!=null) {
				Settings.instance.setProxy(proxy);
			}
	    } catch (URISyntaxException e) {
	        e.printStackTrace();
	    }
		
		if (args.length > 0)
			for (int i=0; i<args.length; i++) {
				// Proxy mit Host und Port
				if (args[i].equals("lpz")) {
					// test proxy
					Settings.instance.setProxy("203.0.113.1", 8000);
				}
				else if (args[i].contains(":")) {
					// Splitting at the last colon keeps any colons inside the host:
					// 'proxy.local:8080' gives host 'proxy.local' and port 8080.
					int pos = args[i].lastIndexOf(":");
					String host = args[i].substring(0, pos);
					int port = Integer.parseInt(args[i].substring(pos+1));
					Settings.instance.setProxy(host, port);
				} else if (args[i].length()>20 && args[i].contains("-")) {
					Settings.instance.setUUID(args[i]);					
				}
			}

		// load GUI
		new Applet().init();
	}

	private static void printHelp() {
		System.out.println();
		System.out.println("Syntax:");
		System.out.println();
		System.out.println("java -jar adressen_batch dienst [uuid] [proxy]");
		System.out.println();
		System.out.println("dienst - 'bund' für den erweiterten Dienst des Bundes.");
		System.out.println("         'laender' für den Dienst der Länder");
		System.out.println("proxy  - Standarmäßig wird kein Proxy verwendet.");
		System.out.println("         Geben Sie einen Proxy in der Form 'host:port' an");
		System.out.println();
		System.out.println("Beispielaufrufe unter Windows:");
		System.out.println("java -jar adressen_batch bund");
		System.out.println("java -jar adressen_batch bund 192.168.116.1:8000");
		System.out.println("java -jar adressen_batch laender 1e3c85-9dbd-3d93-62d0-234543");
		System.out.println("java -jar adressen_batch bund 1e3c85-9dbd-3d93-62d0-234543 192.168.116.1:8000");
		System.out.println();
	}	
	
	public void init() {
		log.info(title + version);

		instance = this;
		boolean isConnected = true;

		MainFrame mf = new MainFrame();
		
		// A failed service setup does not stop startup; the window is still laid out and shown,
		// and checkSettings is told the connection state.
		if (!mf.initService())
			isConnected = false;
		
		mf.initLayout();

		mf.setVisible(true);
		mf.toFront();
		
		mf.checkSettings(isConnected);
	}
}
