/*
 * Builds the main window: a header with the title and help button, and five tabs in a fixed order.
 * The tabs are single search, batch search, reverse single search, reverse batch search and
 * settings, which gives indices 0 to 4. The expected order of calls is constructor, then
 * initService to load the CRS list, then initLayout to create the panels. The tab listener
 * compares the new tab index with lastSelectedIndex and moves addresses or coordinates between the
 * panels. lastSelectedIndex must therefore be updated on every path through the listener.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.Applet;
import bkg.adressenbatch.actions.ShowHelpAction;
import bkg.adressenbatch.io.AddressCSVWriter;
import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.Address.PARAM;
import bkg.adressenbatch.utils.crs.CrsList;

import ixlaRia.font.MyFonts;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * Erzeugt das JFrame mit den Einsprungspunkten fuer die Batch- und Einzelsuche
 * 
 */
public class MainFrame extends JFrame {
    
	
    private static final Logger log = Logger.getLogger(MainFrame.class);
    
	/**
	 * A reference to the frame itself. Inside the anonymous listener, this refers to the listener,
	 * so this field supplies the dialog parent.
	 */
	public MainFrame mainFrame;
	
	/**
	 * Created with the frame, so the help text is laid out once and showHelp only makes the window
	 * visible.
	 */
	private HelpFrame helpFrame = new HelpFrame();
	private JButton helpButton	= new JButton("Hilfe");
	
	JTabbedPane tabbedPane = new JTabbedPane();
	
	
    public SingleSearchPanel singleSearchPanel;
	public BatchSearchPanel	batchSearchPanel;
	public SingleSearchPanel singleSearchPanelReverse;
    public BatchSearchPanel	batchSearchPanelReverse;
	/**
	 * Starts at 0, which matches the first tab being selected after addTab.
	 */
	private int	lastSelectedIndex=0;

	
	private JLabel title				= new JLabel(Applet.title+ Applet.version);
	
	/**
	 * Erstellt das JFrame
	 * 
	 */
	public MainFrame() throws HeadlessException {
		super(Applet.title+Applet.version);
		this.helpButton.addActionListener(new ShowHelpAction(this));
		this.mainFrame = this;
		log.debug("starte");
	}
	
	
	/**
	 * Returns the result of CrsList.update. The list fills the EPSG boxes of the registered
	 * IOPanels.
	 */
	public boolean initService()	{
		return CrsList.update();
	}	
	
	
	/** Einsprung, Starten des Batch- und Single-View in einem Tabbed-Pane */
	public void initLayout() {
		// The boolean selects reverse mode. The panels must exist before their content is added as
		// tabs below.
		this.singleSearchPanel			= new SingleSearchPanel(this,false);
		this.batchSearchPanel			= new BatchSearchPanel(this,false);
		this.singleSearchPanelReverse	= new SingleSearchPanel(this,true);
		this.batchSearchPanelReverse	= new BatchSearchPanel(this,true);
		setLayout(new BorderLayout());
		JPanel header = new JPanel();
			header.setLayout(new BorderLayout());
			header.setBorder(new EmptyBorder(3, 3, 3, 3));
			this.title.setFont(MyFonts.ss14bold);
			title.setHorizontalAlignment(JLabel.CENTER);
			header.add(this.title,BorderLayout.CENTER);
			header.add(this.helpButton, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);		
		
		this.tabbedPane.addTab("Einzelsuche", this.singleSearchPanel.getContent());
		this.tabbedPane.addTab("Batchsuche", this.batchSearchPanel.getContent());
		this.tabbedPane.addTab("Reverse Einzelsuche", this.singleSearchPanelReverse.getContent());
		this.tabbedPane.addTab("Reverse Batchsuche", this.batchSearchPanelReverse.getContent());
		this.tabbedPane.addTab("Einstellungen", Settings.instance);
		
		add(this.tabbedPane, BorderLayout.CENTER);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		setSize(900, 600);

		setLocationRelativeTo(null);//centers on screen
		
		this.createListener();
	}

	
	/**
	 * The dialog title is the exception's simple class name. A message longer than 200 characters
	 * is cut: 250 characters become the first 200 plus " ...". A null message is passed on
	 * unchanged.
	 */
	public void showError(Throwable e)	{
	    log.error(e.getMessage());
		e.printStackTrace();
		String error	= e.getClass().getSimpleName();
		String message	= e.getMessage();
		if (message!=null && message.length()>200)	message=message.substring(0,200)+" ...";
		JOptionPane.showMessageDialog(this,message,error,JOptionPane.ERROR_MESSAGE);
	}
	
	public void message(String message) {
		JOptionPane.showMessageDialog(this, message);
	}
	
	public void showHelp() {
		this.helpFrame.setVisible(true);
	}
	
	
	/**
	 * Listener fuer die View
	 */
	private void createListener() {
		this.tabbedPane.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Leaving the settings tab validates the settings and skips all other transfers.
				// lastSelectedIndex is set first because the early return skips the update at the
				// end.
				if (lastSelectedIndex==4) {
					lastSelectedIndex	= tabbedPane.getSelectedIndex();
					Settings.instance.checkInput(tabbedPane,true);
					return;
				}
				else if (tabbedPane.getSelectedIndex() == 0 && lastSelectedIndex == 1) {
					Address address	= batchSearchPanel.getSelectedAddress();
					if (address!=null)	{
						// If the input structure has a combined street and house column, that
						// value is used as the street input.
						if (address.getStructure().contains(PARAM.STRASSE_HAUS_TOFIND)) {
							singleSearchPanel.updateInput(
									address.get(PARAM.PLZ_TOFIND), 
									address.get(PARAM.ORT_TOFIND), 
									address.get(PARAM.ORTSTEIL_TOFIND), 
									address.get(PARAM.STRASSE_HAUS_TOFIND), 
									address.get(PARAM.HAUS_TOFIND), true);
						}
						else {
							singleSearchPanel.updateInput(
									address.get(PARAM.PLZ_TOFIND), 
									address.get(PARAM.ORT_TOFIND), 
									address.get(PARAM.ORTSTEIL_TOFIND), 
									address.get(PARAM.STRASSE_TOFIND), 
									address.get(PARAM.HAUS_TOFIND), true);
						}
						singleSearchPanel.searchAddress();

					}
				}
				else if (tabbedPane.getSelectedIndex() == 1 && lastSelectedIndex == 0) {
					Address address	= singleSearchPanel.getSelectedAddress();
																	
					if (address!=null)	{
						Address target = batchSearchPanel.getSelectedAddress();
						// Without a batch selection there is nothing to update. lastSelectedIndex
						// is set here because the return skips the final assignment.
						if (target == null) {
							lastSelectedIndex	= tabbedPane.getSelectedIndex();
							return;
						}
						int res =JOptionPane.showConfirmDialog(mainFrame, "Soll das selektierte Ergebnis aus der Einzelsuche zur Aktualisierung des Ergebnisses der Batchsuche übernommen werden?", "Achtung", JOptionPane.YES_NO_OPTION);
						if (res==JOptionPane.YES_OPTION) {
							
							// update statistics
							batchSearchPanel.addToStatistic(-1,NumberUtils.toFloat(target.getScore(), Float.NaN),target.getTyp(),target.getWert().equals("M"),false);
							
							target.setTyp(address.getTyp());
							target.setScore(address.getScore());
							target.setPlz(address.getPlz());
							target.setOrt(address.getOrt());
							target.setOrtsteil(address.getOrtsteil());
							target.setStrasse(address.getStrasse());
							target.setHaus(address.getHaus());
							target.setX(address.getX());
							target.setY(address.getY());
							target.setSchluessel(address.getSchluessel());
							// Set to true only for a house match. Any other type leaves the
							// earlier flag as it was.
							if (address.getTyp().equals("Haus")) target.setUniqueHaus(true);
							
							// update statistics
							batchSearchPanel.addToStatistic(1,Float.parseFloat(target.getScore()),target.getTyp(),false,false);
							
							batchSearchPanel.updateTable();
							
							// modify also the output file
							AddressCSVWriter writer	= new AddressCSVWriter();
							// Rewrites the whole output file with the current IOPanel settings and
							// structure. If that fails, only a message is shown and the changes in
							// memory stay.
							try {
								writer.write(batchSearchPanel.getAddresses(), batchSearchPanel.getIoPanel().getOutputFileName(), batchSearchPanel.getIoPanel().getOutputEncoding(), batchSearchPanel.getIoPanel().getOutputFieldSeperator(),batchSearchPanel.getIoPanel().getSelectedDecimalSeparator(), batchSearchPanel.getIoPanel().getStructure(),batchSearchPanel.getIoPanel().isCsvWithHeader(),batchSearchPanel);
							} catch (IOException e1) {								
								JOptionPane.showMessageDialog(batchSearchPanel.getParent(), "Beim Aktualisieren der Ergebnisdatei ist ein Fehler aufgetreten.");
								e1.printStackTrace();
							}
							
						}
					}
				}
				// This chain is separate from the one above, but every branch there needs index 0
				// or 1, so at most one transfer runs per change.
				if (tabbedPane.getSelectedIndex() == 2 && lastSelectedIndex == 3)
				{
					Address address	= batchSearchPanelReverse.getSelectedAddress();
					if (address!=null)	{
						String vonSuche 	= "Ja, von Suche";
						String vonAdresse	= "Ja, von Adresse";
						String nein			= "Nein";
						String message		= "Sollen X und Y des selektierten Ergebnisses übertragen werden?";
						// The user picks between the search coordinates X_TOFIND and Y_TOFIND and
						// the found result's X and Y.
						final JOptionPane jop = new JOptionPane(message,JOptionPane.QUESTION_MESSAGE,JOptionPane.YES_NO_CANCEL_OPTION,null,new Object[] {vonSuche,vonAdresse,nein});
						JDialog dialog		= jop.createDialog("Achtung");
						dialog.setVisible(true);
											
						 // Wahl auswerten
						if (jop.getValue() == vonSuche)	{
							singleSearchPanelReverse.updateInput(address.get(PARAM.X_TOFIND), address.get(PARAM.Y_TOFIND), true);
							// Input coordinates are in the batch file's CRS, so its EPSG code is
							// copied too. The "von Adresse" branch leaves the EPSG selection
							// unchanged.
							singleSearchPanelReverse.getMiscPanel().setSelectedEPSG(batchSearchPanelReverse.getIoPanel().getSelectedEPSG());
							singleSearchPanelReverse.searchAddress();
						}
						else if (jop.getValue() == vonAdresse) {
							singleSearchPanelReverse.updateInput(address.get(PARAM.X), address.get(PARAM.Y), true);
							singleSearchPanelReverse.searchAddress();
						}
					}
				}
				else if (tabbedPane.getSelectedIndex() == 2 && lastSelectedIndex == 0)
				{
					transferXYtoReverse(singleSearchPanel.getSelectedAddress());
				}
				else if (tabbedPane.getSelectedIndex() == 2 && lastSelectedIndex == 1)
				{
					transferXYtoReverse(batchSearchPanel.getSelectedAddress());
				}
												
				lastSelectedIndex	= tabbedPane.getSelectedIndex();
			}
		});
	}	

	/**
	 * Asks for confirmation, then fills only the reverse single search input with the address's X
	 * and Y. Unlike the transfer from reverse batch, it does not start a search. A null address
	 * does nothing.
	 */
	private void transferXYtoReverse(Address address)
	{
		if (address!=null)
		{
			int res =JOptionPane.showConfirmDialog(mainFrame, "Sollen die Koordinaten der selektierten Adresse in die Reverse Suche übernommen werden?", "Achtung", JOptionPane.YES_NO_OPTION);
			if (res==JOptionPane.YES_OPTION) 
			{
				singleSearchPanelReverse.updateInput(address.get(PARAM.X), address.get(PARAM.Y), true);
			}
		}
	}
			
	/**
	 * Passes the connection state to Settings, which checks its input against the tabbed pane.
	 */
	public void checkSettings(boolean isConnected)	{
		Settings.instance.checkInput(tabbedPane,isConnected);
	}
}
