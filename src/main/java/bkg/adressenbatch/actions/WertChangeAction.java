/*
 * Copies the batch panel's distance field into the shared Wert.distanceBoundary. Input that
 * parseDouble rejects, such as '1,5', shows an error dialog and puts the current value back into
 * the field.
 */
package bkg.adressenbatch.actions;

import bkg.adressenbatch.utils.Wert;
import bkg.adressenbatch.view.BatchSearchPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

public class WertChangeAction implements ActionListener{
	private BatchSearchPanel panel;
	
	public WertChangeAction(BatchSearchPanel panel) {
		this.panel = panel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			Wert.distanceBoundary = Double.parseDouble(panel.getDistanceField().getText());
		} catch (Exception ee) {
			JOptionPane.showConfirmDialog(panel.getParent(), "Bitte einen Dezimalwert eingeben!", "Fehler", JOptionPane.OK_OPTION);
			panel.getDistanceField().setText(String.valueOf(Wert.distanceBoundary));
		}
	}

}
