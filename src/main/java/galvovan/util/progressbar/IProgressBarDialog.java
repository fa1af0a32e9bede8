/*
 * Contract for a progress window that a mediator drives: progress value, texts, title, the OK and
 * Cancel buttons, visibility and message popups. Both dialog classes implement it, and
 * createDialog hands the mediator a proxy of this type.
 */
package galvovan.util.progressbar;

public interface IProgressBarDialog {
    
    /**
     * setDefaultButton accepts only these three values.
     */
    public final static int OK_BUTTON = 0;
    public final static int CANCEL_BUTTON = 1;
    public final static int NO_DEFAULT_BUTTON = 2;
    
    void setProgress(int aProgress);
    
    void setDisposeOnOk(boolean value);
    
    void setProgressText(String aText);
    
    void setDialogTitle(String aTitle);

    void setOkButtonVisible(boolean aVisible);
    
    void setOkButtonEnabled(boolean aEnabled);
    
    void setCancelButtonText(String aText);
    
    void setCancelButtonVisible(boolean aVisible);
    
    /**
     *
     * @param aButton OK_BUTTON, CANCEL_BUTTON or NO_DEFAULT_BUTTON
     */
    void setDefaultButton(int aButton);
    
    void setVisibility(boolean aValue);
    
    void showDialog();
    void hideDialog(boolean dispose);
    
    void setIndeterminate(boolean aValue);
    
    void showMessage(String aMessage, String aTitle, int aMessageType);

    void setOKButtonText(String aString);
}
