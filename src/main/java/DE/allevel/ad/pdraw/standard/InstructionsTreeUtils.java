/*
 * Static helpers for the instruction-tree tool: they find a block's node in the block JTree,
 * decide whether a block may be placed, and save or restore the tree tool's state through one
 * shared InstructionsTreeStatusDTO singleton. createTreeToolDTO copies the tool's selected block,
 * class name, click count, cursor and UDF file path into the singleton. recoverTool writes them
 * back and reselects the tree node, and clearTreeToolDTO resets them. Tree lookups match ordinary
 * blocks by class name, but UDF blocks by file path, because every UDF block has the same class
 * name.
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
 * 指令树相关的一些静态工具函数.
 *
 *
 */
public abstract class InstructionsTreeUtils {
	/**
	 * 获取选中节点在指令树中，当活动工具不是相关工具时，获取当前选中的指令块.
	 *
	 * @return Block
	 */
	public static Block getSelectedBlockInTree() {
		// Needs an active view whose current tool is a TreeImageBlockTool; otherwise one of the
		// casts throws.
		LogoDrawingView activeTopLevelView = (LogoDrawingView) Application
				.getInstance().getActiveMDIManager().getActiveTopLevelView();
		@SuppressWarnings("deprecation")
		Tool tool = activeTopLevelView.tool();
		TreeImageBlockTool previousTool = (TreeImageBlockTool) tool;
		return previousTool.getfSelectedBlock();
	}

	/**
	 * 根据指令名和树节点工具，得到指令树的路径.
	 *
	 * @param blockClassname
	 *            指令名
	 * @param tool
	 *            节点工具
	 * @return 指令名在指令树中的路径
	 */
	public static TreePath getTreePath(String blockClassname,
			TreeImageBlockTool tool) {
		// Searches the tree held by the tool; for UDF blocks the file path stored in the DTO
		// decides the match.
		return getTreePath(blockClassname, tool.getBlockTree());
	}

	/**
	 * 根据指令名和指令树，得到指令树指令名的路径,同样的指令名，根据指令路径来判断.
	 *
	 * @param blockName
	 *            指令名
	 * @param blockTree
	 *            指令树
	 * @return 该指令名对应的指令树路径
	 */
	public static TreePath getTreePath(String blockName, JTree blockTree) {
		// The UDF path comes from the singleton, so the result depends on the last
		// createTreeToolDTO or clearTreeToolDTO call.
		return getTreePath(blockName, blockTree,
				InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().path);
	}

	/** As above, with UDF blocks matched by the given file path. */
	private static TreePath getTreePath(String blockName, JTree blockTree, String udfFilePath) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) blockTree
				.getModel().getRoot();
		// DefaultMutableTreeNode's depth-first enumeration visits children before parents, and the
		// first match in that order is returned.
		Enumeration e = root.depthFirstEnumeration();

		while (e.hasMoreElements()) {
			DefaultMutableTreeNode blockNode = (DefaultMutableTreeNode) e
					.nextElement();

			// Nodes without a Block user object, such as category nodes, are skipped.
			if (!(blockNode.getUserObject() instanceof Block)) {
				continue;
			} else {
				Block block = (Block) blockNode.getUserObject();

				// UDF块按文件路径匹配，而不是按指令名
				if (isUDFBlock(block.getClassName())) {

					// Every UDF block shares one class name, so the match uses the file path
					// instead of blockName.
					if (((UDFBlock) block).getUDFFilePath().equalsIgnoreCase(udfFilePath)) {
						// A null udfFilePath matches no UDF node, since equalsIgnoreCase(null) is
						// false.
						return new TreePath(blockNode.getPath());
					}
				} else {
					if (blockName.equalsIgnoreCase(block.getClassName())) {
						return new TreePath(blockNode.getPath());
					}
				}
			}
		}

		// Null means the block is not in the tree; the availability checks treat that as
		// unavailable.
		return null;
	}

	/**
	 * 次应用程序是否处于从指令树中选中指令并放到工作区的操作之中，true-处于
	 * 当前应用程序不是手绘模式，且处于选中指令树指令的状态，返回true.
	 *
	 * @param view
	 *            当前视图
	 * @return 是否处于从指令树中选中指令并放到工作区的操作之中，true-处于
	 */
	public static boolean isTreeSelectedMode(LogoDrawingView view) {
		// Returns true only when another view is active, that view's tool is a TreeImageBlockTool,
		// and the DTO holds a class name; if the other view uses a different tool, this view's
		// tree tool click count is reset as a side effect.
		boolean result = false;
		LogoDrawingView activeTopLevelView = (LogoDrawingView) Application
				.getInstance().getActiveMDIManager().getActiveTopLevelView();

		// 没有打开的视图
		if (activeTopLevelView == null) {
			result = false;
		} else {

			if (activeTopLevelView != view) {
				Tool tool = activeTopLevelView.tool();

				if (tool instanceof TreeImageBlockTool) {
					String blockClassname = InstructionsTreeUtils.InstructionsTreeStatusDTO
							.getInSingleton().blockClassname;
					result = (blockClassname != null);
				} else {
					LogoComfort editor = view.getEditor();
					TreeImageBlockTool currentTool = editor
							.getTreeImageBlockTool();
					clearTool(currentTool);
				}
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * 恢复当前视图的指令树工具.
	 *
	 * @param view
	 *            当前视图
	 */
	public static void recoverImageTreeTool(LogoDrawingView view) {
		LogoComfort editor = view.getEditor();
		TreeImageBlockTool currentTool = editor.getTreeImageBlockTool();
		// Makes the tree tool the editor's active tool first, then copies the saved DTO state into
		// it.
		editor.setTool(currentTool, Language.getString("tool.catalog",
				"Catalog"), new SimulationToolAction());
		recoverTool(currentTool);
	}

	/**
	 * 恢复工具DTO.
	 *
	 * @param tool
	 *            TreeImageBlockTool
	 */
	public static void recoverTool(TreeImageBlockTool tool) {
		// The tool's class name is set from the saved block, not from blockClassname;
		// blockClassname is used only to find the tree node to select.
		InstructionsTreeStatusDTO dto = InstructionsTreeUtils.InstructionsTreeStatusDTO
				.getInSingleton();
		tool.setfSelectedBlock(dto.block);
		tool.setCursor(dto.cursor);
		tool.setfMouseClickNumber(dto.mouseClickNum);
		tool.setClassName(dto.block);

		TreePath treePath = getTreePath(InstructionsTreeUtils.InstructionsTreeStatusDTO
				.getInSingleton().blockClassname, tool);
		tool.getBlockTree().setSelectionPath(treePath);
		tool.getBlockTree().scrollPathToVisible(treePath);
	}

	/**
	 * 清除指令树工具的按键相关状态.
	 *
	 * @param tool
	 *            TreeImageBlockTool
	 */
	public static void clearTool(TreeImageBlockTool tool) {
		tool.setfMouseClickNumber(0);
	}

	/**
	 * 该指令在指令树中是否可用，依据是否在指令树中，是否在不可用列表，true-可用.
	 *
	 * @param blockName
	 *            指令名
	 * @param view
	 *            当前试图
	 * @return 是否可用，true-可用
	 */
	public static boolean isBlockNameAvaliable(String blockName,
			LogoDrawingView view) {
		// For UDF names the check uses the block and path stored in the DTO, not a block derived
		// from blockName.
		TreeImageBlockTool tool = (TreeImageBlockTool) view.tool();

		if (getTreePath(blockName, tool) == null) {
			return false;
		} else {

			if (isUDFBlock(blockName)) {
				return isUDFBlockAvaliable(InstructionsTreeUtils.InstructionsTreeStatusDTO
						.getInSingleton().block, view);
			} else {
				// For a name such as "X", the result is false if any entry in the tool's
				// not-available list has class name "x" in any case.
				List getfNotAvailableBlocks = tool.getfNotAvailableBlocks();
				Block nb;

				for (int i = 0; i < getfNotAvailableBlocks.size(); i++) {
					nb = (Block) getfNotAvailableBlocks.get(i);

					if (nb.getClassName().equalsIgnoreCase(blockName)) {
						return false;
					}
				}

				return true;
			}
		}
	}

	/**
	 * 该指令在指令树中是否可用，依据是否在指令树中，是否在不可用列表，true-可用.
	 *
	 * @param block
	 *            Block
	 * @param view
	 *            当前试图
	 * @return 是否可用，true-可用
	 */
	public static boolean isBlockAvaliable(Block block, LogoDrawingView view) {
		TreeImageBlockTool tool = (TreeImageBlockTool) view.tool();
		String blockName = block.getClassName();
		// Unlike isBlockNameAvaliable, this uses the block's own UDF file path, so it does not
		// depend on the DTO.
		String udfFilePath = isUDFBlock(blockName) ? ((UDFBlock) block).getUDFFilePath() : null;

		if (getTreePath(blockName, tool.getBlockTree(), udfFilePath) == null) {
			return false;
		} else {

			if (isUDFBlock(blockName)) {
				return isUDFBlockAvaliable(block, view);
			} else {
				List getfNotAvailableBlocks = tool.getfNotAvailableBlocks();

				for (int i = 0; i < getfNotAvailableBlocks.size(); i++) {
					Block nb = (Block) getfNotAvailableBlocks.get(i);

					if (nb.getClassName().equalsIgnoreCase(blockName)) {
						return false;
					}
				}

				return true;
			}
		}
	}

	/**
	 * UDF指令是否可用，如： 1. 其存在 2. 有效 3. 硬件版本与当前工程一致.
	 *
	 * @param block
	 *            Block
	 * @param view
	 *            LogoDrawingView
	 * @return 是否可用
	 */
	public static boolean isUDFBlockAvaliable(Block block, LogoDrawingView view) {
		// Checks run in order: the file exists, validity is 0, and the hardware is compatible; the
		// first failure returns false.
		boolean result = true;

		if (!(new File(((UDFBlock) block).getUDFFilePath())).exists()) {
			result = false;
		} else if (((UDFBlock) block).getValidity() != 0) {
			result = false;
		} else {

			if (view != null) {
				// Parses the UDF file to read the hardware named in the root element's hardware
				// attribute, then compares it with the drawing's wiring-diagram hardware.
				Document document = UDFXMLHandler
						.loadDocument(((UDFBlock) block).getUDFFilePath());
				String hardwareName = document.getRootElement().valueOf(
						"@hardware");
				boolean checkRes = UDFFactory.instance()
						.checkHardwareCompatible(
								view.drawing().getWiringDiagram().getHardware(),
								hardwareName);

				if (!checkRes) {
					result = false;
				} else {
					result = true;
				}
			} else {
				// With no view there is no project hardware to compare against, so an existing,
				// valid UDF counts as available.
				result = true;
			}
		}

		return result;
	}

	/**
	 * 该数据结构用来在退出指令树模式时存储数据，在重新进入指令树模式时恢复状态.
	 *
	 *
	 */
	public static class InstructionsTreeStatusDTO {
		/**
		 * 当前视图所选中的指令在指令树中路径.
		 */
		public TreePath treePath;

		/**
		 * 当前视图所选中的指令的classname.
		 */
		public String blockClassname;

		/**
		 * 鼠标点击次数.
		 */
		public int mouseClickNum;

		/**
		 * 当前视图所选中的指令选中块.
		 */
		public Block block;

		/**
		 * 鼠标状态.
		 */
		public Cursor cursor;

		/**
		 * 当当前视图所选中的指令是UDF指令，其路径.
		 */
		public String path;

		/**
		 * 当前对象.
		 */
		private static InstructionsTreeStatusDTO uniqueInstance = new InstructionsTreeStatusDTO();

		/**
		 * 私有构造函数（单件实现）.
		 */
		private InstructionsTreeStatusDTO() {
		}

		/**
		 * 返回当前对象（单件实现）.
		 *
		 * @return InstructionsTreeStatusDTO
		 */
		public static InstructionsTreeStatusDTO getInSingleton() {
			// The single instance is created eagerly and shared by all views and tools.
			return uniqueInstance;
		}
	}

	/**
	 * 创建InstructionsTreeStatusDTO对象.
	 *
	 * @param tool
	 *            TreeImageBlockTool
	 */
	public static void createTreeToolDTO(TreeImageBlockTool tool) {
		// The tool's current state is captured so it can be restored later, possibly in another
		// view.
		Block block = tool.getfSelectedBlock();
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().block = block;
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().blockClassname = tool
				.getfClassName();
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().mouseClickNum = tool
				.getfMouseClickNumber();
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().cursor = tool
				.getCursor();

		// The path is only overwritten for UDF blocks, so after a non-UDF capture the previous UDF
		// path stays until clearTreeToolDTO.
		if (isUDFBlock(tool.getfClassName())) {
			InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().path = ((UDFBlock) block)
					.getUDFFilePath();
		}
	}

	/**
	 * 清空InstructionsTreeStatusDTO数据.
	 */
	public static void clearTreeToolDTO() {
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().block = null;
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().blockClassname = null;
		// The reset state is no selection, a click count of 1 and the default cursor.
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().mouseClickNum = 1;
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().cursor = Cursor
				.getDefaultCursor();
		InstructionsTreeUtils.InstructionsTreeStatusDTO.getInSingleton().path = null;
	}

	/**
	 * 指令名的Classname是否由UDF生成，比较硬编码，通过Classname来判断.
	 *
	 * @param blockClassName
	 *            指令ClassName
	 * @return 该指令是否为UDF指令-true
	 */
	public static boolean isUDFBlock(String blockClassName) {
		// Requires an exact, case-insensitive match of the fully qualified UDFBlock class name; a
		// null name gives false.
		return "DE.allevel.ad.udf.UDFBlock"
				.equalsIgnoreCase(blockClassName);
	}
}
