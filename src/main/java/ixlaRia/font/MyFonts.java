/*
 * Shared 14-point sans-serif fonts, plain and bold, as static constants.
 */
package ixlaRia.font;

import java.awt.Font;

public class MyFonts {

    public static final Font ss14 = new Font(Font.SANS_SERIF, Font.PLAIN, 14);
    public static final Font ss14bold = new Font(Font.SANS_SERIF, Font.BOLD, 14);
}
