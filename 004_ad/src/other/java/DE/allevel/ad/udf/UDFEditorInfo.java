/*
 * Configures the UDF editor's description, icon, editor class, localized name and document naming,
 * then registers one lma file type for loading and saving.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

public class UDFEditorInfo extends EditorInfo {
    public UDFEditorInfo() {
        this.setDescription("Editor to manipulate UDFs.");
        this.setIconName("UDFFile.png");
        this.setEditorClassName("DE.allevel.ad.udf.LogoComfortUDF");
        this.setName(Language.getString("editor.name.udfEditor", "UDF Editor"));
        this.setDocumentNameKey("editor.documentName.udfEditor");
        this.setDocumentNameDefault("UDF diagram");
        // A single FileType for the lma extension, with a localized label, is reused as the
        // loadable, storable and default type for both directions.
        FileType macroFileType = FileType.getFileType("lma", Language.getString("dialog.fileChooser." + "makroFiles", "LOGO! UDF files"), Global.getIcon("UDFFile.png"));
        addLoadableFileType(macroFileType);
        setDefaultLoadFileType(macroFileType);
        addStorableFileType(macroFileType);
        setDefaultFileType(macroFileType);
    }
}
