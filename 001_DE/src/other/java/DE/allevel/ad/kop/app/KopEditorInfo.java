/*
 * Describes the ladder diagram editor: its class name, icon, localized display name, document name
 * key and default, and the file types it can open and save. Ladder files are the default for both
 * loading and saving. Standard files can be loaded and saved only when the current version is not
 * an OEM version. PDF, JPG, bitmap and hex types are offered only for saving.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;

import javax.swing.Icon;

public class KopEditorInfo extends EditorInfo {
    
    public KopEditorInfo() {      
        
        Icon kopEditorIcon = Global.getIcon("LadderDiagram.gif");

        setDescription("Editor to manipulate Logo!Soft Comfort ladder diagrams");
        // ConvertToKopAction passes this name to Application.createView, so it must name the
        // ladder editor class that is cast to LogoComfortKOP there.
        setEditorClassName("DE.allevel.ad.kop.app.LogoComfortKOP");
        setIconName("LadderDiagram.gif");
        setName(Language.getString("editor.name.kopEditor", "Ladder diagram editor"));
        setDocumentNameKey("editor.documentName.kopEditor");
        setDocumentNameDefault("Ladder diagram");
        
        
        
        FileType standardFileType = FileType.getFileType("lgo", Language.getString("dialog.fileChooser.logoSoftStandardFiles", "LOGO!Soft Standard files"), Global.getIcon("BasicIcon.gif"));
        FileType ladderDiagramFileType =FileType.getFileType("lld", Language.getString("dialog.fileChooser.logoLadderDiagramFiles", "LOGO!Ladder diagram files"), Global.getIcon("LadderDiagram.gif"));
        FileType hexFileType = FileType.getFileType("hex", Language.getString("dialog.fileChooser.hexFiles", "Hex Dump"), kopEditorIcon, false);

        addLoadableFileType(ladderDiagramFileType);
        // OEM versions leave standard files out of the loadable types; the same check at 400
        // leaves them out of the storable types.
        if (!Version.getCurrentVersion().isOEMVersion()) {
        	addLoadableFileType(standardFileType);
        }
        // The ladder type is registered as loadable just above, so the default load type is always
        // one of the offered types.
        setDefaultLoadFileType(ladderDiagramFileType);

        FileType pdfFileType = FileType.getFileType("pdf", Language.getString("dialog.fileChooser.pdfFiles", "Portable Document Format"), Global.getIcon("Acrobat.gif"));
        FileType jpgFileType = FileType.getFileType("jpg", Language.getString("dialog.fileChooser.jpgFiles", "JPG file"), Global.getIcon("Jpg.gif"));
        FileType bmpFileType = FileType.getFileType("bmp", Language.getString("dialog.fileChooser.bmpFiles", "Bitmap file"), Global.getIcon("Jpg.gif"));
        FileType.getFileType("pcx", Language.getString("dialog.fileChooser.pcxFiles", "PCX file"), Global.getIcon("Bmp.gif"));

        addStorableFileType(ladderDiagramFileType);
        if (!Version.getCurrentVersion().isOEMVersion()) {
        	addStorableFileType(standardFileType);
        }
        addStorableFileType(pdfFileType);
        addStorableFileType(jpgFileType);
        addStorableFileType(bmpFileType);
        addStorableFileType(hexFileType);
        // The ladder type is also the default for saving.
        setDefaultFileType(ladderDiagramFileType);
    }
}
