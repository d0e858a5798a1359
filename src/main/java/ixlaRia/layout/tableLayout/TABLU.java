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

/**
 * TABLU - helper for Table Layout
 */
public class TABLU implements MouseMotionListener, MouseListener{

    private static final Logger log = Logger.getLogger(TABLU.class);

    // Alignment	Description
    public static final String RIGHT_CENTER = "R,C"; //    Right justified, vertically centered
    public static final String LEFT_CENTER = "L,C"; //     Left justified, vertically centered
    public static final String CENTER_CENTER = "C,C"; //   Horizontally and vertically centered
    public static final String RIGHT_TOP = "R,T"; //    Right justified, vertically top justified
    public static final String LEFT_TOP = "L,T"; //     Left justified, vertically top justified
    public static final String CENTER_TOP = "C,T"; //   Horizontally centered, vertically top justified
    public static final String RIGHT_BUTTOM = "R,B"; //    Right justified, vertically bottom justified
    public static final String LEFT_BUTTOM = "L,B"; //     Left justified, vertically bottom justified
    public static final String CENTER_BUTTOM = "C,B"; //   Horizontally centered, vertically bottom justified

    /**
     * The "min" token maps to PREFERRED, not to MINIMUM.
     */
    private static final double min = TableLayout.PREFERRED;
    private static final double max = TableLayout.FILL;

    private final String errorNeedNewLine = "TABLU ERROR: need a new line";

    Container container;
    TableLayout tableLayout;

    /**
     * This is a 0 based cursor in user cells. User column c sits at layout column 2c+1, and even
     * layout indices are boundary or gap columns.
     */
    private int userRow = 0;
    private int userColumn = 0;
    /**
     * This is a layout index, not a user column. It is kept as the end column for components that
     * span to the end of a row.
     */
    private int max_col = 0;
    private Vector<String> widths = new Vector<>();
    private Vector<String> heights = new Vector<>();
    /**
     * Keyed by the placed component, which is the inner component for a Resizer. Placing the same
     * component again widens its span instead of adding a second entry.
     */
    private HashMap<Component, Constraints> components = new HashMap<>();
    /**
     * True while nothing has been placed on the current row.
     */
    private boolean isNewLine = true;

    private HashSet<Resizer> resizerComponents = new HashSet<>();

    public static final Component PANEL = new Component() {
    };

    private boolean temporalPanelMode = false;
    private TABLU temporalPanelTABLU;
    private JPanel temporalPanel;

    public TABLU() {
    }

    /**
     * The alignment is given by an args value start,end  where start can be one of {R=RIGHT, L=LEFT or C=CENTER} and second argument
     * one of {C=CENTER, T=TOP or B=BUTTOM}
     * if args is missed then the default alignment is taken.
     *
     */

    /**
     * Appends widths for a set of columns.
     * <p>
     * Values are separated by spaces or commas. Besides plain numbers the values
     * min, max, xs, s, m, l, xl and xxl are accepted.<BR>
     * create() requires an odd total number of columns, the first and the last
     * column being boundary columns.
     *
     * @param width_values width description as the table layout
     *                          <BR>
     */
    public void horz(String width_values) {
        widths.addAll(Arrays.asList(splitValues(width_values.trim())));
        // With 5 widths, layout columns 1 and 3 hold user columns 0 and 1, so max_col = 3 and
        // index 4 is the trailing boundary.
        max_col = widths.size() - 2; //there are dummy cols
    }

    /**
     * Starts a new line if needed and appends heights for a set of rows.
     *
     * @param height_values
     * height description as the table layout
     *                       <BR>
     */
    public void vert(String height_values) {
        // Moves to a fresh row so the new heights do not share a row that already holds
        // components.
        if (!isNewLine) {
            nl();
        }

        // Heights are only appended and are not tied to userRow. Each user row takes one gap entry
        // and one content entry.
        heights.addAll(Arrays.asList(splitValues(height_values.trim())));
    }

    /**
     * Moves the current colum to the begining of the next row
     */
    public void nl() {
        userRow++;
        userColumn = 0;
        isNewLine = true;
    }

    /**
     *  Puts a posistion that is 0 based
     * @param userColumn
     * @param userRow
     */
    public void pos(int userColumn, int userRow) {
        this.userColumn = userColumn;
        this.userRow = userRow;
        // Only column 0 counts as a new line, so a following vert() does not skip a row.
        isNewLine = userColumn == 0;
    }

    /**
     * Adds a component spanning the whole current row, which has to be empty.
     *
     * @param component
     */
    public void addRow(Component component) {
        addRow(component, null);
    }

    /**
     * Adds a component spanning the whole current row, which has to be empty.
     *
     * @param component
     * @param alignment
     */

    public void addRow(Component component, String alignment) {
        // A row that already holds components is refused and the component is dropped, not placed.
        if (!isNewLine) {
            log.debug(errorNeedNewLine);
            return;
        }

        // Spans from the current column to the last content column.
        handleCurrentColumns(component, max_col, alignment);

        userRow++;
        userColumn = 0;
        isNewLine = true;
    }

    /**
     * Adds a component spanning the rest of the current row and moves to the next row.
     *
     * @param component
     */
    public void closeRow(Component component) {
        closeRow(component, null);
    }

    /**
     * Adds a component spanning the rest of the current row and moves to the next row.
     *
     * @param component
     * @param alignment
     */
    public void closeRow(Component component, String alignment) {
        // Unlike addRow, this has no new-line check and spans from wherever the cursor is.
        handleCurrentColumns(component, max_col, alignment);

        userRow++;
        userColumn = 0;
        isNewLine = true;
    }

    /**
     * Adds a component in a next column.
     *
     * @param component
     */
    public void add(Component component) {
        add(component, null);
    }

    /**
     * Adds a component in a next column.
     *
     * @param component
     * @param alignment
     */

    public void add(Component component, String alignment) {
        handleCurrentPosition(component, alignment);

        userColumn++;
        isNewLine = false;
    }

    /**
     * A null entry leaves a column empty.
     */
    public void add(Component... components) {
        for (Component component : components) {
            if (component != null) {
                add(component);
            } else {
                userColumn++;
                isNewLine = false;
            }
        }
    }

    /**
     * Adds components in the next columns, a null skips a column, and moves to the next row.
     *
     * @param components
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
     * Unlike addRow(Component...), this stays on the same row afterwards.
     */
    public void addRow(String height_values, Component... components) {
        vert(height_values);
        add(components);
    }

    public void addRox(String height_values, Component... components) {
        vert(height_values);
        // All but the last component take one column each. Needs at least one component, or the
        // index below is -1.
        for (int i = 0; i < components.length - 1; i++) {
            Component component = components[i];

            if (component != null) {
                add(component);
            } else {
                userColumn++;
                isNewLine = false;
            }
        }
        // The last component fills the rest of the row and ends it.
        closeRow(components[components.length - 1]);
    }

    public void addRox(Component... components) {
        for (int i = 0; i < components.length - 1; i++) {
            Component component = components[i];

            if (component != null) {
                add(component);
            } else {
                userColumn++;
                isNewLine = false;
            }
        }
        closeRow(components[components.length - 1]);
    }


    /**
     * Adds a component that may span in many columns.
     *
     * @param component
     * @param columnCount count of columns to hold a component.
     * @param alignment
     */
    public void addCols(Component component, int columnCount, String alignment) {
        // A count of 2 at user column 1 spans layout columns 3 to 5.
        handleCurrentColumns(component, end_col(columnCount), alignment);

        userColumn += columnCount;
        isNewLine = false;
    }

    /**
     * Adds a component to the column specified by 0 based parameter.
     *
     * @param component
     * @param inUserColumn
     */

    public void add(Component component, int inUserColumn) {
        add(component, inUserColumn, null);
    }

    /**
     * Adds a component to the column specified by 0 based parameter.
     *
     * @param component
     * @param inUserColumn
     * @param alignment
     */

    public void add(Component component, int inUserColumn, String alignment) {
        setCurrentColumn(inUserColumn);

        handleCurrentPosition(component, alignment);

        // The row is unchanged, so a later add() goes right of the placed column.
        userColumn = inUserColumn + 1;
        isNewLine = false;
    }

    /**
     * Adds a component spanning the given columns. The count of columns is 0 based.
     * The next call of add(component) goes to column endUserColumn + 1.
     *
     * @param component
     * @param startUserColumn
     * @param endUserColumn
     */

    public void add(Component component, int startUserColumn, int endUserColumn) {
        add(component, startUserColumn, endUserColumn, null);
    }

    /**
     * Adds a component spanning the given columns. The count of columns is 0 based.
     * The next call of add(component) goes to column endUserColumn + 1.
     *
     * @param component
     * @param startUserColumn
     * @param endUserColumn
     * @param alignment
     */

    public void add(Component component, int startUserColumn, int endUserColumn, String alignment) {
        setCurrentColumn(startUserColumn);

        // The end is a user column, so it is converted, e.g. user column 2 becomes layout column
        // 5.
        handleCurrentColumns(component, internColRow(endUserColumn), alignment);

        userColumn = endUserColumn + 1;
        isNewLine = false;
    }

    public void pos(Component component, int start_col, int end_col, int start_row, int end_row) {
        String c1 = Integer.toString(2 * start_col + 1);
        String c2 = Integer.toString(2 * end_col + 1);

        String r1 = Integer.toString(2 * start_row + 1);
        String r2 = Integer.toString(2 * end_row + 1);

        String con = c1 + "," + r1 + "," + c2 + "," + r2;
    }

    /**
     * Places a component at an absolute, 0 based range of cells.
     * startUserColumn <= endUserColumn
     * startUserRow <= endUserRow
     */

    public void pos(Component component, int startUserColumn, int startUserRow, int endUserColumn, int endUserRow, String alignment) {
        // The cursor is not moved.
        handleComponentAbsolut(component, startUserColumn, startUserRow, endUserColumn, endUserRow, alignment);
    }


    /**
     * Constraints are turned into strings in create(); after it, the layout gets the changed
     * constraints at once. Unknown components are ignored.
     */
    public void setConstraints(Component component, String alignment) {
        Constraints constraints = components.get(component);
        if (constraints != null) {
            constraints.setAlignment(alignment);
            if (tableLayout != null) {
                tableLayout.setConstraints(component, new info.clearthought.layout.TableLayoutConstraints(constraints.toString()));
                tableLayout.layoutContainer(container);
                container.repaint();
            }
        }
    }


    /**
     * Sets the table layout on the container and adds all collected components.
     */

    public void create(Container container) {

        // Both lists must be odd, bounded by boundary entries on both ends; otherwise no layout is
        // set.
        if (widths.size() % 2 != 1) {
            log.error("TABLU Error: horz() has to generate an odd number of columns");
            return;
        }

        if (heights.size() % 2 != 1) {
            log.error("TABLU Error: vert() has to generate an odd number of rows");
            return;
        }

        this.container = container;
        tableLayout = new TableLayout(getValues(widths), getValues(heights));
        container.setLayout(tableLayout);

        // HashMap order, so the order components are added to the container is not defined.
        for (Component component : components.keySet()) {
            container.add(component, components.get(component).toString());
        }


        // The container's own listeners drive the Resizer drags.
        container.addMouseListener(this);
        container.addMouseMotionListener(this);
    }

    private double[] getValues(Vector<String> descriptions) {
        double[] values = new double[descriptions.size()];
        for (int i = 0; i < descriptions.size(); i++) {
            String s = descriptions.get(i).trim();

            if (s.equals("min")) {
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
                // An unknown token throws NumberFormatException. Values of 1 or more are pixels,
                // and values between 0 and 1 are fractions.
                values[i] = Double.parseDouble(s);
            }
        }

        return values;
    }

    /**
     * cr is a colmun or row, cr_1 are before-col/row with a dummy symbol or fixed columun/row
     *
     * @param cr
     * @param pix
     * @param minSize
     */

    private void resizeCR(final int cr, int pix, int minSize) {
        // Clamping below can also reduce pix to 0.
        if (pix == 0) {
            return;
        }

        /*
         * Calculate current and new column sizes (using pix).
         */
        int size_1 = tableLayout.getCRsize(cr, cr_1);
        int size_2 = tableLayout.getCRsize(cr, cr_2);

        // Cached for the whole drag and cleared in mouseReleased.
        if (minSizes == null) minSizes = tableLayout.getPrefMinSize(cr, cr_1, cr_2, TableLayout.MINIMUM, false);

        // A positive pix grows cr_1 and shrinks cr_2, so cr_2 may not go below its minimum or
        // minSize; a negative pix does the reverse for cr_1.
        if (pix > 0) {
            pix = Math.min(pix, size_2 - Math.max(minSizes[1], minSize));
        } else {
            pix = -Math.min(Math.abs(pix), size_1 - Math.max(minSizes[0], minSize));
        }

        if (pix == 0) {
            return;
        }
		
		/*
		 * Change the column sizes based on the current min/pref/max size and the
		 * new size of the columns.
		 */
        tableLayout.setCR(cr, cr_1, updateSpec(tableLayout.getCR(cr, cr_1), size_1, pix));
        // The two sizes change by opposite amounts, so their sum stays constant.
        tableLayout.setCR(cr, cr_2, updateSpec(tableLayout.getCR(cr, cr_2), size_2, -pix));

        tableLayout.layoutContainer(container);
        container.repaint();
        container.validate();
    }

    /**
     * @param col column index of the table layout
     * @param width size specification as the table layout
     */
    public void setColumnWidth(int col, double width) {
        // col is a layout index; user column c is 2c+1.
        tableLayout.setColumn(col, width);

        tableLayout.layoutContainer(container);
        container.repaint();
    }

    /**
     * Pixels move by diff and fractions scale with the size. E.g. spec 0.5, width 200, diff 20
     * gives 0.55. Negative constants such as FILL stay unchanged.
     */
    private double updateSpec(double spec, int width, int diff) {
        if (spec >= 1.0) {
            return spec + diff;
        } else if (spec > 0.0) {
            return ((double) (width + diff) / width) * spec;
        } else {
            return spec;
        }
    }


    boolean resizeDragging = false;
    int resizeCR;
    int cr_1, cr_2;
    int[] minSizes;

    int dragStartX, dragStartY;

    @Override
    public void mouseDragged(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();

        // These are deltas since the previous event, because the start point is reset below.
        int dragWidth = x - dragStartX;
        int dragHeight = y - dragStartY;

        if (resizeDragging) {
            int size;
            // resizeCR holds the resizer type, with 0 for columns. It is also passed on as the
            // column/row selector.
            if (resizeCR == 0) { // -i.e classical column resizing
                size = dragWidth;
            } else {
                size = dragHeight;
            }
            resizeCR(resizeCR, size, 10);
        }

        dragStartX = x;
        dragStartY = y;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {

        dragStartX = e.getX();
        dragStartY = e.getY();

        //if on a top of resizable comp.
        for (Resizer resizer : resizerComponents) {
            if (resizer.getComponent().getBounds().contains(e.getPoint())) {
                resizeDragging = true;
                resizeCR = resizer.getType();
                // These are the content columns or rows just before the start and after the end,
                // two layout indices apart.
                cr_1 = internColRow(resizer.getStartUserColumnRow()) - 2;
                cr_2 = internColRow(resizer.getEndUserColumnRow()) + 2;
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        resizeDragging = false;
        // Forces fresh minimum sizes for the next drag.
        minSizes = null;

        tableLayout.layoutContainer(container);
        container.repaint();
        container.validate();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }


//trueCol = 2 * col + 1 // remember that 0 is used to crate boundary
//trueRow = 2 * row + 1

    /**
     * @param userColumn the currentColumn to set
     */
    public void setCurrentColumn(int userColumn) {
        this.userColumn = userColumn;
    }

    private int current_col() {
        return 2 * userColumn + 1;
    }

    private int current_row() {
        return 2 * userRow + 1;
    }

    private int internColRow(int userColRow) {
        return 2 * userColRow + 1;
    }

    private int end_col(int userColumnCount) {
        // At user column 1, a count of 3 gives 3 + 4 = 7.
        return current_col() + 2 * (userColumnCount - 1); // +do the next pos and - for the first
    }

    private int end_row(int userRowCount) {
        return current_row() + 2 * (userRowCount - 1); // +do the next pos and - for the first
    }


    private void handleCurrentPosition(Component component, String alignment) {
        Resizer resizer = null;
        // A Resizer is unwrapped so the layout holds its inner component, and it is tracked for
        // dragging.
        if (component instanceof Resizer) {
            resizer = (Resizer) component;
            component = resizer.getComponent();
        }
        Constraints constraints = components.get(component);
        if (constraints == null) {
            constraints = new Constraints(current_col(), current_row(), alignment);
            components.put(component, constraints);

            if (resizer != null) {
                // Records the user column for type 0 and the user row otherwise.
                resizer.setUserColumnRow(resizer.getType() == 0 ? userColumn : userRow);
                resizerComponents.add(resizer);
            }
        } else { // component already placed: extend its span
            // A second placement only extends the end, so the span covers both cells.
            constraints.updateEnd(current_col(), current_row());

            if (resizer != null) {
                resizer.setEndUserColumnRow(resizer.getType() == 0 ? userColumn : userRow);
            }
        }
    }

    private void handleCurrentColumns(Component component, int end_col, String alignment) {
        Resizer resizer = null;
        if (component instanceof Resizer) {
            resizer = (Resizer) component;
            component = resizer.getComponent();
        }
        Constraints constraints = components.get(component);
        if (constraints == null) {
            constraints = new Constraints(current_col(), current_row(), alignment);
            components.put(component, constraints);

            if (resizer != null) {
                resizer.setUserColumnRow(resizer.getType() == 0 ? userColumn : userRow);
                resizerComponents.add(resizer);
            }
        }

        // Applied for new and existing components, so the span reaches end_col on the current row.
        constraints.updateEnd(end_col, current_row());

        if (resizer != null) {
            resizer.setEndUserColumnRow(resizer.getType() == 0 ? userColumn : userRow);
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

    private void handleComponentAbsolut(Component component, int startUserColumn, int startUserRow, int endUserColumn, int endUserRow, String alignment) {
        Constraints constraints = components.get(component);
        if (constraints == null) {
            constraints = new Constraints(internColRow(startUserColumn), internColRow(startUserRow), alignment);
            components.put(component, constraints);
        }
        constraints.updateEnd(internColRow(endUserColumn), internColRow(endUserRow));
    }


    private String[] splitValues(String values) {
        // Runs of spaces and commas count as one separator. A leading comma still gives an empty
        // first token, which fails in getValues.
        return values.split("[ ,]+");
    }

    private class Constraints {
        int startCol;
        int startRow;

        /**
         * A value of -1 means no end was set, so toString emits only the start cell.
         */
        int endCol = -1;
        int endRow = -1;

        String alignment;

        private Constraints(int startCol, int startRow, String alignment) {
            this.startCol = startCol;
            this.startRow = startRow;
            this.alignment = alignment;
        }

        /**
         * The end only grows, so placing the component at an earlier cell never shrinks its span.
         */
        public void updateEnd(int col, int row) {
            if (row > endRow) {
                endRow = row;
            }

            if (col > endCol) {
                endCol = col;
            }
        }

        /**
         * @param alignment the alignment to set
         */
        public void setAlignment(String alignment) {
            this.alignment = alignment;
        }

        /**
         * startColum,startRow, endColum, endRow, alignment
         */
        @Override
        public String toString() {
            // For example "1,3,5,3,L,C" gives start cell, end cell and then alignment.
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


    /**
     * Swaps the live constraints, so create() must have run first.
     */
    public void switchComponents(Component comp1, Component comp2) {
        TableLayoutConstraints cons1 = tableLayout.getConstraints(comp1);
        TableLayoutConstraints cons2 = tableLayout.getConstraints(comp2);

        tableLayout.setConstraints(comp1, cons2);
        tableLayout.setConstraints(comp2, cons1);

        container.repaint();

    }


}
