package bkg.adressenbatch.view;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class FocusTextFieldDocumentListener implements DocumentListener {

    private JTextField otherTextField;

    public FocusTextFieldDocumentListener(JTextField otherTextField) {
        this.otherTextField = otherTextField;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        enable(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        enable(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        enable(e);
    }

    /**
     * Setzt den Fokus auf das andere Textfeld, sobald das Dokument genau ein Zeichen enthaelt.
     *
     * @param e a description of the change
     */
    private void enable(DocumentEvent e) {
        Document document = e.getDocument();
        // Also checked after removals: deleting from two characters down to one moves focus as
        // well. An empty field or a longer text leaves focus where it is.
        if (document.getLength() == 1) {
            otherTextField.requestFocus();
        }
    }
}
