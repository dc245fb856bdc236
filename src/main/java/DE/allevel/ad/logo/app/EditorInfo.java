package DE.allevel.ad.logo.app;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Describes an editor: its name, icon, untitled-document key and default, and the file types it
 * can load and store. read and write are empty, so nothing here is persisted through Storable.
 */
public abstract class EditorInfo implements Storable {
    /**
     * The key in the resource bundle for name of created but so far not saved
     * file.
     */
    protected String fDocumentNameKey;

    /**
     * The icon that can be displayed e.g. in a desktop bar or inside documents
     * window.
     */
    protected Icon fIcon;

    /**
     * A file name that represents the icon. If the file can not be found a
     * replacement will be displayed instead.
     */
    protected String fIconName;
    /**
     * the name of the displayed tool
     */
    protected String fName;
    /**
     * a more detailed description of the tool that can e.g. be shown as a
     * tooltip text
     */
    protected String fDescription;
    /**
     * the full name of the factory class which can is responsible for creating
     * this tool
     */
    protected String fEditorClassName;

    /** list of all file types loadable by this application */
    protected List fLoadableFileTypes;

    /** The list of storable types. */
    protected List fStorableFileTypes;
    /**
     * the default file type that is used when a new file is saved
     */
    protected FileType fDefaultFileType;

    /**
     * the default file type that is used when a file is loaded
     */
    protected FileType fDefaultLoadFileType;

	/**
	 * Default untitled-document name, kept alongside fDocumentNameKey.
	 */
	protected String fDocumentNameDefault;
    /**
     * adds a file type
     */
    public void addLoadableFileType(FileType fileType) {
        // The file type goes through the lazily created list and the pdf library check.
        addFileType(getLoadableFileTypes(), fileType);
    }

    /**
     * adds a file type
     */
    public void addStorableFileType(FileType fileType) {
        addFileType(getStorableFileTypes(), fileType);
    }

    /**
     * returns the default file type that is used when a new file is saved
     * 
     * @return the file type or null if none is specified
     */
    public FileType getDefaultFileType() {
        return fDefaultFileType;
    }

    /**
     * returns the default load file type for fast loading new files of type *
     * 
     * @return the file type or null if none is specified.
     */
    public FileType getDefaultLoadFileType() {
        return fDefaultLoadFileType;
    }

    public String getDescription() {
        return fDescription;
    }

    /**
     * Set key of the untitled document name
     */
    public void setDocumentNameKey(String documentNameKey) {
        this.fDocumentNameKey = documentNameKey;
    }

    public String getEditorClassName() {
        return fEditorClassName;
    }

    public Icon getIcon() {
        // The icon is built once from fIconName on first use and then cached, so a later
        // setIconName does not change an icon already returned.
        if (fIcon == null) {
        	fIcon = ImageScaleUtil.getInstance().getScaleIcon(fIconName, ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_EDITOR_TITLE);
        }
        return fIcon;
    }

    public String getIconName() {
        return fIconName;
    }

    /**
     * Returns the fileTypes that can be loaded into tihs editor
     */
    public List getLoadableFileTypes() {
        // The list is created lazily, so this getter never returns null.
        if (fLoadableFileTypes == null) {
            fLoadableFileTypes = new Vector(2);
        }
        return fLoadableFileTypes;
    }

    public String getName() {
        return fName;
    }

    /**
     * Returns the fileTypes that can be stored by this editor
     */
    public List getStorableFileTypes() {
        if (fStorableFileTypes == null) {
            fStorableFileTypes = new Vector(2);
        }
        return fStorableFileTypes;
    }

    public void read(StorableInput si) throws IOException {
    }

    /**
     * sets the default file type
     */
    public void setDefaultFileType(FileType newDefaultFileType) {
        fDefaultFileType = newDefaultFileType;
    }

    /**
     * sets the default load file type for fast loading new files of type *
     */
    public void setDefaultLoadFileType(FileType newDefaultLoadFileType) {
        fDefaultLoadFileType = newDefaultLoadFileType;
    }

    public void setDescription(String newDescription) {
        fDescription = newDescription;
    }

    public void setEditorClassName(String newEditorClassName) {
        fEditorClassName = newEditorClassName;
    }

    /**
     * set the icon name for this desktop
     */
    public void setIconName(String newIconName) {
        fIconName = newIconName;
    }

    public void setName(String newName) {
        fName = newName;
    }

    /**
     * Return key of the untitled document name
     * 
     * @return key
     */
    public String getDocumentNameKey() {
        return this.fDocumentNameKey;
    }

    /**
     * @see CH.ifa.draw.util.Storable#write(CH.ifa.draw.util.StorableOutput)
     */
    public void write(StorableOutput so) {
    }

    /**
     * add a new fileType to the given list. This method checks whether adding of
     * the fileType has to be suppressed because of missing library support.
     */
    private void addFileType(List fileTypeList, FileType fileType) {
        // The extension must be non-null. pdf is matched without regard to case and is added only
        // when the com.lowagie PDF library can be loaded. Duplicates are not filtered, so adding a
        // type twice gives two entries.
        String newExtension = fileType.getExtension();
        if (newExtension.equalsIgnoreCase("pdf")) {
            // nothing to be done if pdf library is not available
            try {
                Class.forName("com.lowagie.text.Document");
            } catch (ClassNotFoundException e) {
                return;
            }
        }
        fileTypeList.add(fileType);
    }

	public String getDocumentNameDefault() {
		return fDocumentNameDefault;
	}

	public void setDocumentNameDefault(String documentNameDefault) {
		this.fDocumentNameDefault = documentNameDefault;
	}
}
