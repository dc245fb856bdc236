/*
 * Describes the function block diagram editor to the application: the editor class to create, its
 * icon, its localized name and document name key, and the file types it can load and save. Each
 * FileType comes from FileType.getFileType with an extension, a localized description and an icon.
 * The "lsc" type is the default for both loading and saving, and the "lgo" type is registered for
 * either only when the current version is not an OEM version.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;

import javax.swing.Icon;

public class FupEditorInfo extends EditorInfo {

    public FupEditorInfo() {
        super();

        // This icon is shared by the "lsc" and "hex" types.
        Icon logoicon = Global.getIcon("FBDDiagram.png");

        setDescription("Editor to manipulate Logo!Soft Comfort function block diagrams");
        setEditorClassName("DE.allevel.ad.pdraw.app.LogoComfort");
        setIconName("FBDDiagram.png");

        setName(Language.getString("editor.name.fupEditor", "Function plan editor"));

        setDocumentNameKey("editor.documentName.fupEditor");
        setDocumentNameDefault("Function block diagram");

        FileType standardLogofileType = FileType.getFileType("lgo", Language.getString("dialog.fileChooser.logoSoftStandardFiles", "LOGO!Soft Standard files"), Global.getIcon("BasicIcon.gif"));
        FileType logofileType = FileType.getFileType("lsc", Language.getString("dialog.fileChooser.logoSoftComfortFiles", "LOGO!Soft Comfort files"), logoicon);
        FileType hexfileType = FileType.getFileType("hex", Language.getString("dialog.fileChooser.hexFiles", "Hex Dump"), logoicon, false);
        FileType xmlfileType = FileType.getFileType("xml", "XML", Global.getIcon("Copy.png"), false);
        FileType binfileType = FileType.getFileType("bin", Language.getString("dialog.fileChooser.binFiles", "Bin Dump"), Global.getIcon("BasicIcon.gif"), true);

        // The loadable and storable sets differ. "xml" can only be loaded; "pdf", "jpg" and "bmp"
        // can only be saved; "lsc", "hex", "bin" and, outside OEM versions, "lgo" are in both.
        addLoadableFileType(logofileType);
        addLoadableFileType(hexfileType);
        addLoadableFileType(xmlfileType);
        addLoadableFileType(binfileType);
        if (!Version.getCurrentVersion().isOEMVersion())
            addLoadableFileType(standardLogofileType);
        setDefaultLoadFileType(logofileType);

        FileType pdffileType = FileType.getFileType("pdf", Language.getString("dialog.fileChooser.pdfFiles", "Portable Document Format"), Global.getIcon("Acrobat.gif"));
        FileType jpgfileType = FileType.getFileType("jpg", Language.getString("dialog.fileChooser.jpgFiles", "JPG file"), Global.getIcon("Jpg.gif"));
        FileType bmpfileType = FileType.getFileType("bmp", Language.getString("dialog.fileChooser.bmpFiles", "Bitmap file"), Global.getIcon("Jpg.gif"));

        addStorableFileType(logofileType);
        if (!Version.getCurrentVersion().isOEMVersion())
            addStorableFileType(standardLogofileType);
        addStorableFileType(pdffileType);
        addStorableFileType(jpgfileType);
        addStorableFileType(bmpfileType);
        addStorableFileType(hexfileType);
        addStorableFileType(binfileType);
        setDefaultFileType(logofileType);
    }
}
