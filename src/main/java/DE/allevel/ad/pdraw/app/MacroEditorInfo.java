/*
 * Describes the macro editor. A single "lma" macro file type serves as its only loadable and
 * storable type and as the default for both loading and saving.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

/**
 * Provides Information about the MacroEditor.
 */
public class MacroEditorInfo extends EditorInfo {

    public MacroEditorInfo() {
        Global.getIcon("MakroIcon.gif");

        setDescription("Editor to manipulate macros.");
        setEditorClassName("DE.allevel.ad.pdraw.app.MacroEditor");
        setIconName("MakroIcon.gif");
        setName(Language.getString("editor.name.macroEditor", "Macro editor"));
        // Only the document name key is set here. Unlike the function plan editor, no default
        // document name is supplied.
        setDocumentNameKey("editor.documentName.macro");

        FileType makroFileType = FileType.getFileType("lma",
                Language.getString("dialog.fileChooser.makroFiles",
                                   "Macro files"),
                Global.getIcon("BasicIcon.gif"));
        addLoadableFileType(makroFileType);
        setDefaultLoadFileType(makroFileType);
        addStorableFileType(makroFileType);
        setDefaultFileType(makroFileType);
    }

}
