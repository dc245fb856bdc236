package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import javax.swing.Icon;

/**
 * Default Information of OEM's / LOGO! Comfort: Network Project Editor.
 * 
 */

public abstract class AbstractNetProjectEditorInfo extends EditorInfo
{

    public AbstractNetProjectEditorInfo()
    {

        // This icon is passed to the subclass for the project file type.
        Icon swIcon = ImageScaleUtil
            .getInstance().getScaleIcon("Project.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE);

        setDescription("Editor to manipulate Logo!Soft Comfort network project");
        setEditorClassName("DE.allevel.ad.net.NetworkDrawingEditor");
        setIconName("Project.png");
        setName(Language.getString("editor.name.projectEditor", "Project Editor"));
        setDocumentNameKey("editor.documentName.projectEditor");
        setDocumentNameDefault("Project");

        // getProjectFileType runs inside this constructor, before any subclass field initialisers.
        // An override must not depend on its own fields.
        FileType projectFile = getProjectFileType(swIcon);

        // ... it is loadable (supported format)
        addLoadableFileType(projectFile);
        // The single project file type is the only loadable and storable type, and it is the
        // default for both.
        setDefaultLoadFileType(projectFile);
        // ... and storable with one supported file type
        addStorableFileType(projectFile);
        setDefaultFileType(projectFile);

    }

    /**
     * Return the project file type.
     * 
     * @param icon icon for the file type
     * @return project file type
     */
    protected abstract FileType getProjectFileType(Icon icon);
}
