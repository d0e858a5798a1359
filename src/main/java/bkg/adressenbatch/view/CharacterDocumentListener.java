/*
 * Limits a text document to one character by checking its length after every change and, when it
 * is longer, trimming it to its first character and showing an error dialog naming the field.
 */
package bkg.adressenbatch.view;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class CharacterDocumentListener implements DocumentListener {

    /**
     * Name of the field, inserted into the error message.
     */
    private final String errorLabel;

    public CharacterDocumentListener(String errorLabel) {

        this.errorLabel = errorLabel;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        validateInput(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        validateInput(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        validateInput(e);
    }

    /**
     * Kuerzt das Dokument spaeter auf ein Zeichen, da es im Listener selbst nicht veraendert werden darf.
     *
     * @param e a description of the change
     */
    private void validateInput(DocumentEvent e) {
        Document document = e.getDocument();
        // The length is read when the task runs, so it reflects all edits made up to then rather
        // than the state at event time.
        Runnable doValidate = () -> {
            if (document.getLength() > 1) {
                String errorMsg = String.format("Das %s darf nicht länger als ein Zeichen sein.",
                        errorLabel);
                try {
                    // Keeps only the first character, so "abc" (length 3) becomes "a" via
                    // remove(1, 2). The removal fires removeUpdate again, and that deferred check
                    // finds length 1 and does nothing.
                    document.remove(1, document.getLength() - 1);
                } catch (BadLocationException badLocationException) {
                    badLocationException.printStackTrace();
                }
                // Uses a null parent, so the dialog is not tied to any window.
                JOptionPane.showMessageDialog(null, errorMsg, "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        };
        SwingUtilities.invokeLater(doValidate);
    }
}
