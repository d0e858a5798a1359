/*
 * Adapts a list of Address results to a read-only Swing table whose columns are PARAM constants.
 * The constructor fixes the columns from the input structure, and each cell is answered by
 * Address.get for that row and column. The list is held by reference, so the row count follows
 * whatever its owner appends once the table is notified.
 */
package bkg.adressenbatch.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model für die JTable, welche die Ergebnisse darstellt.
 */
public class BatchResultTableModel extends AbstractTableModel {

    /**
     * Liste der zurückgegebenen Adressen
     */
    private List<Address> addresses;
    /**
     * Struktur des Adressenobjektes
     */
    private Structure structure;
    /**
     * Spalten der Tabelle
     */
    private List<Address.PARAM> cols;

    /**
     * Konstruktor
     *
     * @param addresses setzt die Liste der Adressen aus der Abfrage
     * @param structure setzt die Struktur der Tabelle
     */
    public BatchResultTableModel(List<Address> addresses, Structure structure) {
        this.addresses = addresses;
        this.structure = structure;

        // Starts from every constant in declaration order and drops only the input columns the
        // structure lacks, so all eleven result columns always stay. For example, a structure with
        // just X_TOFIND and Y_TOFIND gives 13 columns: X and Y, then Wert through schluessel.
        cols = new ArrayList<Address.PARAM>(Arrays.asList(Address.PARAM.values()));

        if (!structure.contains(Address.PARAM.PLZ_TOFIND)) cols.remove(Address.PARAM.PLZ_TOFIND);
        if (!structure.contains(Address.PARAM.ORT_TOFIND)) cols.remove(Address.PARAM.ORT_TOFIND);
        if (!structure.contains(Address.PARAM.ORTSTEIL_TOFIND))
            cols.remove(Address.PARAM.ORTSTEIL_TOFIND);
        if (!structure.contains(Address.PARAM.STRASSE_TOFIND))
            cols.remove(Address.PARAM.STRASSE_TOFIND);
        if (!structure.contains(Address.PARAM.HAUS_TOFIND))
            cols.remove(Address.PARAM.HAUS_TOFIND);
        if (!structure.contains(Address.PARAM.STRASSE_HAUS_TOFIND))
            cols.remove(Address.PARAM.STRASSE_HAUS_TOFIND);
        if (!structure.contains(Address.PARAM.X_TOFIND)) cols.remove(Address.PARAM.X_TOFIND);
        if (!structure.contains(Address.PARAM.Y_TOFIND)) cols.remove(Address.PARAM.Y_TOFIND);
    }

    /**
     * Liefert die Adressen
     *
     * @return die Adressen
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    @Override
    public int getColumnCount() {
        return cols.size();
    }

    @Override
    public String getColumnName(int column) {
        // For a reverse structure the Score header reads Distanz instead; all other labels are
        // unchanged.
        if (structure.isReverse()) return cols.get(column).name.replace("Score", "Distanz");

        return cols.get(column).name;
    }

    @Override
    public int getRowCount() {
        return addresses.size();
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int col) {
        Address address = addresses.get(row);
        return address.get(cols.get(col));
    }
}
