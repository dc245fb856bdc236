/*
 * Describes the function block diagram editor to the application: its description, editor class,
 * icon, name and document name, plus which file types it can open and save. The whole setup runs
 * in the constructor. The standard "lgo" type is included only when the current version is not an
 * OEM version, and the same check is repeated for the file group, the loadable list and the
 * storable list. The grouped type is the default for loading, while the comfort "lsc" type is the
 * default for saving.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;

import javax.swing.Icon;

/**
 * Provides information about the LogoComfort Editor.
 */
public class FupEditorInfo extends EditorInfo {

    public FupEditorInfo() {
        // The same icon object is shared by the comfort and hex file types below.
        Icon icon = Global.getIcon("Simulation.gif");

        setDescription("Editor to manipulate Logo!Soft Comfort function block diagrams");
        setEditorClassName("DE.allevel.ad.pdraw.app.LogoComfort");
        setIconName("Simulation.gif");
        setName(Language.getString("editor.name.fupEditor",
                                   "Function plan editor"));
        setDocumentNameKey("editor.documentName.fupEditor");
        setDocumentNameDefault("Function block diagram");

        FileType standardFileType = FileType.getFileType("lgo",
                Language.getString("dialog.fileChooser.logoSoftStandardFiles",
                                   "LOGO!Soft Standard files"),
                Global.getIcon("BasicIcon.gif"));
        FileType comfortFileType = FileType.getFileType("lsc",
                Language.getString("dialog.fileChooser.logoSoftComfortFiles",
                                   "LOGO!Soft Comfort files"),
                icon);
        FileType hexFileType = FileType.getFileType("hex",
                Language.getString("dialog.fileChooser.hexFiles",
                                   "Hex Dump"),
                icon, false);
        FileType xmlFileType  = FileType.getFileType("xml", "XML",
                Global.getIcon("Copy.gif"), false);

        // The group holds the comfort type and, outside OEM versions, the standard type, so both
        // can be offered together as one loadable entry.
        FileTypeGroup logoTypeGroup =
            FileTypeGroup.getFileTypeGroup(
                "comfortFileType",
                Language.getString("dialog.fileChooser.logoSoftFiles",
                                   "LOGO!Soft files"));

        // This check is made three times, here and for the load and store lists, so an OEM version
        // leaves the standard type out of all three places together.
        if (!Version.getCurrentVersion().isOEMVersion()) {
            logoTypeGroup.addFileType(standardFileType);
        }
        logoTypeGroup.addFileType(comfortFileType);
        addLoadableFileType(logoTypeGroup);
        // The comfort type is registered twice: inside the group and again on its own as a
        // separate loadable entry.
        addLoadableFileType(comfortFileType);
        addLoadableFileType(hexFileType);
        addLoadableFileType(xmlFileType);
        if (!Version.getCurrentVersion().isOEMVersion()) {
            addLoadableFileType(standardFileType);
        }
        // Loading defaults to the whole group, while saving defaults to the comfort type alone.
        setDefaultLoadFileType(logoTypeGroup);

        FileType pdfFileType   = FileType.getFileType("pdf",
                Language.getString("dialog.fileChooser.pdfFiles",
                                   "Portable Document Format"),
                Global.getIcon("Acrobat.gif"));
        FileType jpgFileType   = FileType.getFileType("jpg",
                Language.getString("dialog.fileChooser.jpgFiles",
                                   "JPG file"),
                Global.getIcon("Jpg.gif"));
        FileType bmpFileType   = FileType.getFileType("bmp",
                Language.getString("dialog.fileChooser.bmpFiles",
                                   "Bitmap file"),
                Global.getIcon("Jpg.gif"));
        FileType.getFileType("pcx",
                Language.getString("dialog.fileChooser.pcxFiles",
                                   "PCX file"),
                Global.getIcon("Bmp.gif"));
        // XML can be loaded but is never added here, so it cannot be chosen for saving; hex is
        // both loadable and storable.
        addStorableFileType(comfortFileType);
        if (!Version.getCurrentVersion().isOEMVersion()) {
            addStorableFileType(standardFileType);
        }
        addStorableFileType(pdfFileType);
        addStorableFileType(jpgFileType);
        addStorableFileType(bmpFileType);
        addStorableFileType(hexFileType);
        setDefaultFileType(comfortFileType);
    }
}
