package DE.allevel.ad.logo.app;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Groups of filetypes which are offered as one filetype
 */
public class FileTypeGroup extends FileType {

	/**
	 * Vector of included filetypes
	 */
	public Vector fFileTypes;

	protected FileTypeGroup() {
		super();

	}
	/**
	 * Constructs an empty FileTypeGroup with the given name
	 */
	protected FileTypeGroup(String pName) {
		// pName becomes the display name; getFileTypeGroup passes the description here, not the
		// registry key. fExtension stays null.
		super();

		setName(pName);

	}

	/**
	 * @see javax.swing.filechooser.FileFilter#accept(File)
	 */
	public boolean accept(File pFile) {
		if (pFile.isDirectory()) {
			return true;
		}

		// A file matches if any member accepts it; an empty group accepts only directories.
		for (Enumeration e = getFileTypes().elements(); e.hasMoreElements();) {
			if (((FileType) e.nextElement()).accept(pFile)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds a FileType to this FileTypeGroup
	 */
	public boolean addFileType(FileType pFileType) {
		// FileType does not override equals, so contains compares by identity.
		if (!getFileTypes().contains(pFileType)) {
			getFileTypes().add(pFileType);
			return true;
		}
		return false;
	}

	/**
	 * (string) Descriptive information
	 */
	public String getExtensionLong() {
		// Example: members "abc" and "xyz" give "*.abc, *.xyz". An empty group gives "", so
		// getDescription returns "Name ()".
		String devider = "";
		StringBuffer extension = new StringBuffer();
		for (Enumeration e = getFileTypes().elements(); e.hasMoreElements();) {
			extension.append(devider);
			extension.append(((FileType) e.nextElement()).getExtensionLong());
			devider = ", ";
		}
		return extension.toString();
	}

	/**
	 * Gets the FileTypes Vector of all FileTypes that are in this group.
	 * 
	 * @return fFileTypes
	 */
	public Vector getFileTypes() {
		if (fFileTypes == null) {
			fFileTypes = new Vector(3);
		}
		return fFileTypes;
	}
	/**
	 * Checks if the group is empty (no FileTypes are set).
	 * 
	 * @return true, if group is empty
	 */
	public boolean isEmpty() {
		return getFileTypes().size() == 0;
	}

	public void read(StorableInput pReader) throws IOException {
		super.read(pReader);

		// Written after the base fields, so it must be read after super.read. A null result is
		// replaced by an empty Vector on the next getFileTypes call.
		fFileTypes = pReader.readVector();

	}
	/**
	 * Removes a filtertype from this group
	 */
	public void removeFileType(FileType pFileType) {
		getFileTypes().remove(pFileType);
	}

	/**
	 * Can not set extension for this filtertype
	 */
	public void setExtension(String pExtension) {
		// A group's extension is derived from its members.
		throw new UnsupportedOperationException("No extension can be set for a FileTypeGroup.");
	}

	public void write(StorableOutput pWriter) {
		// super.write stores the fExtension field, which stays null for groups, not the joined
		// member list.
		super.write(pWriter);

		pWriter.writeVector(fFileTypes);

	}

	/**
	 * (string) Descriptive information
	 */
	public String getExtension() {
		// Joined without the "*." prefix, e.g. "abc, xyz"; accept above does not use it.
		String devider = "";
		StringBuffer extension = new StringBuffer();
		for (Enumeration e = getFileTypes().elements(); e.hasMoreElements();) {
			extension.append(devider);
			extension.append(((FileType) e.nextElement()).getExtension());
			devider = ", ";
		}
		return extension.toString();
	}
}
