/*
 * Mirrors the text of the watched document into another text field on every change, except when
 * the new text equals the value of a third field used as an exception.
 */
package bkg.adressenbatch.view;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.apache.commons.lang3.StringUtils;

public class CopyValueDocumentListener implements DocumentListener {

    private JTextField otherTextField;
    /**
     * Field whose current text suppresses copying when the document matches it.
     */
    private JTextField exceptedValueTextField;

    public CopyValueDocumentListener(JTextField otherTextField, JTextField exceptValueTextField) {
        this.otherTextField = otherTextField;
        exceptedValueTextField = exceptValueTextField;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        copy(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        copy(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        copy(e);
    }

    private void copy(DocumentEvent e) {
        Document document = e.getDocument();
        try {
            String exceptedValue = exceptedValueTextField.getText();
            String documentText = document.getText(0, document.getLength());
            // Copies unless the exception field is non-empty and equal to the document text. With
            // ";" there, typing ";" leaves the other field unchanged, while typing "," sets it to
            // ",".
            if (StringUtils.isEmpty(exceptedValue) || !exceptedValue.equals(documentText)) {
                // Setting this text fires the other field's own document listeners.
                otherTextField.setText(documentText);
            }
        } catch (BadLocationException badLocationException) {
            badLocationException.printStackTrace();
        }
    }
}
