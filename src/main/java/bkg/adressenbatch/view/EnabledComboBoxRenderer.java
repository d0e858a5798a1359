package bkg.adressenbatch.view;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Zeigt die Eintraege einer ComboBox, deren Index nicht in enabledItems liegt, als deaktiviert.
 */
public class EnabledComboBoxRenderer extends DefaultListCellRenderer {

    private final ListSelectionModel enabledItems;

    public EnabledComboBoxRenderer(ListSelectionModel enabledItems) {
        this.enabledItems = enabledItems;
    }

    public ListSelectionModel getEnabledItems() {
        return enabledItems;
    }

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // index -1 is the box itself, which shows the chosen item
        component.setEnabled(index < 0 || enabledItems.isSelectedIndex(index));
        return component;
    }
}
