/*
 * Caches UDF files for the whole application: property blocks holding guid versions, validity and
 * identifier read from each lma file, and compiled blocks that serve as prototypes for clones.
 * getUDFBlock compiles a file through its hardware on first use and clones the cached block
 * afterwards; guid lookups scan the property map. Library edits are queued by addAddFile and
 * addRemoveFile and applied by udfLibraryChanged, which then refreshes open views.
 */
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

public class UDFFactory {
	private UDFFactory(){}
	private static UDFFactory instance = new UDFFactory();
	public static UDFFactory instance(){
		return instance;
	}
	
	/**
	 * Compiled blocks keyed by file path; only clones of them leave the factory.
	 */
	private Map<String, UDFBlock> createdUDFMap = new HashMap<String, UDFBlock>();
	private Map<String, UDFBlock> udfPropsMap = new HashMap<String, UDFBlock>();
	/**
	 * Pending library edits; addAddFile and addRemoveFile take a path out of the other list before
	 * queuing it.
	 */
	private List<String> addFileList = new ArrayList<String>();
	private List<String> removeFileList = new ArrayList<String>();
	
	public void loadUDFProps(){
		LogoXMLProperties logoUDFLibprop = LogoXMLProperties.getInstance();
		List<String> paths = logoUDFLibprop.getLibraryProperties(false);
		if(paths == null){
			return;
		}
		for (String path : paths) {
			parseUDFProps(path);
		}
	}
	
	public void parseUDFProps(String filePath){
		File file = new File(filePath);
		if(!file.exists()){
			return;
		}
		// Plain non-lma files are skipped; directories recurse, and listFiles returning null ends
		// the walk.
		if(file.isFile() && !filePath.toLowerCase().endsWith(".lma")){
			return;
		}
		if (file.isDirectory()){
			if(file.listFiles() == null){
				return;
			}
			for (File subFile : file.listFiles()) {
				parseUDFProps(subFile.getAbsolutePath());
			}
		}else{
			UDFLmaHandler handler = new UDFLmaHandler();
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXParser parser = factory.newSAXParser();
				// A parse that ends normally stores nothing; only the handler's UDFSAXException
				// leads to a map entry, and any other exception is printed and the file skipped.
				parser.parse(file, handler); 
			}catch (UDFLmaHandler.UDFSAXException e){
				// the handler stops parsing once the properties are read
				GuidVersionMgr guidMgr = handler.getGuidVersionMgr();
				UDFBlock blk = new UDFBlock();
				blk.setGuidManager(guidMgr);
				blk.setValidity(handler.getValidity());
				blk.setIdentifier(handler.getIdentifier());
				udfPropsMap.put(filePath, blk);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a clone for the file, compiling and caching it on first request; null when the
	 * hardware named by the root's hardware attribute cannot be created or compiles no block.
	 */
	public UDFBlock getUDFBlock(WiringDiagram wd, String udfFilePath, boolean allocateNew){
		UDFBlock block = null;
		
		if(createdUDFMap.containsKey(udfFilePath)){
			block = (UDFBlock) createdUDFMap.get(udfFilePath).clone();
			block.setWiringDiagram(wd);
		}else{
			File file = new File(udfFilePath);
			Document document = UDFXMLHandler.loadDocument(file.getAbsolutePath());
			String hardwareName = document.getRootElement().valueOf("@hardware");
			Hardware hardware = null;
			try {
				hardware = HardwareFactory.getInstance().createInstance(hardwareName);
			} catch (Exception e) {
				new LogoError(Application.getInstance().getActiveApplicationSurface(),	"error.openFile", "creating "+file.getPath()+"hardware failed", new String[] {file.getPath()}, 0, 0).display();
				return null;
			}
			UDFBlock udfBlock = hardware.compileUDFBlockFromXml(document);
			if(udfBlock == null){
				return null;
			}else{
				udfBlock.setWiringDiagram(wd);
				createdUDFMap.put(udfFilePath, udfBlock);
				block = (UDFBlock)udfBlock.clone();
			}
		}
		// Every returned clone gets initBlockNumber with allocateNew passed through and records
		// its source path.
		block.initBlockNumber(false,allocateNew);
		block.setUDFFilePath(udfFilePath);
		return block;
	}
	
	/**
	 * Resolves the guid to a file path through the property map, then clones the cached block or
	 * compiles the file; a cache hit calls initBlockNumber with (true, true), while the compiling
	 * branch goes through the other overload and passes (false, true).
	 */
	public UDFBlock getUDFBlock(WiringDiagram wd, long guid){
		String udfpath = getUDFFilePath(guid);
		UDFBlock block = null;
		
		if(createdUDFMap.containsKey(udfpath)){
			block = (UDFBlock) createdUDFMap.get(udfpath).clone();
			block.setWiringDiagram(wd);
			block.initBlockNumber(true,true);
			block.setUDFFilePath(udfpath);
		}else{
			block = getUDFBlock(wd, udfpath, true);
		}
		return block;
	}
	
	/**
	 * Returns the current guid of the first file whose version history contains oldGuid, or 0 when
	 * none does; HashMap order decides if several match.
	 */
	public long getLatestGuid(long oldGuid){
		Iterator udfPaths = udfPropsMap.keySet().iterator();
		while(udfPaths.hasNext()){
			GuidVersionMgr guidMgr = udfPropsMap.get(udfPaths.next()).getGuidManager();
			if(guidMgr.containsGuid(oldGuid)){
				return guidMgr.getGuid();
			}
		}
		return 0;
	}
	
	public String getUDFFilePath(long guid){
		Iterator udfPaths = udfPropsMap.keySet().iterator();
		while(udfPaths.hasNext()){
			String path = (String)udfPaths.next();
			GuidVersionMgr guidMgr = udfPropsMap.get(path).getGuidManager();
			if(guidMgr.containsGuid(guid)){
				return path;
			}
		}
		return null;		
	}
	
	/**
	 * Removals are applied before additions, so both caches drop a path's stale entries before any
	 * new parse of it.
	 */
	public void udfLibraryChanged(){
		for (String path : removeFileList) {
			removeCreatedUDF(path);
			removeUDFProps(path);
		}
		for (String path : addFileList) {
			parseUDFProps(path);
		}
		removeFileList.clear();
		addFileList.clear();
		Collection views = getAllViews();
		Iterator i = views.iterator();
		while(i.hasNext()){
			LogoDrawingView view = (LogoDrawingView) i.next();
			Hardware hardware = view.drawing().getWiringDiagram().getHardware();
			// Views whose hardware is missing or lacks UDF support, or whose editor is a
			// LogoComfortKOP, are skipped.
			if(hardware != null && hardware.supports("UDF")){
				LogoComfort editor = view.getEditor();
				if(!(editor instanceof LogoComfortKOP)){
					editor.updateUDFLibraryNode();
					view.drawing().updateUDFBlockState(false);
				}
			}
		}
	}
	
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
	
	/**
	 * Replaces a file's cached entries with a property block built from the arguments, then
	 * refreshes views as udfLibraryChanged does; both removals act only on paths inside the
	 * selected library, so elsewhere the old compiled block stays cached.
	 */
	public void updateUDFRelated(String udfPath, String newIdentifier, GuidVersionMgr guidMgr, int validity) {
		removeCreatedUDF(udfPath);
		removeUDFProps(udfPath);
		UDFBlock udfBlkProp = new UDFBlock();
		udfBlkProp.setGuidManager(guidMgr);
		udfBlkProp.setValidity(validity);
		udfBlkProp.setIdentifier(newIdentifier);
		udfPropsMap.put(udfPath, udfBlkProp);
		Collection views = getAllViews();
		Iterator i = views.iterator();
		while(i.hasNext()){
			LogoDrawingView view = (LogoDrawingView) i.next();
			Hardware hardware = view.drawing().getWiringDiagram().getHardware();
			if(hardware != null && hardware.supports("UDF")){
				LogoComfort editor = view.getEditor();
				if(!(editor instanceof LogoComfortKOP)){
					editor.updateUDFLibraryNode();
					view.drawing().updateUDFBlockState(false);
				}
			}
		}
	}
	
	/**
	 * Parses on a miss; the result is still null when parsing produced no entry.
	 */
	public UDFBlock getUDFBlockProp(String filePath){
		if(!udfPropsMap.containsKey(filePath)){
			parseUDFProps(filePath);
		}
		return udfPropsMap.get(filePath);
	}
	
	public void removeCreatedUDF(String filePath){
		// Paths outside the selected library folders are ignored; directories are cleared file by
		// file.
		if(!UDFLibrary.isUDFSelected(filePath)){
			return;
		}
		
		if(new File(filePath).isDirectory()){
			for (File eachFile : new File(filePath).listFiles()) {
				removeCreatedUDF(eachFile.getAbsolutePath());
			}
		}else{
			if(createdUDFMap.containsKey(filePath)){
				createdUDFMap.remove(filePath);
			}
		}
	}
	
	public void removeUDFProps(String filePath){
		if(!UDFLibrary.isUDFSelected(filePath)){
			return;
		}
		
		if(new File(filePath).isDirectory()){
			for (File eachFile : new File(filePath).listFiles()) {
				removeUDFProps(eachFile.getAbsolutePath());
			}
		}else{
			if(udfPropsMap.containsKey(filePath)){
				udfPropsMap.remove(filePath);
			}
		}
	}
	
	/**
	 * True when the drawing's hardware class is, or extends, the direct superclass of the UDF
	 * hardware's class: a UDF built for B, where B extends A, accepts any hardware extending A. A
	 * creation failure is rethrown unchecked.
	 */
	public boolean checkHardwareCompatible(Hardware drawing, String hardwareName){
		Hardware udfHardware = null;
		try {
			udfHardware = HardwareFactory.getInstance().createInstance(hardwareName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return udfHardware.getClass().getSuperclass().isAssignableFrom(drawing.getClass());
	}

	public Map<String, UDFBlock> getUDFPropMap() {
		return udfPropsMap;
	}
	
	public void addAddFile(String filePath){
		if(removeFileList.contains(filePath)){
			removeFileList.remove(filePath);
		}
		addFileList.add(filePath);
	}
	
	public void addRemoveFile(String filePath){
		if(addFileList.contains(filePath)){
			addFileList.remove(filePath);
		}
		removeFileList.add(filePath);
	}

	/**
	 * 0 if an existing file's current guid equals guid, 1 if an existing file lists it as an older
	 * version, else 2; the first match in map order decides, so 1 may come before an exact match
	 * is reached.
	 */
	public int getUDFBlockState(long guid) {
		Iterator udfPaths = udfPropsMap.keySet().iterator();
		while(udfPaths.hasNext()){
			String udfpath = (String)udfPaths.next();
			GuidVersionMgr guidMgr = udfPropsMap.get(udfpath).getGuidManager();
			if(guidMgr.getGuid() == guid && new File(udfpath).exists()){
				return 0;
			}else if(guidMgr.containsGuid(guid) && new File(udfpath).exists()){
				return 1;
			}else{
				continue;
			}
		}
		return 2;
	}
}
