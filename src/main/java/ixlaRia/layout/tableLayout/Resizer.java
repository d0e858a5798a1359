package ixlaRia.layout.tableLayout;

import java.awt.Component;

/**
 * Wraps a component placed with TABLU or Tbl; dragging on it resizes the columns (type 0) or
 * rows (type 1) next to the user columns or rows it spans.
 */
public class Resizer extends Component {

    private final Component component;
    private final int type;
    private int startUserColumnRow;
    private int endUserColumnRow;

    public Resizer(Component component, int type) {
        this.component = component;
        this.type = type;
    }

    public Component getComponent() {
        return component;
    }

    public int getType() {
        return type;
    }

    /**
     * Sets the start, and the end to the same column or row.
     */
    public void setUserColumnRow(int userColumnRow) {
        startUserColumnRow = userColumnRow;
        endUserColumnRow = userColumnRow;
    }

    public void setEndUserColumnRow(int userColumnRow) {
        endUserColumnRow = userColumnRow;
    }

    public int getStartUserColumnRow() {
        return startUserColumnRow;
    }

    public int getEndUserColumnRow() {
        return endUserColumnRow;
    }
}
