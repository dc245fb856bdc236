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
 * Information about an editor
 */
public abstract class EditorInfo implements Storable {

    protected String fDocumentNameKey;
    protected Icon fIcon;
    protected String fIconName;
    protected String fName;
    protected String fDescription;
    protected String fEditorClassName;
    /**
     * Both file type lists are created lazily, so the getters never return null. The fields
     * themselves may still be null.
     */
    protected List fLoadableFileTypes;
    protected List fStorableFileTypes;
    protected FileType fDefaultFileType;
    protected FileType fDefaultLoadFileType;

    protected String fDocumentNameDefault;

    /**
     * Goes through addFileType, so a PDF type is silently dropped when the PDF library is absent.
     */
    public void addLoadableFileType(FileType fileType) {
        addFileType(getLoadableFileTypes(), fileType);
    }

    public void addStorableFileType(FileType fileType) {
        addFileType(getStorableFileTypes(), fileType);
    }

    /**
     * @return the default file type of this editor
     */
    public FileType getDefaultFileType() {
        return fDefaultFileType;
    }

    public FileType getDefaultLoadFileType() {
        return fDefaultLoadFileType;
    }

    /**
     * @return a description for this editor
     */

    public String getDescription() {
        return fDescription;
    }

    public void setDocumentNameKey(String documentNameKey) {
        fDocumentNameKey = documentNameKey;
    }

    public String getEditorClassName() {
        return fEditorClassName;
    }

    /**
     * @return the icon for an editor
     */
    public Icon getIcon() {
        // The icon is loaded once from fIconName and then cached. Calling setIconName later does
        // not replace an icon that is already loaded.
        if (fIcon == null) {
            fIcon = Global.getIcon(fIconName);
        }
        return fIcon;
    }

    /**
     * @return the name of the icon that is used for this editor
     */
    public String getIconName() {
        return fIconName;
    }

    /**
     * Returns the live list. Adding to it directly skips the PDF check in addFileType.
     */
    public List getLoadableFileTypes() {
        if (fLoadableFileTypes == null) {
            fLoadableFileTypes = new Vector(2);
        }
        return fLoadableFileTypes;
    }

    /**
     * @return the name of the editor
     */
    public String getName() {
        return fName;
    }

    public List getStorableFileTypes() {
        if (fStorableFileTypes == null) {
            fStorableFileTypes = new Vector(2);
        }
        return fStorableFileTypes;
    }

    @Override
    public void read(StorableInput si) throws IOException {

    }

    /**
     * Set the default file type of this editor.
     */
    public void setDefaultFileType(FileType newDefaultFileType) {
        fDefaultFileType = newDefaultFileType;
    }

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
     * Set the name of the icon to be used for this editor
     */
    public void setIconName(String newIconName) {
        fIconName = newIconName;
    }

    /**
     * Set the name of the editor
     */
    public void setName(String newName) {
        fName = newName;
    }

    public String getDocumentNameKey() {
        return fDocumentNameKey;
    }

    @Override
    public void write(StorableOutput so) {

    }

    /**
     * Adds the file type to the list; PDF is only added when the PDF library is available.
     */
    @SuppressWarnings("unchecked")
    private void addFileType(List fileTypeList, FileType fileType) {
        // The check is case-insensitive, so "PDF" is tested too. A null extension throws
        // NullPointerException.
        String newExtension = fileType.getExtension();
        if (newExtension.equalsIgnoreCase("pdf")) {
            try {
                // Only probes for the class. If it is missing, the type is not added and no error
                // is raised.
                Class.forName("com.lowagie.text.Document");
            } catch (ClassNotFoundException e) {
                return;
            }
        }
        // No duplicate check; the same type can be added twice.
        fileTypeList.add(fileType);
    }

    public String getDocumentNameDefault() {
        return fDocumentNameDefault;
    }

    public void setDocumentNameDefault(String documentNameDefault) {
        fDocumentNameDefault = documentNameDefault;
    }
}
