/*
 * Button listener that makes the batch panel apply its filter each time the action fires.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.view.BatchSearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class FilterAction implements ActionListener {
	private final BatchSearchPanel view;
	
	public FilterAction(
			BatchSearchPanel view
	) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent e) {
		this.view.filter();
	}
}
