package ixlaRia.layout.tableLayout;

/**
 * Constraints of a component in the TableLayout: start and end cell and alignment.
 */
public class TableLayoutConstraints extends info.clearthought.layout.TableLayoutConstraints {

    public TableLayoutConstraints(int col1, int row1, int col2, int row2, int hAlign, int vAlign) {
        super(col1, row1, col2, row2, hAlign, vAlign);
    }
}
