/*
 * Button listener that, like the filter button, calls the batch panel's filter method whenever it
 * fires.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.view.BatchSearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowFailureAction implements ActionListener {
	private final BatchSearchPanel view;
	
	public ShowFailureAction(
			BatchSearchPanel view
	) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent e) {
		this.view.filter();
	}
}
