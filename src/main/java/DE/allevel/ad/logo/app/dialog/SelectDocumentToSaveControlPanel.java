/*
 * Control panel for the dialog that asks, when the application is to be terminated, whether to
 * save a document; it adds save, don't save, cancel and help buttons and closes the dialog itself
 * for the two save choices.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.comp.ControlPanelEvent;
import DE.allevel.ad.pdraw.app.LogoHelp;

import javax.swing.JButton;

/**
 * control panel for the dialog for selcting a document
 * when the application shall be terminated.
 *
 * @see ControlPanel
 */
public class SelectDocumentToSaveControlPanel extends ControlPanel {
    /**
     * 128 is 2 to the 7th and 64 is 2 to the 6th, so each value is a single distinct bit.
     */
    public static final int SAVE_AND_OK = 128;      // mode[7]
    public static final int DONT_SAVE_AND_OK = 64;  // mode[6]
    
    public SelectDocumentToSaveControlPanel(int mode) {
        super(NOTHING);
        
        add(createControlButton("saveAndOK", "Save", SAVE_AND_OK));
        add(createControlButton("dontSaveAndOK", "Don't Save", DONT_SAVE_AND_OK));
        add(createControlButton("global.cancel", "Cancel", CANCEL));
        
        JButton button = createControlButton("global.help", "Help", HELP);
        // Without help the button is still added, only greyed out.
        if (!LogoHelp.isAvailable())
             button.setEnabled(false);
        add(button);
    }
    
    public void unknownButtonPressed(ControlPanelEvent cpe) {
        // Any other result is not handled here and leaves the dialog open.
        if ((fResult == SAVE_AND_OK) || (fResult == DONT_SAVE_AND_OK)) {
            fSplittedDlg.close();
        }
    }
}
