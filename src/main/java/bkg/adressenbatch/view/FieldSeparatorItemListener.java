/*
 * Reacts to selection changes of separator choices by enabling the alternative-separator text
 * field only for the Alternative entry, moving focus there, and clearing the field when
 * Alternative is deselected.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.model.FieldSeparatorItem;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JTextField;

public class FieldSeparatorItemListener implements ItemListener {

    private final JTextField textField;

    public FieldSeparatorItemListener(JTextField textField) {

        this.textField = textField;
    }

    /**
     * Aktiviert das Textfeld fuer ein alternatives Trennzeichen bei dessen Auswahl und leert es beim Abwaehlen.
     *
     * @param itemEvent das Auswahlereignis
     */
    @Override
    public void itemStateChanged(ItemEvent itemEvent) {

        // The cast assumes every item of the watched component is a FieldSeparatorItem.
        FieldSeparatorItem item = (FieldSeparatorItem) itemEvent.getItem();
        if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
            // Only Alternative has no separator character, so only its selection enables the
            // field; any other selection disables it.
            boolean enabled = !item.isSelectionValid();
            textField.setEnabled(enabled);
            if (enabled) {
                textField.requestFocus();
            }
        } else if ((itemEvent.getStateChange() == ItemEvent.DESELECTED) && FieldSeparatorItem.Alternative.equals(item)) {
            textField.setText("");
        }
    }
}
