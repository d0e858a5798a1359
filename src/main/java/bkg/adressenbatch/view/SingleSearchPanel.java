/*
 * Single-address search view in which the reverse flag chooses between address fields and X/Y
 * coordinate fields. One SingleSearchAction handles the search button and key events from the
 * inputs. getInput gathers the fields together with the service URL from Settings.instance and the
 * EPSG code from the MiscPanel. Results come back through setLastQuery and setLastResponse, which
 * refill the shared result list and refresh the table, and showXMLResponse shows the stored query
 * and raw response. Starting a search with updateSearchFinished(false) clears the previous
 * response.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.actions.ClearAction;
import bkg.adressenbatch.actions.ShowXMLAction;
import bkg.adressenbatch.actions.SingleSearchAction;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.GeocodeResponse;
import bkg.adressenbatch.model.RequestDataInput;
import bkg.adressenbatch.model.SingleResultTableModel;
import bkg.adressenbatch.model.SingleSearchInput;

import gdzlib.xml.XMLTools;

import ixlaRia.frames.TextFrame;
import ixlaRia.layout.tableLayout.TABLU;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.table.TableModel;
import javax.xml.transform.TransformerException;

public class SingleSearchPanel extends SearchPanel{
	/**
	 * Both are kept only to show the last exchange; lastResponse also decides whether the XML
	 * button is enabled.
	 */
	private String lastQuery = null;
	private GeocodeResponse lastResponse = null;
	
	private JTextField plzField = new JTextField();							// Suchfelder
	private JTextField ortField = new JTextField();
	private JTextField otlField = new JTextField();
	private JTextField strField = new JTextField();
	private JTextField hausField = new JTextField();
	private JTextField xField = new JTextField();
	private JTextField yField = new JTextField();

	JButton clearButton = new JButton(new ImageIcon(getClass().getResource("/res/img/delete.gif")));		// Eingabefelder entleeren	
	MiscPanel miscPanel;
	JButton findButton = new JButton("Suche");								// Suchen starten
	JButton showXmlButton = new JButton("XML Anfrage und Antwort anzeigen");// XML der WFS-Anfrage und der Antwort
	
	SingleSearchAction searchAction;
	

	public SingleSearchPanel(MainFrame parent, boolean reverse) {
		// The new empty list becomes the result list returned by getResultList, which
		// setLastResponse refills in place.
		super(parent, new ArrayList<Address>(), reverse);

		this.miscPanel = new MiscPanel();
		
		// searchAddress depends on searchAction, which is created here.
		initListeners();		
		initLayout();
	}
	
	private void initListeners() {
		clearButton.addActionListener( new ClearAction(this) );
			
		showXmlButton.addActionListener( new ShowXMLAction(this) );

		searchAction = new SingleSearchAction(this);
		
		// Key events from the button and from all seven input fields go to the same action object
		// that handles clicks, including the fields hidden in the current mode.
		findButton.addActionListener( searchAction );
		findButton.addKeyListener( searchAction );
		plzField.addKeyListener( searchAction );
		ortField.addKeyListener( searchAction );
		otlField.addKeyListener( searchAction );
		strField.addKeyListener( searchAction );
		hausField.addKeyListener( searchAction );
		xField.addKeyListener( searchAction );
		yField.addKeyListener( searchAction );
		
	} // initListeners()

	private void initLayout() {
		// The button stays disabled until setLastResponse receives a response.
		showXmlButton.setEnabled( false );
		
		TABLU tablu = new TABLU();
		tablu.horz("m,50,  m,0.2,  m,0.2,  m,max,  m,50,  m,min,m");	// geometrische Anordnung der Komponenten definieren	
		// Reverse mode lays out only the X/Y fields, otherwise only the five address fields; the
		// other set still exists and is still read by getInput.
		if(reverse) {
			tablu.vert("m,min");
			tablu.add(new JLabel("X (Rechtswert)"), 0, 2);
			tablu.add(new JLabel("Y (Hochwert)"), 3, 4);
			
			tablu.vert("xs,min");
			tablu.add(xField, 0, 2);
			tablu.add(yField, 3, 4);
			tablu.closeRow( clearButton );	
			
		} else {
			tablu.vert("m,min");
			tablu.add(new JLabel("PLZ"));
			tablu.add(new JLabel("ORT"));
			tablu.add(new JLabel("ORTSTEIL"));
			tablu.add(new JLabel("STRASSE"));
			tablu.add(new JLabel("HAUS"));
			
			tablu.vert("xs,min");
			tablu.add(plzField)	; 
			tablu.add(ortField);
			tablu.add(otlField);
			tablu.add(strField);
			tablu.add(hausField);
			tablu.closeRow( clearButton );	
		}
		tablu.vert("xs,min");
		tablu.addRow(new JLabel("<html><i>Mindestens PLZ oder ORT angeben!</i></html>"));

		tablu.vert("m,min");
		tablu.addRow(this.miscPanel);

		tablu.vert("m,min");
		JPanel buttonPane = new JPanel();
	    buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
	    buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
	    buttonPane.add(Box.createHorizontalGlue());
	    buttonPane.add(findButton);
	    buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
	    buttonPane.add(showXmlButton);
	    tablu.addRow(buttonPane);
			
		tablu.vert("m,min");
		tablu.addRow(infoLabel);	// Resultatmeldung
		
		tablu.vert("m,max");
		tablu.addRow(resultScrollPane);

		tablu.vert("m");
		
		tablu.create(content);
	} // initLayout()
	
	/**
	 * This is called from the SearchPanel constructor before this class's fields are initialised,
	 * so it uses only its arguments.
	 */
	protected TableModel getTableModel(List<Address> addresses, boolean reverse) {
		return new SingleResultTableModel( addresses, reverse );
	}

	@Override
	protected void clearResultTable() {
	}

	@Override
	protected void updateLayout() {
	}

	@Override
	public void setFirstLine(Address firstLine) {
	}
		
	// Suchparameter
	public RequestDataInput getInput() {
		// All seven fields are copied, trimmed, whatever the mode. Settings.instance must already
		// exist, or the service URL lookup fails with a NullPointerException.
		SingleSearchInput input = new SingleSearchInput();
		input.setReverse( reverse );
		input.setPlz( plzField.getText().trim() );
		input.setOrt( ortField.getText().trim() );
		input.setOtl( otlField.getText().trim() );
		input.setStr( strField.getText().trim() );
		input.setHaus( hausField.getText().trim() );
		input.setX( xField.getText().trim() );
		input.setY( yField.getText().trim() );
		
		input.setBaseUrl(Settings.instance.getServiceURL());
		input.setEpsg(miscPanel.getSelectedEPSG());
	
		return input;
	} // getInput()

	// WFS Anfrage und Antwort anzeigen
	public void showXMLResponse() {
		// Nothing happens before a response has arrived. A TransformerException while turning the
		// response into text goes to the parent's error display.
		if (lastResponse==null) return;
		try {
			new TextFrame("WFS Anfrage und Antwort", "WFS Request, Query:\n\n" + lastQuery +"\n\nWFS Response\n\n" + XMLTools.asString( lastResponse.getRootNode() ));
		} catch (TransformerException e) {
			parent.showError( e );	
		}
	} // showXMLResponse()

	public void setLastQuery(String lastQuery) {
		this.lastQuery = lastQuery;
	}

		// WFS Antwort verarbeiten
	public void setLastResponse(GeocodeResponse result) {
		lastResponse = result;
		showXmlButton.setEnabled( result != null );
		// The list is cleared even for null, so starting a new search empties the table; in that
		// case the info label keeps its old text.
		getResultList().clear();
		if (result!=null) {
			getResultList().addAll(lastResponse.getAddresses());
		
			if (result.isLimited()) {
				// The message always names MAX_FEATURES, not the size of the received list.
				parent.message(String.format("Zu viele Treffer! Zeige nur %d Ergebnisse.", GeocodeResponse.MAX_FEATURES));
			}
			// For example, 3 addresses received in 120 ms give "3 Ergebnisse in  120
			// Millisekunden".
			updateInfo( result.getAddresses().size() + " Ergebnisse in  " + result.getTime() + " Millisekunden" );
		}
		updateTable();
	} // setLastResponse()

	/**
	 * Both updateInput overloads set this to the flag passed by the last call that filled the
	 * fields.
	 */
	boolean fromBatch = false;
	
	// die Eingabefelder löschen
	public void clearInput( boolean fromBatch ) {
		// Only the fields of the current mode are emptied; the other set keeps its text.
		if(reverse) {
			updateInput("", "", fromBatch);
		} else {
			updateInput("", "", "", "", "", fromBatch);
		}
	} // clearInput()

	// die Eingabefelder für die aktuelle Suchanfrage setzen
	public void updateInput(String plz, String ort, String ortsteil, String str, String haus, boolean fromBatch) {
		plzField.setText(plz);
		ortField.setText(ort);
		otlField.setText(ortsteil);
		strField.setText(str);
		hausField.setText(haus);
		this.fromBatch = fromBatch;
	} // updateInput()

	// die Koordinatenfelder für die aktuelle Suchanfrage setzen
	public void updateInput(String x, String y, boolean fromBatch) {
		xField.setText(x);
		yField.setText(y);
		this.fromBatch = fromBatch;
	} // updateInput()

	/**
	 * Starting a search relabels the button "Abbruch" and drops the previous response, which
	 * empties the table and disables the XML button.
	 */
	public void updateSearchFinished(boolean finished) {
		super.updateSearchFinished( finished );
		if( finished ) {
			findButton.setText("Suche");
		} else {
			findButton.setText("Abbruch");
			setLastResponse(null);
		}
	} // updateSearchFinished()
	
	@Override
	public void updateTable( ) {
		super.updateTable();
		// Clearing the selection after the list changes keeps a stale view row from mapping onto
		// the new results.
		table.clearSelection();
	} // updateTable()
	
	public MiscPanel getMiscPanel() {
		return miscPanel;
	}
	
	/**
	 * Lets code outside the panel start a search through the same action object the button uses.
	 */
	public void searchAddress() {
		searchAction.searchAddress();
	}
	
	// aktuelle Auswahl der Tabelle ermitteln
	public Address getSelectedAddress() {
		// getSelectedRow returns -1 when nothing is selected, which yields null. The cast below
		// requires the SingleResultTableModel built in getTableModel.
		int row = table.getSelectedRow();
		if (row==-1) return null;
		// Zeilenindex der (ggf. sortierten) Ansicht auf das Modell abbilden
		return ((SingleResultTableModel)tableModel).getAddresses().get( table.convertRowIndexToModel(row) );
	} // getSelectedAddress()
}
