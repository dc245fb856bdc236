package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.BorderPanel;
import DE.allevel.ad.logo.app.comp.BorderPanelListener;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.dialog.comp.ExtendedTreeSelectionModel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Logbook object for logging and simple dialog communication.
 */
public class Log implements ActionListener,
		ExtendedTreeSelectionModel.ExtendedTreeSelectionListener {
	/**
	 * Error traces go only to this writer, never to the text panes. setOutputToFile replaces it.
	 * Both the console writer and the file writer flush on each println.
	 */
	public static PrintWriter out = new PrintWriter(System.out, true);

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static Log fInstance = new Log();
	/**
	 * To allow the text logging within different tabs this map stores the tab names as key and Log textpanes
	 * as values. The current one can be retrieved from actual tabbed pane name by getTextPane() method!
	 */
	private Map<String, JTextPane> textPanes = new HashMap<>();

	protected AbstractLogoDrawingEditor fEditor;
	private ImageIcon fAlternativeIcon;
	private LogoComfortStatusLine fStatusLine;
	/**
	 * Blink state: -1 means idle. It starts at 0, so the first blink run begins in the alternating
	 * branch instead of the start branch.
	 */
	private int fCounter;
	private ImageIcon fDefaultBorderIcon;
	private Timer fTimer;

	/**
	 * Creates a new log object.
	 */
	private Log() {
	}

	/**
	 * Prints stack trace of exception to log with an description of the error.
	 * 
	 * @param exception
	 *            occurred exception.
	 * @param errorText
	 *            an description of the error
	 */
	public static void error(Exception exception, String errorText) {
		// Goes to the destination writer, so it shows in the console or log file, not in the info
		// window.
		PrintWriter dest = getInstance().getDestination();
		dest.println("LOGOError: " + errorText);
		exception.printStackTrace(dest);
	}

	public PrintWriter getDestination() {
		return out;
	}

	public String getDestinationName() {
		return "Systemoutput";
	}

	protected AbstractLogoDrawingEditor getEditor() {
		return fEditor;
	}

	/**
	 * returns the instance of the log object.
	 * 
	 * @return object instance
	 */
	public static Log getInstance() {
		return fInstance;
	}
	
	/**
	 * Panes are looked up by the active tab name. This returns null if initBorderPanel registered
	 * no pane under that name.
	 */
	public JTextPane getTextPane() {
		String tabName = Application.getInstance().getActiveTabName();
		return textPanes.get(tabName);
	}

	/**
	 * Writes a string to the log.
	 * 
	 * @param text
	 *            String to write
	 */
	public static final void print(String text) {

		// get reference to message area
		JTextPane  msgArea = getInstance().getTextPane();
		if (msgArea == null) {
			// No message window for this tab yet, so the text goes to out.
			getInstance().getDestination().print(text);
			getInstance().getDestination().flush();
			return;
		}

		// If the log grows until memory runs out, the pane is emptied, which drops all earlier
		// text, and logging goes on.
		try {

			Document doc = msgArea.getDocument();
			if (doc != null) {
				try {
					// Appends at the end with no attributes. Because the offset is the document
					// length, the ignored BadLocationException is not expected here.
					doc.insertString(doc.getLength(), text, null);
				} catch (BadLocationException e) {
				}
			}
		}
		catch (OutOfMemoryError e) {
			msgArea.setText("");
		}

		// move caret to last char in the document
		msgArea.setCaretPosition(msgArea.getDocument().getLength());
		// Each print restarts the blinking if it is not already running.
		getInstance().notifyUser();
	}

	/**
	 * Shows the notification in the status line and starts blinking it.
	 */
	private void notifyUser() {
		// Without a status line set, messages are logged with no notification.
		if (fStatusLine == null)
			return;
		fStatusLine.setNotificationVisible(true);
		if (fTimer == null)
			fTimer = new Timer(200, this);
		if (!fTimer.isRunning())
			fTimer.start();
	}

	/**
	 * Interface method: Blink for message notification.
	 * 
	 * @param evt
	 */
	public void actionPerformed(java.awt.event.ActionEvent evt) {

		// One run from -1: the alternative icon is shown and the counter goes to 0. Counts 0 to 18
		// alternate the icons, even showing the alternative and odd the default. At 19 the default
		// icon is restored, the counter resets to -1 and the timer stops. That is 21 ticks, about
		// 4.2 s.
		if (fCounter == -1) { // Start
			fStatusLine.setNotificationIcon(getAlternativeBorderIcon());
			fCounter++;
		} else if (fCounter == 19) {// End
			fStatusLine.setNotificationIcon(getDefaultBorderIcon());
			fCounter = -1;
			fTimer.stop();
		} else {// Blinking
			if (fCounter % 2 == 0) {
				fStatusLine.setNotificationIcon(getAlternativeBorderIcon());
			} else {
				fStatusLine.setNotificationIcon(getDefaultBorderIcon());
			}
			fCounter++;
		}

	}

	/**
	 * Loaded and scaled on first use, then cached. Later zoom changes do not affect it.
	 */
	private ImageIcon getDefaultBorderIcon() {
		if (fDefaultBorderIcon == null) {
			fDefaultBorderIcon = ImageScaleUtil.getInstance()
					.getScaleIcon("Info.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
		}
		return fDefaultBorderIcon;
	}

	private ImageIcon getAlternativeBorderIcon() {
		if (fAlternativeIcon == null) {
			fAlternativeIcon = ImageScaleUtil.getInstance()
					.getScaleIcon("Editable.gif", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_LABEL);
		}
		return fAlternativeIcon;
	}

	public static void print(String key, String defaultText) {
		print(Language.getString(key, defaultText));
	}

	/**
	 * All keys must be Strings. Each key is localized with itself as the fallback and printed with
	 * its value on the next line, in the dictionary's enumeration order.
	 */
	public void print(Dictionary dict) {
		for (Enumeration k = dict.keys(); k.hasMoreElements();) {
			String key = (String) k.nextElement();
			println(Language.getString(key, key));
			println(dict.get(key).toString());
		}
	}

	/**
	 * Writes a string affected with a new line character to the log.
	 * 
	 * @param text
	 *            String to write
	 */
	public static final void println(String text) {
		print(text + "\n");
	}

	public static void println(String key, String defaultText) {
		println(Language.getString(key, defaultText));
	}

	public static String printStartSequence(String text) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
				Language.getLocale());
		StringBuffer buffer = new StringBuffer(60);
		buffer.append("\n*** ").append(dateFormat.format(new Date())).append(" ");

		// If the editor chain to the file yields null anywhere, the NullPointerException is
		// swallowed and the header simply has no file name.
		try {
			Editor editor = getInstance().getEditor();
			if (editor != null) {
				buffer.append(editor.getView().getModel().getFile().getName());
			}
		} catch (NullPointerException e) {
		}
		buffer.append("\n*** ").append(text);
		println(buffer.toString());

		return text;
	}

	public static String printStartSequence(String key, String defaultText) {
		return printStartSequence(Language.getString(key, defaultText));
	}

	public void setEditor(AbstractLogoDrawingEditor newEditor) {
		fEditor = newEditor;
	}

	/**
	 * Redirects the log output to a file.
	 * 
	 * @param fileName
	 *            name of the file
	 */
	public void setOutputToFile(String fileName) {
		// The file name is passed as the single placeholder argument of the localized messages.
		String arr[] = new String[1];
		arr[0] = fileName;
		String s;
		try {
			out = new PrintWriter(new FileWriter(fileName), true);
			s = Language.getString("log.fileLogOn", "Write to Logfile " + fileName + " started.", arr);
			// The confirmation goes to the active text pane, not to the new file. If opening
			// fails, out is left unchanged.
			println(s);
		} catch (IOException e) {
			s = Language.getString("error.openFile", "ERROR: Opening file: " + fileName, arr);
			println(s);
		}
	}

	@Override
	public String toString() {
		return Language.getString("util.log.LogBook", "LogBook with Outputport") + getDestinationName();
	}

	/**
	 * Every element of vec must be a Block. Nodes hold the localized name strings, not the Blocks,
	 * so the renderer and valueChanged find the Block again by name in the active diagram.
	 */
	public void insertComponents(Vector vec) {
		JTree ivjBlockTree = new JTree();
		ivjBlockTree.setName("BlockTree");
		ivjBlockTree.setBounds(0, 0, 78, 72);

		// selection
		TreeSelectionModel selectionModel = new ExtendedTreeSelectionModel();
		selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		ivjBlockTree.setSelectionModel(selectionModel);

		// row height
		ivjBlockTree.setRowHeight(0);
		selectionModel.addTreeSelectionListener(this);

		// Root Node
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
		ivjBlockTree.setRootVisible(false);

		Object[] aObjects = vec.toArray();
		Block[] aBlocks = new Block[aObjects.length];

		for (int i = 0; i < aBlocks.length; i++) {
			aBlocks[i] = (Block) aObjects[i];
		}
		// Sorting by block number fixes the order of the tree rows.
		Block.sortForBlockNumber(aBlocks);

		for (int x = 0; x < aBlocks.length; x++) {
			// Blockname
			String blockDescription = aBlocks[x].getLocalizedName(true);

			// create node
			DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(blockDescription);
			blockNode.setAllowsChildren(false);

			// add node
			rootNode.add(blockNode);
		}

		// The tree is built in full before it is put into the active tab's pane at the caret
		// position.
		ivjBlockTree.setModel(new DefaultTreeModel(rootNode));
		ivjBlockTree.setCellRenderer(getInstance().new LogBlockTreeCellRenderer());

		getInstance().getTextPane().insertComponent(ivjBlockTree);
		println(""); // needed for the case that the component is the last entry
	}

	public void initBorderPanel(BorderPanel infoBorderPanel) {
		infoBorderPanel.removeAll();
		CSH.setHelpIDString(infoBorderPanel, "window.Message");
		CSH.setHelpIDString(infoBorderPanel.getBorderPanelPane().getTitlePanel(), "window.Message");

		JTextPane textPane = null;
		String tabName = null;

		// Only these two ids map to a tab. Any other id registers its pane under a null tab name.
		if ("Diagrams.Infowindow".equals(infoBorderPanel.getId())) {
			tabName = "Diagrams";
		} else if ("Project.Infowindow".equals(infoBorderPanel.getId())) {
			tabName = "Project";
		}
		textPane = initTextPane(tabName);

		infoBorderPanel.add(new JScrollPane(textPane));

		JComponent toolbarPanel = infoBorderPanel.getBorderPanelPane().getTitlePanel().getToolbarPanel();

		JButton copyButton = new RolloverButton(ImageScaleUtil.getInstance()
				.getScaleIcon("Copy.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));
		copyButton.setToolTipText(Language.getString("infoWindow.copy"));
		copyButton.setMargin(new Insets(0, 0, 0, 0));
		copyButton.setOpaque(false);
		copyButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				String selection = getTextPane().getSelectedText();
				if (Global.debug)
					System.out.println("Selection: " + selection);
				if (selection == null || selection.equals("")) {
					getTextPane().selectAll();
				}
				getTextPane().copy();
			}
		});

		JButton deleteButton = new RolloverButton(ImageScaleUtil.getInstance()
				.getScaleIcon("Erase.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_WINDOW_TITLE));
		deleteButton.setToolTipText(Language.getString("infoWindow.clear"));
		deleteButton.setMargin(new Insets(0, 0, 0, 0));
		deleteButton.setVerticalAlignment(SwingConstants.CENTER);
		deleteButton.setOpaque(false);
		toolbarPanel.add(deleteButton);
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// Clears the pane of the currently active tab, which need not be the pane this
				// panel shows.
				getTextPane().setText("");
			}
		});

		infoBorderPanel.addBorderPanelListener(new BorderPanelListener() {

			public void borderPanelClosed(BorderPanel bp) {
			}

			public void borderPanelOpened(BorderPanel bp) {
			}

			public void borderPanelMoved(BorderPanel bp) {
			}

		});
	}

	/**
	 * The pane is read-only but allows dragging text out. Its font size comes from the current
	 * zoom scale and is set as a paragraph attribute over the whole document.
	 */
	private JTextPane initTextPane(String tabName) {
		JTextPane textPane = new JTextPane();
		textPane.setBackground(Color.WHITE);
		textPane.setDragEnabled(true);
		textPane.setEditable(false);
		SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setFontSize(set, FontScaleUtil.getScaleFontSize());
		textPane.setParagraphAttributes(set, true);
		textPane.addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
			}
			
			public void focusGained(FocusEvent e) {
				Util.activePanelController(e);
			}
		});
		
		// Replaces any pane registered earlier under the same tab name.
		textPanes.put(tabName, textPane);
		
		return textPane;
	}

	public void setStatusLine(LogoComfortStatusLine statusLine) {
		fStatusLine = statusLine;
	}

	/**
	 * Renders the block entries of the log tree with their icons.
	 */
	protected class LogBlockTreeCellRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 741056507105239445L;

		/**
		 * LogBlockTreeCellRenderer - getTreeCellRendererCompoent() setting blocks icons
		 * 
		 * @see javax.swing.tree.TreeCellRenderer#getTreeCellRendererComponent(JTree,Object,boolean,boolean,boolean
		 *      ,int,boolean)
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean focus) {
			// Sets the default text and leaf icon first. The branches below then override them by
			// the type of the node's user object.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, focus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;

			if (node.getUserObject() instanceof BlockGroup) {
				BlockGroup renderedBlockGroup = (BlockGroup) node.getUserObject();
				setText(renderedBlockGroup.getLocalizedName());
			}

			if (node.getUserObject() instanceof Block) {
				Block renderedBlock = (Block) node.getUserObject();
				String blockDescription = renderedBlock.getLocalizedName(true);
				setText(blockDescription);
				ImageIcon icon = ImageScaleUtil.getInstance().getScaleIcon(renderedBlock.getIconName(),
						ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE);
				setIcon(icon);
			}

			if (node.getUserObject() instanceof String) {
				String blockDescription = (String) node.getUserObject();
				// Assumes an active top-level view exists and that its editor, when not null, is a
				// LogoComfort.
				Editor editor = Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();

				if (editor != null) {
					LogoDrawingView view = ((LogoComfort) editor).getView();
					WiringDiagram wd = view.drawing().getWiringDiagram();

					Block renderedBlock = getBlockByLocalizedName(wd, blockDescription);
					// If no block has this name, the default text and icon from super stay in
					// place.
					if (renderedBlock != null) {
						setText(blockDescription);
						setIcon(ImageScaleUtil.getInstance().getScaleIcon(renderedBlock.getIconName(),
								ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BLOCK_TREE));
					}
				}
			}

			return this;
		}

		/**
		 * getToolTipLocation() returns the location of the tooltip
		 * 
		 * @param e
		 *            position of the mouse event
		 * @return Point - location of this renderer
		 */
		public Point getToolTipLocation(MouseEvent e) {
			return this.getLocation();
		}

		/**
		 * getToolTipText() returns the current tooltip text
		 * 
		 * @return String - current tooltip text
		 */
		public String getToolTipText() {
			return super.getToolTipText();
		}

		/**
		 * getPreferredSize() returns the minimum size of the renderer with two extra pixels of height
		 * 
		 * @return Dimension - preferred size of the renderer
		 */
		public Dimension getPreferredSize() {
			return new Dimension(getMinimumSize().width, getMinimumSize().height + 2);
		}
	}

	/**
	 * ExtendedTreeSelectionListener - selectionWillChange() method - vetoes no selection
	 * 
	 * @see ExtendedTreeSelectionModel#selectionWillChange(TreeSelectionEvent)
	 */
	public void selectionWillChange(TreeSelectionEvent tse) throws PropertyVetoException {
	}

	/**
	 * TreeSelectionListener - valueChanged() method - selecting block, when blockName in the BlockTree is clicked
	 * 
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent tse) {
		Block selectedBlock = null;

		// Requires an active view whose editor is a LogoComfort, even when the selection is being
		// cleared.
		LogoDrawingView view = ((LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
				.getEditor()).getView();
		WiringDiagram wd = view.drawing().getWiringDiagram();

		if (tse.getNewLeadSelectionPath() != null) {
			DefaultMutableTreeNode newSelectedNode = (DefaultMutableTreeNode) tse.getNewLeadSelectionPath()
					.getLastPathComponent();

			if (newSelectedNode.getUserObject() instanceof Block) {
				selectedBlock = (Block) newSelectedNode.getUserObject();
			}

			if (newSelectedNode.getUserObject() instanceof String) {
				String blockDescription = (String) newSelectedNode.getUserObject();

				selectedBlock = getBlockByLocalizedName(wd, blockDescription);
			}
		}

		// Receives null when the selection was cleared or no block matched the name.
		selectionGained(selectedBlock);
	}

	/**
	 * matches a blockDescription(String) with a Block in the WiringDiagram
	 * 
	 * @param wd -
	 *            WiringDiagram which is searched for the Block
	 * @param blockDescription -
	 *            identical to Block.getLocalizedName(true)
	 * @return Block - Block, corresponding to the given blockDescription, or null
	 */
	private Block getBlockByLocalizedName(WiringDiagram wd, String blockDescription) {
		// If several blocks share the same localized name, the first in the diagram's iteration
		// order is returned.
		Block ret = null;

		for (Iterator iterator = wd.getBlocks().iterator(); iterator.hasNext();) {
			Block block = (Block) iterator.next();
			if (block.getLocalizedName(true).equals(blockDescription)) {
				ret = block;
				break;
			}
		}

		return ret;
	}

	/**
	 * Scrolls to the figure of the given block and makes it the only selected figure.
	 * 
	 * @param block
	 *            - selected block
	 */
	public void selectionGained(Block block) {
		LogoDrawingView view = ((LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView()
				.getEditor()).getView();

		BlockFigure blockFigure = view.drawing().getBlockFigure(block);
		// A block with no figure in the drawing leaves the view and its selection unchanged.
		if (blockFigure == null) {
			return;
		}

		// Scrolling first brings the figure into view before the selection changes.
		view.scrollToFigure(blockFigure);
		view.clearSelection();
		view.addToSelection(blockFigure);
		view.checkDamage();
		view.requestFocus();
	}
}
