/*
 * Abstract base for the search views. It owns the result list, a sortable table over the model
 * that the subclass builds, and the info label and cursor feedback the views share. Subclasses
 * refill the list in place and then call updateTable, so the table and its sorter pick up the
 * change.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.RequestDataInput;

import java.awt.Cursor;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public abstract class SearchPanel {
	protected final MainFrame parent;
	protected JPanel content = new JPanel(); 	
	protected JLabel infoLabel = new JLabel("Ergebnis: ");					// Information über Such-Ergebnis
	protected JTable table;													// gemeinsame Tabelle				
	protected TableModel tableModel;										// TableModel
	protected boolean reverse;
	protected JScrollPane resultScrollPane;
	protected List<Address> addresses;
	
	protected SearchPanel(MainFrame parent, List<Address> addresses, boolean reverse) {	
		this.parent = parent;
		this.addresses = addresses;
		// This runs before this.reverse is set and before any subclass field is initialised, so
		// implementations must work from their arguments alone.
		this.tableModel = getTableModel(addresses, reverse);
		this.reverse = reverse;
		this.table = new JTable(this.tableModel);
		// Sorting reorders only the view, so row indices read from the table are view indices and
		// must be converted to model indices.
		TableRowSorter<TableModel> rowSorter = new TableRowSorter<TableModel>(tableModel);
		this.table.setRowSorter( rowSorter );
		this.resultScrollPane = new JScrollPane(table);
	} // SearchPanel()
	
	protected abstract TableModel getTableModel(List<Address> addresses, boolean reverse);
	protected abstract void clearResultTable();
	protected abstract void updateLayout();
	public abstract RequestDataInput getInput();	
	public abstract void setFirstLine(Address firstLine);
	
	public JPanel getContent() {
		return content;
	} // getContent()

	public MainFrame getParent() {
		return parent;
	}
	
	public boolean isReverse() {
		return reverse;
	}
	
	public List<Address> getResultList() {
		return addresses;	
	}
				
	/**
	 * Passing false marks a search as started: it shows the wait cursor and scrolls the results
	 * back to the top. Passing true restores the normal cursor.
	 */
	public void updateSearchFinished( boolean finished ) {
		if( finished ) {
			content.setCursor( new Cursor(Cursor.DEFAULT_CURSOR) );					
		} else {
			content.setCursor( new Cursor(Cursor.WAIT_CURSOR) );
			resultScrollPane.getVerticalScrollBar().setValue(0);
		}
	}
	
	public void updateTable( ) {
		table.revalidate();
		table.repaint();		
		// The list is refilled in place, so the model's listeners (the row sorter) must hear of it,
		// on the event thread: at once when called there, else as soon as it is free.
		Runnable changed = ((AbstractTableModel) tableModel)::fireTableDataChanged;
		if (SwingUtilities.isEventDispatchThread())
			changed.run();
		else
			SwingUtilities.invokeLater(changed);
	} // updateTable()
		
	public void updateInfo( String message ) {
		infoLabel.setText( message );
	} // updateInfo()
} // SearchPanel
