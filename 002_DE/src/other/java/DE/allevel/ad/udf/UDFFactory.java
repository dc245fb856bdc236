package DE.allevel.ad.udf;

import DE.allevel.ad.kop.app.LogoComfortKOP;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.MDIManager;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoXMLProperties;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * It's a singleton class <br>
 * This class tries to create the UDF objects which will be cloned<br>
 * But if this creation fails null will be returned<br>
 * <br>
 * also it loads all the undf blocks and sorts it in a hierarchical tree <br>
 */
public class UDFFactory {

	private static UDFFactory inst = new UDFFactory();

	/**
	 * @return the single instance of this factory
	 */
	public static UDFFactory instance() {
		return inst;
	}

	/**
	 * udf map for whole program (absolute path string => udf object) <br>
	 * There is created object or at least the it's not null.<br>
	 * The first udfblock of created udf should be compiled by xml<br>
	 * and each udfblock is clone from this first one
	 */
	private Map<String, UDFBlock> createdUDFMap;

	/**
	 * udf map for whole program (absolute path string => udf lma props)
	 */
	private final Map<String, UDFBlock> udfPropsMap;

	/**
	 * files need to be newly parsed after user modifies UDF library
	 */
	private final List<String> addFileList;

	/**
	 * files need to be removed after user modifies UDF library
	 */
	private final List<String> removeFileList;

	/**
	 * Constructs the class without any udf block allocation.
	 */
	private UDFFactory() {
		this.createdUDFMap = new HashMap<String, UDFBlock>();
		this.udfPropsMap = new HashMap<String, UDFBlock>();
		this.addFileList = new ArrayList<String>();
		this.removeFileList = new ArrayList<String>();
	}

	/**
	 * Load UDF props for update in UDF library simple directory
	 */
	public void loadUDFProps() {
		// load from xml properties
		final LogoXMLProperties logoUDFLibprop = LogoXMLProperties.getInstance();

		final List<String> paths = logoUDFLibprop.getLibraryProperties(false);

		if (paths == null) {
			return;
		}

		// parse each UDF library directories
		for (final String path : paths) {
			parseUDFProps(path);
		}

	}

	/**
	 * Parse UDF props in a directory
	 * 
	 * @param filePath
	 *            absolute file path
	 */
	public void parseUDFProps(String filePath) {

		final File file = new File(filePath);
		// && binds tighter than ||, so this stops when the path is missing or is a plain file
		// without the .lma extension. Directories always pass.
		if (!file.exists() || file.isFile() && !filePath.toLowerCase().endsWith(".lma")) {
			return;
		}

		if (file.isDirectory()) {

			// listFiles returns null on an I/O error, and such a directory is then skipped.
			if (file.listFiles() == null) {
				return;
			}
			// refresh each file under the directory
			for (final File subFile : file.listFiles()) {
				parseUDFProps(subFile.getAbsolutePath());
			}

		}
		else {

			// Props are stored only when the handler throws UDFSAXException. A parse that runs to
			// its end, or fails in any other way, leaves no entry for this path.
			final UDFLmaHandler handler = new UDFLmaHandler();
			try {
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				// External general and parameter entities and the external DTD are not loaded
				// while parsing.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				final SAXParser parser = factory.newSAXParser();
				parser.parse(file, handler);
			}
			catch (final UDFLmaHandler.UDFSAXException e) {
				// the handler stops parsing by throwing once the props are read
				final UDFBlock blk = new UDFBlock();
				blk.setGuidManager(handler.getGuidVersionMgr());
				blk.setValidity(handler.getValidity());
				blk.setIdentifier(handler.getIdentifier());
				// The key is filePath exactly as given. Directory walks pass absolute paths.
				udfPropsMap.put(filePath, blk);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * function to create an udfBlock object
	 * 
	 * @param wd
	 *            wiring diagram associated to udf block
	 * @param udfFilePath
	 *            relative file path, e.g. LogoUDFLibrary/UserBlocks/SimpleInverter/SimpleInverter.lma
	 * @param allocateNew
	 *            whether to allocate new block number for it. If a UDF is loaded when loading drawing file, it will
	 *            take block number in drawing file.
	 * @return instance of UDFBlock
	 */
	public UDFBlock getUDFBlock(final WiringDiagram wd, final String udfFilePath, final boolean allocateNew) {
		UDFBlock block = null;

		// createdUDFMap holds one template per path, and both branches hand out clones, never the
		// template itself.
		if (this.createdUDFMap.containsKey(udfFilePath)) {
			block = (UDFBlock) this.createdUDFMap.get(udfFilePath).clone();
			block.setWiringDiagram(wd);
		}
		else {

			final File file = new File(udfFilePath);
			final Document document = UDFXMLHandler.loadDocument(file.getAbsolutePath());

			// create new hardware related to udf path and invoke method to load udf block from xml
			final Element rootEl = document.getRootElement();
			final String hardwareName = rootEl.valueOf("@hardware");
			Hardware hardware = null;
			try {
				hardware = HardwareFactory.getInstance().createInstance(hardwareName);

			}
			catch (final Exception e) {
				// A hardware creation failure is reported to the user and yields null. Nothing is
				// cached, so a later call tries again.
				new LogoError(Application.getInstance().getApplicationSurface(), "error.openFile",
						"creating " + file.getPath() + "hardware failed", new String[] { file.getPath() }, 0, 0).display();
				return null;
			}

			// use hardware to load document

			final UDFBlock udfBlock = hardware.compileUDFBlockFromXml(document);

			// A failed compile returns null without caching, so the file is compiled again on the
			// next request.
			if (udfBlock == null) {

				return null;
			}

			// The template gets this wiring diagram before it is cached.
			udfBlock.setWiringDiagram(wd);

			this.createdUDFMap.put(udfFilePath, udfBlock);
			// return the cloned UDF;
			block = (UDFBlock) udfBlock.clone();

		}

		// Block numbering and the file path apply to every returned clone, whether it came from
		// the cache or was just compiled.
		block.initBlockNumber(false, allocateNew);
		block.setUDFFilePath(udfFilePath);
		return block;
	}

	/**
	 * Method that creates an udfBlock object by checking guid
	 * 
	 * @param wd
	 *            wiring diagram associated to udf block
	 * @param guid
	 *            udf block's guid
	 * @return instance of UDFBlock
	 */
	public UDFBlock getUDFBlock(final WiringDiagram wd, long guid) {

		// An unknown guid gives a null path, and then null is returned.
		final String udfpath = getUDFFilePath(guid);
		if (udfpath == null) {
			return null;
		}

		UDFBlock block = null;

		if (this.createdUDFMap.containsKey(udfpath)) {

			block = (UDFBlock) this.createdUDFMap.get(udfpath).clone();
			// On a cache hit, a new block number is always requested, unlike the delegated branch.
			block.setWiringDiagram(wd);
			block.initBlockNumber(true, true);
			block.setUDFFilePath(udfpath);

		}
		else {
			block = getUDFBlock(wd, udfpath, true);
		}

		return block;

	}

	/**
	 * Get latest GUID by a old GUID, that is to say specified GUID
	 * 
	 * @param oldGuid
	 * @return the latest GUID, or 0 if no UDF contains the old GUID
	 */
	public long getLatestGuid(long oldGuid) {
		// udfPropsMap is a HashMap, so when several files contain the guid, which file answers is
		// unspecified. The answer is that file's highest-version guid.
		for (final Iterator it = udfPropsMap.keySet().iterator(); it.hasNext();) {
			String relativePath = (String) it.next();
			GuidVersionMgr guidMgr = udfPropsMap.get(relativePath).getGuidManager();
			if (guidMgr.containsGuid(oldGuid)) {
				return guidMgr.getGuid();
			}
		}
		return 0;

	}

	/**
	 * Get latest udf file path by a old GUID, that is to say specified GUID
	 * 
	 * @param guid
	 * @return the udf file path, or null if no UDF contains the GUID
	 */
	public String getUDFFilePath(long guid) {

		// When several files share the guid, the first match in HashMap order wins.
		for (final Iterator it = udfPropsMap.keySet().iterator(); it.hasNext();) {
			String udfPath = (String) it.next();
			GuidVersionMgr guidMgr = udfPropsMap.get(udfPath).getGuidManager();
			if (guidMgr.containsGuid(guid)) {
				return udfPath;
			}
		}
		return null;
	}

	/**
	 * Update UDFFactory and library view after UDF library changed
	 */
	public void udfLibraryChanged() {

		// remove guids not valid any longer
		for (final String relativePath : removeFileList) {
			// Removals run before additions.
			removeCreatedUDF(relativePath);
			removeUDFProps(relativePath);
		}

		// add newly selected UDF guids by parsing UDF properties
		for (final String path : addFileList) {
			parseUDFProps(path);
		}
		removeFileList.clear();
		addFileList.clear();

		// refresh library view
		final Collection views = this.getAllViews();
		for (final Iterator i = views.iterator(); i.hasNext();) {
			final LogoDrawingView view = (LogoDrawingView) i.next();
			final Hardware hardware = view.drawing().getWiringDiagram().getHardware();
			// Views whose hardware is missing or lacks UDF support are skipped, and LogoComfortKOP
			// editors are not refreshed.
			if (hardware == null || !hardware.supports("UDF")) {
				continue;
			}
			final LogoComfort editor = view.getEditor();
			// LogoComfortKOP is not updated
			if (!(editor instanceof LogoComfortKOP)) {
				editor.updateUDFLibraryNode();
				view.drawing().updateUDFBlockState(false);
			}
		}
	}

	private Collection getAllViews() {
		final Collection col = new ArrayList();
		final Application app = Application.getInstance();
		final MDIManager mdiDiagramManager = app.getMDIManager("Diagrams");
		final MDIManager mdiProjectManager = app.getMDIManager("Project");
		final Collection diagramViews = mdiDiagramManager.getViews();
		final Collection projectViews = mdiProjectManager.getViews();
		col.addAll(diagramViews);
		col.addAll(projectViews);
		return col;
	}

	/**
	 * update the GUID Manager after modifying.<br>
	 * Update related page and udf library<br>
	 * <br>
	 * 
	 * @param udfPath
	 *            String absolute file path <br>
	 *            example: LogoUDFLibrary/SimpleTest/2/test2.lma
	 * @param newIdentifier
	 * @param guidMgr
	 *            the new guid manager prop
	 * @param validity
	 */
	public void updateUDFRelated(final String udfPath, final String newIdentifier, final GuidVersionMgr guidMgr,
			final int validity) {

		// remove created and props of specific file
		removeCreatedUDF(udfPath);
		// Both removals act only if the path is selected in the UDF library, but the new props are
		// stored regardless.
		removeUDFProps(udfPath);

		// update properties of udf page; also set identifier for later judgment
		final UDFBlock udfBlkProp = new UDFBlock();
		udfBlkProp.setGuidManager(guidMgr);
		udfBlkProp.setValidity(validity);
		udfBlkProp.setIdentifier(newIdentifier);
		udfPropsMap.put(udfPath, udfBlkProp);

		final Collection views = this.getAllViews();
		for (final Iterator i = views.iterator(); i.hasNext();) {
			final LogoDrawingView view = (LogoDrawingView) i.next();
			final Hardware hardware = view.drawing().getWiringDiagram().getHardware();
			if (hardware == null || !hardware.supports("UDF")) {
				continue;
			}
			final LogoComfort editor = view.getEditor();
			if (!(editor instanceof LogoComfortKOP)) {
				editor.updateUDFLibraryNode();
				view.drawing().updateUDFBlockState(false);
			}
		}
	}

	/**
	 * Get UDF block props in order to update block list in UDF library window
	 * 
	 * @param filePath
	 *            path to MUST until the file including file name
	 * @return UDF block
	 */
	public UDFBlock getUDFBlockProp(final String filePath) {

		// Parses lazily on a miss. The result is still null if parsing stored nothing for this
		// path.
		if (!udfPropsMap.containsKey(filePath)) {
			parseUDFProps(filePath);
		}
		return udfPropsMap.get(filePath);
	}

	/**
	 * If the file path item is a directory, remove created udf of all udf files in the directory only if it is selected
	 * to paths of UDF libraries; if the file path item is a udf file, remove creatd udf of the file.
	 * 
	 * @param filePath
	 *            absolute file path, example: LogoUDFLibrary/SimpleTest/2/test2.lma
	 */
	public void removeCreatedUDF(final String filePath) {
		if (!UDFLibrary.isUDFSelected(filePath))
			return;

		final File file = new File(filePath);

		if (file.isDirectory()) {
			for (final File eachFile : new File(filePath).listFiles()) {
				removeCreatedUDF(eachFile.getAbsolutePath());
			}
		}
		else if (createdUDFMap.containsKey(filePath)) {
			createdUDFMap.remove(filePath);
		}
	}

	/**
	 * If the file path item is a directory, remove udf props of all udf files in the directory only if it is selected
	 * to paths of UDF libraries; if the file path item is a udf file, remove udf props of the file.
	 * 
	 * @param filePath
	 *            absolute file path, example: LogoUDFLibrary/SimpleTest/2/test2.lma
	 */
	public void removeUDFProps(final String filePath) {
		if (!UDFLibrary.isUDFSelected(filePath))
			return;

		final File file = new File(filePath);

		if (file.isDirectory()) {
			for (final File eachFile : new File(filePath).listFiles()) {
				removeUDFProps(eachFile.getAbsolutePath());
			}
		}
		else if (udfPropsMap.containsKey(filePath)) {
			udfPropsMap.remove(filePath);
		}
	}

	/**
	 * Check if the drawing and UDFBlock review the same hardware group.
	 * 
	 * @param drawing
	 *            Hardware instance which represents current hardware
	 * @param hardwareName
	 *            hardware name extracted from UDF library
	 * @return true if they are from same hardware group, otherwise return false
	 */
	public boolean checkHardwareCompatible(final Hardware drawing, final String hardwareName) {
		Hardware udfHardware = null;
		try {
			udfHardware = HardwareFactory.getInstance().createInstance(hardwareName);
		}
		catch (final Exception e) {
			throw new RuntimeException(e);
		}

		// The pair counts as compatible when the drawing's class derives from the parent class of
		// the UDF's hardware, so sibling hardware classes match. A hardware name that cannot be
		// created throws RuntimeException.
		return udfHardware.getClass().getSuperclass().isAssignableFrom(drawing.getClass());

	}

	/**
	 * Get created UDF Properties
	 * 
	 * @return map with key of UDF path and value of UDFBlock. This map should not be modified when using
	 */
	public Map<String, UDFBlock> getUDFPropMap() {
		// This is the live map, so changes through it affect every lookup.
		return udfPropsMap;
	}

	/**
	 * Store file paths from account of JTree group node which have check box.<br>
	 * Add items to the number 1 list.<br>
	 * If the item is previously selected and removed, it should not appear in the add-file list <br>
	 * But if an item tends to be removed, but this item is previously selected as well as newly selected so that it
	 * appears in the remove-file list, this item would stay in remove-file list since its not selected <br>
	 * -- according to this, if an item is one of the selected old or the newly selected item, we make it stay in the
	 * remove-file list
	 * 
	 * @param filePath
	 */
	public void addAddFile(final String filePath) {
		// Keeps a path out of the opposite list. List.remove drops only the first occurrence, so a
		// path added more than once can stay in the other list.
		if (removeFileList.contains(filePath)) {
			removeFileList.remove(filePath);
		}
		addFileList.add(filePath);
	}

	/**
	 * Store file paths from account of JTree group node which have check box.<br>
	 * Add items to the number 2 list.
	 * 
	 * @param filePath
	 */
	public void addRemoveFile(final String filePath) {
		if (addFileList.contains(filePath)) {
			addFileList.remove(filePath);
		}

		removeFileList.add(filePath);
	}

	/**
	 * To determine whether this UDF block is up-to-date
	 * 
	 * @param guid
	 *            GUID associated with given UDF block
	 * @return 0 if up to date, 1 if outdated, 2 if no selected UDF contains the GUID
	 */
	public int getUDFBlockState(long guid) {
		for (final Iterator it = udfPropsMap.keySet().iterator(); it.hasNext();) {
			String udfpath = (String) it.next();
			GuidVersionMgr guidMgr = udfPropsMap.get(udfpath).getGuidManager();
			// Returns 0 when the guid is the file's highest-version guid and 1 when it is an older
			// version there. Files that no longer exist are passed over, and HashMap order decides
			// when several files hold the guid.
			if (guidMgr.getGuid() == guid && new File(udfpath).exists()) {
				return 0;
			}
			else if (guidMgr.containsGuid(guid) && new File(udfpath).exists()) {
				return 1;
			}
		}
		return 2;
	}
}
