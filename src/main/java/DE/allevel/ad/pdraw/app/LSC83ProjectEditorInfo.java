package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Language;

import javax.swing.Icon;

/**
 * Default Information of OEM's / LOGO! Comfort: Network Project Editor.
 * 
 */

public class LSC83ProjectEditorInfo extends AbstractNetProjectEditorInfo
{

	@Override
	protected FileType getProjectFileType(Icon icon) {
		// Project files use the "snp" extension with the icon from the base constructor. This
		// method runs during that constructor.
		return FileType.getFileType("snp", //$NON-NLS-1$
                Language.getString("dialog.fileChooser.project", //$NON-NLS-1$
                                   "Network Project"), //$NON-NLS-1$
                icon);
	}
}
