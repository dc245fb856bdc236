/*
 * Saves the block tree tool's selection state in one shared status object and restores it, so the
 * block chosen before a tool switch is selected and scrolled into view again. createTreeToolDTO
 * copies the tool's block, class name, click count, cursor and, for UDF blocks, the file path into
 * the singleton. recoverTool writes these back onto a TreeImageBlockTool, so a save must come
 * first. Tree lookups walk the tree, matching ordinary blocks by class name and UDF blocks by file
 * path. The availability checks first need a tree path. They then test either the tool's
 * not-available list or, for UDF blocks, the file, its validity flag and hardware compatibility.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Tool;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.pdraw.action.SimulationToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFFactory;

import java.awt.Cursor;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.dom4j.Document;

/**
 * 为了解决工具条换功能的问题，选择树视图中的元件时，能记录上次的选择的元件等.
 *
 */
public abstract class InstructionsTreeUtils {


	/**获取当前选中的树中的图元
	 * 
	 * @return
	 */
	public static Block getSelectedBlockInTree() {
		// The casts throw ClassCastException unless the active view is a LogoDrawingView whose
		// current tool is a TreeImageBlockTool.
		LogoDrawingView activeTopLevelView=(LogoDrawingView)Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
		Tool tool=  activeTopLevelView.tool();
		TreeImageBlockTool treeImageBlockTool=(TreeImageBlockTool)tool;
		return treeImageBlockTool.getfSelectedBlock();
	}
	/**
	 * 获取对应于blockClassname 的TreePath.
	 * @param blockClassname
	 * @param treeImageBlockTool
	 * @return
	 */
	public static TreePath getTreePath(String blockClassname, TreeImageBlockTool treeImageBlockTool) {
		return getTreePath(blockClassname, treeImageBlockTool.getBlockTree());
	}

	/**获取对应于blockName中的UDF中的UDF图元文件的TreePath.
	 * 
	 * @param blockName 图元名称.
	 * @param blockTree 树的引用.
	 * @return
	 */
	public static TreePath getTreePath(String blockName, JTree blockTree) {		
		// UDF nodes are matched against the path saved by createTreeToolDTO, so for UDF blocks the
		// result depends on the last saved state, not on blockName.
		return getTreePath(blockName, blockTree, InstructionsTreeStatusDTO.getInSingleton().path);
	}

	/** As above, with UDF blocks matched by the given file path. */
	private static TreePath getTreePath(String blockName, JTree blockTree, String udfFilePath) {
		TreePath treePath;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)blockTree.getModel().getRoot();
		// The enumeration is postorder, so when two nodes share a class name, the first one
		// reached in that order is returned.
		Enumeration e = root.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode blockNode = (DefaultMutableTreeNode) e.nextElement();
			if(blockNode.getUserObject() instanceof Block) {
				Block block=(Block)blockNode.getUserObject();
				// UDF nodes are matched by the file path, not by blockName. With no path they
				// never match.
				if(isUDFBlock(block.getClassName())) {
					if(((UDFBlock)block).getUDFFilePath().equalsIgnoreCase(udfFilePath)) {
						treePath = new TreePath(blockNode.getPath());
						return treePath;
					}
				} else if(blockName.equalsIgnoreCase(block.getClassName())) {
					treePath = new TreePath(blockNode.getPath());
					return treePath;
				}
			}
		}
		// Callers treat null as "not available"; recoverTool passes it on to the tree, where it
		// clears the selection.
		return null;
	}

	 /**
	 * 如果为treeImage模式，返回true，没有选图元，也返回false
	 * @param view
	 * @return
	 */
	public static boolean isTreeSelectedMode(LogoDrawingView view) {
		boolean result=false;
		LogoDrawingView activeTopLevelView=(LogoDrawingView)Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
		// With no active view there is nothing to restore.
		if(activeTopLevelView==null) return false;
		// If the given view is itself the active one, the result stays false and nothing is
		// cleared.
		if(activeTopLevelView!=view) {
			Tool tool=  activeTopLevelView.tool();
			if(tool instanceof TreeImageBlockTool) {
				String blockClassname=InstructionsTreeStatusDTO.getInSingleton().blockClassname;
				// Tree mode counts as active only if a block class name was saved, so a cleared
				// status object yields false.
				result=(blockClassname!=null);
			} else {//清除激活了的图元
				// Another tool is active, so the given view's own tree tool is deactivated by
				// resetting its click count.
				LogoComfort editor=view.getEditor();
				TreeImageBlockTool currentTool=editor.getTreeImageBlockTool();
				clearTool(currentTool);
			}
		}
		return result;
	}

	
	
	/**
	 * 如果为treemode模式，则恢复为treemode
	 */
	public static void recoverImageTreeTool(LogoDrawingView view) {
		LogoComfort editor=view.getEditor();
		TreeImageBlockTool currentTool=editor.getTreeImageBlockTool();
		// The editor is switched to the tree tool first, labelled from the "tool.catalog" resource
		// with "Catalog" as fallback; the saved state is then copied onto it.
		editor.setTool(currentTool,Language.getString("tool.catalog", "Catalog"),new SimulationToolAction());
		recoverTool(currentTool);
	}


	/**时间的恢复工作
	 * 
	 * 1.设置相关的属性.
	 * 2.将在树中鼠标选中该图元的图标.
	 * 3.看到选中图元。上次选择的图元,如果选择了该图元,则该树在上次选择图元到可见点位置；如果在树中选中上次选择的图元，鼠标的效果和属性的变化.
	 * @param treeImageBlockTool
	 */
	public static void recoverTool(TreeImageBlockTool treeImageBlockTool) {
		InstructionsTreeStatusDTO dto=InstructionsTreeStatusDTO.getInSingleton();
		// The tool properties are restored before the tree selection, so the selected block and
		// cursor are in place when the tree fires its selection change.
		treeImageBlockTool.setfSelectedBlock(dto.block);
		treeImageBlockTool.setCursor(dto.cursor);
		treeImageBlockTool.setfMouseClickNumber(dto.mouseClickNum);
		treeImageBlockTool.setClassName(dto.block);
		// For a UDF block, the lookup uses the saved file path rather than the class name.
		TreePath treePath=getTreePath(dto.blockClassname,treeImageBlockTool);		
		treeImageBlockTool.getBlockTree().setSelectionPath(treePath);
		treeImageBlockTool.getBlockTree().scrollPathToVisible(treePath);
	}

	/**清除该工具的激活状态（鼠标点击次数置为0）.
	 */
	public static void clearTool(TreeImageBlockTool treeImageBlockTool) {
		// Zero clicks marks the tool inactive; clearTreeToolDTO instead stores 1 in the saved
		// state.
		treeImageBlockTool.setfMouseClickNumber(0);
	}
	/**
	 * 版本判断，是否支持所选择的图元的库的版本是支持的
	 * 如果是UDF图元，则还要由该图形的版本号来判断.
	 *  <br>
	 * @param blockName
	 * @param view
	 * @return
	 */
	public static boolean isBlockNameAvaliable(String blockName, LogoDrawingView view) {
		//if對應的樹路徑有問題
		TreeImageBlockTool treeImageBlockTool=(TreeImageBlockTool)view.tool();
		// For UDF names, both this lookup and the check below use the saved block and path, not
		// the block named by blockName.
		TreePath treePath=getTreePath(blockName,treeImageBlockTool);
		if(treePath==null) return false;

		if(isUDFBlock(blockName)) {
			Block block = InstructionsTreeStatusDTO.getInSingleton().block;
			return isUDFBlockAvaliable(block,view);
		}
		Block nb;
		// Linear, case-insensitive scan; a single match with the given class name makes the block
		// unavailable.
		List getfNotAvailableBlocks = treeImageBlockTool.getfNotAvailableBlocks();
		for (int i = 0; i < getfNotAvailableBlocks.size(); i++) {
			nb = (Block)getfNotAvailableBlocks.get(i);
			if (nb.getClassName().equalsIgnoreCase(blockName))
				return false;
		}
		return true;
	}

	/**
	 * 版本判断，是否支持所选择的图元的库的版本是支持的
	 * 如果是UDF图元，则还要由该图形的版本号来判断.
	 *  <br>
	 * @param block
	 * @param view
	 * @return
	 */
	public static boolean isBlockAvaliable(Block block, LogoDrawingView view) {
		//if對應的樹路徑有問題
		TreeImageBlockTool treeImageBlockTool=(TreeImageBlockTool)view.tool();
		String blockName=block.getClassName();
		// Unlike isBlockNameAvaliable, a UDF block here is looked up by its own file path, not by
		// the saved one.
		String udfFilePath=isUDFBlock(blockName) ? ((UDFBlock)block).getUDFFilePath() : null;
		TreePath treePath=getTreePath(blockName,treeImageBlockTool.getBlockTree(),udfFilePath);
		if(treePath==null) return false;

		if(isUDFBlock(blockName)) {
			return isUDFBlockAvaliable(block,view);
		}
		Block nb;
		List getfNotAvailableBlocks = treeImageBlockTool.getfNotAvailableBlocks();
		for (int i = 0; i < getfNotAvailableBlocks.size(); i++) {
			nb = (Block)getfNotAvailableBlocks.get(i);
			if (nb.getClassName().equalsIgnoreCase(blockName))
				return false;
		}
		return true;
	}
	/**
	 * @param block
	 * @param view
	 * @return
	 */
	public static boolean isUDFBlockAvaliable(Block block, LogoDrawingView view) {
		boolean result=true;
		File file=new File(((UDFBlock)block).getUDFFilePath());
		// A UDF block whose file no longer exists on disk is unavailable.
		if(file.exists()!=true) {/*错误路径*/
			result=false;
		}else {
			//exist这个文件
			if( ((UDFBlock)block).getValidity() !=0 ) {//图元无效.
				result=false;
			}else {/*合法的图元*/
				//检查硬件兼容性
				if(view!=null) {
					// Reads the UDF file's XML and takes the hardware attribute of its root
					// element, which is checked against the hardware of the drawing's wiring
					// diagram.
					Document document=UDFXMLHandler.loadDocument(((UDFBlock)block).getUDFFilePath());
					String hardwareName=document.getRootElement().valueOf("@hardware");
					boolean checkRes= UDFFactory.instance().checkHardwareCompatible(view.drawing().getWiringDiagram().getHardware(),hardwareName);
					if(!checkRes){
						//不提示,**没有考虑UDF图元的版本情况**
						result= false;
					}
				} else {
					// With no view there is no drawing to check against, so an existing, valid
					// file is enough.
					result=true;
				}
			}
		}
		return result;
	}

	/**这个单例用于存放在命令提示符时切换时，树上已经选择的图元，执行结束命令提示符后，
	 * 能显示原来的状态<br>
	 * Singleton.(独生子：-))
	 */
	public static class InstructionsTreeStatusDTO {
		public TreePath treePath;
		public String blockClassname;
		public int mouseClickNum;
		public Block block;
		public Cursor cursor;
		public String path;
		/**
		 * Created eagerly and shared by all views, so a later createTreeToolDTO call overwrites
		 * state saved from another view.
		 */
		private static InstructionsTreeStatusDTO uniqueInstance = new InstructionsTreeStatusDTO();
		private InstructionsTreeStatusDTO(){}
		public static InstructionsTreeStatusDTO getInSingleton() {
			return uniqueInstance;
		}
	}
	

	public static void createTreeToolDTO(TreeImageBlockTool treeImageBlockTool) {
		Block block=treeImageBlockTool.getfSelectedBlock();
		// Must be called while the tool still holds its selection.
		InstructionsTreeStatusDTO.getInSingleton().block=block;
		InstructionsTreeStatusDTO.getInSingleton().blockClassname=treeImageBlockTool.getfClassName();
		InstructionsTreeStatusDTO.getInSingleton().mouseClickNum=treeImageBlockTool.getfMouseClickNumber();
		InstructionsTreeStatusDTO.getInSingleton().cursor=treeImageBlockTool.getCursor();
		// The path is only written for UDF blocks, so after saving an ordinary block the previous
		// path stays; the cast assumes the selected block really is a UDFBlock.
		if(isUDFBlock(treeImageBlockTool.getfClassName())) {
			InstructionsTreeStatusDTO.getInSingleton().path=((UDFBlock)block).getUDFFilePath();
		}
	}

	public static void clearTreeToolDTO() {
		InstructionsTreeStatusDTO.getInSingleton().block=null;
		InstructionsTreeStatusDTO.getInSingleton().blockClassname=null;
		// Unlike clearTool, the reset click count here is 1, and the cursor falls back to the
		// platform default.
		InstructionsTreeStatusDTO.getInSingleton().mouseClickNum=1;
		InstructionsTreeStatusDTO.getInSingleton().cursor=Cursor.getDefaultCursor();
		InstructionsTreeStatusDTO.getInSingleton().path=null;
	}

	/**
	 * @param blockClassName
	 * @return
	 */
	public static boolean isUDFBlock(String blockClassName) {
		// Compares against the fully qualified name of UDFBlock, ignoring case; a null name yields
		// false.
		return "DE.allevel.ad.udf.UDFBlock".equalsIgnoreCase(blockClassName);
	}



}
