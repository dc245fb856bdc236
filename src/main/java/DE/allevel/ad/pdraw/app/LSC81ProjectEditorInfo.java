/*
 * Supplies the "mnp" network project file type with a localised description and the editor icon.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Icon;

public class LSC81ProjectEditorInfo extends AbstractNetProjectEditorInfo
{
    
    @Override
    protected FileType getProjectFileType(Icon editorIcon)
    {
        return FileType.getFileType("mnp", Language.getString("dialog.fileChooser.project", "Network Project"),
                editorIcon);
    }
    
}
