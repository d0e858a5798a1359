/*
 * Integer alignment codes and negative size markers shared by the table layout and its helpers.
 */
package ixlaRia.layout.tableLayout;

/**
 * TableLayout Constants
 */
public interface TableLayoutConstants {

    int LEFT = 0;
    int TOP = LEFT;
    int CENTER = 1;
    int FULL = 2;
    int BOTTOM = 3;
    int RIGHT = BOTTOM;
    int LEADING = 4;
    int TRAILING = 5;

    /**
     * Negative sizes mark special rules; TABLU treats sizes of 1 or more as pixels and sizes
     * between 0 and 1 as fractions.
     */
    double FILL = -1.0;
    double PREFERRED = -2.0;
    double MINIMUM = -3.0;
}
