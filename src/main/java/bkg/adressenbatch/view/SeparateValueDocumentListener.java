/*
 * Keeps a text document from holding the same value as another text field. After each change it
 * checks, on the event thread, whether the whole text equals the other field's text and, if so,
 * shows an error naming both fields and empties the document.
 */
package bkg.adressenbatch.view;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class SeparateValueDocumentListener implements DocumentListener {

    /**
     * Labels of this field and the other field, used only in the error message.
     */
    private final String fieldLabel;
    private final String otherFieldLabel;
    private JTextField otherTextField;

    public SeparateValueDocumentListener(String fieldLabel, String otherFieldLabel, JTextField otherTextField) {
        this.fieldLabel = fieldLabel;
        this.otherFieldLabel = otherFieldLabel;
        this.otherTextField = otherTextField;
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

    private void validateInput(DocumentEvent e) {
        Document document = e.getDocument();
        // The check is deferred because the document may not be modified while its listeners are
        // being notified.
        Runnable doValidate = () -> {
            try {
                // Empty text is skipped, so two blank fields never trigger the error. With ";" in
                // the other field, typing ";" here triggers it.
                if (document.getLength() >= 1 && document.getText(0, document.getLength()).equals(otherTextField.getText())) {
                    String errorMsg = String.format("Das %s darf nicht mit dem %s übereinstimmen.", fieldLabel, otherFieldLabel);
                    // The dialog is shown before the text is removed, so the clashing value stays
                    // visible while it is open.
                    JOptionPane.showMessageDialog(null, errorMsg, "Fehler", JOptionPane.ERROR_MESSAGE);
                    // Clearing fires removeUpdate again, and that deferred check sees length 0 and
                    // stops.
                    document.remove(0, document.getLength());
                }
            } catch (BadLocationException badLocationException) {
                badLocationException.printStackTrace();
            }
        };
        SwingUtilities.invokeLater(doValidate);
    }
}
