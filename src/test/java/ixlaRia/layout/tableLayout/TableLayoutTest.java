/*
 * Checks, for both TABLU and Tbl, that a label added with "L,C" and later given "R,C" through
 * setConstraints after create moves so its right edge meets the right side of a 200-pixel-wide
 * panel, with both builders given the same column and row specs.
 */
package ixlaRia.layout.tableLayout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * TABLU and Tbl, the table layout builders.
 */
class TableLayoutTest {

    @Test
    void alignmentChangedAfterCreateMovesTheComponent() {
        JPanel tabluPanel = new JPanel(), tblPanel = new JPanel();
        JLabel tabluLabel = new JLabel("x"), tblLabel = new JLabel("x");
        TABLU tablu = new TABLU();
        tablu.horz("0,200,0");
        tablu.vert("0,20,0");
        tablu.add(tabluLabel, "L,C");
        tablu.create(tabluPanel);
        Tbl tbl = new Tbl();
        tbl.horz("0,200,0");
        tbl.vert("0,20,0");
        tbl.add(tblLabel, "L,C");
        tbl.create(tblPanel);
        tabluPanel.setSize(200, 20);
        tblPanel.setSize(200, 20);

        tablu.setConstraints(tabluLabel, "R,C");
        tbl.setConstraints(tblLabel, "R,C");

        // No doLayout or validate runs after setConstraints, so these pass only if setConstraints
        // itself gives the label new bounds; 200 is the panel width set above.
        assertEquals(200, tabluLabel.getX() + tabluLabel.getWidth());
        assertEquals(200, tblLabel.getX() + tblLabel.getWidth());
    }
}
