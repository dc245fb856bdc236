package DE.allevel.ad.udf;

import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoXMLProperties;

import java.io.File;
import java.util.List;

/**
 * This class acts more like a factory method than a model object. Since none of the definitions can
 * be stored in an model object. <br>
 * Methods which are stored in here are: <br>
 * -create block group objects <br>
 * -check if a file is located in the current UDF's <br>
 */
public class UDFLibrary {

	public UDFLibrary() {
	}

	/**
	 * This function generates a BlockGroup object with subBlockGroups and UDFBlocks under it.<br>
	 * It actually returns the UDF library
	 * 
	 * @return the root BlockGroup of UDFs which is LOGO Language
	 */
	public BlockGroup getUDFBlockGroup() {
		final BlockGroup udfRoot = new BlockGroup(Language.getString("blockGroup.UDF", "UDF"));

		final List<String> paths = LogoXMLProperties.getInstance().getLibraryProperties(false);

		for (final String path : paths) {
			importUDFFiles(udfRoot, new File(path));
		}

		return udfRoot;
	}

	/**
	 * recursively generating UDF File structure for Logo
	 * 
	 * @param currentGroup
	 *            return the currentGroup which contains UDFBlocks
	 * @param file
	 *            the file currently treated
	 */
	private void importUDFFiles(final BlockGroup currentGroup, final File file) {

		if (!file.exists()) {
			return;
		}

		if (file.isDirectory()) {
			if (file.listFiles() == null) {
				return;
			}
			// Every directory becomes a group, even one that holds no .lma files.
			final BlockGroup newGroup = new BlockGroup(file.getName());
			currentGroup.addElement(newGroup);
			for (final File f : file.listFiles()) {
				importUDFFiles(newGroup, f);
			}
		}
		else {
			if (file.getName().toLowerCase().endsWith(".lma")) {

				final UDFBlock udfBlock = new UDFBlock();
				// Only files whose props were parsed are listed. A new UDFBlock is filled from the
				// cached props block instead of adding that block itself.
				UDFBlock propUDFBlock = UDFFactory.instance().getUDFBlockProp(file.getAbsolutePath());
				if (propUDFBlock != null) {
					udfBlock.setUDFFilePath(file.getAbsolutePath());
					udfBlock.setGuidManager(propUDFBlock.getGuidManager());
					udfBlock.setValidity(propUDFBlock.getValidity());
					udfBlock.setIdentifier(propUDFBlock.getIdentifier());
					currentGroup.addElement(udfBlock);
				}

			}
		}

	}

	/**
	 * TODO This class needs to be presorted to get a better performance.<br>
	 * Calculate if a UDF which is given by its absolute path is in the current UDF library or not <br>
	 * 
	 * @param path
	 *            the UDF path which is specified including the filename (absolute path ) e.g.
	 *            LogoUDFLibrary/UserBlocks/SimpleInverter/SimpleInverter.lma
	 * @return if the given UDF path is selected for the generation of UDF blocks
	 */
	public static boolean isUDFSelected(final String path) {
		final List<String> paths = LogoXMLProperties.getInstance().getLibraryProperties(true);
		for (final String udfPath : paths) {
			if (udfPath.equals(path) || isFileIncluded(udfPath, path)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * used as a helper method for the isUDFSelected function <br>
	 * 
	 * @param directory
	 *            where the file does not need to be elementary
	 * @param filePath
	 *            absolute file path, example: ./LogoUDFLibrary/SimpleTest/2/test2.lma
	 * @return if a file is included in directory
	 */
	public static boolean isFileIncluded(final String directory, final String filePath) {
		final File folder = new File(directory);

		// A missing library path, or one that is a plain file, contains nothing.
		if (!folder.exists() || folder.isFile()) {
			return false;

		}
		else {
			// filePath parameter again is an folder
			if (new File(filePath).isDirectory()) {
				// This is a plain string prefix test, so any directory whose path text starts with
				// the library path also matches, including a sibling with a longer name.
				if (filePath.startsWith(directory)) {
					return true;
				}
				else {
					return false;
				}
			}
			else {

				// Each entry is compared by getAbsolutePath, so filePath must be absolute in
				// exactly that form. The search recurses into subdirectories.
				for (final File subFile : folder.listFiles()) {
					if (subFile.getAbsolutePath().equals(filePath) || subFile.isDirectory()
							&& isFileIncluded(subFile.getAbsolutePath(), filePath)) {
						return true;
					}
				}
			}

		}
		return false;
	}

}
