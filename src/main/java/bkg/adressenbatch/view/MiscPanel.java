/*
 * Shows a label and an editable combo box of EPSG codes for the single search, and registers
 * itself with CrsList so every CRS list update refills the box. Callers read or preset the choice
 * as plain code text.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.utils.crs.CrsList;
import bkg.adressenbatch.utils.crs.CrsListListener;

import ixlaRia.layout.tableLayout.TABLU;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * EPSG code box of the single search; each CRS list update replaces its items.
 */
public class MiscPanel extends JPanel implements CrsListListener{
	JComboBox<String> epsgCodeBox = new JComboBox<>();
	private final List<String> crsList =new ArrayList<>();
	

	public MiscPanel() {
		createLayout();
		CrsList.addCrsListListener(this);
	} // c'tor
	
	private void createLayout() {
		TABLU tablu = new TABLU();
		tablu.horz("0,min, s,80, max,min, s,20, max,min, s,min, max,min,0");
		tablu.vert("0,min,0");
		
		tablu.add(new JLabel("Koordinatensystem per EPSG-Code:"));
		tablu.add(epsgCodeBox);
		
		tablu.create(this);
	} // createLayout()
	
	@Override
	public void updateCrsList(List<String> crsList) {
		epsgCodeBox.removeAllItems();
		for (String crs: crsList) {
			// Lower-casing first lets the prefix match in any case, so "EPSG:4326" becomes "4326".
			epsgCodeBox.addItem(crs.toLowerCase().replaceAll("epsg:",""));

		}	
		epsgCodeBox.setEditable(true);
		// Because the box was made editable just before, 25832 is selected even when the new list
		// does not contain it.
		epsgCodeBox.setSelectedItem( "25832" );
	} // updateCrsList()
	
	public String getSelectedEPSG() {
		return	(String)epsgCodeBox.getSelectedItem();
	} // getSelectedEPSG()

	/**
	 * Any text is accepted once updateCrsList has made the box editable; before that, a code not
	 * in the list leaves the selection unchanged.
	 */
	public void setSelectedEPSG(String epsg) {
		epsgCodeBox.setSelectedItem( epsg );	
	} 
}
