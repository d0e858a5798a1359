/*
 * Read-only Swing table model that shows one row per Address in the list it is given, over nine
 * columns whose indices are the COL_ constants. The reverse flag only changes the first header
 * from Score to Distanz; that cell still shows the address score, which holds a distance in
 * reverse mode. The list is kept as a reference, not copied.
 */
package bkg.adressenbatch.model;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class SingleResultTableModel extends AbstractTableModel {

    public static final int COL_RANKING = 0;
    public static final int COL_TYP = 1;
    public static final int COL_PLZ = 2;
    public static final int COL_ORT = 3;
    public static final int COL_OTL = 4;
    public static final int COL_STRASSE = 5;
    public static final int COL_HAUS = 6;
    public static final int COL_X = 7;
    public static final int COL_Y = 8;
    /**
     * Both header arrays have nine entries in the order of the COL_ constants, so the column count
     * is 9 in either mode.
     */
    private static String[] columnNamesForward = {"Score", "Typ", "PLZ", "Ort", "Ortsteil", "Straße", "Nr.", "X", "Y"};
    private static String[] columnNamesReverse = {"Distanz", "Typ", "PLZ", "Ort", "Ortsteil", "Straße", "Nr.", "X", "Y"};
    private List<Address> addresses;
    private boolean reverse;

    public SingleResultTableModel(List<Address> addresses, boolean reverse) {
        this.addresses = addresses;
        this.reverse = reverse;
    }

    @Override
    public String getColumnName(int column) {
        // A column index outside 0 to 8 throws ArrayIndexOutOfBoundsException here.
        if (reverse)
            return columnNamesReverse[column];
        else
            return columnNamesForward[column];
    }

    @Override
    public int getColumnCount() {
        if (reverse)
            return columnNamesReverse.length;
        return columnNamesForward.length;
    }

    @Override
    public int getRowCount() {
        return addresses.size();
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    @Override
    public Object getValueAt(int row, int col) {
        // The row index goes straight to List.get, so a row outside the list's size throws.
        Address address = addresses.get(row);
        switch (col) {
            case COL_RANKING:
                return address.getScore();
            case COL_TYP:
                return address.getTyp();
            case COL_PLZ:
                return address.getPlz();
            case COL_ORT:
                return address.getOrt();
            case COL_OTL:
                return address.getOrtsteil();
            case COL_STRASSE:
                return address.getStrasse();
            case COL_HAUS:
                return address.getHaus();
            case COL_X:
                return address.getX();
            case COL_Y:
                return address.getY();
        }
        // An unmatched column index gives an empty string instead of throwing.
        return "";
    }

    public List<Address> getAddresses() {
        return addresses;
    }
}
