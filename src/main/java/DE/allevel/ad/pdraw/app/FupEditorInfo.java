/*
 * Describes the function block diagram editor: its description, the editor class name, icon,
 * display name and document name key, and the file types it can load and store. lsc files are the
 * default for both loading and saving. lgo is offered for loading and storing only when the
 * current version is not an OEM version. xml can only be loaded, while pdf, jpg and bmp can only
 * be stored.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Icon;

/**
 * Default Information of OEM's / LOGO! Comfort: Function Plan Editor.
 * 
 * Note that editor class is <tt>DE.allevel.ad.pdraw.app.LogoComfort</tt>.
 * 
 * 
 */

public class FupEditorInfo extends EditorInfo
{

    public FupEditorInfo()
    {
        // This icon is shared by the lsc and hex file types.
        Icon fupIcon = ImageScaleUtil
            .getInstance().getScaleIcon("FBDDiagram.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE);

        setDescription("Editor to manipulate Logo!Soft Comfort function block diagrams");
        // Same string as LogoComfort.class.getName(), which the transfer action passes to
        // createEditor.
        setEditorClassName("DE.allevel.ad.pdraw.app.LogoComfort");
        setIconName("FBDDiagram.png");
        setName(Language.getString("editor.name.fupEditor", "Function plan editor"));
        setDocumentNameKey("editor.documentName.fupEditor");
        setDocumentNameDefault("Function block diagram");

        // The lgo type is always created, but it is registered only for non-OEM versions below.
        FileType standardFile = FileType
            .getFileType("lgo", Language.getString("dialog.fileChooser.logoSoftStandardFiles",
                "LOGO!Soft Standard files"),
                ImageScaleUtil.getInstance().getScaleIcon("BasicIcon.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
        FileType comfortFile = FileType
            .getFileType("lsc", Language.getString("dialog.fileChooser.logoSoftComfortFiles",
                "LOGO!Soft Comfort files"), fupIcon);
        FileType hexFile = FileType.getFileType("hex", Language.getString("dialog.fileChooser.hexFiles",
            "Hex Dump"), fupIcon, false);
        FileType xmlFile = FileType.getFileType("xml", "XML", 
                        ImageScaleUtil.getInstance().getScaleIcon("Copy.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE),
                        false);
        FileType binFile = FileType.getFileType("bin", 
                        Language.getString("dialog.fileChooser.binFiles", "Bin Dump"),
                        ImageScaleUtil.getInstance().getScaleIcon("BasicIcon.gif", 
                                        ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE), true);

        // ... it is loadable (supported formats)
        addLoadableFileType( comfortFile );
        addLoadableFileType( hexFile );
        addLoadableFileType( xmlFile );
        addLoadableFileType(binFile);
        // The OEM check runs again for the storable list, and both checks query the current
        // version.
        if ( !Version.getCurrentVersion().isOEMVersion() )
        {
            addLoadableFileType( standardFile );
        }
        // Default for loading even though hex, xml and bin are also accepted.
        setDefaultLoadFileType( comfortFile );

        // ... it is storable as well (supported formats)
        FileType pdfFile = FileType.getFileType("pdf",
            Language.getString("dialog.fileChooser.pdfFiles", "Portable Document Format"), ImageScaleUtil.getInstance()
                .getScaleIcon("Acrobat.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

        FileType jpgFile = FileType.getFileType("jpg",
            Language.getString("dialog.fileChooser.jpgFiles", "JPG file"), ImageScaleUtil.getInstance().getScaleIcon(
                "Jpg.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

        FileType bmpFile = FileType.getFileType("bmp",
            Language.getString("dialog.fileChooser.bmpFiles", "Bitmap file"), ImageScaleUtil.getInstance().getScaleIcon(
                "Jpg.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

        // lsc is registered first among storable types and is also set as the default save type at
        // the end.
        addStorableFileType(comfortFile);
        // Standard File should not be storable for OEM version
        if (!Version.getCurrentVersion().isOEMVersion())
        {
            addStorableFileType(standardFile);
        }
        addStorableFileType(pdfFile);
        addStorableFileType(jpgFile);
        addStorableFileType(bmpFile);
        // add the save for hex / bin dump files
        addStorableFileType(hexFile);
        // hex and bin are both loadable and storable, unlike xml, which is load-only.
        addStorableFileType(binFile);


        // ... storable with one supported file type
        setDefaultFileType(comfortFile);

    }

}
