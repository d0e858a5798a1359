/*
 * Listener that forwards every action event to the batch panel so that it opens its statistic
 * frame; it keeps no state.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.view.BatchSearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowStatisticAction implements ActionListener {
	private final BatchSearchPanel view;
	
	public ShowStatisticAction(BatchSearchPanel view) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent e) {
		this.view.showStatisticFrame();
	}
	
}
