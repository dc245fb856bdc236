/*
 * Fills in the inherited editor description for plain text editing: description, editor class
 * name, icon, display name, document name key and file types.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.util.Global;

/**
 * Editorspezifische Informationen.
 *
 */
public class TextEditorInfo extends EditorInfo{

	/**
	 * Konstruktor.
	 * Setzt alle TextEditor spezifischen Informationen.
	 */
	public TextEditorInfo(){
		
	    Global.getIcon("Cut.gif");
		
		setDescription("Editor for manipulating text files");
		setEditorClassName("DE.allevel.ad.logo.textedit.TextEditor");
		setIconName("Cut.gif");
		setName("Texteditor");
	
		setDocumentNameKey("Textdatei");
		
		// One txt type object is registered as both loadable and storable, and is made the default
		// for loading and for saving.
		FileType fileType = FileType.getFileType("txt", "Textdatei", Global.getIcon("Cut.gif"));
		addLoadableFileType(fileType);
		setDefaultLoadFileType(fileType);
		addStorableFileType(fileType);
		setDefaultFileType(fileType);
		
	}
	
}
