package DE.allevel.ad.udf;

import DE.allevel.ad.kop.app.LogoComfortKOP;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JOptionPane;

/**
 * This factory manages the UDFBlock and its properties.
 */
public class UDFFactory {
	private UDFFactory() {
	}

	/**
	 * Single shared instance; the constructor is private, so every caller works on the same caches
	 * and pending lists.
	 */
	private static UDFFactory instance = new UDFFactory();

	public static UDFFactory instance() {
		return instance;
	}

	/**
	 * Map with key string = udf file path and value = UDFBlock.
	 */
	private Map<String, UDFBlock> createdUDFMap = new HashMap<String, UDFBlock>();
	/**
	 * Map with key string = udf file path and value = UDFBlock properties.
	 */
	private Map<String, UDFBlock> udfPropsMap = new HashMap<String, UDFBlock>();

	/**
	 * Pending library changes consumed by udfLibraryChanged. addAddFile and addRemoveFile take the
	 * path out of the opposite list first, and List.remove drops only the first occurrence.
	 */
	private List<String> addFileList = new ArrayList<String>();
	private List<String> removeFileList = new ArrayList<String>();
	/** Library files that could not be read. */
	private List<String> errorUdfFilePaths = new ArrayList<String>();

	/**
	 * Load properties from the library path. Library path is in the user property
	 * file.
	 */
	public void loadUDFProps() {
		LogoXMLProperties logoUDFLibprop = LogoXMLProperties.getInstance();
		List<String> paths = logoUDFLibprop.getLibraryProperties(false);
		// With no configured library paths nothing is loaded, and the props map keeps whatever it
		// already holds.
		if (paths == null) {
			return;
		}
		for (String path : paths) {
			this.parseUDFProps(path);
		}
	}

	/**
	 * Read properties from the file/directory specified by filePath and put it in
	 * the map. If parameter filePath is a directory, it will load properties from
	 * the sub-directories recursive.
	 * 
	 * @param filePath file/directory path to be loaded.
	 */
	public void parseUDFProps(String filePath) {
		File file = new File(filePath);
		// Skips missing paths and plain files not ending in ".lma" (case-insensitive). Directories
		// fall through to the recursion below.
		if (!file.exists() || file.isFile() && !filePath.toLowerCase().endsWith(".lma")) {
			return;
		}
		if (file.isDirectory()) {
			// listFiles returns null when the directory cannot be listed. It is called again for
			// the loop.
			if (file.listFiles() == null) {
				return;
			}
			for (File subFile : file.listFiles()) {
				this.parseUDFProps(subFile.getAbsolutePath());
			}
		} else {
			// Only the props subset is stored, keyed by the exact path string. A file that fails
			// to parse is left out without an error.
			UDFBlock blk = UDFFileParse.parseProps(filePath);
			if (blk != null) {
				udfPropsMap.put(filePath, blk);
			}
		}

	}

	/**
	 * Parses specified udf xml file and creates a UDFBlock. If it is created
	 * already, get it from the created UDF Map. If allocateNew is true, it will
	 * allocate new block number according to current wiring diagram; else, keep the
	 * block number.
	 * 
	 * @param wd
	 * @param udfFilePath UDF file path
	 * @param allocateNew
	 *            <code>true</code> means allocate new block number according to
	 *            current wiring diagram; <code>false</code> means keep the block
	 *            number.
	 * @return UDFBlock, or <code>null</code> if the file could not be parsed
	 */
	public UDFBlock getUDFBlock(WiringDiagram wd, String udfFilePath, boolean allocateNew) {
		UDFBlock block = null;
		// The cached block is a template. Both branches hand out a clone, so changes to the
		// returned block do not reach the cache.
		if (createdUDFMap.containsKey(udfFilePath)) {
			block = (UDFBlock) createdUDFMap.get(udfFilePath).clone();
			block.setWiringDiagram(wd);
		} else {
			UDFBlock udfBlock = UDFFileParse.parse(udfFilePath);
			if (udfBlock == null) {
				new LogoError(Application.getInstance().getApplicationSurface(), "error.openFile",
						"creating " + udfFilePath + "hardware failed", new String[] { udfFilePath }, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
				return null;
			}
			udfBlock.setWiringDiagram(wd);
			// The template keeps the first caller's wiring diagram. Later clones get the current
			// one set on the cached branch.
			createdUDFMap.put(udfFilePath, udfBlock);
			block = (UDFBlock) udfBlock.clone();
		}
		// Allocate the block number
		block.initBlockNumber(false, allocateNew);
		block.setUDFFilePath(udfFilePath); // bind it to a file path
		return block;
	}

	/**
	 * Parses specified udf file and creates a UDFBlock. If it is created already,
	 * get it from the created UDF Map.
	 * 
	 * @param wd
	 * @param guid
	 * @return UDFBlock
	 */
	public UDFBlock getUDFBlock(WiringDiagram wd, long guid) {
		// The guid may be an older version. getUDFFilePath matches any guid the file's version
		// manager contains.
		String udfpath = this.getUDFFilePath(guid);
		UDFBlock block = null;
		if (createdUDFMap.containsKey(udfpath)) {
			block = (UDFBlock) createdUDFMap.get(udfpath).clone();
			// This branch calls initBlockNumber with (true, true).
			block.setWiringDiagram(wd);
			block.initBlockNumber(true, true);
			block.setUDFFilePath(udfpath);
		} else {
			block = this.getUDFBlock(wd, udfpath, true);
		}
		return block;
	}

	/**
	 * Returns the current guid of the first props entry whose version manager knows oldGuid, or 0
	 * if none does. HashMap order decides which entry is first when several match.
	 */
	public long getLatestGuid(long oldGuid) {
		long newGuid = 0;
		// Look for package with matching GUID
		for (final Iterator i = udfPropsMap.keySet().iterator(); i.hasNext();) {
			GuidVersionMgr guidMgr = udfPropsMap.get(i.next()).getGuidManager();
			if (guidMgr.containsGuid(oldGuid)) {
				newGuid = guidMgr.getGuid();
				return newGuid;
			}
		}
		return newGuid;
	}

	/**
	 * Same lookup as getLatestGuid, but returns the file path, or null when no entry matches.
	 */
	public String getUDFFilePath(long guid) {
		String path = null;
		// Look for all packages with matching GUID
		for (final Iterator i = udfPropsMap.keySet().iterator(); i.hasNext();) {
			path = (String) i.next();
			GuidVersionMgr guidMgr = udfPropsMap.get(path).getGuidManager();
			if (guidMgr.containsGuid(guid)) {
				return path;
			}
		}
		return null;
	}

	public void udfLibraryChanged() {
		// Cached templates and props of removed paths are dropped before added paths are parsed.
		for (String path : removeFileList) {
			this.removeCreatedUDF(path);
			this.removeUDFProps(path);
		}
		for (String path : addFileList) {
			this.parseUDFProps(path);
		}
		removeFileList.clear();
		addFileList.clear();

		updateUdfStatus();
	}

	/**
	 * Updates the UDF library node and the udf block state of all current views.
	 */
	public void updateUdfStatus() {
		// update all the udf block state of current views
		Collection views = getAllViews();
		for (Iterator i = views.iterator(); i.hasNext();) {
			LogoDrawingView view = (LogoDrawingView) i.next();
			Hardware hardware = view.drawing().getWiringDiagram().getHardware();
			// Only views whose hardware supports "UDF" are refreshed, and KOP editors are skipped
			// even then.
			if (hardware != null && hardware.supports("UDF")) {
				// LogoComfort of KOP not supports UDF
				LogoComfort editor = view.getEditor();
				if (!(editor instanceof LogoComfortKOP)) {
					editor.updateUDFLibraryNode();
					view.drawing().updateUDFBlockState(false);
				}
			}
		}
	}

	/**
	 * Collects the views of both the "Diagrams" and "Project" managers without removing
	 * duplicates.
	 */
	private Collection getAllViews() {
		Collection col = new ArrayList();
		Application app = Application.getInstance();
		MDIManager mdiDiagramManager = app.getMDIManager("Diagrams");
		MDIManager mdiProjectManager = app.getMDIManager("Project");
		Collection diagramViews = mdiDiagramManager.getViews();
		Collection projectViews = mdiProjectManager.getViews();
		col.addAll(diagramViews);
		col.addAll(projectViews);
		return col;
	}

	public void updateUDFRelated(String udfPath, String newIdentifier, GuidVersionMgr guidMgr, int validity) {
		// Drops the cached template so the next getUDFBlock re-parses the file. Both removals do
		// nothing unless the library reports the path as selected.
		this.removeCreatedUDF(udfPath);
		this.removeUDFProps(udfPath);

		UDFBlock udfBlkProp = new UDFBlock();
		udfBlkProp.setGuidManager(guidMgr);
		udfBlkProp.setValidity(validity);
		udfBlkProp.setIdentifier(newIdentifier);

		// The props are rebuilt from the given values instead of being read from the file again.
		udfPropsMap.put(udfPath, udfBlkProp);

		Collection views = getAllViews();

		for (Iterator i = views.iterator(); i.hasNext();) {
			LogoDrawingView view = (LogoDrawingView) i.next();
			Hardware hardware = view.drawing().getWiringDiagram().getHardware();
			if (hardware != null && hardware.supports("UDF")) {
				// LogoComfort of KOP not supports UDF
				LogoComfort editor = view.getEditor();
				if (!(editor instanceof LogoComfortKOP)) {
					editor.updateUDFLibraryNode();
					view.drawing().updateUDFBlockState(false);
				}
			}
		}
	}

	/**
	 * Get UDFBlock properties. If the udf properties is already loaded into the Map
	 * udfPropsMap, then return it directly. Otherwise load it.
	 * 
	 * @param filePath file path of UDF file including name
	 * @return UDFBlock properties
	 */
	public UDFBlock getUDFBlockProp(String filePath) {
		// Parses on a miss. The result is null if the file is missing, lacks ".lma" or fails to
		// parse. For a directory, sub-files are stored under their own paths, so the directory key
		// itself stays absent.
		if (udfPropsMap.containsKey(filePath) == false) {
			this.parseUDFProps(filePath);
		}
		return udfPropsMap.get(filePath);
	}

	/**
	 * If the udf file is selected, remove the created UDFBlock of the file
	 * including all its sub files.
	 * 
	 * @param filePath
	 *            file path of UDF file including name
	 */
	public void removeCreatedUDF(String filePath) {
		// Paths the library does not report as selected stay cached.
		if (UDFLibrary.isUDFSelected(filePath) == false) {
			return;
		}
		if (new File(filePath).isDirectory()) {
			for (final File eachFile : new File(filePath).listFiles()) {
				this.removeCreatedUDF(eachFile.getAbsolutePath());
			}
		} else {
			if (createdUDFMap.containsKey(filePath)) {
				createdUDFMap.remove(filePath);
			}
		}
	}

	/**
	 * If the udf file is selected, remove the loaded udf file's property including
	 * all its sub files.
	 * 
	 * @param filePath
	 *            file path of UDF file including name
	 */
	public void removeUDFProps(String filePath) {
		if (UDFLibrary.isUDFSelected(filePath) == false) {
			return;
		}
		if (new File(filePath).isDirectory()) {
			for (final File eachFile : new File(filePath).listFiles()) {
				this.removeUDFProps(eachFile.getAbsolutePath());
			}
		} else {
			if (udfPropsMap.containsKey(filePath)) {
				udfPropsMap.remove(filePath);
			}
		}
	}

	/**
	 * Any failure to create the named hardware is rethrown as a RuntimeException. Compatible means
	 * the drawing's hardware is a subtype of the parent class of the UDF hardware's class, so
	 * sibling hardware classes accept each other's UDFs.
	 */
	public boolean checkHardwareCompatible(Hardware drawing, String hardwareName) {
		Hardware udfHardware = null;
		try {
			udfHardware = HardwareFactory.getInstance().createInstance(hardwareName);
		} catch (Exception e) {
			throw new RuntimeException(e); // re-throw a runtime exception!
		}
		// compatible if the drawing's hardware is a subtype of the superclass of udfHardware's class
		return udfHardware.getClass().getSuperclass().isAssignableFrom(drawing.getClass());
	}

	/**
	 * The return object is reference of the internal map.
	 * 
	 * @return
	 */
	public Map<String, UDFBlock> getUDFPropMap() {
		return udfPropsMap;
	}

	public void addErrorUdfFilePath(String filePath) {
		errorUdfFilePaths.add(filePath);
	}

	public List<String> getErrorUdfFilePaths() {
		return errorUdfFilePaths;
	}

	public void clearErrorUdfFilePaths() {
		errorUdfFilePaths.clear();
	}

	public void addAddFile(String filePath) {
		if (removeFileList.contains(filePath)) {
			removeFileList.remove(filePath);
		}
		addFileList.add(filePath);
	}

	public void addRemoveFile(String filePath) {
		if (addFileList.contains(filePath)) {
			addFileList.remove(filePath);
		}
		removeFileList.add(filePath);
	}

	/**
	 * given a guid, there is 3 state of UDFBlock.
	 * 
	 * @param guid
	 * @return 0: means editable UDFBlock, 1: means uneditable UDFBlock, 2: means no
	 *         udfBlock matched guid
	 */
	public int getUDFBlockState(long guid) {
		// A match with a file's current guid gives 0 (editable). A match only with an older guid
		// gives 1. Entries whose file no longer exists are skipped, and the first hit in HashMap
		// order ends the search.
		int ret = 2; // default no udfBlock matched guid
		for (final Iterator i = udfPropsMap.keySet().iterator(); i.hasNext();) {
			String udfpath = (String) i.next();
			GuidVersionMgr guidMgr = udfPropsMap.get(udfpath).getGuidManager();
			if (guidMgr.getGuid() == guid) {
				if (new File(udfpath).exists()) {
					ret = 0;
					break;
				}
			} else if (guidMgr.containsGuid(guid)) {
				if (new File(udfpath).exists()) {
					ret = 1;
					break;
				}
			}
		}
		return ret;
	}
}
