/*
 * Save-selection panel shown before an import; it adds nothing of its own and passes the views
 * unchanged to SelectDocumentsToSavePanel.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.View;

import java.util.List;

/**
 * Lists the modified diagrams that are dropped into the project, all checked, so the user can pick
 * the ones to save before the import.
 */
public class SelectImportDocumentsToSavePanel extends SelectDocumentsToSavePanel {

    public SelectImportDocumentsToSavePanel(List<View> views) {
        super(views);
    }
}
