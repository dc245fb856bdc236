/*
 * Describes one file type as a file-chooser filter and keeps a static registry that hands out one
 * shared instance per extension or group key. The getFileType and getFileTypeGroup factories
 * create an entry on the first request and return the stored one afterwards, so the arguments of
 * later calls with the same key are ignored. The read and write methods store the name, extension,
 * icon name and visibility flag in one fixed order. The icon is loaded from the icon name on first
 * use unless it was set directly.
 */
package DE.allevel.ad.logo.app;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.Global;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

/**
 * Information about a file type
 */
public class FileType extends FileFilter implements Storable {

    protected Icon fIcon;
    protected String fName;
    protected String fExtension;
    /**
     * Holds both file types and groups, keyed by extension or group key, so a key can map to only
     * one of them; Hashtable rejects a null key with a NullPointerException.
     */
    private static Hashtable fFileTypes = new Hashtable(30);
    /**
     * Defaults to shown; only the four-argument constructor or setVisibleInFileChooser turns it
     * off.
     */
    protected boolean fVisibleInFileChooser = true;
    protected String fIconName;

    protected FileType() {
    }

    protected FileType(String extension, String name, Icon icon) {
        fName = name;
        fIcon = icon;
        fExtension = extension;
    }

    protected FileType(String extension, String name, Icon icon, boolean visibleInFileChooser) {
        this(extension, name, icon);
        setVisibleInFileChooser(visibleInFileChooser);
    }

    @Override
    public boolean accept(File file) {
        // Directories are always accepted so the user can browse through folders in the chooser.
        if (file.isDirectory()) {
            return true;
        }
        // Both sides are lower-cased, so with extension "txt" the name "Notes.TXT" matches.
        return file.getName().toLowerCase().endsWith(getExtension().toLowerCase());
    }

    public static Collection getAvailableFileTypes() {
        // Hashtable.values() is a view backed by the table, so it includes groups and reflects
        // later registrations.
        return fFileTypes.values();
    }

    @Override
    public String getDescription() {
        // For name "Text" and extension "txt", this gives "Text (*.txt)".
        return fName + " (" + getExtensionLong() + ")";
    }

    /**
     * @return the extension of the file type
     */
    public String getExtension() {
        return fExtension;
    }

    public String getExtensionLong() {
        return "*." + fExtension;
    }

    public static FileType getFileType(String extension, String name, Icon icon) {
        // The first caller for an extension fixes its name and icon; later callers get that
        // instance unchanged.
        if (!fFileTypes.containsKey(extension)) {
            fFileTypes.put(extension, new FileType(extension, name, icon));
        }
        return (FileType) fFileTypes.get(extension);
    }

    /**
     * Visibility is applied only when this call creates the entry; an existing entry keeps its own
     * flag.
     */
    public static FileType getFileType(String extension, String name, Icon icon, boolean visibleInFileChooser) {
        if (!fFileTypes.containsKey(extension)) {
            fFileTypes.put(extension, new FileType(extension, name, icon, visibleInFileChooser));
        }
        return (FileType) fFileTypes.get(extension);
    }

    public static FileTypeGroup getFileTypeGroup(String key, String name) {
        // Groups share the file type table, so the key space is common to both kinds of entry.
        if (!fFileTypes.containsKey(key)) {
            fFileTypes.put(key, new FileTypeGroup(name));
        }
        return (FileTypeGroup) fFileTypes.get(key);
    }

    public static FileTypeGroup getFileTypeGroup(String key, String name, Vector fileTypes) {
        FileTypeGroup group = FileType.getFileTypeGroup(key, name);
        // Each vector element goes to the group's addFileType on every call, also when the group
        // already existed.
        Enumeration e = fileTypes.elements();
        while (e.hasMoreElements()) {
            group.addFileType((FileType) e.nextElement());
        }
        return group;
    }

    /**
     * @return the icon for a file type
     */
    public Icon getIcon() {
        // When fIcon is unset, the icon is looked up by fIconName once and cached.
        if (fIcon == null) {
            fIcon = Global.getIcon(fIconName);
        }
        return fIcon;
    }

    /**
     * @return the name of the icon that is used for this file type
     */
    public String getIconName() {
        return fIconName;
    }

    /**
     * @return the name of the file type
     */
    public String getName() {
        return fName;
    }

    public boolean isVisibleInFileChooser() {
        return fVisibleInFileChooser;
    }

    /**
     * Initialize a newly read object
     */
    @Override
    public void read(StorableInput si) throws IOException {
        // The read order must match write: name, extension, icon name, visibility.
        fName = si.readString();
        fExtension = si.readString();
        fIconName = si.readString();
        fVisibleInFileChooser = si.readBoolean();
    }

    /**
     * Set the extension for a file type.
     */
    public void setExtension(String newExtension) {
        // Strips a leading "*." and then a leading ".", so "*.txt" and ".txt" both become "txt".
        if (newExtension.startsWith("*.")) {
            newExtension = newExtension.substring(2);
        }
        if (newExtension.startsWith(".")) {
            newExtension = newExtension.substring(1);
        }
        fExtension = newExtension;
    }

    public void setIcon(Icon newIcon) {
        fIcon = newIcon;
    }

    /**
     * Set the name of the icon to be used for this file type
     */
    public void setIconName(String newIconName) {
        fIconName = newIconName;
    }

    /**
     * Set the name of the file type
     */
    public void setName(String newName) {
        fName = newName;
    }

    public void setVisibleInFileChooser(boolean newVisibleInFileChooser) {
        fVisibleInFileChooser = newVisibleInFileChooser;
    }

    /**
     * Save the file type to a stream.
     */
    @Override
    public void write(StorableOutput so) {
        // The icon object itself is not written; only its name is, and getIcon rebuilds it after
        // read.
        so.writeString(fName);
        so.writeString(fExtension);
        so.writeString(fIconName);
        so.writeBoolean(fVisibleInFileChooser);
    }

    @Override
    public String toString() {
        return getName() + "(" + getExtension() + ";" + super.toString() + ")";
    }
}
