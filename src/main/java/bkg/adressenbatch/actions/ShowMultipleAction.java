/*
 * Listener that forwards every action event to the batch panel's showMultiple method and keeps no
 * state of its own.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.view.BatchSearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowMultipleAction implements ActionListener {
	private final BatchSearchPanel view;
	
	public ShowMultipleAction(
			BatchSearchPanel view
	) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent e) {
		this.view.showMultiple();
	}
}
