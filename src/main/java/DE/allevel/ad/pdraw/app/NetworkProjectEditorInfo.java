/*
 * Supplies the network project editor's file type by overriding getProjectFileType with the "lnp"
 * extension.
 */
package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Icon;

/**
 * Information about the network project editor
 */
public class NetworkProjectEditorInfo extends AbstractNetProjectEditorInfo {
	
	protected FileType getProjectFileType(Icon icon) {
		// The description is looked up in the language resources, with "Network Project" as its
		// default text.
		return FileType.getFileType("lnp", Language.getString("dialog.fileChooser.project", "Network Project"), icon);
	}
	
}
