/*
 * Creates GridBagConstraints through a chain of overloads that fill in defaults and end in one
 * private builder. addComponent then registers the constraints for a component and adds it to its
 * container.
 */
package bkg.adressenbatch.utils;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public final class GridBagLayoutUtil {

    /**
     * Every constraints object built here refers to this same Insets instance, so changing its
     * fields changes the spacing of every component laid out with them.
     */
    public static final Insets DEFAULT_INSETS = new Insets(1, 5, 1, 5);

    public static void addComponent(Container container,
                                    GridBagLayout gridBagLayout,
                                    GridBagConstraints gridBagConstraints,
                                    Component component) {

        // The constraints are registered before the component is added, so the layout already
        // knows them when the container takes the component.
        gridBagLayout.setConstraints(component, gridBagConstraints);
        container.add(component);
    }

    public static GridBagConstraints createGbc(int x, int y) {
        return createGbc(x, y, DEFAULT_INSETS);
    }

    public static GridBagConstraints createGbc(int x, int y, Insets insets) {


        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, making the cell the last in its
        // row. Column 0 gets weightx 0.1 and other columns 1.0, so extra width goes mostly to
        // later columns, roughly 10 px against 100 px of 110 spare pixels with two columns.
        return createGbc(x, y, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.VERTICAL,
                x == 0 ? 0.1 : 1.0, 0.0
        );
    }

    public static GridBagConstraints createGbc(int x, int y, int gridwidth, int gridheight) {
        return createGbc(x, y, gridwidth, gridheight, GridBagConstraints.NORTHWEST);
    }

    /**
     * Stretches vertically only and sets both weights to 0.0, so the cell takes no share of spare
     * space.
     */
    public static GridBagConstraints createGbc(int x, int y, int gridwidth, int gridheight, int anchor) {
        return createGbc(x, y, gridwidth, gridheight, anchor, GridBagConstraints.VERTICAL,
                0.0, 0.0);
    }

    public static GridBagConstraints createGbc(int x, int y, int gridwidth, int gridheight, int anchor, int fill,
                                               double weightx, double weighty) {
        // No horizontal padding, and ipady 2 adds two pixels to each component's minimum height.
        return createGbc(x, y, gridwidth, gridheight, anchor, fill, weightx, weighty, DEFAULT_INSETS, 0, 2);
    }

    private static GridBagConstraints createGbc(int x, int y, int gridwidth, int gridheight, int anchor, int fill,
                                                double weightx, double weighty,
                                                Insets insets, int ipadx, int ipady) {

        // A fresh object per call lets callers adjust the result without affecting constraints
        // already handed out.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = gridwidth;
        gbc.gridheight = gridheight;
        gbc.anchor = anchor;
        gbc.fill = fill;
        gbc.insets = insets;
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.ipadx = ipadx;
        gbc.ipady = ipady;

        return gbc;
    }
}
