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
 * File filter and description 
 */
public class FileType extends FileFilter implements Storable {

	/**
	 * Not written by write; after read it is rebuilt from fIconName by getIcon.
	 */
	protected Icon fIcon;
	protected String fName;

	protected String fExtension;

	/**
	 * static holder to look up the filetype for an extension
	 */
	private static Hashtable fFileTypes = new Hashtable(30);

	/**
	 * Describes if the filetype is visible or should be hidden in the file chooser
	 */
	protected boolean fVisibleInFileChooser = true;

	protected String fIconName;

	/**
	 * Protected, so code outside this package and its subclasses obtains instances through
	 * getFileType, which keeps one per extension key.
	 */
	protected FileType() {
	}
	/**
	 * Constructs a FileType Object with an extension, a name and an icon.
	 */
	protected FileType(String pExtension, String pName, Icon pIcon) {

		// fIconName stays null here, so getIcon asks Global for a null name only when pIcon is
		// null.
		fName = pName;
		fIcon = pIcon;

		fExtension = pExtension;
	}

	protected FileType(String pExtension, String pName, Icon pIcon, boolean pVisible) {
		this(pExtension, pName, pIcon);
		setVisibleInFileChooser(pVisible);
	}

	/**
	 * @see javax.swing.filechooser.FileFilter#accept(File)
	 */
	public boolean accept(File pFile) {
		// Directories are accepted so the chooser can still navigate into them.
		if (pFile.isDirectory()) {
			return true;
		}

		// The comparison ignores case: with extension "abc", "Plan.ABC" matches.
		return pFile.getName().toLowerCase().endsWith(getExtension().toLowerCase());

	}

	/**
	 * Returns all available FileTypes
	 */
	public static Collection getAvailableFileTypes() {
		// A live view of the registry; it also holds the FileTypeGroups registered by name.
		return fFileTypes.values();
	}

	/**
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		// Example: name "Plan" and extension "abc" give "Plan (*.abc)".
		return fName + " (" + getExtensionLong() + ")";
	}

	/**
	 * Gets the extension of this FileType.
	 */
	public String getExtension() {
		return fExtension;
	}

	public String getExtensionLong() {
		return "*." + fExtension;
	}

	/**
	 * Returns a FileType after looking it up in the static hashtable. If it is not present one of the
	 * same FileType will be created and registered in the hashtable.
	 * 
	 * @param pExtension Extension as filter
	 * @param pName Name of the file type
	 * @param pIcon Icon of the file type
	 */
	public static FileType getFileType(String pExtension, String pName, Icon pIcon) {
		// Keys are case-sensitive and the first registration wins: a later call with the same
		// extension but another name or icon returns the existing instance unchanged.
		if (!fFileTypes.containsKey(pExtension)) {
			fFileTypes.put(pExtension, new FileType(pExtension, pName, pIcon));
		}
		return (FileType) fFileTypes.get(pExtension);
	}

	/**
	 * Returns a FileType after looking it up in the static hashtable. If it is not present one of the
	 * same FileType will be created and registered in the hashtable.
	 * 
	 * @param pExtension Extension as filter
	 * @param pName Name of the file type
	 * @param pIcon Icon of the file type
	 * @param pVisible visible in standard file chooser
	 */
	public static FileType getFileType(String pExtension, String pName, Icon pIcon, boolean pVisible) {
		if (!fFileTypes.containsKey(pExtension)) {
			fFileTypes.put(pExtension, new FileType(pExtension, pName, pIcon, pVisible));
		}
		return (FileType) fFileTypes.get(pExtension);
	}

	/**
	 * Returns a FileTypeGroup. If it is not present it will be created and registered in the hashtable.
	 */
	public static FileTypeGroup getFileTypeGroup(String pName, String pDescription) {
		// Groups share the registry with plain types, keyed by name; if the name is already in use
		// as an extension, the cast throws ClassCastException.
		if (!fFileTypes.containsKey(pName)) {
			fFileTypes.put(pName, new FileTypeGroup(pDescription));
		}
		return (FileTypeGroup) fFileTypes.get(pName);
	}

	/**
	 * Returns a FileTypeGroup. All filetypes of the given vector
	 * that are not yet part of this group are added to this group.
	 */
	public static FileTypeGroup getFileTypeGroup(String pName, String pDescription, Vector pFileTypesCollection) {

		FileTypeGroup group = getFileTypeGroup(pName, pDescription);
		for (Enumeration e = pFileTypesCollection.elements(); e.hasMoreElements();) {
			// addFileType skips members the group already holds, so repeated calls add no
			// duplicates.
			group.addFileType((FileType) e.nextElement());
		}

		return group;
	}

	public Icon getIcon() {
		if (fIcon == null) {
			fIcon = Global.getIcon(fIconName);
		}
		return fIcon;
	}

	public String getIconName() {
		return fIconName;
	}
	/**
	 * Gets the name of (this) FileType (short name)
	 * 
	 * @return name
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Determines if the filetype can be selected directly from the file chooser.
	 * Returns true if the filetype should be visible in the filechooser.
	 * 
	 * @return true if the filetype should be visible in the filechooser.
	 */
	public boolean isVisibleInFileChooser() {
		return fVisibleInFileChooser;
	}

	public void read(StorableInput pReader) throws IOException {
		// The field order must match write exactly. fIcon is not stored, and the instance read
		// here is not entered in the registry.
		fName = pReader.readString();
		fExtension = pReader.readString();
		fIconName = pReader.readString();
		fVisibleInFileChooser = pReader.readBoolean();

	}

	/**
	 * Sets the extension of this FileType.
	 */
	public void setExtension(String pExtension) {
		// remove undesired characters
		if (pExtension.startsWith("*.")) {
			// "*.abc" and ".abc" both become "abc"; each kind of prefix is stripped only once.
			pExtension = pExtension.substring(2);
		}
		if (pExtension.startsWith(".")) {
			pExtension = pExtension.substring(1);
		}
		fExtension = pExtension;
	}

	public void setIcon(Icon pIcon) {
		fIcon = pIcon;
	}

	public void setIconName(String pIconName) {
		fIconName = pIconName;
	}
	/**
	 * Sets a new name for this FileType
	 * 
	 * @param pName new name
	 */
	public void setName(String pName) {
		this.fName = pName;
	}

	/**
	 * Sets this FileType as visible in the FileChooser.
	 * 
	 * @param pVisible true if visible in the filechooser
	 */
	public void setVisibleInFileChooser(boolean pVisible) {
		fVisibleInFileChooser = pVisible;
	}
	/**
	 * @see CH.ifa.draw.util.Storable#write(StorableOutput)
	 */
	public void write(StorableOutput pWriter) {

		pWriter.writeString(fName);
		pWriter.writeString(fExtension);
		pWriter.writeString(fIconName);
		pWriter.writeBoolean(fVisibleInFileChooser);

	}

	/**
	 * String fuer Debugger
	 */
	public String toString() {
		// super.toString adds the class name and identity hash, which tells apart instances with
		// equal names.
		return getName() + "(" + getExtension() + ";" + super.toString() + ")";
	}

}
