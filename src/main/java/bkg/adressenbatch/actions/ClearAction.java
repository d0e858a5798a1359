/*
 * Button listener that clears the single-search panel's input, passing false to clearInput on
 * every click.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.view.SingleSearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ClearAction implements ActionListener {
	private final SingleSearchPanel view;
	
	public ClearAction(SingleSearchPanel view) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent e) {
		this.view.clearInput(false);
	}
}
