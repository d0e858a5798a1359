/*
 * Listener that forwards every action event to the single-search panel so that it shows the XML
 * response; it keeps no state.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.view.SingleSearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowXMLAction implements ActionListener {
	private final SingleSearchPanel view;
	
	public ShowXMLAction(SingleSearchPanel view) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent e) {
		this.view.showXMLResponse();
	}
}
