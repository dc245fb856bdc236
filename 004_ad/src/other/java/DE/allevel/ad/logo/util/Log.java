package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.dialog.comp.ExtendedTreeSelectionModel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.WiringDiagram;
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
 * Contains all messageoutputs (the LogWindow or any destination which is in charge
 * to handle objects which extends java.io.OutputStream) of LOGO!Soft Comfort.<br>
 * Contains a statically created referenz to itself.
 *
 * It is a facade for the real Outputs.
 * Every output in LOGO!Soft Comfort have to use this class.
 * Nobody else is allowed to know anything about the outputsin LOGO!Soft Comfort
 *
 * It is a singleton, because every Object which need output have to use the same
 * Object. Otherwise the messages are not in the same order
 */
public class Log
			implements java.awt.event.ActionListener,
					   ExtendedTreeSelectionModel.ExtendedTreeSelectionListener
{
  /**
   * reference to an output stream or any other PrintWriter.
   * If there is no specific Messagewindow or similar output this stream
   * will be used, otherwise this out is not allowed to use.
   * NOTE: not every output displays into this log.
   */
  public static PrintWriter out = new PrintWriter(System.out, true);

  /**
   * reference to the only instance of this log
   */
  private static Log fInstance = new Log();
  
  /**
   * One info text pane per application tab, keyed by the tab name given to initTextPane;
   * getTextPane picks the entry for the tab active at call time.
   */
  private Map <String, JTextPane> textPanes = new HashMap<String, JTextPane>();

  /**
   * reference to the current LOGO!Soft Comfort
   */
  protected LogoComfort fEditor;

  // for blinking if there is a new messsage in a unvisible messagewindow
  private ImageIcon fAlternativeIcon;
  private LogoComfortStatusLine fStatusLine;
  private int fCounter;
  private ImageIcon fDefaultBorderIcon;
  private Timer fTimer;

  /**
   * constructor, only to create a singleton
   */
  private Log()
  {
  };

  /**
   * Prints a formatted error message to the Log.
   *
   * @param exception - the exception, which is to dump to the errorstream
   * @param errorText - the text, which is displayed in the Log
   */
  public static void error(Exception exception, String errorText)
  {
    // Errors go to the writer in out, not to the text panes: System.out unless setOutputToFile
    // redirected it.
    PrintWriter dest = Log.getInstance().getDestination();
    dest.println("LOGOError: " + errorText);
    exception.printStackTrace(dest);
  }

  /**
   * getter for the output writer of the log.
   * Here it is allowed to use "out"
   *
   * @return PrintWriter - the current output writer
   *
   * @see #println
   * @see #print
   */
  public PrintWriter getDestination()
  {
    return out;
  }

  /**
   * getter for the name of the destination, usable for the menu:<br>
   * "Logbook messages will be written to XXX"
   *
   * @return String - name of the destination. "Systemoutput" by default
   */
  public String getDestinationName()
  {
    return "Systemoutput";
  }

  /**
   * getter for the current instance of LOGO!Soft Comfort
   *
   * @return LogoComfort - the current instance of LOGO!Soft Comfort
   */
  protected LogoComfort getEditor()
  {
    return fEditor;
  }

  /**
   * getter for the current instance of this singleton
   *
   * @return Log - the current instance of this singleton
   */
  public static Log getInstance()
  {
    return fInstance;
  }

  /**
   * returns the current active LogWindow.
   * Every call of print and println goes to this Logwindow.
   *
   * @return JTextPane - reference to the current active JTextPane
   */
  public JTextPane getTextPane()
  {
    // Null when no pane was registered under the active tab's name.
    String tabName = Application.getInstance().getActiveApplicationSurface().getActiveTabName();
    JTextPane textPane = textPanes.get(tabName);
    return textPane;
  }
  
  /**
   * print something into the Log.
   * Every call of print and println methods will be displayed here
   *
   * @param msg - the message which should display in the Log
   *
   * @see #println
   */
  public static final void print(String msg)
  {
    // The target pane is chosen by the tab in front at the moment of the call.
    JTextPane msgArea = getInstance().getTextPane();
    if (msgArea == null)
    {
      // No message window for this tab yet, so the text goes to out.
      getInstance().getDestination().print(msg);
      getInstance().getDestination().flush();
      return;
    }
    try
    {
      Document d = msgArea.getDocument();

      if (d != null)
      {
        try
        {
          d.insertString(d.getLength(), msg, null);
        }
        catch (BadLocationException ble)
        {}
      }
    }
    catch (java.lang.OutOfMemoryError ose)
    {
      // When memory runs out, the whole pane text is discarded to free space, and the message
      // being printed is lost.
      msgArea.setText("");
    }
    // Keeps the caret at the end so the pane scrolls to the newest text.
    msgArea.setCaretPosition(msgArea.getDocument().getLength());

    // Every print, including each println, starts the status-line blink.
    getInstance().notifyUser();
  }

  /**
   * blinks the notification icon in the status line, that the user recognizes
   * that there is a new text in the info panel
   */
  private void notifyUser()
  {
    // Nothing blinks until setStatusLine has been called.
    if (fStatusLine == null)
      return;

    fStatusLine.setNotificationVisible(true);
    if (fTimer == null)
    {
      // One timer serves the whole singleton; it ticks every 200 ms into actionPerformed.
      fTimer = new Timer(200, this);
    }
    // A print during a running blink neither restarts nor prolongs it.
    if (!fTimer.isRunning())
    {
      fTimer.start();
    }
  }

  /**
   * blinking of the timer
   *
   * @param event
   */
  public void actionPerformed(ActionEvent event)
  {
    // Blink state machine, called every 200 ms. fCounter starts at 0, so the first run shows the
    // alternative icon on even counts and the default icon on odd counts from 0 to 18. At 19 it
    // restores the default icon, resets to -1 and stops: 20 ticks, about 4 s. Later runs start at
    // -1 and take one tick more.
    if (fCounter == -1)
    {
      fStatusLine.setNotificationIcon(getAlternativeBorderIcon());
      fCounter++;
    }
    else if (fCounter == 19)
    {
      fStatusLine.setNotificationIcon(getDefaultBorderIcon());
      fCounter = -1;
      fTimer.stop();
    }
    else
    {
      if ((fCounter % 2) == 0)
      {
        fStatusLine.setNotificationIcon(getAlternativeBorderIcon());
      }
      else
      {
        fStatusLine.setNotificationIcon(getDefaultBorderIcon());
      }
      fCounter++;
    }
  }

  /**
   * @return the default notification icon, loaded on first use
   */
  private ImageIcon getDefaultBorderIcon()
  {
    if (fDefaultBorderIcon == null)
    {
      fDefaultBorderIcon = Global.getIcon("Info.png");
    }
    return fDefaultBorderIcon;
  }

  /**
   * @return the alternative notification icon used while blinking, loaded on first use
   */
  private ImageIcon getAlternativeBorderIcon()
  {
    if (fAlternativeIcon == null)
    {
      fAlternativeIcon = Global.getIcon("Editable.gif");
    }
    return fAlternativeIcon;

  }

  /**
   * same like print method, but the text is looked up by key in the language resources
   *
   * @param key - the key of the text
   * @param defaultText - the message to display, when the key is not valid
   * @see #print(String)
   */
  public static void print(String key, String defaultText)
  {
    print(Language.getString(key, defaultText));
  }

  /**
   * Each entry becomes two lines: the localized key (the key itself as fallback), then the value's
   * toString. The order follows the dictionary's enumeration.
   */
  public void print(Dictionary messageDict)
  {
    Enumeration k = messageDict.keys();
    while (k.hasMoreElements())
    {
      String key = (String) k.nextElement();
      println(Language.getString(key, key));
      println(messageDict.get(key).toString());
    }
  }
  /**
   * does the same like print and appends a linecode
   *
   * @param msg - the message, which is to print
   * @see #print
   */
  public static final void println(String msg)
  {
    // The text and its line break reach the pane in a single insert.
    print(msg + "\n");
  }

  /**
   * same like println method, but the text is looked up by key in the language resources
   *
   * @param key - the key of the text
   * @param defaultText - the message to display, when the key is not valid
   * @see #println(String)
   */
  public static void println(String key, String defaultText)
  {
    println(Language.getString(key, defaultText));
  }

  /**
   * prints a header with date, time and the current file name, followed by the action
   *
   * @param action - the text to print after the header
   * @return the given action
   */
  public static String printStartSequence(String action)
  {
    // print start date time
    DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Language.getLocale());

    // 60 is only the initial capacity; the buffer grows for longer headers.
    StringBuffer buffer = new StringBuffer(60);
    buffer.append("\n*** ").append(dateFormat.format(new Date())).append(" ");
    try
    {
      // A null anywhere in the editor, view, model, file chain is swallowed, and the header then
      // has no file name.
      Editor editor = Log.getInstance().getEditor();
      if (editor != null)
        buffer.append(editor.getView().getModel().getFile().getName());
    }
    catch (NullPointerException ex)
    {}
    buffer.append("\n***").append(" ").append(action);
    println(buffer.toString());

    // Returned unchanged so callers can reuse the action text after printing it.
    return action;
  }

  /**
   * same like printStartSequence method, but the text is looked up by key in the language resources
   *
   * @param key - the key of the text
   * @param defaultText - the message to display, when the key is not valid
   * @see #printStartSequence(String)
   */
  public static String printStartSequence(String key, String defaultText)
  {
    return printStartSequence(Language.getString(key, defaultText));
  }

  /**
   * sets the current editor
   *
   * @param newEditor - the current editor
   */
  public void setEditor(LogoComfort newEditor)
  {
    fEditor = newEditor;
  }

  /**
   * redirects "out" to the given file.
   *
   * @param filename - the name of the new Logfile
   */
  public void setOutputToFile(String filename)
  {
    // Argument array for the message templates; index 0 is the file name.
    String[] arr = new String[1];
    arr[0] = filename;
    
    try
    {
      // Replaces the static writer for all later output through out, including Log.error.
      out = new PrintWriter(new FileWriter(filename), true);

      String s = Language.getString("log.fileLogOn", "Write to Logfile " + filename + " started.", arr);

      // The confirmation goes to the active text pane, not into the new file.
      Log.println(s);
    }
    catch (IOException e)
    {
      String errString = Language.getString("error.openFile", "ERROR: Opening file: " + filename, arr);
      Log.println(errString);
    }
  }

  /**
   * simply prints the destination name.
   */
  @Override
  public String toString()
  {
    return Language.getString("util.log.LogBook", "LogBook with Outputport") + getDestinationName();
  }

  /**
   * Inserts a tree listing the given blocks, sorted by block number, into the current log window.
   *
   * @param vec - the blocks to list
   */
  public void insertComponents(Vector vec)
  {
    // bind JTree to area Messages
    JTree ivjBlockTree = new JTree();
      ivjBlockTree.setName("BlockTree");
      ivjBlockTree.setBounds(0, 0, 78, 72);
      TreeSelectionModel selectionModel = new ExtendedTreeSelectionModel();
      selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      ivjBlockTree.setSelectionModel(selectionModel);
      // Row height 0 lets the renderer's preferred size set each row's height.
      ivjBlockTree.setRowHeight(0);
      // Selecting a row calls valueChanged, which selects the block's figure in the drawing.
      selectionModel.addTreeSelectionListener(this);

      DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
      ivjBlockTree.setRootVisible(false);


      // Every element of vec must be a Block, otherwise the cast throws ClassCastException.
      Object[] aObjects = vec.toArray();
      Block[] aBlocks = new Block[aObjects.length];
      for (int i = 0; i < aBlocks.length; i++)
      {
        aBlocks[i] = (Block) aObjects[i];
      }
      // Sorts the array copy in place; the given Vector keeps its order.
      Block.sortForBlockNumber(aBlocks);

      for (int x = 0; x < aBlocks.length; x++)
      {
        // Nodes hold the localized name string, not the Block. The renderer and valueChanged find
        // the block again by that name in the active wiring diagram.
        String blockDescription = aBlocks[x].getLocalizedName(true);
        DefaultMutableTreeNode blockNode = new DefaultMutableTreeNode(blockDescription);
        blockNode.setAllowsChildren(false);
        rootNode.add(blockNode);

      }
        ivjBlockTree.setModel(new DefaultTreeModel(rootNode));
      // Inner class, so it is created on the singleton instance.
      ivjBlockTree.setCellRenderer(getInstance().new LogBlockTreeCellRenderer());
    // Embeds the tree as a component at the caret of the active tab's pane.
    getInstance().getTextPane().insertComponent(ivjBlockTree);

    // Ends the line after the embedded tree so later messages start below it.
    Log.println("");
  }

  /**
   * Fills the info window panel with its text pane and toolbar buttons.
   *
   * @param infoBorderPanel BorderPanel
   */
  public void initBorderPanel(BorderPanelPane.BorderPanel infoBorderPanel)
  {
    infoBorderPanel.setTitle(Language.getString("dialog.messageWindow.title", "Info window"));
    // Drops the children added before so the scroll pane is not added twice when the panel is
    // initialized again.
    infoBorderPanel.removeAll();

    CSH.setHelpIDString(infoBorderPanel, "window.Message");
    CSH.setHelpIDString(infoBorderPanel.getTitlePanel(), "window.Message");
    
    JTextPane textPane = null;
    
    // If the BorderPanel is just newly created we have to init the textPanes.
    // Else we just have to get the textPane which is acualized...
    if(infoBorderPanel.isNewlyCreated())
    {
      BorderPanelPane parent = infoBorderPanel.getBorderPanelPane();
      
      String tabName = null;
      
      // Only these two parent ids map to a tab name. Any other id registers the pane under a null
      // key, which HashMap accepts.
      if("Diagrams.Infowindow".equals(parent.getId()))
      {
        tabName = "Diagrams";
      }
      else if("Project.Infowindow".equals(parent.getId()))
      {
        tabName = "Project";
      }
      
      textPane = initTextPane(tabName);
    }
    else
    {
      // An existing panel reuses the pane of the currently active tab instead of creating a new
      // one.
      textPane = getTextPane();
    }
    
    infoBorderPanel.add(new JScrollPane(textPane));
    infoBorderPanel.setImageIcon(null);

    // add clear icon in the toolbar panel
    JComponent toolbarPanel = infoBorderPanel.getToolbarPanel();

    JButton copyButton = new RolloverButton(Global.getIcon("Copy.png"));
    copyButton.setToolTipText(Language.getString("infoWindow.copy"));
    copyButton.setMargin(new Insets(0,0,0,0));
    copyButton.setOpaque(false);
    copyButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae)
      {
        String selection = Log.this.getTextPane().getSelectedText();
        if(Global.debug)
          System.out.println("Selection: " + selection);
        // With nothing selected, the whole text is selected and copied.
        if(selection == null || selection.equals(""))
          Log.this.getTextPane().selectAll();
        Log.this.getTextPane().copy();
      }
    });

    JButton deleteButton = new RolloverButton(Global.getIcon("Erase.png"));
    deleteButton.setToolTipText(Language.getString("infoWindow.clear"));
    deleteButton.setMargin(new Insets(0,0,0,0));
    deleteButton.setVerticalAlignment(SwingConstants.CENTER);
    deleteButton.setOpaque(false);
    toolbarPanel.add(deleteButton);
    deleteButton.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent ae)
      {
        // Clears only the pane of the active tab.
        Log.this.getTextPane().setText("");
      }
    });

    infoBorderPanel.addBorderPanelListener(new BorderPanelPane.BorderPanelListener()
    {

      /**
       * Called when a <code>BorderPanel</code> gets closed.
       * @param bp the panel which was closed.
       */
      public void borderPanelClosed(BorderPanelPane.BorderPanel bp)
      {

      }

      /**
       * Called when a <code>BorderPanel</code> is shown.
       * @param bp the panel which is now shown.
       */
      public void borderPanelOpened(BorderPanelPane.BorderPanel bp)
      {

      }

      /**
       * Called when a <code>BorderPanel</code> was moved; requests the focus
       * for the pane and the panel.
       * @param bp the panel which was moved.
       */
      public void borderPanelMoved(BorderPanelPane.BorderPanel bp)
      {
        if (Global.debug)
          System.out.println("Infowindow moved...");

        // The pane gets focus first and the panel second, so the panel ends up holding the focus.
        bp.getBorderPanelPane().requestFocus();
        bp.requestFocus();
      }
    });
  }
  
  /**
   * Initializes the InfoTextPane.
   * 
   * @param tabName The name of the Tab.
   * @return The created textPane.
   */
  private JTextPane initTextPane(String tabName)
  {
    JTextPane textPane = new JTextPane();
    textPane.setBackground(Color.white);
    textPane.setDragEnabled(true);
    // Read-only; text reaches the pane only through print and insertComponents.
    textPane.setEditable(false);
    SimpleAttributeSet paragraphAttributes = new SimpleAttributeSet();
    StyleConstants.setFontSize(paragraphAttributes, 13);
    // true replaces the existing paragraph attributes, making 13 pt the font size for the whole
    // text.
    textPane.setParagraphAttributes(paragraphAttributes, true);
    textPane.addFocusListener(new FocusListener()
    {
      public void focusLost(java.awt.event.FocusEvent e)
      {
      }

      public void focusGained(java.awt.event.FocusEvent e)
      {
        Util.activePanelController(e);
      }

    });
    
    // Replaces any pane already stored under this tab name.
    textPanes.put(tabName, textPane);
    
    return textPane;
  }

  public void setStatusLine(LogoComfortStatusLine statusLine)
  {
    this.fStatusLine = statusLine;
  }

  /**
   * The renderer of the treeselection
   */
  protected class LogBlockTreeCellRenderer extends DefaultTreeCellRenderer
  {
    /**
   * serialVersionUID.
   */
  private static final long serialVersionUID = 741056507105239445L;

  @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected,
      boolean isExpanded, boolean isLeaf, int row, boolean hasFocus)
    {
    // Sets the default text, icon and selection colours first; the branches below only override
    // them.
    super.getTreeCellRendererComponent(tree, value, isSelected, isExpanded, isLeaf, row, hasFocus);
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      if (node.getUserObject() instanceof BlockGroup)
      {
        BlockGroup renderedBlockGroup = (BlockGroup) (node.getUserObject());
        setText(renderedBlockGroup.getLocalizedName());
      }
      if (node.getUserObject() instanceof Block)
      {
        Block renderedBlock = (Block) (node.getUserObject());
        String blockDescription = renderedBlock.getLocalizedName(true);
        setText(blockDescription);
        ImageIcon icon = Global.getIcon(renderedBlock.getIconName());
        setIcon(icon);
      }
      // Name strings are looked up in the active diagram. Without an editor or a matching block,
      // the defaults from super stay.
      if (node.getUserObject() instanceof String)
      {
        String blockDescription = (String) (node.getUserObject());
        Editor editor = Application.getInstance().getActiveApplicationSurface().getEditor();
        if(editor != null)
        {
          // The active editor must be a LogoComfort, otherwise the cast fails.
          LogoDrawingView view = ((LogoComfort)editor).getView();
          WiringDiagram wd = view.drawing().getWiringDiagram();
          Block renderedBlock = getBlockByLocalizedName(wd, blockDescription);
          if(renderedBlock != null)
          {
            setText(blockDescription);
            setIcon(Global.getIcon(renderedBlock.getIconName()));
          }
        }
      }
      return this;
    }

    /**
     * getToolTipLocation returns the location of this renderer
     */
    @Override
    public Point getToolTipLocation(MouseEvent me)
    {
      return getLocation();
    }

    @Override
    public String getToolTipText()
    {
      return super.getToolTipText();
    }

    @Override
    public Dimension getPreferredSize()
    {
        // Two pixels taller than the minimum; with row height 0 this spaces every row.
        return new Dimension(getMinimumSize().width,getMinimumSize().height + 2);
    }

  }  // end class BlockTreeCellRenderer
  
  /**
   * Returns the first block, in the diagram's iteration order, whose localized name equals the
   * text, or null. Blocks sharing a name all resolve to that first one.
   */
  private Block getBlockByLocalizedName(WiringDiagram wd, String blockDescription)
  {
    Block ret = null;
    Iterator iterator = wd.getBlocks().iterator();
    while(iterator.hasNext())
    {
      Block block = (Block)iterator.next();
      if(block.getLocalizedName(true).equals(blockDescription))
      {
        ret = block;
        break;
      }
    }
    return ret;
  }

  /**
   * implementation of the interface for selection in the treelist
   *
   * @param event
   * @throws java.beans.PropertyVetoException
   */
  public void selectionWillChange(TreeSelectionEvent event) throws PropertyVetoException
  {
  }

  public void valueChanged(TreeSelectionEvent event)
  {
    Block selectedBlock = null;
    LogoDrawingView view = ((LogoComfort) Application.getInstance().getActiveApplicationSurface().getEditor()).getView();
    WiringDiagram wd = view.drawing().getWiringDiagram();
    // A cleared selection has no new lead path, so null is passed on.
    if (event.getNewLeadSelectionPath() != null)
    {
      DefaultMutableTreeNode newSelectedNode = (DefaultMutableTreeNode) event.getNewLeadSelectionPath().getLastPathComponent();
      if (newSelectedNode.getUserObject() instanceof Block)
      {
        selectedBlock = (Block) newSelectedNode.getUserObject();
      }
      if (newSelectedNode.getUserObject() instanceof String)
      {
        String blockDescription = (String) (newSelectedNode.getUserObject());
        selectedBlock = getBlockByLocalizedName(wd, blockDescription);
      }
    }
    selectionGained(selectedBlock);
    
  }

  /**
   * selects the figure of the given block in the active drawing view and scrolls to it.
   *
   * @param selectedBlock the block to select.
   */
  public void selectionGained(Block selectedBlock)
  {
    LogoDrawingView view = ((LogoComfort)Application.getInstance().getActiveApplicationSurface().getEditor()).getView();

    BlockFigure blockFigure = view.drawing().getBlockFigure(selectedBlock);
    // The view stays unchanged when the drawing has no figure for the block.
    if (blockFigure == null)
      return;

    // Scrolls first, then replaces the selection with this figure alone.
    view.scrollToFigure(blockFigure);
    view.clearSelection();
    view.addToSelection(blockFigure);
    // Repaints the damaged region so the new selection shows at once.
    view.checkDamage();
    view.requestFocus();
  }
}
