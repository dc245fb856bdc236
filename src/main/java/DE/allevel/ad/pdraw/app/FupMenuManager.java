package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Editor;

/**
 * menu creation for LOGO! Comfort
 */
public class FupMenuManager extends DiagramEditorMenuManager {


    /**
     * Adds nothing of its own; all menu behaviour comes from DiagramEditorMenuManager.
     */
    public FupMenuManager(Editor editor) {
        super(editor);
    }

}
