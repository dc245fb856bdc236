/*
 * Describes the ladder diagram editor for the application: its editor class, display and document
 * names, icon, and the file types it can load and store. The ladder file type is the default both
 * for loading and for saving. The standard file type is registered for loading and storing only
 * when the current version is not an OEM version. The pdf, jpg, bmp and hex types are storable
 * only.
 */
package DE.allevel.ad.kop.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Icon;

public class KopEditorInfo extends EditorInfo {

    public KopEditorInfo() {
        super();

        Icon kopEditorIcon = ImageScaleUtil.getInstance().getScaleIcon("LadderDiagram.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE);
        setDescription("Editor to manipulate Logo!Soft Comfort ladder diagrams");
        // This class name is what ConvertToKopAction passes to createView to build a ladder view.
        setEditorClassName("DE.allevel.ad.kop.app.LogoComfortKOP");
        setIconName("LadderDiagram.gif");
        setName(Language.getString("editor.name.kopEditor", "Ladder diagram editor"));
        setDocumentNameKey("editor.documentName.kopEditor");
        setDocumentNameDefault("Ladder diagram");

		FileType standardFileType = FileType.getFileType("lgo", Language.getString("dialog.fileChooser.logoSoftStandardFiles", "LOGO!Soft Standard files"), ImageScaleUtil.getInstance().getScaleIcon("BasicIcon.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
		FileType ladderDiagramFileType = FileType.getFileType("lld", Language.getString("dialog.fileChooser.logoLadderDiagramFiles", "LOGO!Ladder diagram files"), ImageScaleUtil.getInstance().getScaleIcon("LadderDiagram.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        // The hex type is added only as a storable type, never as a loadable one.
        FileType hexFileType = FileType.getFileType("hex", Language.getString("dialog.fileChooser.hexFiles", "Hex Dump"), kopEditorIcon, false);

        addLoadableFileType(ladderDiagramFileType);
        // The OEM check is repeated below for the storable list, so both lists stay consistent.
        if (!Version.getCurrentVersion().isOEMVersion())
            addLoadableFileType(standardFileType);

        setDefaultLoadFileType(ladderDiagramFileType);

        FileType pdfFileType = FileType.getFileType("pdf", Language.getString("dialog.fileChooser.pdfFiles", "Portable Document Format"), ImageScaleUtil.getInstance().getScaleIcon("Acrobat.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType jpgFileType = FileType.getFileType("jpg", Language.getString("dialog.fileChooser.jpgFiles", "JPG file"), ImageScaleUtil.getInstance().getScaleIcon("Jpg.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType bmpFileType = FileType.getFileType("bmp", Language.getString("dialog.fileChooser.bmpFiles", "Bitmap file"), ImageScaleUtil.getInstance().getScaleIcon("Jpg.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType.getFileType("pcx", Language.getString("dialog.fileChooser.pcxFiles", "PCX file"), ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

        addStorableFileType(ladderDiagramFileType);
        if (!Version.getCurrentVersion().isOEMVersion())
            addStorableFileType(standardFileType);
        addStorableFileType(pdfFileType);
        addStorableFileType(jpgFileType);
        addStorableFileType(bmpFileType);
        addStorableFileType(hexFileType);

        // ConvertToKopAction reads this default type's extension through the editor's info.
        setDefaultFileType(ladderDiagramFileType);
    }

}
