/*
 * Shows the detected encoding and separator of a CSV file with its first rows, and lets the user
 * map each column to one search parameter: an address part, or an X or Y coordinate when the
 * structure is reverse. The constructor builds and shows the whole dialog. Each column row holds a
 * check box, a combo box and a label filled from whichever row button was last clicked. Two item
 * listeners keep the combo boxes consistent: a parameter chosen in one box is blocked in every
 * other box and stored in the shared Structure, and releasing it unblocks it and removes it again.
 */
package bkg.adressenbatch.view;

import bkg.adressenbatch.model.Address;
import bkg.adressenbatch.model.FieldSelectionItem;
import bkg.adressenbatch.model.FieldSeparatorItem;
import bkg.adressenbatch.model.Structure;
import bkg.adressenbatch.utils.SpringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

/**
 *
 * Dialogfenster fuer die Anzeige der Spaltenstruktur einer CSV-Datei.<br>
 * Ermoeglicht außerdem die Definition der Zuordnung der Spalten zu Such-Eingangsparametern.
 *
 */
public class StructureDialog extends JDialog {

    /**
     * Bold Dialog font at size 16, used for section headings.
     */
    private static final Map<TextAttribute, Object> ABSCHNITSUEBERSCHRIFT_TEXTATTRIBUTE;
    /**
     * Bold Dialog font at the default size, used for table headings.
     */
    private static final Map<TextAttribute, Object> TABELLENKOPF_TEXTATTRIBUTE;
    /**
     * Every combo box is built from this same array, so each box holds the same item objects, and
     * the selectable flag set on one item is seen by all boxes; that flag is what blocks a
     * parameter chosen elsewhere.
     */
    private final FieldSelectionItem[] FELDNAMEN = {FieldSelectionItem.of(Address.PARAM.PLZ_TOFIND), FieldSelectionItem.of(Address.PARAM.ORT_TOFIND),
            FieldSelectionItem.of(Address.PARAM.ORTSTEIL_TOFIND), FieldSelectionItem.of(Address.PARAM.STRASSE_TOFIND),
            FieldSelectionItem.of(Address.PARAM.HAUS_TOFIND), FieldSelectionItem.of(Address.PARAM.STRASSE_HAUS_TOFIND)};
    private final FieldSelectionItem[] REVERSE_FELDNAMEN = {FieldSelectionItem.of(Address.PARAM.X_TOFIND),
            FieldSelectionItem.of(Address.PARAM.Y_TOFIND)};
    /**
     * Links each column's check box to its combo box; as a HashMap its iteration order, and so the
     * preselection order, is unspecified.
     */
    private Map<JCheckBox, JComboBox> elementzuordnungen = new HashMap<>();
    /**
     * Column index of each combo box, used as the column when a mapping is stored in the
     * structure.
     */
    private Map<JComboBox, Integer> comboBoxPositionen = new HashMap<>();
    /**
     * One label per column of the first line, in column order; the row buttons overwrite their
     * texts.
     */
    private List<JLabel> datensatzFelder = new ArrayList<JLabel>();
    private List<String[]> firstLines;
    /**
     * Shared with the caller: the listeners add and remove parameter-to-column mappings in it, and
     * the close button marks it defined.
     */
    private Structure structure;
    private String encoding;
    private String trennzeichen;
    /**
     * Set by erstelleFeldauswahlComboBox to the array all combo boxes were built from, so the
     * listeners can turn an item back into its index.
     */
    private FieldSelectionItem[] feldnamen;

    // initialisiert Attribute
    static {
        Map<TextAttribute, Object> abschnitsueberschrifttextattribute = new HashMap<>();
        abschnitsueberschrifttextattribute.put(TextAttribute.FAMILY, "Dialog");
        abschnitsueberschrifttextattribute.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        abschnitsueberschrifttextattribute.put(TextAttribute.SIZE, 16);
        ABSCHNITSUEBERSCHRIFT_TEXTATTRIBUTE = Collections.unmodifiableMap(abschnitsueberschrifttextattribute);
        Map<TextAttribute, Object> tabellenkopftextattribute = new HashMap<>();
        tabellenkopftextattribute.put(TextAttribute.FAMILY, "Dialog");
        tabellenkopftextattribute.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        TABELLENKOPF_TEXTATTRIBUTE = Collections.unmodifiableMap(tabellenkopftextattribute);
    }

    /**
     *
     * Konstruktor
     *
     * @param owner
     * @param modal
     * @param firstLines
     * @param structure
     * @param encoding  (Zeichenkodierung)
     * @param separator (Trennzeichen)
     */
    public StructureDialog(final JFrame owner, final boolean modal, final List<String[]> firstLines, final Structure structure, final String encoding, final char separator) {
        super(owner, "Struktur der CSV-Datei", modal);
        this.firstLines = firstLines;
        this.structure = structure;
        this.encoding = encoding;
        FieldSeparatorItem separatorItem = FieldSeparatorItem.findBy(separator);
        // A character c found as the Alternative item is shown as c, a space and the extended
        // label; any other separator shows only its extended label.
        this.trennzeichen = FieldSeparatorItem.Alternative.equals(separatorItem) ? String.valueOf(separator) + " " + separatorItem.getExtendedLabel() : separatorItem.getExtendedLabel();
        JPanel mainPanel = new JPanel(new SpringLayout());
        // The size is set before the close button is made, so getWidth() already returns 840 there
        // and the button starts 800 pixels wide.
        mainPanel.setSize(840, 700);
        mainPanel.add(erstelleAbschnittsueberschrift("Erkannte Zeichenkodierung"));
        mainPanel.add(erstelleLabel(encoding));
        mainPanel.add(erstelleAbschnittsueberschrift("Erkanntes Trennzeichen"));
        mainPanel.add(erstelleLabel(this.trennzeichen));
        mainPanel.add(erstelleAbschnittsueberschrift("Struktur der Spalten in der CSV-Datei"));
        mainPanel.add(erstelleLabel("Aktivieren Sie die f\u00fcr die Geokodierung relevanten Spalten der Datens\u00e4tze."));
        mainPanel.add(erstelleLabel(structure.isReverse() ? "Ordnen Sie die Spalten den Koordinaten zu." : "Ordnen Sie die Spalten den Adressbestandteilen zu."));
        mainPanel.add(erstelleMappingPanel(firstLines, structure.isReverse()));
        JButton schliesseenButton = erstelleButton("Schlie\u00dfen", mainPanel.getWidth() - 40, false);
        // Closing with this button marks the structure as defined; hiding the dialog with the
        // window's own close control does not run this.
        schliesseenButton.addMouseListener((ClickedListener) event -> {
            structure.setDefined(true);
            this.setVisible(false);
        });
        mainPanel.add(schliesseenButton);
        // Empty filler that makes the tenth component, matching the 10-row grid below; adding or
        // removing a component means changing that row count.
        mainPanel.add(new JPanel());
        // Keeps the close button 40 pixels narrower than the panel after each resize.
        mainPanel.addComponentListener((ResizedListener) resizedEvent -> {
            schliesseenButton.setPreferredSize(new Dimension(mainPanel.getWidth() - 40, 25));
        });
        mainPanel.setVisible(true);
        SpringUtil.makeCompactGrid(mainPanel,
                10, 1,    // rows, cols
                10, 10,   // initX, initY
                10, 10);  // xPad, yPad
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(new Dimension(300, 300));
        scrollPane.setViewportView(mainPanel);
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(scrollPane);
        this.setSize(840, 700);
        centerWindow(this);
        // When modal is true this call blocks until the dialog is hidden, so the constructor
        // returns only after the user closes it, and getStructure then reflects the choices.
        this.setVisible(true);
    }

    /**
     * @return liefert die Struktur
     */
    public Structure getStructure() {
        return structure;
    }

    /**
     *
     * Erstellt das MappingPanel
     *
     * @param firstLines
     * @param reverse
     * @return liefert ein MappingPanel
     */
    private JPanel erstelleMappingPanel(final List<String[]> firstLines, final boolean reverse) {
        // Lays out a header row, then one row per column of the first line; firstLines must not be
        // empty, since get(0) fails on an empty list.
        JPanel mappingPanel = new JPanel(new SpringLayout());
        mappingPanel.add(erstelleTabellenkopf("Spaltenauswahl"));
        mappingPanel.add(erstelleTabellenkopf(this.structure.isReverse() ? "Koordinatenzuordnung" : "Adressbestandteilzuordnung"));
        // The third header cell holds the row buttons, above the column of value labels.
        mappingPanel.add(erstelleDatensatzauswahlPanel(firstLines.size()));
        final String[] firstLineCSValues = firstLines.get(0);
        for (int i = 0; i < firstLineCSValues.length; i++) {
            String firstLineCSValue = firstLineCSValues[i];
            // The check box shows the first line's value for this column, so a header line
            // supplies the column names.
            JCheckBox checkBox = new JCheckBox(firstLineCSValue);
            mappingPanel.add(checkBox);
            JComboBox jComboBox = erstelleFeldauswahlComboBox(reverse, i);
            mappingPanel.add(jComboBox);
            this.elementzuordnungen.put(checkBox, jComboBox);
            comboBoxPositionen.put(jComboBox, i);
            JLabel jLabel = new JLabel();
            datensatzFelder.add(jLabel);
            mappingPanel.add(jLabel);
            // Listeners are attached before preselection so that the preselected values run
            // through them and update the blocking and the structure.
            checkBox.addItemListener(new FeldaktivierungsItemListener());
            jComboBox.addItemListener(new FeldzuordnungItemListener());
        }
        preselectFeldauswahlComboBoxen();
        // One header row plus one row per column, three cells each, matching the components added
        // above.
        SpringUtil.makeCompactGrid(mappingPanel,
                1 + firstLineCSValues.length, 3,  // rows, cols
                0, 0,  // initX, initY
                20, 10); // xPad, yPad
        return mappingPanel;
    }

    /**
     * einmalige Vorbelegung der Auswahlcomboboxen
     */
    private void preselectFeldauswahlComboBoxen() {
        // Where the structure already maps a column, ticking the check box enables its box through
        // FeldaktivierungsItemListener, and selecting the item fires FeldzuordnungItemListener,
        // which blocks it in the other boxes and stores the mapping again. If another column has
        // already taken that item, the listener rejects it as it would a user choice.
        this.elementzuordnungen.forEach((checkBox, comboBox) -> {
            final Integer comboBoxPosition = this.comboBoxPositionen.get(comboBox);
            Address.PARAM param = structure.getParam(comboBoxPosition);
            if (param != null) {
                checkBox.setSelected(true);
                comboBox.setEnabled(true);
                comboBox.setSelectedItem(FieldSelectionItem.of(param));
            }
        });
    }

    /**
     * liefert das Panel mit den Buttons zur Auswahl des angezeigten Datensatzes
     *
     * @param datensaetze
     * @return
     */
    private JPanel erstelleDatensatzauswahlPanel(final int datensaetze) {
        JPanel datenauswahlPanel = new JPanel(new SpringLayout());
        datenauswahlPanel.add(erstelleTabellenkopf("Datensatz bzw. Zeile "));
        // Buttons are numbered from 1; the click handler turns the label back into a 0-based
        // index, so button 3 shows firstLines.get(2).
        for (int i = 1; i <= datensaetze; i++) {
            JButton jButton = erstelleButton("" + i, 50, true);
            jButton.addMouseListener((ClickedListener) changeEvent -> {
                JButton source = (JButton) changeEvent.getSource();
                String[] strings = firstLines.get(Integer.parseInt(source.getText()) - 1);
                // Each value goes to the label of the same column; a row must not have more values
                // than the first line, and a shorter row leaves the last labels with their
                // previous text.
                for (int j = 0; j < strings.length; j++) {
                    datensatzFelder.get(j).setText(strings[j]);
                }
            });
            datenauswahlPanel.add(jButton);
        }
        // One row: the heading followed by one button per sample row.
        SpringUtil.makeCompactGrid(datenauswahlPanel,
                1, datensaetze + 1,  // rows, cols
                0, 0,  // initX, initY
                20, 0); // xPad, yPad
        return datenauswahlPanel;
    }

    /**
     * Erzeugt und liefert die Comboboxen für die Sucheingangsparameter Auswahl
     *
     * @param reverse
     * @return Comebobox
     */
    private JComboBox erstelleFeldauswahlComboBox(final boolean reverse, int comboBoxIndex) {
        final FieldSelectionItem[] array = reverse ? REVERSE_FELDNAMEN : FELDNAMEN;
        feldnamen = array;
        JComboBox jComboBox = new JComboBox(feldnamen);
        jComboBox.setPreferredSize(new Dimension(120, 20));
        jComboBox.setMinimumSize(new Dimension(120, 20));
        jComboBox.setMaximumSize(new Dimension(120, 20));
        // Each box gets its own enabled-items model, starting with every entry enabled; the enable
        // and disable methods edit it through the renderer to grey entries out.
        DefaultListSelectionModel enabled = new DefaultListSelectionModel();
        enabled.addSelectionInterval(0, feldnamen.length);
        // Starts disabled and empty; no listener is attached yet, so setting index -1 here fires
        // nothing.
        jComboBox.setEnabled(false);
        jComboBox.setSelectedIndex(-1);
        jComboBox.setRenderer(new EnabledComboBoxRenderer(enabled));
        return jComboBox;
    }

    /**
     * liefert den Index des abgewaehlten Eintrags
     *
     * @param feldnamen
     * @param item
     * @return
     */
    private int getDeselctedIndex(final FieldSelectionItem[] feldnamen, final FieldSelectionItem item) {
        // Matches by equals; -1 for an unknown item, which the enable methods treat as nothing to
        // do.
        return Arrays.asList(feldnamen).indexOf(item);
    }

    /**
     *
     * Blendet Eintraege in den Combo-Boxen ein.
     *
     * @param jComboBox
     * @param indexOfDeselectedItem
     */
    private void enableFieldSelectionItems(final JComboBox jComboBox, final int indexOfDeselectedItem) {
        // Unblocks the entry in every box except the given one; since the item object is shared,
        // setSelectable(true) also frees it for the given box.
        if (indexOfDeselectedItem >= 0) {
            List<JComboBox> zuAktualiserendeComboBoxen = ermittleZuAktualisierendeComboBoxen(jComboBox);
            for (JComboBox cb : zuAktualiserendeComboBoxen) {
                ((EnabledComboBoxRenderer) cb.getRenderer()).getEnabledItems().addSelectionInterval(indexOfDeselectedItem, indexOfDeselectedItem);
                ((FieldSelectionItem) cb.getItemAt(indexOfDeselectedItem)).setSelectable(true);
            }
        }
    }

    /**
     *
     * Blendet Eintraege in den Combo-Boxen ein.
     *
     * @param indexOfDeselectedItem
     */
    private void enableAllFieldSelectionItems(final int indexOfDeselectedItem) {
        // Unlike enableFieldSelectionItems this includes the box that fired the event, used once a
        // box has been emptied.
        if (indexOfDeselectedItem >= 0) {
            for (JComboBox cb : elementzuordnungen.values()) {
                ((EnabledComboBoxRenderer) cb.getRenderer()).getEnabledItems().addSelectionInterval(indexOfDeselectedItem, indexOfDeselectedItem);
                ((FieldSelectionItem) cb.getItemAt(indexOfDeselectedItem)).setSelectable(true);
            }
        }
    }

    /**
     *
     * Blendet Eintrag in den Combo-Boxen aus.
     *
     * @param jComboBox
     * @param itemIndex
     */
    private void disableFieldSelectionItems(final JComboBox jComboBox, final int itemIndex) {
        // Greys the entry out in the other boxes; because the item object is shared,
        // setSelectable(false) also marks it taken for the box that chose it, so a later
        // DESELECTED must set it back.
        List<JComboBox> zuAktualisierendeComboBoxen = ermittleZuAktualisierendeComboBoxen(jComboBox);
        for (JComboBox cb : zuAktualisierendeComboBoxen) {
            ((EnabledComboBoxRenderer) cb.getRenderer()).getEnabledItems().removeSelectionInterval(itemIndex, itemIndex);
            ((FieldSelectionItem) cb.getItemAt(itemIndex)).setSelectable(false);
        }
    }

    /**
     * liefert alle uebrigen Comboboxen
     *
     * @param jComboBox
     * @return
     */
    private List<JComboBox> ermittleZuAktualisierendeComboBoxen(final JComboBox jComboBox) {
        return this.elementzuordnungen.values().stream().filter(v -> !v.equals(jComboBox)).collect(Collectors.toList());
    }

    /**
     * liefert die Spaltenposition der Combobox
     *
     * @param jComboBox
     */
    private Integer ermittleCSValuePosition(final JComboBox jComboBox) {
        // Returns null for a combo box not created by erstelleMappingPanel.
        return this.comboBoxPositionen.get(jComboBox);
    }

    /**
     *
     * Erstellt Label
     *
     * @param text
     * @return
     */
    private JLabel erstelleLabel(final String text) {
        return new JLabel(text);
    }

    /**
     *
     * Erstellt Button mit diversen Eigenschaften
     *
     * @param text
     * @param width
     * @param setMinimumSize
     * @return
     */
    private JButton erstelleButton(final String text, final int width, final boolean setMinimumSize) {
        JButton jButton = new JButton(text);
        jButton.setPreferredSize(new Dimension(width, 25));
        if (setMinimumSize) {
            jButton.setMinimumSize(new Dimension(width, 25));
        }
        return jButton;
    }

    /**
     *
     * Erstellt Label fuer den Tabellenkopf
     *
     * @param text
     * @return
     */
    private JLabel erstelleTabellenkopf(final String text) {
        JLabel jLabel = new JLabel(text);
        jLabel.setFont(Font.getFont(TABELLENKOPF_TEXTATTRIBUTE));
        return jLabel;
    }

    /**
     * liefert die Encodierung
     *
     * @return
     */
    public String getEncoding() {
        return encoding;
    }

    /**
     *
     * Erstellt Label fuer eine Abschnittsueberschrift
     *
     * @param text
     * @return
     */
    private JLabel erstelleAbschnittsueberschrift(final String text) {
        JLabel jLabel = new JLabel(text);
        jLabel.setFont(Font.getFont(ABSCHNITSUEBERSCHRIFT_TEXTATTRIBUTE));
        return jLabel;
    }

    /**
     * zentriert das Fenster
     *
     * @param frame
     */
    public void centerWindow(final Window frame) {
        // Example: a 1920x1080 screen and an 840x700 window give location (540, 190); the window's
        // size must be set before this is called.
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (int) ((dimension.getWidth() - frame.getWidth()) / 2);
        int y = (int) ((dimension.getHeight() - frame.getHeight()) / 2);
        frame.setLocation(x, y);
    }

    /**
     *
     * Inner Class zur Aktivierungs/Deaktivierung der Feldzuordnungen
     *
     */
    private class FeldzuordnungItemListener implements ItemListener {
        /**
         * Switching a box from item A to item B fires DESELECTED for A, with the selected index
         * already at B, then SELECTED for B.
         */
        @Override
        public void itemStateChanged(final ItemEvent itemEvent) {
            JComboBox comboBox = (JComboBox) itemEvent.getSource();
            // Read after the change, so during DESELECTED it tells whether the box moved to
            // another item (0 or more) or was emptied (-1).
            int selectedIndex = comboBox.getSelectedIndex();
            FieldSelectionItem item = (FieldSelectionItem) itemEvent.getItem();
            // Claims a free item: it is blocked in the other boxes and its parameter is stored
            // with this box's column.
            if (itemEvent.getStateChange() == ItemEvent.SELECTED && item.isSelectable()) {
                disableFieldSelectionItems(comboBox, selectedIndex);
                final Integer column = ermittleCSValuePosition(comboBox);
                structure.add(item.getParameter(), column);
            } else if (itemEvent.getStateChange() == ItemEvent.SELECTED && !item.isSelectable()) {
                // Setting -1 fires a DESELECTED event for the rejected item. It stays blocked, so
                // the last branch leaves it and its column's mapping alone.
                comboBox.setSelectedIndex(-1);
                // Trace: a box holding A where the user picks a blocked B first releases A in the
                // DESELECTED branch below, then B is rejected here, so the box ends empty and A is
                // free again.
                JOptionPane.showMessageDialog(null, "Die mehrfache Zuordnung von Elementen zu Atrributen ist nicht m\u00f6glich.", "Hinweis", JOptionPane.INFORMATION_MESSAGE);
            } else if ((selectedIndex >= 0) && (itemEvent.getStateChange() == ItemEvent.DESELECTED)) {
                // The box moved to another item: the old one is freed in the other boxes and its
                // mapping removed.
                enableFieldSelectionItems(comboBox, getDeselctedIndex(feldnamen, item));
                structure.remove(item.getParameter());
            } else if ((selectedIndex < 0) && (itemEvent.getStateChange() == ItemEvent.DESELECTED) && item.isSelectable()) {
                // The box was emptied after the check box listener made the item selectable again;
                // the item is freed in all boxes, this one included.
                enableAllFieldSelectionItems(getDeselctedIndex(feldnamen, item));
                structure.remove(item.getParameter());
            }
        }
    }

    /**
     *
     * Inner Class zur Aktivierungs/Deaktivierung der Checkboxen
     *
     */
    private class FeldaktivierungsItemListener implements ItemListener {

        /*
         * Checkbox value changed
         */
        @Override
        public void itemStateChanged(final ItemEvent itemEvent) {
            JCheckBox jCheckBox = (JCheckBox) itemEvent.getSource();
            JComboBox jComboBox = elementzuordnungen.get(jCheckBox);
            // Only an enabled box can hold a choice: unticking frees its item in the other boxes,
            // then clearing the box fires DESELECTED, which removes the mapping through the last
            // branch of FeldzuordnungItemListener. Ticking finds the box disabled and skips this.
            if (jComboBox.isEnabled()) {
                enableFieldSelectionItems(jComboBox, jComboBox.getSelectedIndex());
                jComboBox.setSelectedIndex(-1);
            }
            // Ticking enables the empty box, unticking disables it.
            jComboBox.setEnabled(jCheckBox.isSelected());
        }
    }
}
