/*
 * Settings tab for the geocoding service: the choice between two service variants, an optional
 * user identifier, an optional HTTP proxy with credentials, and per-field fuzzy search flags. The
 * constructor stores the panel in the static instance, and other views read the service URL and
 * flags through it. Before a search, checkInput checks the connection state, the service choice
 * and the proxy port. getProxy turns the proxy fields into a Proxy and, as a side effect, replaces
 * the JVM-wide default Authenticator.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.Applet;
import bkg.adressenbatch.utils.crs.CrsList;

import ixlaRia.layout.tableLayout.TABLU;

import java.awt.Font;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class Settings extends JPanel {
	/**
	 * Each constructed panel overwrites this field, and it stays null until the first one is
	 * built, so readers such as getInput need a Settings to exist first.
	 */
	public static Settings instance = null;
	
	private JRadioButton advService = new JRadioButton("Dienst der Bundesländer (Basis ist der Datensatz HK-DE)");
	private JRadioButton bundService = new JRadioButton("Dienst des Bundes (Basis ist der erweiterte Datensatz GA)");
	/**
	 * The group lets only one of the two service buttons be selected. Until one is clicked or
	 * setService runs, neither is selected.
	 */
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JPasswordField uuidField = new JPasswordField();
	private JCheckBox useProxy = new JCheckBox();
	private JTextField proxyHost = new JTextField();
	private JTextField proxyPort = new JTextField(); 
	private JTextField proxyUser= new JTextField(); 
	private JTextField proxyPassword = new JTextField(); 
	private JCheckBox plzFuzzy = new JCheckBox("Postleitzahlen");
	private JCheckBox ortFuzzy = new JCheckBox("Orten");
	private JCheckBox ortsteilFuzzy = new JCheckBox("Ortsteilen");
	private JCheckBox strasseFuzzy = new JCheckBox("Strassen");
	private JCheckBox hausFuzzy = new JCheckBox("Hausnummern");
	
	public Settings(){
		buttonGroup.add(advService);
		buttonGroup.add(bundService);
		createLayout();
		createListener();
		
		// Singleton
		instance = this;
	}
		
	private void createLayout() {
		Font font = getFont();
		// Headings use a bold font two points larger than the panel's default font.
		Font bigFont = new Font(font.getName(), Font.BOLD, (font.getSize() + 2));
		
		JLabel serviceLabel = new JLabel("Wählen Sie bitte den Dienst zur Geokodierung!");
		serviceLabel.setFont( bigFont );
		JLabel uuidLabel = new JLabel("Nutzeridentifikator:");
		uuidLabel.setFont( bigFont );
		JLabel proxyLabel = new JLabel("Optionale Einstellung eines Proxy für die Aufrufe des Geokodierungsdienstes");
		proxyLabel.setFont( bigFont );
		JLabel fuzzyLabel = new JLabel("Optionale fehlertolerante Suche von Adressen");
		fuzzyLabel.setFont( bigFont );
		
		// Proxy use starts switched on, so getProxy yields a proxy as soon as a host and a valid
		// port are entered.
		useProxy.setSelected(true);
		
		TABLU tablu = new TABLU();
		tablu.horz("l,min, m,max, xl,min, m,max, l");
		tablu.vert("l,min");
		tablu.addRow(serviceLabel);
		tablu.vert("s,min");
		tablu.addRow(new JLabel("Beachten Sie, dass Sie diesen Dienst beim Dienstleistungszentrum des BKG lizenziert haben müssen."));
		tablu.vert("m,min");
		tablu.add(advService, 1, 3);
		tablu.vert("0,min");
		tablu.add(bundService, 1, 3);
		
		tablu.vert("l,min");
		tablu.add(uuidLabel, uuidField);
		
		tablu.vert("xxl,min");
		tablu.addRow(proxyLabel);
		
		tablu.vert("m,min");
		tablu.add(new JLabel("Proxy verwenden:"), "R,C");
		tablu.add(useProxy);
		tablu.add(new JLabel("o p t i o n a l"), 2, 3, "C,C");
		
		tablu.vert("s,min");
		tablu.add(new JLabel("Proxy-Host:"), "R,C");
		tablu.add(proxyHost);
		
		tablu.add(new JLabel("Proxy-User:"), "R,C");
		tablu.add(proxyUser);
		
		tablu.vert("s,min");
		tablu.add(new JLabel("Proxy-Port:"), "R,C");
		tablu.add(proxyPort);
		
		tablu.add(new JLabel("Proxy-Passwort:"), "R,C");
		tablu.add(proxyPassword);
		
		tablu.vert("xl,min");
		tablu.addRow(fuzzyLabel);
		
		tablu.vert("s,min");
		tablu.add(new JLabel("Fehlertoleranz von"));
		tablu.closeRow(plzFuzzy);
		tablu.vert("0,min");
		tablu.add(ortFuzzy, 1);
		tablu.vert("0,min");
		tablu.add(ortsteilFuzzy, 1);
		tablu.vert("0,min");
		tablu.add(strasseFuzzy, 1);
		tablu.vert("0,min");
		tablu.add(hausFuzzy, 1);
		
		tablu.vert("l");
				
		tablu.create(this);
	
	} // createLayout()
	
	                         
	/**
	 * Returns true only when the panel is connected, the CRS list update succeeds, a service is
	 * chosen and the port passes checkPort. CrsList.update runs only when isConnected is true,
	 * because && stops early. Every failure path selects tab index 4 of the given pane and shows
	 * one dialog.
	 */
	public boolean checkInput(JTabbedPane tabbedPane, boolean isConnected) {
		if (isConnected&&CrsList.update()){
			if (!(advService.isSelected()||bundService.isSelected())) {
				tabbedPane.setSelectedIndex(4);
				JOptionPane.showMessageDialog(
						Applet.instance, 
						"Sie müssen einen der beiden Dienste zur Geokodierung auswählen!\nDenken Sie auch an den vielleicht erforderlichen Nutzeridentifikator!", 
						"Hinweis", JOptionPane.WARNING_MESSAGE);
				return false;
			} 
			
			if(!checkPort(tabbedPane)) {
				return false;
			} else {
				return true;
			}
		} else {
			// Without a connection, the warning is built from optional hints. A missing service
			// choice and an empty user identifier each add a line, and a non-empty proxy host
			// changes the advice to entering another proxy ("einen anderen Proxy").
			String serviceText = "";
			if (!(advService.isSelected()||bundService.isSelected())) {
				serviceText = "\nDenken Sie auch an die Wahl eines der Dienste!";
			}
			String uuidText = "";
			if (getUUID().isEmpty()) {
				uuidText = "\nAuch die Eintragung eines Nutzeridentifikators kann erforderlich sein!";
			}
			String proxyText = "";
			if (!proxyHost.getText().trim().isEmpty()) {
				proxyText = "anderen ";
			}
			tabbedPane.setSelectedIndex(4);
			JOptionPane.showMessageDialog(
					Applet.instance, 
					"Es besteht keine Verbindung zum Geokodierungsdienst.\n"+
					"Vielleicht müssen Sie hier einen "+ proxyText+"Proxy eintragen!\n"+
					serviceText+uuidText, 
					"Hinweis", 
					JOptionPane.WARNING_MESSAGE);
			return false;
			
		}
			
	}
	
	
	

	/**
	 * Only insertions and attribute changes trigger the check. So each typed character that leaves
	 * an invalid port opens the error dialog, for example the sixth digit of 655350.
	 */
	private void createListener() {
		proxyPort.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e) {
			}
			
			@Override
			public void insertUpdate(DocumentEvent e) {
                checkPort(null);
            }
			
			@Override
			public void changedUpdate(DocumentEvent e) {
                checkPort(null);
            }

		});
		
	}




	/**
	 * An empty port counts as valid. Any text that is not an integer from 0 to 65535 shows an
	 * error dialog and returns false. With a null tabbedPane the tab selection stays unchanged.
	 */
	private boolean checkPort(JTabbedPane tabbedPane) {
		String portString = proxyPort.getText().trim();
		if (portString.isEmpty()) {
			return true;
		} else {
			try {
				// throws for a port out of range, as getProxy's socket address would
				new InetSocketAddress(Integer.parseInt(portString));
				return true;
			}
			catch(Exception ee) {
				// The document listener passes null, so typing never switches tabs; only
				// checkInput does.
				if (tabbedPane!=null) {
					tabbedPane.setSelectedIndex(4);
				}
				JOptionPane.showMessageDialog(instance, "Proxy-Port muss eine Zahl sein", "Fehler", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
	}
	
	
	private void initializeProxyAuthenticator() {
		final String proxyUser = this.proxyUser.getText().trim();
		final String proxyPassword  = this.proxyPassword.getText().trim();
		if (!(proxyUser.isEmpty()||proxyPassword.isEmpty())) {
			Authenticator.setDefault(new Authenticator() {
				@Override
				public PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
				}
			});
		}
	}



	/**
	 * 
	 * @return <code>null</code> = keine Angabe <b>oder</b> ungültig;
	 *       ansonsten User-Proxy
	 */
	public Proxy getProxy() {
		// Null when proxy use is off, when host or port is empty, or when the port is not an
		// integer from 0 to 65535.
		if (!useProxy.isSelected()) {
			return null;
		}
		// Each field is trimmed, so a host made only of spaces counts as empty.
		final String proxyHost = this.proxyHost.getText().trim();
		final String proxyPort = this.proxyPort.getText().trim();
		final String proxyUser = this.proxyUser.getText().trim();
		final String proxyPassword  = this.proxyPassword.getText().trim();
		
		if (!(proxyHost.isEmpty() || proxyPort.isEmpty() ) ) {
			int port;
			try {
				port = Integer.parseInt(proxyPort);
				// This is the same range check as in checkPort, but a port such as 70000 returns
				// null here instead of showing a dialog.
				new InetSocketAddress(port);
			} catch (Exception e) {
				return null;
			}
			// The process-wide default Authenticator is set on every call that reaches this point.
			// With both user and password it answers with them. Otherwise it is replaced by one
			// whose base method returns null, so credentials from an earlier call no longer apply.
			if (!(proxyUser.isEmpty()||proxyPassword.isEmpty())) {
				Authenticator.setDefault(new Authenticator() {
					@Override
					public PasswordAuthentication getPasswordAuthentication() {
						return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
					}
				});
			} else {
				Authenticator.setDefault(new Authenticator() {
	                @Override
	                protected PasswordAuthentication getPasswordAuthentication() {
	                    return super.getPasswordAuthentication();
	                }
	            });
			}
			// For example, host "proxyhost" and port "3128" give an HTTP proxy at proxyhost:3128.
			// Creating the socket address tries to resolve the host name.
			return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));	
		} else {
			return  null;
		}
	}
	
	/**
	 * A value other than "bund" or "adv" leaves both buttons as they are; a null value throws, as
	 * a switch on a String does.
	 */
	public void setService(String value) {
		switch (value) {
			case "bund":
				bundService.setSelected(true);
				advService.setSelected(false);
				break;
			case "adv":
				bundService.setSelected(false);
				advService.setSelected(true);
				break;
		}
		
	}
	/**
	 * With no service selected, the else branch picks the bund path. The host comes from the
	 * system property geokodierung.url when it is set. For example, with the adv service selected
	 * and user identifier "abc", the URL is the host plus /wfs_geokodierung__abc.
	 */
	public String getServiceURL() {
		String url = "";
		String host = System.getProperty("geokodierung.url", "https://sg.geodatenzentrum.de");
		if (advService.isSelected()) {
			url = host + "/wfs_geokodierung";
		} else {
			url = host + "/wfs_geokodierung_bund";
		}
		
		String uuid = getUUID();
		if (!uuid.isEmpty()) {
			url = url + "__" + uuid;
		}

		return url;
	}

	
	// URL mit UUID (Userkey)
	public void setUUID(String uuid) {
		uuidField.setText(uuid);
	}

	public void setProxy(Proxy proxy) {
		// Host and port are taken over from a socket address; otherwise the fields keep their text.
		if (proxy!=null&&proxy.address() instanceof InetSocketAddress) {
			InetSocketAddress address = (InetSocketAddress) proxy.address();
			// getHostString returns the name or literal the address was built with, without a
			// reverse lookup.
			proxyHost.setText(address.getHostString())	;
			proxyPort.setText(String.valueOf(address.getPort()))	;
		}
	}

	/**
	 * Setting the port text fires the document listener, so a port outside 0 to 65535 opens the
	 * error dialog at once.
	 */
	public void setProxy(String host, int port) {
		proxyHost.setText( host )	;
		proxyPort.setText( String.valueOf(port) )	;
	}




	/**
	 * True when at least one of the five field flags is set.
	 */
	public boolean isTolerant() {
		return plzFuzzy.isSelected()||ortFuzzy.isSelected()||ortsteilFuzzy.isSelected()||strasseFuzzy.isSelected()||hausFuzzy.isSelected();
	}
	
	public boolean isTolerantPLZ() {
		return plzFuzzy.isSelected();
	}

	public boolean isTolerantOrt() {
		return ortFuzzy.isSelected();
	}

	
	public boolean isTolerantOrtsteil() {
		return ortsteilFuzzy.isSelected();
	}

	
	public boolean isTolerantStrasse() {
		return strasseFuzzy.isSelected();
	}

	public boolean isTolerantHaus() {
		return hausFuzzy.isSelected();
	}

	/**
	 * The identifier is read from the password field's characters and trimmed, so blank input
	 * counts as empty and adds no suffix in getServiceURL.
	 */
	public String getUUID() {
		return new String(uuidField.getPassword()).trim();
	}

	
	
}
