package DE.allevel.ad.logo.app;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Mit diesem werden alle Editor-spezifischen Daten verwaltet.
 *
 */
public abstract class EditorInfo implements Storable {

	/**
	 * String der das dokument stellvertretend identifiziert
	 */
	protected String fDocumentNameKey;

	/**
	 * Icon des Editors
	 */
	protected Icon fIcon;

	/**
	 * Resource-Name of Icon
	 */
	protected String fIconName;

	/**
	 * Name des Editors
	 */
	protected String fName;

	protected String fDescription;

	/**
	 * Editor, welcher für das Fenster zuständig ist
	 */
	protected String fEditorClassName;
	
	/**
	 * Die Dateitypen, die direkt als Dokument geöffnet werden können
	 */
	protected List fLoadableFileTypes;

	/**
	 * Die Dateitypen, die direkt als Dokument gespeichert werden können
	 */
	protected List fStorableFileTypes;

	/**
	 * Default filetype used to create a new file of this type
	 */
	protected FileType fDefaultFileType;

	/**
	 * Standardname für Dokumente
	 */
	protected String fDocumentNameDefault;

	/**
	* Second default filetype which is used to load a file of this type
	*/
	protected FileType fDefaultLoadFileType;

	/**
	 * Fügt einen ladbaren Dateityp hinzu
	 */
	public void addLoadableFileType(FileType pFileType) {
		// Goes through the lazy getter, so the list exists even if nothing was added before. There
		// is no duplicate check: adding the same FileType twice lists it twice.
		addFileType(getLoadableFileTypes(), pFileType);
	}

	/**
	 * Zu speichernde Dateitypen
	 */
	public void addStorableFileType(FileType pFileType) {
		addFileType(getStorableFileTypes(), pFileType);
	}

	public FileType getDefaultFileType() {
		return fDefaultFileType;
	}

	public FileType getDefaultLoadFileType() {
		return fDefaultLoadFileType;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDocumentNameKey(String pKeyName) {
		fDocumentNameKey = pKeyName;
	}

	public String getEditorClassName() {
		return fEditorClassName;
	}

	public Icon getIcon() {
		if (fIcon == null) {
			// Loaded on first use and cached; while the lookup yields null, it is repeated on
			// every call.
			fIcon = Global.getIcon(fIconName);
		}
		return fIcon;
	}

	public String getIconName() {
		return fIconName;
	}

	/**
	 * Dateitypen für die die Editor-Anwendung geöffnet werden soll
	 */
	public List getLoadableFileTypes() {
		if (fLoadableFileTypes == null) {
			// Created on first access with room for two entries.
			fLoadableFileTypes = new Vector(2);
		}
		return fLoadableFileTypes;
	}

	public String getName() {
		return fName;
	}

	/**
	 * Dateitypen, die gespeichert werden können
	 */
	public List getStorableFileTypes() {
		if (fStorableFileTypes == null) {
			fStorableFileTypes = new Vector(2);
		}
		return fStorableFileTypes;
	}

	/**
	 * @see CH.ifa.draw.util.Storable#read(StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {
	}

	/**
	 * Standard-FileType setzen, zum Erzeugen einer neuen Datei
	 */
	public void setDefaultFileType(FileType pFileType) {
		fDefaultFileType = pFileType;
	}

	/**
	 * Standard-FileType setzen, zum laden einer Datei
	 */
	public void setDefaultLoadFileType(FileType pFileType) {
		fDefaultLoadFileType = pFileType;
	}

	public void setDescription(String pDescription) {
		fDescription = pDescription;
	}

	/**
	 * Editor, welcher für das Fenster zuständig ist
	 */
	public void setEditorClassName(String pClassName) {
		fEditorClassName = pClassName;
	}

	public void setIconName(String pIconName) {
		fIconName = pIconName;
	}

	public void setName(String pName) {
		fName = pName;
	}

	/**
	 * String der das dokument stellvertretend identifiziert
	 */
	public String getDocumentNameKey() {
		return fDocumentNameKey;
	}

	/**
	 * @see CH.ifa.draw.util.Storable#write(StorableOutput)
	 */
	public void write(StorableOutput dw) {
		// do nothing
	}

	/**
	 * Fügt den FileType nur hinzu, wenn er unterstützt wird.
	 * 
	 * @param pFileTypeList List to add the FileType
	 * @param pFileType the FileType to Add
	 */
	private void addFileType(List pFileTypeList, FileType pFileType) {
		// pFileType and its extension must be non-null. The PDF check ignores case, so "PDF" and
		// "pdf" are filtered alike.
		String extension = pFileType.getExtension();
		// PDF Support only if the pdf converter librarys are present
		if (extension.equalsIgnoreCase("pdf")) {
			try {
				// Class.forName loads and initializes the class, and the check runs again for
				// every PDF type added. If the library is absent, the type is left out of the list
				// without any message.
				Class.forName("com.lowagie.text.Document");
			} catch (ClassNotFoundException e) {
				// pdf converting is not supported because the pdf itext library classes are missing
				return;
			}
		}

		// FileType supported
		pFileTypeList.add(pFileType);

	}

	public String getDocumentNameDefault() {
		return fDocumentNameDefault;
	}

	public void setDocumentNameDefault(String pDocumentNameDefault) {
		fDocumentNameDefault = pDocumentNameDefault;
	}
}
