/*
 * Builds the UDF palette tree and answers whether a path lies in the selected library.
 * getUDFBlockGroup walks each library path: directories become nested BlockGroups named after the
 * directory, and each lma file becomes a UDFBlock leaf whose guid manager, validity and identifier
 * come from UDFFactory's property cache.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoXMLProperties;

import java.io.File;
import java.util.List;

public class UDFLibrary {
	
	public BlockGroup getUDFBlockGroup(){
		
		BlockGroup udfRoot = new BlockGroup(Language.getString("blockGroup.UDF","UDF"));
		
		List<String> paths = LogoXMLProperties.getInstance().getLibraryProperties(false);
		for (String path : paths) {
			importUDFFiles(udfRoot, new File(path));
		}
		return udfRoot;
	}
	
	private void importUDFFiles(BlockGroup currentGroup, File file){
		if(!file.exists()){
			return;
		}
		if (file.isDirectory()){
			if(file.listFiles() == null){
				return;
			}
			BlockGroup newGroup = new BlockGroup(file.getName());
			currentGroup.addElement(newGroup);
			for (File f : file.listFiles()) {
				importUDFFiles(newGroup, f);
			}
		}else{
			// Non-lma files add nothing; the leaf carries the path and properties, not compiled
			// content.
			if (file.getName().toLowerCase().endsWith(".lma")){
				UDFBlock udfBlock = new UDFBlock();
				UDFBlock propUDFBlock = UDFFactory.instance().getUDFBlockProp(file.getAbsolutePath());
				udfBlock.setUDFFilePath(file.getAbsolutePath());
				udfBlock.setGuidManager(propUDFBlock.getGuidManager());
				udfBlock.setValidity(propUDFBlock.getValidity());
				udfBlock.setIdentifier(propUDFBlock.getIdentifier());
				currentGroup.addElement(udfBlock);
			}
		}
	}
	
	/**
	 * True when path equals one of the library paths returned with argument true or lies under one
	 * of them.
	 */
	public static boolean isUDFSelected(String path) {
		List<String> paths = LogoXMLProperties.getInstance().getLibraryProperties(true);
		for (String udfPath : paths) {
			if(udfPath.equals(path) || isFileIncluded(udfPath, path)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Directories are matched by string prefix, files by a full walk comparing absolute paths; for
	 * example file /lib/sub/x.lma under /lib is found by recursing into /lib/sub. A missing or
	 * non-directory first argument gives false.
	 */
	public static boolean isFileIncluded(String directory, String filePath){
		File folder = new File(directory);
		if (!folder.exists() || folder.isFile()){
			return false;
		}
		if(new File(filePath).isDirectory()){
			if(filePath.startsWith(directory)){
				return true;
			}else{
				return false;
			}
		}else{
			for (File subFile : folder.listFiles()) {
				if(subFile.getAbsolutePath().equals(filePath)){
					return true;
				}else if(subFile.isDirectory()){
					if(isFileIncluded(subFile.getAbsolutePath(), filePath)){
						return true;
					}else{
						continue;
					}
				}
			}
			return false;
		}
	}
}
