/*
 * Opens a window as soon as it is constructed, showing either read-only scrollable text at 800 by
 * 600 or a given panel at a given size.
 */
package ixlaRia.frames;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A window showing a text (read-only, scrollable) or a panel; visible when constructed.
 */
public class TextFrame extends JFrame {

    public TextFrame(String title, String text) {
        super(title);
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        // Setting the caret to the start makes the scroll pane open at the beginning of the text.
        textArea.setCaretPosition(0);
        add(new JScrollPane(textArea));
        setSize(800, 600);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public TextFrame(String title, JPanel panel, int width, int height) {
        super(title);
        panel.setVisible(true);
        add(panel);
        setSize(width, height);
        setLocationRelativeTo(null);
        setVisible(true);
    }
}
