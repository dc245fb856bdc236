/*
 * Adds nothing but a constructor: every choice and all behaviour come from
 * SelectDocumentToSaveControlPanel, and the mode is passed up unchanged.
 */
package DE.allevel.ad.logo.app.dialog;

/**
 * Control panel of the dialog that asks which modified diagrams to save before they are imported
 * into the project. It offers the same choices as when the application is closed: save the
 * selected documents (SAVE_AND_OK), import without saving (DONT_SAVE_AND_OK), cancel (2) or help.
 */
public class SelectImportDocumentToSaveControlPanel extends SelectDocumentToSaveControlPanel {

    public SelectImportDocumentToSaveControlPanel(int mode) {
        super(mode);
    }
}
