package ixlaRia.layout.tableLayout;

import java.awt.Component;
import java.awt.Dimension;

/**
 * The clearthought TableLayout with the column/row access that TABLU and Tbl use for resizing.
 * z selects columns (0) or rows (1), i is the layout index of the column or row.
 */
public class TableLayout extends info.clearthought.layout.TableLayout {

    public TableLayout(double[] columns, double[] rows) {
        super(columns, rows);
    }

    /**
     * Current size in pixels, as computed by the last layout.
     */
    public int getCRsize(int z, int i) {
        return crSize[z][i];
    }

    /**
     * Size specification (pixels, fraction or one of FILL, PREFERRED, MINIMUM).
     */
    public double getCR(int z, int i) {
        return crSpec[z][i];
    }

    public void setCR(int z, int i, double size) {
        setCr(z, i, size);
    }

    /**
     * Largest preferred (typeOfSize PREFERRED) or minimum size of the components in the columns
     * or rows i1 and i2. Components spanning several columns or rows count only when spanning is
     * true.
     *
     * @return {size of i1, size of i2}
     */
    public int[] getPrefMinSize(int z, int i1, int i2, double typeOfSize, boolean spanning) {
        int[] sizes = new int[2];
        for (Entry entry : list) {
            if (!spanning && entry.cr1[z] != entry.cr2[z]) {
                continue;
            }
            Dimension d = typeOfSize == PREFERRED ? entry.component.getPreferredSize() : entry.component.getMinimumSize();
            int size = d == null ? 0 : (z == 0 ? d.width : d.height);
            if (entry.cr1[z] <= i1 && i1 <= entry.cr2[z]) {
                sizes[0] = Math.max(sizes[0], size);
            }
            if (entry.cr1[z] <= i2 && i2 <= entry.cr2[z]) {
                sizes[1] = Math.max(sizes[1], size);
            }
        }
        return sizes;
    }

    @Override
    public TableLayoutConstraints getConstraints(Component component) {
        info.clearthought.layout.TableLayoutConstraints c = super.getConstraints(component);
        return c == null ? null : new TableLayoutConstraints(c.col1, c.row1, c.col2, c.row2, c.hAlign, c.vAlign);
    }
}
