/*
 * Collects the input and output CSV settings for one search panel and checks any input file the
 * user picks. Choosing a file with the button, or pressing Enter in the input field, goes through
 * handleInputFile. It proposes an output name, detects the encoding and separator, checks that
 * every line has the same column count, and stores a Structure that the user has confirmed in
 * StructureDialog. Other code reads the current choices through the getters, for example when the
 * output file is written. The panel registers with CrsList, so the EPSG box is refilled whenever
 * the list of coordinate systems changes.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.io.FileDropHandler;
import bkg.adressenbatch.io.StructureAnalyzer;
import bkg.adressenbatch.model.Structure;
import bkg.adressenbatch.utils.CharacterCounter;
import bkg.adressenbatch.utils.EncodingDetector;
import bkg.adressenbatch.utils.crs.CrsList;
import bkg.adressenbatch.utils.crs.CrsListListener;

import ixlaRia.layout.tableLayout.TABLU;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Erstellt das JPanel mit den Input- und Output-Komponenten
 * 
 */
public class IOPanel extends JPanel implements ActionListener, CrsListListener  {
	
	// Input
	private JTextField inputFileField			= new JTextField();
	private JButton inputFileButton 			= new JButton(" ... ");	
	private JComboBox<Character> inputFieldSeparatorBox	= new JComboBox<Character>();
	private JComboBox<String> inputEncodingBox       	= new JComboBox<String>();
	private JComboBox<String> csvWithHeader			= new JComboBox<String>();
	
	// Output
	
	private JTextField outputFileField			= new JTextField();
	private JButton outputFileButton 			= new JButton(" ... ");
	private JComboBox<Character> outputFieldSeparatorBox	= new JComboBox<Character>();
	private JComboBox<String> outputEncodingBox      	= new JComboBox<String>();

	private JComboBox<String> decimalSeparatorBox    	= new JComboBox<String>();
	private JComboBox<String> epsgCodeBox				= new JComboBox<String>();
	
	/**
	 * Told to re-layout after every action and to clear its result table when a new input file is
	 * analyzed.
	 */
	private SearchPanel searchPanel;
	
	private final List<String> crsList =new ArrayList<String>();
	/**
	 * Passed on to StructureAnalyzer.guessStructure and selects the structure guess for reverse
	 * search.
	 */
	private boolean reverse;
	/**
	 * Stays null until a file passes all checks in analyzeAndShowFirstLines. If a later file
	 * fails, the earlier structure is kept.
	 */
	private Structure structure;
	
	
	public IOPanel(SearchPanel searchPanel, boolean reverse) {
		this.searchPanel = searchPanel;
		this.reverse = reverse;
		createIOLayout();
		this.inputFileButton.addActionListener(this);
		this.outputFileButton.addActionListener(this);
		this.inputFileField.setDropTarget( new FileDropHandler(inputFileField));
		this.outputFileField.setDropTarget( new FileDropHandler(outputFileField));
		this.inputFileField.addActionListener(this);
		this.inputEncodingBox.setEditable(true);
		this.outputEncodingBox.setEditable(true);
		// Registering here means updateCrsList can be called at any later time and refills
		// epsgCodeBox.
		CrsList.addCrsListListener(this);
	}
	
	
	
	private void createIOLayout() {
		TABLU tablu = new TABLU();
		
		tablu.horz("0,min, m,min, s,max, m,min, s,min, m,min, s,min, m,min,0");
		
		tablu.vert("0,min");		
		tablu.add(new JLabel("Lese aus CSV-Datei:"));
		tablu.add(this.inputFileField, 1, 6, null);
		tablu.closeRow(this.inputFileButton);
		
		tablu.vert("s,min"); // Eingabedatei
		tablu.add(new JLabel("Zeichencodierung:"),"R,C");
		tablu.add(this.inputEncodingBox, "L,C");
		tablu.add(new JLabel("Trennzeichen:"), 3);
		tablu.add(this.inputFieldSeparatorBox, "L,C");
		tablu.add(new JLabel("CSV hat Spaltennamen:"), "R,C");
		tablu.add(this.csvWithHeader, "L,C");
		
		tablu.vert("s,min"); // Ausgabedatei
		tablu.add(new JLabel("Schreibe in CSV-Datei:"));
		tablu.add(this.outputFileField, 1, 6, null);
		tablu.closeRow(this.outputFileButton);
		
		tablu.vert("s,min"); //Ausgabedatei
		tablu.add(new JLabel("Zeichencodierung:"),"R,C");
		tablu.add(this.outputEncodingBox, "L,C");
		tablu.add(new JLabel("Trennzeichen:"), 3);
		tablu.add(this.outputFieldSeparatorBox, "L,C");
		tablu.add(new JLabel("Dezimal-Trennzeichen:"),"R,C");
		tablu.add(this.decimalSeparatorBox,"L,C");
		
		tablu.vert("s,min"); // Export CRS
		tablu.add(new JLabel("Georeferenzierung EPSG:"), "R,C");
		tablu.add(this.epsgCodeBox);
		
		tablu.vert("0");
		tablu.create(this);
		
		
		// Each box starts at its first entry: "." for decimals, ";" as separator, UTF-8 and "ja".
		// That gives the getters a value before any file is analyzed.
		this.decimalSeparatorBox.addItem(".");
		this.decimalSeparatorBox.addItem(",");
		this.decimalSeparatorBox.setSelectedIndex(0);
		this.decimalSeparatorBox.setPreferredSize(new Dimension(60, 26));
		
		
		this.inputFieldSeparatorBox.addItem(';');
		this.inputFieldSeparatorBox.addItem(',');
		this.inputFieldSeparatorBox.addItem('#');
		this.inputFieldSeparatorBox.setSelectedIndex(0);
		this.inputFieldSeparatorBox.setPreferredSize(new Dimension(60, 26));
		
		this.outputFieldSeparatorBox.addItem(';');
		this.outputFieldSeparatorBox.addItem(',');
		this.outputFieldSeparatorBox.addItem('#');
		this.outputFieldSeparatorBox.setSelectedIndex(0);
		this.outputFieldSeparatorBox.setPreferredSize(new Dimension(60, 26));
		
		// The encoding boxes are editable, so the user can type any charset name, and the getter
		// returns the typed text as it stands.
		this.inputEncodingBox.addItem("UTF-8");
		this.inputEncodingBox.addItem("ISO-8859-1");
		this.inputEncodingBox.addItem("WINDOWS-1252");
		this.inputEncodingBox.setSelectedIndex(0);
		this.inputEncodingBox.setEditable(true);
		
		this.outputEncodingBox.addItem("UTF-8");
		this.outputEncodingBox.addItem("ISO-8859-1");
		this.outputEncodingBox.addItem("WINDOWS-1252");
		this.outputEncodingBox.setSelectedIndex(0);
		this.outputEncodingBox.setEditable(true);
		
		this.csvWithHeader.addItem("ja");
		this.csvWithHeader.addItem("nein");
		this.csvWithHeader.setSelectedIndex(0);
		this.csvWithHeader.setPreferredSize(new Dimension(60, 26));
	}
	
	/**
	 * The directory of the last chosen input file, used only by the input chooser. While it is
	 * null, the chooser opens in its default directory.
	 */
	private File currentDir = null;
	@Override
	public void actionPerformed(ActionEvent e) {		
		if ( e.getSource().equals( this.inputFileButton)){
			JFileChooser fc = new JFileChooser(currentDir);
			// The dialog's return value is ignored. The branch depends only on whether a file is
			// selected.
			fc.showOpenDialog(this);
			if (fc.getSelectedFile()!=null){
				currentDir=fc.getSelectedFile().getParentFile();
				String fileName = fc.getSelectedFile().getAbsolutePath();
				inputFileField.setText(fileName);
				handleInputFile(fileName);
			}
		} else if ( e.getSource().equals( this.inputFileField)){
			handleInputFile(inputFileField.getText());
		} else if ( e.getSource().equals( this .outputFileButton)){
			// The output chooser starts in the default directory and does not use currentDir.
			JFileChooser fc = new JFileChooser();
			fc.showSaveDialog(this);
			if (fc.getSelectedFile()!=null){
				String fileName = fc.getSelectedFile().getAbsolutePath();				
				outputFileField.setText(fileName);
			}
		}
		// Runs for every event, including a cancelled file dialog.
		searchPanel.updateLayout();
	}
	
	
	/**
	 * Stops with a warning if the file does not exist. Otherwise it proposes an output name, then
	 * runs the analysis and clears old results whether or not the analysis succeeds.
	 */
	private void handleInputFile(String fileName){
		File file = new File(fileName);
		if (!file.exists()){
			JOptionPane.showMessageDialog(this, "Die Datei existiert nicht", "Fehler", JOptionPane.WARNING_MESSAGE);
			return;			
		}
		// Every lowercase ".csv" is removed before the suffix is added. "C:/d/adr.csv" gives
		// "C:/d/adr.geokodiert.csv", while "adr.CSV" gives "adr.CSV.geokodiert.csv".
		String outputFileName	= fileName.replace(".csv","")+".geokodiert.csv";
		  
		// && binds tighter than ||. An empty output field is always filled. A different name is
		// replaced only when the user confirms.
		if (outputFileField.getText().isEmpty() || !outputFileField.getText().equals(outputFileName) && JOptionPane.OK_OPTION==JOptionPane.showConfirmDialog(this, "Soll der Name angepasst werden zu:\n"+outputFileName,"Ergebnisdatei",JOptionPane.OK_CANCEL_OPTION)){
			outputFileField.setText(outputFileName);
		}
		analyzeAndShowFirstLines(fileName);
		searchPanel.clearResultTable();
	}

	
	public String getSelectedDecimalSeparator(){
		return (String)this.decimalSeparatorBox.getSelectedItem();
	}
	
	public String getInputFileName(){
		return this.inputFileField.getText();
	}
	
	public String getOutputFileName(){
		return this.outputFileField.getText();
	}
	
	public String getInputEncoding()	{
		return (String)this.inputEncodingBox.getSelectedItem();
	}
	
	public String getOutputEncoding()	{
		return (String)this.outputEncodingBox.getSelectedItem();
	}
	
	/**
	 * Unboxes the selected Character. All three entries are plain characters.
	 */
	public char getInputFieldSeperator(){
		return (Character)this.inputFieldSeparatorBox.getSelectedItem();
	}

	public char getOutputFieldSeperator(){
		return (Character)this.outputFieldSeparatorBox.getSelectedItem();
	}
	
	public boolean isCsvWithHeader(){
		// Index 0 is "ja", so selecting the first entry means the CSV has a header row.
		return this.csvWithHeader.getSelectedIndex()==0;
	}
	
	public Structure getStructure(){
		return this.structure;
	}
	
	public String getSelectedEPSG(){
		return (String)this.epsgCodeBox.getSelectedItem();
	}
	

	/**
	 * Detects the encoding and separator, copies both into the input and output boxes, and then
	 * checks the whole file for a constant column count. Only if the check passes does it guess a
	 * structure and open StructureDialog. Each check failure shows a dialog and returns, and the
	 * finally block still closes the reader.
	 */
	private void analyzeAndShowFirstLines(String fileName)	{		
		try {
			String encoding	= EncodingDetector.detectEncoding(fileName);
			// The box is editable, so even a detected name that is not in the list becomes the
			// selection.
			this.inputEncodingBox.setSelectedItem(encoding);
			this.outputEncodingBox.setSelectedItem(encoding);
			System.out.println("Encoding: "+encoding);
			
			// Picks whichever of ';', ',' and '#' occurs most often, with 1024 passed as the
			// sample limit.
			char sep		= CharacterCounter.maxOccurrence(fileName,encoding, new char[]{';',',','#'}, 1024);
			String separator= String.valueOf(sep);
			this.inputFieldSeparatorBox.setSelectedItem(sep);
			this.outputFieldSeparatorBox.setSelectedItem(sep);
			System.out.println("Separator: "+sep);
			
			// Reads with the encoding just set in the box, which equals the detected one.
			InputStreamReader reader		= new InputStreamReader(new FileInputStream(fileName),(String)this.inputEncodingBox.getSelectedItem());
			
			ArrayList<String[]> lineList	= new ArrayList<String[]>();
			int columnCount	= -1;
			BufferedReader bufferedReader= new BufferedReader(reader);
			try {
				
				String line="";
				// Up to five lines are kept as the preview for StructureDialog. The first line
				// fixes columnCount.
				for (int i=0;i<5;i++)
				{
					line =bufferedReader.readLine();					
					if (line==null)break;
					// Limit -1 keeps trailing empty fields, so "a;b;" splits into 3 parts, not 2.
					// Rows with empty last columns then match the column count. None of the three
					// separators is special in a regular expression.
					lineList.add(line.split(separator, -1));
					if (columnCount==-1)
					{
						columnCount	= lineList.get(i).length;
					}			
					else if (columnCount!=lineList.get(i).length)
					{
						JOptionPane.showMessageDialog(this, "Uneinheitliche Struktur in ersten 3 Zeilen der Datei gefunden.", "Fehler", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}			
				// Continues from the sixth line onward. Only the column count is checked here and
				// nothing is stored.
				while ((line= bufferedReader.readLine())!=null)
				{
					String[] parts	= line.split(separator, -1);
					if (parts.length!=columnCount)
					{
						JOptionPane.showMessageDialog(this, "Abweichende Struktur in der Datei gefunden in Zeile:\n"+line, "Fehler", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}	
				
				this.structure	= StructureAnalyzer.guessStructure(fileName, encoding, sep, this.reverse);	
				// Syncs the header box with the guess: index 0 is "ja", index 1 is "nein".
				if (this.structure.isWithHeader())csvWithHeader.setSelectedIndex(0);
				else csvWithHeader.setSelectedIndex(1);
				StructureDialog structureDialog	= new StructureDialog(searchPanel.getParent(), true, lineList, this.structure, encoding, sep);
				// The structure as edited in StructureDialog replaces the guessed one.
				structure	= structureDialog.getStructure();
				
			}
			finally{
				bufferedReader.close();
			}
		} catch (IOException e) {
			// IO errors are only printed and no dialog is shown. structure keeps its previous
			// value.
			e.printStackTrace();
		}
		 
		
	}
	/**
	 * Each call replaces the box's items. Lowercasing strips the prefix in any case, so "EPSG:25832"
	 * becomes "25832". Because the box is editable, 25832 can be selected even if it is not in the
	 * list.
	 */
	@Override
	public void updateCrsList(List<String> crsList) {
		this.epsgCodeBox.removeAllItems();
		for (String crs: crsList) {
			this.epsgCodeBox.addItem(crs.toLowerCase().replaceAll("epsg:", ""));
		}
		this.epsgCodeBox.setEditable(true);
		this.epsgCodeBox.setSelectedItem("25832");
	}
	
}
