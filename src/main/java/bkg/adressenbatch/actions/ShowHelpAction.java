/*
 * Listener that asks the main window to show its help whenever the action fires.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.view.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ShowHelpAction implements ActionListener {
	private final MainFrame view;
	
	public ShowHelpAction(MainFrame view) {
		this.view = view;
	}
	
	public void actionPerformed(ActionEvent e) {
		this.view.showHelp();
	}
	
}
