/*
 * Lets the user pick a block type from a toolbar and place it in the wiring diagram by clicking.
 * The toolbar is built recursively from a BlockGroup, and pressing a button only stores the
 * block's class name. mouseDown then does one of three things: it hands the click to the
 * connection interactor over a connector owner, to a selection tool over an existing block, or
 * inserts a new block through the InsertBlockAction. While the tool is active it listens for
 * resource changes and enables each button only if its block's resource is still available.
 * activate registers that listener and deactivate removes it.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;
import CH.ifa.draw.standard.FigureEnumerator;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.action.InsertBlockAction;
import DE.allevel.ad.pdraw.action.SubstituteBlockAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.LogoHelp;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.PageLineFigure;
import DE.allevel.ad.pdraw.util.BlockJButton;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

public class ImageBlockTool extends LogoAbstractTool
        implements UsedResourcesChangedListener {


  ///////////////////////////////////////////////////////////////
  // @@ Attribute
  ///////////////////////////////////////////////////////////////

  /** Gesetzt, wenn dieses Tool das aktive Tool ist */
  private boolean fActiveTool = false;

  // Klassenname des einzufügenden Blocks
  protected String fClassName;

  /**
   * Source of the toolbar buttons; nested groups are walked recursively by addBlocks.
   */
  protected BlockGroup fBlockGroup;

  /**
   * Created by the one-argument constructor or lazily by getBlockToolBar; shown when the editor is
   * activated and hidden on editor or tool deactivation.
   */
  private HideableToolBar fBlockToolBar;

  /**
   * Holds every block button; its selection is what isInsertable checks and what activate tests to
   * decide whether to pre-select a button.
   */
  private ButtonGroup fBlockButtonGroup;

  // Zum Verfolgen von Drags
  protected MouseInteractor fInteractor;

  // Interaktor für Verbindungen, die an Block-Anschlüssen beginnen
  protected BlockConnectionTool fConnectionInteractor =
    new BlockConnectionTool(new FixedElbowConnection());

  // Listener für Klicks auf die Block-Buttons
  private BlockButtonActionListener fBlockButtonActionListener = null;

  ///////////////////////////////////////////////////////////////
  // @@ Inner classes
  ///////////////////////////////////////////////////////////////

  /**
   * Listener for Block button actions.
   */
  protected class BlockButtonActionListener implements ActionListener {

    public void actionPerformed(ActionEvent e) {

      // The cast holds because addBlock attaches this listener only to BlockJButtons.
      blockButtonPressed((BlockJButton) e.getSource());
    }
  }

  ///////////////////////////////////////////////////////////////
  // @@ Konstruktor
  ///////////////////////////////////////////////////////////////

  /**
   * Konstruktor
   */
  public ImageBlockTool() {

    fCursorName = "BlockToolCursor";
    fBlockButtonGroup = new ButtonGroup();
  }

  /**
  * Gets the blockToolBar.
  * 
  * @return Returns a HideableToolBar
  */
  public HideableToolBar getBlockToolBar() {

    if (fBlockToolBar == null) {
      fBlockToolBar = new HideableToolBar();
    }
    return fBlockToolBar;
  }

  /**
   * Konstruktor
   *
   */
  public ImageBlockTool(BlockGroup blockGroup) {
    fCursorName = "BlockToolCursor";
    fBlockGroup = blockGroup;
    fBlockToolBar = new HideableToolBar();
    fBlockToolBar.setTitle(Language.getString("toolbar.title.block", "Blocks"));
    fBlockToolBar.setVisible(false);
    CSH.setHelpIDString(fBlockToolBar, "toolbar.blocks");
    fBlockButtonGroup = new ButtonGroup();
    // Buttons are added in the order the group returns its blocks, so that order decides which
    // button selectFirstBlockButton picks.
    addBlocks(blockGroup, fBlockButtonGroup, fBlockToolBar);
  }

  /**
   * Findet den ersten Button und klickt ihn an, bewirkt,
   * daß der ausgewählte Block sich korrekt setzt.
   */
  protected void selectFirstBlockButton() {

    Enumeration blockButtons = fBlockButtonGroup.getElements();
    // doClick fires the shared action listener as well, so fClassName is set exactly as if the
    // user had clicked; an empty group leaves it null and mouseDown then does nothing.
    if (blockButtons.hasMoreElements()) {
      ((BlockJButton) blockButtons.nextElement()).doClick();
    }
  }

  /**
   * Returns true if this group or any nested group added at least one button.
   */
  private boolean addBlocks(
    BlockGroup bAllBlocks,
    ButtonGroup blockButtonGroup,
    HideableToolBar blockToolBar) {

    boolean blocksInserted = false;
    Object previousBlockObject = null;
    boolean previousBlockInserted = false;

    Iterator blockObjectsIterator = bAllBlocks.getBlocks().iterator();
    while (blockObjectsIterator.hasNext()) {
      Object blockObject = blockObjectsIterator.next();

      if (blockObject instanceof BlockGroup) {
        // A separator goes only between two consecutive groups, and only when the earlier one
        // produced buttons and the later one is visible. For example, groups A (with buttons) then
        // visible B get a separator; if A added nothing, or a plain block lies between them, none
        // is added.
        if (previousBlockObject instanceof BlockGroup
          && previousBlockInserted
          && ((BlockGroup) blockObject).getBlockGroupVisible()) {
          blockToolBar.addSeparator();
        }
        previousBlockInserted =
          addBlocks(
            (BlockGroup) blockObject,
            blockButtonGroup,
            blockToolBar);
      } else {
        previousBlockInserted =
          addBlock((Block) blockObject, blockButtonGroup, blockToolBar);
      }
      blocksInserted = blocksInserted || previousBlockInserted;
      // Updated for plain blocks too, so a group that follows a single block never gets a
      // separator.
      previousBlockObject = blockObject;
    }

    return blocksInserted;
  }

  /**
   * Returns false when createBlockJButton yields null, which lets an override skip a block without
   * a toolbar entry.
   */
  private boolean addBlock(
    Block block,
    ButtonGroup blockButtonGroup,
    HideableToolBar blockToolBar) {

    BlockJButton blockButton = createBlockJButton(block);
    if (blockButton != null) {
      blockButtonGroup.add(blockButton);
      // The block's language key serves as help ID for both context help and the button's help
      // trigger.
      String helpID = block.getLanguageKey();
      CSH.setHelpIDString(blockButton, helpID);
      LogoHelp.enableHelpOnButton(blockButton, helpID);
      blockToolBar.add(blockButton);
      // All buttons share one listener instance, created on first use.
      blockButton.addActionListener(getBlockButtonActionListener());
      return true;
    }
    return false;
  }

  private BlockButtonActionListener getBlockButtonActionListener() {

    if (fBlockButtonActionListener == null) {
      fBlockButtonActionListener = new BlockButtonActionListener();
    }
    return fBlockButtonActionListener;
  }

  /**
   * Only records the block type; the block is created on the next mouseDown.
   */
  protected void blockButtonPressed(BlockJButton blockJButton) {

    setClassName(blockJButton.getBlock().getClassName());
  }

  public void activate(DrawingView view) {
    super.activate(view);
    setActiveTool(true);
    view.setCursor(getCursor());
    setComponentInApplication(view);
    // Requires the view's drawing to be a LogoDrawing. Button states are refreshed before the
    // listener is registered, so they are current from the start.
    checkBlockAvailability(((LogoDrawing) view.drawing()).getWiringDiagram());
    ((LogoDrawing)view.drawing()).getWiringDiagram().addUsedResourcesChangedListener(this);
    // Ensures a block type is chosen on first activation; a selection kept from an earlier
    // activation is left as it is.
    if (fBlockButtonGroup.getSelection() == null) {
      selectFirstBlockButton();
    }
  }

  protected void setComponentInApplication(DrawingView view) {

    // Die BlockLeiste an das untere WindowPanel anhängen

    JComponent c =
      ((LogoComfort) view
        .editor())
        .getApplicationSurface()
        .getWindowManager()
        .getToolbarPanel("Block", "South");
    // Adds the toolbar to the "Block" panel at "South" of the application's window manager.
    c.add(fBlockToolBar);
  }
  
  /**
   * Enables each button only if its block reports its resource as available in the given diagram;
   * runs on activate and on every resource change.
   */
  public void checkBlockAvailability(WiringDiagram wiringDiagram)  {
    
    Enumeration blockButtons = fBlockButtonGroup.getElements();
    while (blockButtons.hasMoreElements()) {
      BlockJButton blockButton = (BlockJButton) blockButtons.nextElement();
      blockButton.setEnabled(blockButton.getBlock().isResourceAvailable(wiringDiagram));
    }
  }

  protected BlockJButton createBlockJButton(Block block) {

    return new BlockJButton(block);
  }

  /**
   * Leaves fClassName and the button selection untouched, so the chosen block type survives until
   * the next activation.
   */
  public void deactivate(DrawingView view) {
    if (fBlockToolBar != null) {
      fBlockToolBar.setVisible(false);
    }
    setActiveTool(false);
    ((LogoDrawing)view.drawing()).getWiringDiagram().removeUsedResourcesChangedListener(this);
  }

  /**
   * Key under which the action factory supplies the insert action; overriding it changes which
   * action mouseDown uses.
   */
  protected String getInsertActionString() {
    return "InsertBlockAction";
  }

  protected boolean isInsertable(
    java.awt.event.MouseEvent evt,
    int x,
    int y,
    DrawingView view){
      // Ignores the mouse and position and relies on a button being selected; activate arranges
      // that whenever the group has buttons.
      return fBlockButtonGroup.getSelection().isEnabled();
  }
  
  public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {

    // Ohne gewählten Block nichts tun
    if (fClassName == null) {
      return;
    }

    /* Ohne grobes Grid die Cursorposition auf die
     * obere linke Ecke des Block-Images verschieben.
     */
    if (!(view.getConstrainer() instanceof LogoGridConstrainer)
          || ((LogoGridConstrainer) view.getConstrainer()).getStepX()<40){
      // With no grid constrainer or a grid step below 40, the click point is moved so it lands on
      // the block image rather than on its corner. For example, a click at (100,100) is treated as
      // (88,85). Hit tests below still use the unshifted e.getX/e.getY.
      x = x - 12;
      y = y - 15;
    }

    // Ist Mausposition bei Verbindungen?
    Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
    // Connector owners take precedence, so a press on a connector starts a connection rather than
    // an insertion.
    if (insideFigure !=null && insideFigure instanceof BlockConnectorOwner)  {
      fInteractor = fConnectionInteractor;
      fInteractor.mouseDown(e, x, y, view);
      return;
    } else if (testInputArea(x, y, view) == true){
      Figure figure = view.drawing().findFigure(e.getX(), e.getY());
      if (figure instanceof BlockFigure) {
        fInteractor = new LogoSelectionTool();
        fInteractor.mouseDown(e, x, y, view);
        return;
      } else if (e.getClickCount()==2){
        handleDoubleClicked(e, view);
      }
      return;
    }

    if (isInsertable(e, x, y, view)) {
        try	{
          LogoDrawing drawing = (LogoDrawing)view.drawing();
          WiringDiagram wDiagram = drawing.getWiringDiagram();
          // An IOException from creating the block leaves the drawing unchanged.
          Block block = Block.createInstanceForName(fClassName, wDiagram);

         ActionManager actionManager =
          ((Editor) view.editor()).getActionManager();
          InsertBlockAction insertAction =
          (InsertBlockAction) actionManager.getActionFactory().getAction(
                        getInsertActionString());

          // Create a figure for the image
          BlockFigure figure = new BlockFigure(block, new Point(x,y));

          /* Blockposition muss auf Grid
           * aufgesetzt werden.
           */
          if (view.getConstrainer()!=null)
            figure.moveAlignmentAnchorTo(new Point(x, y));

          // Insert the new figure through the InsertBlockAction
          insertAction.setBlockFigure(figure);
          // The figure reaches the drawing only through the action manager; this tool never adds
          // it directly.
          actionManager.invokeAction(insertAction);
        } catch (java.io.IOException io) {
      }
    }
  }


  public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {

    // Auswahl aufheben, außer beim Popup-Trigger
    if(!(e.isPopupTrigger())) {
      // The selection is kept on a popup trigger, so a context menu can still act on the selected
      // figures.
      view.clearSelection();
    }

    // Sind wir noch beim Draggen?
    if (fInteractor!=null)  {
      fInteractor.mouseUp(e, x, y, view);
      // Resetting fInteractor makes the next mouseDown choose a handler afresh and stops further
      // drags from being forwarded.
      fInteractor = null;
      return;
    }
    // Cursor je nach Belegung der Position setzen

    if(testInputArea(x, y, view) == true){
      view.setCursor(Cursor.getDefaultCursor());
      return;
    }else{
      setCursor(fCursor);
      return;
    }
  }

  /**
   * Ersetzt eine Figur, die sich an der uebergebenen Position befindet.
   * Sollte der Block nicht geändert werden (Abfrage!) passiert nichts.
   */
  protected void replaceFigure(int x, int y, DrawingView view) {
    // Replaces a block only after the user confirms. Any exception while creating the new block
    // aborts with no change.
    Figure f = view.drawing().findFigure(x, y);

    // Uebergebene Position ist keine BlockFigure
    if (!(f instanceof BlockFigure))
      return;

        int rw = JOptionPane.showConfirmDialog(
                (java.awt.Component) view,
                "An der angegebenen Position befindet sich bereits ein Block.\n"+
                "Soll dieser Block ersetzt werden?",
                "Block ersetzen?",
                JOptionPane.YES_NO_OPTION);

        if (rw != JOptionPane.YES_OPTION)
          return;

        LogoDrawing drawing = (LogoDrawing)view.drawing();

        WiringDiagram wDiagram = drawing.getWiringDiagram();
        Block newBlock = null;
        try	{
          newBlock = Block.createInstanceForName(fClassName, wDiagram);
        }
        catch (Exception ex)	{
          return;
        }

      SubstituteBlockAction substitueBlockAction =
          new SubstituteBlockAction();
      substitueBlockAction.setOwner(((Editor)view.editor()));
      substitueBlockAction.setOldBlockFigure((BlockFigure)f);
      substitueBlockAction.setNewBlock(newBlock);

      ActionManager actionManager =
        ((LogoComfort) view.editor()).getActionManager();
      // The substitution goes through the editor's action manager, with the editor as the action's
      // owner.
      actionManager.invokeAction(substitueBlockAction);
  }

  public void setClassName(String name) {

    fClassName = name;
  }

  /*
   * Prüft, ob der Blockbereich an der Position von anderen
   * Figuren als Verbindungen oder Seitenlinien belegt ist.
   */

  protected boolean testInputArea(int x, int y, DrawingView view){

    // Snaps the point to the grid first, so the test covers the area where a block would actually
    // be placed.
    if(((LogoDrawingView) view).getConstrainer() instanceof LogoGridConstrainer){
      Point constraintPoint =
        ((LogoGridConstrainer) ((LogoDrawingView) view)
          .getConstrainer())
          .constrainPoint(new Point(x, y));
          x = constraintPoint.x;
          y = constraintPoint.y;
    }

    boolean retValue = false;

    // Größe des Block-Images
    int imageWidth = 24;
    // The tested rectangle is 24 by 33 with its top-left corner at (x,y).
    int imageHeight = 33;

    Vector intersected = ((LogoDrawing)view.drawing())
      .getFiguresIntersectRectangle(
        new Rectangle(x, y, imageWidth, imageHeight));

    FigureEnumeration fEnum = new FigureEnumerator(intersected);

    int ignoreFigureCounter = 0;
    while(fEnum.hasMoreElements()){
      Figure f = fEnum.nextFigure();
      if((f instanceof FixedElbowConnection) || (f instanceof PageLineFigure)) {
        ignoreFigureCounter++;
      }
    }

    // Connections and page lines don't count as occupying the area. For example, three intersected
    // figures of which two are connections give 3 > 2, so the area is occupied.
    if(intersected.size() > ignoreFigureCounter) {
      retValue = true;
    }

    return retValue;
  }

  public void usedResourcesChanged(WiringDiagram wiringDiagram) {
    checkBlockAvailability(wiringDiagram);
  }

  public void mouseMove(MouseEvent evt, int x, int y, DrawingView view) {

    super.mouseMove(evt, x, y, view);

    // Wechsel den Cursor
    if(testInputArea(x, y, view) == true){
      // The default cursor signals an occupied spot, and the tool cursor a free one.
      view.setCursor(Cursor.getDefaultCursor());
    }else{
      view.setCursor(fCursor);
    }

    // Mausbewegung an den Verbindungs-Interaktor weitergeben
    fConnectionInteractor.mouseMove(evt, x, y, view);
  }

  public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {

    // Drag an den laufenden Interaktor weitergeben
    if (fInteractor!=null)
      fInteractor.mouseDrag(e, x, y, view);
  }

  protected boolean isActiveTool() {
    return fActiveTool;
  }

  public void editorActivated(Editor editor) {

    super.editorActivated(editor);

    // The toolbar is visible only while the editor is active.
    if (fBlockToolBar != null) {
      fBlockToolBar.setVisible(true);
    }
  }

  public void editorDeactivated(Editor editor) {

    super.editorDeactivated(editor);

    if (fBlockToolBar != null) {
      fBlockToolBar.setVisible(false);
    }
  }

  protected void setActiveTool(boolean activeTool) {
    fActiveTool = activeTool;
  }
}
