package se.pelrabex.mt.ui.text;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;

/**
 * A text field that checks its text with validateInput: isValid() gives the result, and a "valid"
 * property change is fired when it changes.
 */
public class UIValidatingTextField extends JTextField {

    private boolean lastValid;

    public UIValidatingTextField() {
        lastValid = isValid();
        getDocument().addDocumentListener(new UIDocumentAdapter() {
            @Override
            protected void onChange(DocumentEvent e) {
                boolean old = lastValid;
                lastValid = isValid();
                firePropertyChange("valid", old, lastValid);
            }
        });
    }

    /** Whether the text is acceptable; every text is here. */
    protected boolean validateInput() {
        return true;
    }

    /** Whether the current text passes validateInput. */
    @Override
    public boolean isValid() {
        return getDocument() != null && validateInput();
    }
}
