package ixlaRia.layout.tableLayout;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class Tbl implements MouseMotionListener, MouseListener {
    private static final Logger log = Logger.getLogger(Tbl.class);

    public static final String RIGHT_MIDDLE = "R,C";
    public static final String LEFT_MIDDLE = "L,C";
    public static final String CENTER_MIDDLE = "C,C";
    public static final String RIGHT_TOP = "R,T";
    public static final String LEFT_TOP = "L,T";
    public static final String CENTER_TOP = "C,T";
    public static final String RIGHT_BUTTOM = "R,B";
    public static final String LEFT_BUTTOM = "L,B";
    public static final String CENTER_BUTTOM = "C,B";

    private static final double min = TableLayout.PREFERRED;
    private static final double max = TableLayout.FILL;

    private final String errorNeedNewLine = "Tbl ERROR: need a new line";

    Container container;
    TableLayout tableLayout;

    private int userRow = 0, userColumn = 0, max_col = 0;
    private Vector<String> widths = new Vector<String>(), heights = new Vector<String>();
    private HashMap<Component, Constraints> components = new HashMap<Component, Constraints>();
    private boolean isNewLine = true;
    private HashSet<Resizer> resizerComponents = new HashSet<Resizer>();

    public static final Component PANEL = new Component() {
    };
    private boolean temporalPanelMode = false;
    private Tbl temporalPanelTbl;
    private JPanel temporalPanel;

    int dragStartX, dragStartY;

    /**
     * Add the width values of the columns (separated by blanks or commas).
     */
    public void horz(String width_values) {
        widths.addAll(Arrays.asList(splitValues(width_values.trim())));
        // With an odd number of widths (outer gaps at both ends), size-2 is the internal index of
        // the last content column. For example, 7 values give max_col 5, which is user column 2.
        // It is read when closeRow/addRow run, so horz must come before them.
        max_col = widths.size() - 2;
    }

    /**
     * Add the height values of the rows (separated by blanks or commas).
     * Starts a new line first if the current one is not empty.
     */
    public void vert(String height_values) {
        // The heights belong to the next row, so a partly filled row is closed first.
        if (!isNewLine) {
            nl();
        }
        heights.addAll(Arrays.asList(splitValues(height_values.trim())));
    }

    // Set a new line (next add does a new row)
    public void nl() {
        userRow++;
        userColumn = 0;
        isNewLine = true;
    }

    /**
     * Set the current position (column, row), whereas the top left is 0,0.
     */
    public void pos(int userColumn, int userRow) {
        this.userColumn = userColumn;
        this.userRow = userRow;
        // Only column 0 counts as a fresh line, so addRow(Component) works after pos only at
        // column 0.
        isNewLine = (userColumn == 0);
    }

    /**
     * Add the passed comp at the current position (starting 0) and
     * increase the position.
     */
    public void add(Component component) {
        add(component, null);
    }

    /**
     * Add the passed comp at the current position (starting 0)
     * and increase the position. Give here an alignment (e.g. RIGHT_MIDDLE).
     */
    public void add(Component component, String alignment) {
        handleCurrentPosition(component, alignment);
        userColumn++;
        isNewLine = false;
    }

    /**
     * Add the passed comps one after another at the current position;
     * a null entry skips a column.
     */
    public void add(Component... components) {
        for (Component component : components) {
            // A null entry leaves that column empty but still advances past it.
            if (component != null) {
                add(component);
            } else {
                userColumn++;
                isNewLine = false;
            }
        }
    }

    /**
     * Add the passed comp to the passed column (starting 0) on the current row;
     * the current position moves to the column after it.
     */
    public void add(Component component, int inUserColumn) {
        add(component, inUserColumn, null);
    }

    /**
     * Same as add(component, inUserColumn), but you can set an alignment here.
     */
    public void add(Component component, int inUserColumn, String alignment) {
        setCurrentColumn(inUserColumn);
        handleCurrentPosition(component, alignment);
        // The position is set after the given column even if it was ahead before.
        userColumn = inUserColumn + 1;
        isNewLine = false;
    }

    /**
     * Add the given comp from start column to the end column on the current row
     * (starting 0); the current position moves to the column after the end column.
     */
    public void add(Component component, int startUserColumn, int endUserColumn) {
        add(component, startUserColumn, endUserColumn, null);
    }

    /** Same as add(component, startUserColumn, endUserColumn), but you can set an
     * alignment here.
     */
    public void add(Component component, int startUserColumn, int endUserColumn,
                    String alignment) {
        setCurrentColumn(startUserColumn);
        handleCurrentColumns(component, internColRow(endUserColumn), alignment);
        // The end column is converted to internal form while the start comes from userColumn via
        // current_col.
        userColumn = endUserColumn + 1;
        isNewLine = false;
    }

    /**
     * Stretch the given component over the rest of the row and set
     * the current position to the begin of the next row.
     */
    public void closeRow(Component component) {
        closeRow(component, null);
    }

    /**
     * Same as closeRow, but you can set an alignment.
     */
    public void closeRow(Component component, String alignment) {
        // Spans from the current column to max_col, even if that column is already past max_col.
        handleCurrentColumns(component, max_col, alignment);
        userRow++;
        userColumn = 0;
        isNewLine = true;
    }

    /**
     * Stretch the given component over the whole current line, which must be
     * a new line. For a description see closeRow!
     */
    public void addRow(Component component) {
        addRow(component, null);
    }

    /**
     * Same as addRow, but you can set an alignment.
     */
    public void addRow(Component component, String alignment) {
        // A row spanning the full width cannot share a line with other cells, so the component is
        // not added at all.
        if (!isNewLine) {
            log.error(errorNeedNewLine);
            return;
        }
        handleCurrentColumns(component, max_col, alignment);
        userRow++;
        userColumn = 0;
        isNewLine = true;
    }

    /**
     * Set a complete row with the passed components (starting at the current
     * col) and start a new line afterwards.
     */
    public void addRow(Component... components) {
        for (Component component : components) {
            if (component != null) {
                add(component);
            } else {
                userColumn++;
                isNewLine = false;
            }
        }
        nl();
    }

    /**
     * Set the height values via vert and add the passed components to the row.
     */
    public void addRow(String height_values, Component... components) {
        vert(height_values);
        add(components);
    }

    /**
     * Same as addRow(String, Component...), but the last component is
     * stretched over the rest of the row.
     */
    public void addRox(String height_values, Component... components) {
        vert(height_values);
        for (int i = 0; i < components.length - 1; i++) {
            Component component = components[i];
            if (component != null) {
                add(component);
            } else {
                userColumn++;
                isNewLine = false;
            }
        }
        // An empty array throws ArrayIndexOutOfBoundsException here.
        closeRow(components[components.length - 1]);
    }

    /**
     * Add a comp to the current position and stretch it over count cols
     * (with alignment!). Current position is AFTER the last column!
     */
    public void addCols(Component component, int columnCount, String alignment) {
        handleCurrentColumns(component, end_col(columnCount), alignment);
        // The position advances by user columns, not internal ones.
        userColumn += columnCount;
        isNewLine = false;
    }

    public void pos(Component component, int start_col, int end_col, int start_row,
                    int
            end_row) {
        String c1 = Integer.toString(2 * start_col + 1), c2 = Integer.toString(
                2 * end_col + 1),
                r1 = Integer.toString(2 * start_row + 1), r2 = Integer.toString(2
                * end_row + 1),
                con = c1 + "," + r1 + "," + c2 + "," + r2;
    }

    /**
     * Add a comp spanning from the start position to the end position
     * (column, row), whereas the top left is 0,0 and you have to have called
     * horz before!
     */
    public void pos(Component component, int startUserColumn, int startUserRow,
                    int
                            endUserColumn,
                    int endUserRow, String alignment) {
        handleComponentAbsolut(component, startUserColumn, startUserRow, endUserColumn, endUserRow, alignment);
    }

    /**
     * Set (for a comp already added to the container) new constraints (e.g. to
     * change alignment)
     */
    public void setConstraints(Component component, String alignment) {
        Constraints constraints = components.get(component);
        // Components that were never added are ignored silently.
        if (constraints != null) {
            constraints.setAlignment(alignment);
            if (tableLayout != null) {
                tableLayout.setConstraints(component, new info.clearthought.layout.TableLayoutConstraints(constraints.toString()));
                tableLayout.layoutContainer(container);
                container.repaint();
            }
        }
    }

    public void create(Container container) {
        // widths and heights must be odd in count: gap, cell, gap, ..., gap. If not, the method
        // logs and returns without setting a layout, and later calls that use tableLayout fail on
        // null.
        if (widths.size() % 2 != 1) {
            log.error(
                    "Tbl Error: horz() has to generate an odd number " + "of columns");
            return;
        }
        if (heights.size() % 2 != 1) {
            log.error("Tbl Error: vert() has to generate an odd number of "
                    + "rows");
            return;
        }
        this.container = container;
        tableLayout = new TableLayout(getValues(widths), getValues(heights));
        container.setLayout(tableLayout);
        // The string constraint is copied from Constraints at this point; setConstraints after
        // create hands the layout a new copy. HashMap order decides the order components are added.
        for (Component component : components.keySet()) {
            container.add(component, components.get(component).toString());
        }
        container.addMouseListener(this);
        container.addMouseMotionListener(this);
    }


    /**
     * Convert the size descriptions (names or numbers) to TableLayout values.
     */
    private double[] getValues(Vector<String> descriptions) {
        double[] values = new double[descriptions.size()];
        for (int i = 0; i < descriptions.size(); i++) {
            String s = descriptions.get(i).trim();
            // convert string to fixVal or if neccessary in a calculated val
            if (s.equals("min")) {
                // "min" and "max" map to PREFERRED and FILL, and the size names map to
                // fixed pixel values.
                values[i] = min;
            } else if (s.equals("max")) {
                values[i] = max;
            } else if (s.equals("xs")) {
                values[i] = 3;
            } else if (s.equals("s")) {
                values[i] = 5;
            } else if (s.equals("m")) {
                values[i] = 10;
            } else if (s.equals("l")) {
                values[i] = 15;
            } else if (s.equals("xl")) {
                values[i] = 20;
            } else if (s.equals("xxl")) {
                values[i] = 50;
            } else {
                // Any name not listed above must be a number, otherwise parseDouble throws
                // NumberFormatException.
                values[i] = Double.parseDouble(s);
            }
        }
        return values;
    }

    /**
     * A positive pix grows cr_1 and shrinks cr_2, and a negative pix does the reverse. The step is
     * clamped so the shrinking side never drops below the larger of its preferred minimum and
     * minSize.
     */
    private void resizeCR(int cr, int pix, int minSize) {
        if (pix == 0) {
            return;
        } // move left or move up means reduce size of 1. (and bigger 2) &
        // vice versa
        int cr_1 = tableLayout.getCRsize(cr, this.cr_1), cr_2 = tableLayout
                .getCRsize(cr, this.cr_2);
        // The minimum sizes are fetched once per drag and cached; mouseReleased clears them.
        if (minSizes == null) {
            minSizes = tableLayout.getPrefMinSize(cr, this.cr_1, this.cr_2, TableLayout.MINIMUM, false);
        }
        if (pix > 0) {
            // Example: cr_2 is 80 px, its minimum is 30 and minSize is 10, so pix is capped at
            // 80-30 = 50.
            pix = Math.min(pix, cr_2 - Math.max(minSizes[1], minSize));
        } else {
            pix = -Math.min(Math.abs(pix), cr_1 - Math.max(minSizes[0], minSize));
        }
        // When the clamp leaves nothing to move, return early to skip the relayout.
        if (pix == 0) {
            return;
        }
        tableLayout.setCR(cr, this.cr_1, updateSpec(tableLayout.getCR(cr,
                this.cr_1), cr_1, pix));
        tableLayout.setCR(cr, this.cr_2, updateSpec(tableLayout.getCR(cr,
                this.cr_2), cr_2, -pix));

        tableLayout.layoutContainer(container);
        container.repaint();
        container.validate();
    }

    public void setColumnWidth(int col, double width) {
        // col is an internal index, so gap columns count. It needs create to have run first.
        tableLayout.setColumn(col, width);
        tableLayout.layoutContainer(container);
        container.repaint();
    }

    /**
     * Specs of 1 or more are pixel sizes and just take the difference. Specs between 0 and 1 are
     * fractions, scaled by the new-to-old ratio: width 200, diff 50, spec 0.25 gives 0.3125. Zero
     * and negative specs are returned unchanged.
     */
    private double updateSpec(double spec, int width, int diff) {
        if (spec >= 1) {
            return spec + diff;
        } else if (spec > 0) {
            return ((double) (width + diff) / width) * spec;
        } else {
            return spec;
        }
    }

    boolean resizeDragging = false;
    int resizeCR, cr_1, cr_2;
    int[] minSizes;

    public void mouseDragged(MouseEvent e) {
        int x = e.getX(), y = e.getY();
        int dragWidth = x - dragStartX, dragHeight = y - dragStartY;

        if (resizeDragging) {
            int size;
            // type 0 resizes columns, otherwise rows
            if (resizeCR == 0) {
                size = dragWidth;
            } else {
                size = dragHeight;
            }
            resizeCR(resizeCR, size, 10);
        }
        // The start point moves with every event, so each drag step passes only the delta since
        // the previous event to resizeCR.
        dragStartX = x;
        dragStartY = y;
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        dragStartX = e.getX();
        dragStartY = e.getY();
        // If several resizers contain the point, the last one iterated wins, and that order is not
        // defined for a HashSet.
        for (Resizer resizer : resizerComponents) {
            if (resizer.getComponent().getBounds().contains(e.getPoint())) {
                resizeDragging = true;
                resizeCR = resizer.getType();
                // CR muss zwischen diesen Spaltenpositionen liegen
                cr_1 = internColRow(resizer.getStartUserColumnRow()) - 2;
                cr_2 = internColRow(resizer.getEndUserColumnRow()) + 2;
            }
        }
    }

    public void mouseReleased(MouseEvent e) {
        // Relayout happens on every release, even when no resize was in progress, so create must
        // have been called.
        resizeDragging = false;
        minSizes = null;

        tableLayout.layoutContainer(container);
        container.repaint();
        container.validate();
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void setCurrentColumn(int userColumn) {
        this.userColumn = userColumn;
    }

    private int current_col() {
        return 2 * userColumn + 1;
    }

    private int current_row() {
        return 2 * userRow + 1;
    }

    /**
     * Cells sit at odd internal indices because the even ones are the gaps between them. User
     * column or row n maps to 2n+1, so user column 2 is internal 5.
     */
    private int internColRow(int userColRow) {
        return 2 * userColRow + 1;
    }

    private int end_col(int userColumnCount) {
        // Counts whole user columns from the current one, gaps included. At user column 1 with
        // count 3 this gives 3 + 4 = 7, which is user column 3.
        return current_col() + 2 * (userColumnCount - 1);
    }

    private int end_row(int userRowCount) {
        return current_row() + 2 * (userRowCount - 1);
    }

    private void handleCurrentPosition(Component component, String alignment) {
        // temporär für Resizer:
        Resizer resizer = null;
        // A Resizer is registered under the component it wraps. The first add records its start
        // column (type 0) or row, and later adds record its end.
        if (component instanceof Resizer) {
            resizer = (Resizer) component;
            component = resizer.getComponent();
        }

        // Adding an already registered component again does not create a new cell; it widens the
        // existing one to the current position.
        Constraints constraints = components.get(component);
        if (constraints == null) {
            constraints = new Constraints(current_col(), current_row(), alignment);
            components.put(component, constraints);
            // temporal:
            if (resizer != null) {
                resizer.setUserColumnRow(resizer.getType() == 0
                        ? userColumn : userRow);
                resizerComponents.add(resizer);
            }
        } else {
            constraints.updateEnd(current_col(), current_row());
            //temporal:
            if (resizer != null) {
                resizer.setEndUserColumnRow(resizer.getType() == 0
                        ? userColumn : userRow);
            }
        }
    }


    private void handleCurrentColumns(Component component, int end_col, String alignment) {
        // temporal...
        Resizer resizer = null;
        if (component instanceof Resizer) {
            resizer = (Resizer) component;
            component = resizer.getComponent();
        }

        Constraints constraints = components.get(component);
        if (constraints == null) {
            constraints = new Constraints(current_col(), current_row(), alignment);
            components.put(component, constraints);
            // temporal:
            if (resizer != null) {
                resizer.setUserColumnRow(resizer.getType() == 0
                        ? userColumn : userRow);
                resizerComponents.add(resizer);
            }
        }
        // Always called, so a component placed here always has an explicit end cell.
        constraints.updateEnd(end_col, current_row());
        // temporal:
        if (resizer != null) {
            resizer.setEndUserColumnRow(resizer.getType() == 0
                    ? userColumn : userRow);
        }
    }

    private void handleComponentAbsolut(Component component, int userColumn, int userRow, String alignment) {
        Constraints constraints = components.get(component);
        if (constraints == null) {
            constraints = new Constraints(internColRow(userColumn), internColRow(userRow), alignment);
            components.put(component, constraints);
        }
        constraints.updateEnd(internColRow(userColumn), internColRow(userRow));
    }

    private void handleComponentAbsolut(Component component, int startUserColumn, int startUserRow, int endUserColumn,
                                        int endUserRow, String alignment) {
        Constraints constraints = components.get(component);
        if (constraints == null) {
            constraints = new Constraints(internColRow(startUserColumn), internColRow(startUserRow), alignment);
            components.put(component, constraints);
        }
        constraints.updateEnd(internColRow(endUserColumn), internColRow(endUserRow));
    }

    private String[] splitValues(String values) {
        // Any run of blanks and commas separates values, so "5, m" gives two entries.
        return values.split("[ ,]+");
    }

    // constraint-class: simplyfy the created values

    private class Constraints {
        int startCol, startRow, endCol = -1, endRow = -1;
        String alignment;

        private Constraints(int startCol, int startRow, String alignment) {
            this.startCol = startCol;
            this.startRow = startRow;
            this.alignment = alignment;
        }

        /**
         * The end only ever grows. Repeated adds extend the span and never shrink it.
         */
        public void updateEnd(int col, int row) {
            if (row > endRow) {
                endRow = row;
            }
            if (col > endCol) {
                endCol = col;
            }
        }

        public void setAlignment(String alignment) {
            this.alignment = alignment;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append(startCol).append(",").append(startRow);
            if (endCol > -1) {
                sb.append(",").append(endCol).append(",").append(endRow);
            }
            if (alignment != null) {
                sb.append(",").append(alignment);
            }
            return sb.toString();
        }
    }
}
