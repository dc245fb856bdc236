package DE.allevel.ad.logo.app;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.filechooser.FileFilter;

/**
 * A file type associated to a certain file name extension. It allows to set and
 * get the description of a file type as well as an icon representing a file of
 * this type. A file type can be used in a file chooser to filter files of the
 * chooser dialog. To be able to use it with a Swing file chooser it extends the
 * class FileFilter.
 * 
 * Note: Only the following methods should be used from outside this class:
 * 
 * -getFileType -> returns the file type associated with this extension
 * -getExtension -> returns the extension associated with this type
 * -getExtensionLong -> returns the extension in long format (example: *.ppf)
 * -getName -> returns the name associated with this type
 * -getIconName -> returns the name of this type's icon
 * -getIcon -> returns this type's icon
 * -accept -> Whether the given file is accepted as member of the file type.
 * 
 * 
 * @see FileFilter
 */
public class FileType extends FileFilter implements Storable {

	/**
	 * Description of a file type
	 * 
	 */
	protected String fName;

	/**
	 * Icon stored for a file type
	 * 
	 */
	protected Icon fIcon;

	/**
	 * Name of the icon's resource
	 * 
	 */
	protected String fIconName;

	/**
	 * File suffix of a file type
	 * 
	 */
	protected String fExtension;

	/**
	 * Hash table of all defined file types
	 * 
	 */
	private static Hashtable fFileTypes = new Hashtable(30);

	/**
	 * Flag that determines if a type is visible in a filechooser
	 * 
	 */
	protected boolean fVisibleInFileChooser = true;

	/**
	 * Create a new file type with the given suffix, description, and icon.
	 * 
	 * @param newExtension
	 *            file suffix of the new type
	 * @param newName
	 *            description of the new type
	 * @param newIcon
	 *            icon of the new type
	 */
	protected FileType(String newExtension, String newName, Icon newIcon) {
		super();
		fName = newName;
		fIcon = newIcon;
		fExtension = newExtension;
	}

	/**
	 * Create a new file type with the given suffix, description, icon, and
	 * visibility in a file chooser
	 * 
	 * @param newExtension
	 *            file suffix of the new type
	 * @param newName
	 *            description of the new type
	 * @param newIcon
	 *            icon of the new type
	 * @param visibleInFileChooser
	 *            visibility in a file chooser
	 */
	protected FileType(String newExtension, String newName, Icon newIcon,
			boolean visibleInFileChooser) {
		// The field already defaults to true, so only a false argument changes anything.
		this(newExtension, newName, newIcon);
		setVisibleInFileChooser(visibleInFileChooser);
	}

	/**
	 * Creates a new empty FileType.
	 */
	protected FileType() {
		// Used before read(). All string fields stay null until read() fills them.
		super();
	}

	/**
	 * Whether the given file is accepted as member of the file type.
	 * 
	 * @param f
	 *            a file
	 * @return <true> if the file has thus type, <false> else.
	 */
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}

		// Directories are always accepted so the chooser can still browse into folders. Files
		// match when the name ends with the extension, ignoring case.
		return f.getName().toLowerCase().endsWith(
				this.getExtension().toLowerCase());
	}

	/**
	 * Return the defined file types.
	 * 
	 * @return all defined file types
	 */
	public static Collection getAvailableFileTypes() {
		// This returns the registry's own values view, which includes groups as well as plain
		// types.
		return fFileTypes.values();
	}

	/**
	 * Get the description of the file type.
	 * 
	 * @see FileFilter
	 */
	public String getDescription() {
		// Name "Program" with extension "ppf" gives "Program (*.ppf)".
		return fName + " (" + this.getExtensionLong() + ")";
	}

	/**
	 * Returns the extension (gml, doc, xls) of this type.
	 * 
	 * @return The extension associated with this type.
	 */
	public String getExtension() {
		return fExtension;
	}

	/**
	 * Returns the extension in long format. (*.gml, *.doc, *.xls)
	 * 
	 * @return The extension associated with this type.
	 */
	public String getExtensionLong() {
		return "*." + fExtension;
	}

	/**
	 * Returns the FileType of the filetype defined by the given extension.
	 * 
	 * @param newExtension
	 *            extension which identifies a file type
	 * @return file type defined by a extension
	 */
	public static FileType getFileType(String newExtension, String newName,
			Icon newIcon) {
		// Types are registered by extension, and the first call for an extension wins. Later calls
		// return the stored type and ignore the new name, icon and visibility. If a group is
		// already stored under this extension, the cast below throws ClassCastException.
		if (fFileTypes.containsKey(newExtension) == false) {
			fFileTypes.put(newExtension, new FileType(newExtension, newName,
					newIcon));
		}
		return (FileType) fFileTypes.get(newExtension);
	}

	/**
	 * Returns the FileType of the filetype defined by the given extension.
	 * 
	 * @param newExtension
	 *            extension which identifies a file type
	 * @return file type defined by a extension
	 */
	public static FileType getFileType(String newExtension, String newName,
			Icon newIcon, boolean visibleInFileChooser) {
		// Same first-call-wins rule as the three-argument version. The visibility flag is only
		// applied when this call creates the type.
		if (fFileTypes.containsKey(newExtension) == false) {
			fFileTypes.put(newExtension, new FileType(newExtension, newName,
					newIcon, visibleInFileChooser));
		}
		return (FileType) fFileTypes.get(newExtension);
	}

	/**
	 * Returns a FileType group identified by the given extension.
	 * 
	 * @param newExtension
	 *            extension which identifies a file type group
	 * @return file type group defined by the given extension
	 */
	public static FileTypeGroup getFileTypeGroup(String newExtension,
			String newName) {
		// Groups share the registry with plain types and are created from the name alone. A plain
		// type already stored under this extension makes the cast below throw ClassCastException.
		if (fFileTypes.containsKey(newExtension) == false) {
			fFileTypes.put(newExtension, new FileTypeGroup(newName));
		}
		return (FileTypeGroup) fFileTypes.get(newExtension);
	}

	/**
	 * Returns a FileType group defined by the given extension.
	 * 
	 * @param newExtension
	 *            extension which identifies a file type group
	 * @return file type group defined by the given extension
	 */
	public static FileTypeGroup getFileTypeGroup(String newExtension,
			String newName, Vector newTypes) {
		// The given types are added every time this is called, including when the group was
		// already registered by an earlier call.
		FileTypeGroup typeGroup = getFileTypeGroup(newExtension, newName);
		Enumeration typeEnum = newTypes.elements();
		while (typeEnum.hasMoreElements()) {
			typeGroup.addFileType((FileType) typeEnum.nextElement());
		}
		return typeGroup;
	}

	/**
	 * Get the icon stored with this file type.
	 * 
	 * @return icon for the type.
	 */
	public Icon getIcon() {
		// The icon is loaded lazily from fIconName. read() restores only the name, so a loaded
		// type gets its icon on the first call here. A cached icon or one set with setIcon() is
		// never reloaded.
		if (fIcon == null) {
			fIcon = (Icon) ImageScaleUtil.getInstance().getScaleIcon(
					fIconName,
					ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE);
		}
		return fIcon;
	}

	/**
	 * Get the string identifying the icon in the resources.
	 * 
	 * @return name of the icon identifying resource
	 */
	public String getIconName() {
		return fIconName;
	}

	/**
	 * Get the description of this type.
	 * 
	 * @return name of the type
	 */
	public String getName() {
		return fName;
	}

	/**
	 * Returns if this type is visible in a file chooser.
	 * 
	 * @return boolean <true> if visible, <false> if not.
	 */
	public boolean isVisibleInFileChooser() {
		return fVisibleInFileChooser;
	}

	/**
	 * Restore the data of a file type. This method is invoked when a
	 * representation is loaded.
	 * 
	 * @see StorableInput
	 * @see Storable
	 */
	public void read(StorableInput input) throws IOException {
		// Fields must be read in exactly the order write() stores them: name, extension, icon
		// name, visibility. The icon object itself is not stored.
		fName = input.readString();
		fExtension = input.readString();
		fIconName = input.readString();
		fVisibleInFileChooser = input.readBoolean();
	}

	/**
	 * Sets the extension of this type. Removes leading "*." or "." if given.
	 */
	public void setExtension(String newExtension) {
		// Both prefixes are stripped in turn, so "*.ppf" and ".ppf" both become "ppf". This does
		// not move the type to a new key in the registry.
		if (newExtension.startsWith("*.")) {
			newExtension = newExtension
					.substring(2);
		}
		if (newExtension.startsWith(".")) {
			newExtension = newExtension.substring(1);
		}
		fExtension = newExtension;
	}

	/**
	 * Set the icon of this type.
	 * 
	 * @param newIcon
	 *            the new icon for the type
	 */
	public void setIcon(Icon newIcon) {
		fIcon = newIcon;
	}

	/**
	 * Set the string identifying the icon in the resources.
	 * 
	 * @param newIconName
	 *            the new name for the icon identifying resource
	 */
	public void setIconName(String newIconName) {
		fIconName = newIconName;
	}

	/**
	 * Set the description of this type.
	 * 
	 * @param newName
	 *            description of the type
	 */
	public void setName(String newName) {
		fName = newName;
	}

	/**
	 * Sets the visibility of this type.
	 * 
	 * @param newVisibleInFileChooser
	 *            visibility.
	 */
	public void setVisibleInFileChooser(boolean newVisibleInFileChooser) {
		fVisibleInFileChooser = newVisibleInFileChooser;
	}

	/**
	 * Save the contents of a file type. Subclasses have to implement this
	 * method if they have additional data to store.
	 * 
	 * @see StorableOutput
	 * @see Storable
	 */
	public void write(StorableOutput output) {
		output.writeString(fName);
		output.writeString(fExtension);
		output.writeString(fIconName);
		output.writeBoolean(fVisibleInFileChooser);
	}

	public String toString() {
		return this.getName() + "(" + this.getExtension() + ";"
				+ super.toString() + ")";
	}
}
