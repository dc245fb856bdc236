package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;

import java.io.File;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;

/**
 * Standard FileView. if extra support for certain file types is
 * wanted, you can use this for all other files, that the Swing
 * FileChooser should display properly.
 *
 */
public class LogoFileView extends FileView {

    /**
     * Created lazily and null until first needed; read it through getFileTypes().
     */
    public Vector fFileTypes;
        
    public LogoFileView() {
    }
    
    public LogoFileView(Collection fileTypes) {
        addFileTypes(fileTypes);
    }

    public void addFileType(FileType newFileType) {
        // Groups are flattened recursively. Only leaf types are stored, and each only once,
        // compared with equals.
        if(newFileType instanceof FileTypeGroup) {
            for (Enumeration e = ((FileTypeGroup)newFileType).getFileTypes().elements(); e.hasMoreElements();) {
                addFileType((FileType)e.nextElement());    
            }
        } else if(!getFileTypes().contains(newFileType)) {
            getFileTypes().add(newFileType);
        }
    }
    
    public void addFileTypes(Collection newFileTypes) {
        for (Iterator i = newFileTypes.iterator(); i.hasNext();) {
            addFileType((FileType)i.next());    
        }
    }
    
    /**
     * Method getDescription.
     * @param f
     * @return String
     */
    public String getDescription(File f) {
        FileType fileType = getFileType(f);
        return fileType != null ? fileType.getDescription() : null;
    }

    /**
     * Method getFileType.
     * @param file
     * @return FileType
     */
    public FileType getFileType(File file) {
        FileType fileType = null;
    
        // The first match in insertion order wins, comparing the name suffix case-insensitively,
        // so "PLAN.LSC" matches extension "lsc". Add a longer extension before a shorter one that
        // ends it.
        for (Enumeration e = getFileTypes().elements(); e.hasMoreElements();) {
            fileType = (FileType)e.nextElement();
            if(file.getName().toLowerCase().endsWith(fileType.getExtension().toLowerCase())) {
                return fileType;
            }
        }
        return null;
    }

    /**
     * Returns the fileTypes.
     * @return Vector
     */
    public Vector getFileTypes() {
        if(fFileTypes == null) {
            fFileTypes = new Vector();
        }
        return fFileTypes;
    }

    /**
     * Method getIcon.
     * @param f
     * @return Icon
     */
    public Icon getIcon(File f) {
        // Directories keep the look-and-feel icon.
        if (FileSystemView.getFileSystemView().isTraversable(f)) {
            return null;
        }
        FileType fileType = getFileType(f);
        if(fileType != null) {
            return fileType.getIcon();
        }
        return null;
    }

    /**
     * Method getName.
     * @param f
     * @return String
     */
    public String getName(File f) {
        // null lets the look-and-feel supply the name.
        return null;
    }

    /**
     * Method getTypeDescription.
     * @param f
     * @return String
     */
    public String getTypeDescription(File f) {
        // null lets the look-and-feel supply the type description.
        return null;
    }

    /**
     * Method isTraversable.
     * @param f
     * @return Boolean
     */
    public Boolean isTraversable(File f) {
        if(f == null) {
            return Boolean.FALSE; 
        }
        return f.isDirectory() ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Method removeFileType.
     * @param newFileType
     */
    public void removeFileType(FileType newFileType) {
        getFileTypes().remove(newFileType);
    }

}
