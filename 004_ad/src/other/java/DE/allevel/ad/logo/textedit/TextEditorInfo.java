/*
 * Describes the text editor: name, description, icon, the editor class by its qualified name, and
 * one txt file type that is the default for both loading and storing.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Global;

public class TextEditorInfo extends EditorInfo {

	public TextEditorInfo() {
		Global.getIcon("Cut.png");
		setDescription("Editor for manipulating text files");
		setEditorClassName("DE.allevel.ad.logo.textedit.TextEditor");
		setIconName("Cut.png");
		setName("Texteditor");
		setDocumentNameKey("Textdatei");
		FileType fileType =FileType.getFileType("txt", "Textdatei",Global
				.getIcon("Cut.png")); 
		addLoadableFileType(fileType);
		setDefaultLoadFileType(fileType);
		addStorableFileType(fileType);
		setDefaultFileType(fileType);
	}
}
