/*
 * Sets up the description, icon, editor class and document naming for the network project editor.
 * Subclasses supply the project file type, which the constructor registers as both loadable and
 * storable and as the default for each.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Icon;

public abstract class AbstractNetProjectEditorInfo extends EditorInfo
{
    
    public AbstractNetProjectEditorInfo()
    {
        Icon editorIcon = Global.getIcon("Project.png");
        this.setDescription("Editor to manipulate Logo!Soft Comfort network project");
        this.setEditorClassName("DE.allevel.ad.net.NetworkDrawingEditor");
        this.setIconName("Project.png");
        this.setName(Language.getString("editor.name.projectEditor", "Project Editor"));
        this.setDocumentNameKey("editor.documentName.projectEditor");
        this.setDocumentNameDefault("Project");

        // The abstract hook is called from this constructor, before any subclass field
        // initialisers run, so an override can rely only on its argument.
        FileType projectFileType = getProjectFileType(editorIcon);
        this.addLoadableFileType(projectFileType);
        this.setDefaultLoadFileType(projectFileType);
        this.addStorableFileType(projectFileType);
        this.setDefaultFileType(projectFileType);
    }
    
    protected abstract FileType getProjectFileType(Icon editorIcon);
}
