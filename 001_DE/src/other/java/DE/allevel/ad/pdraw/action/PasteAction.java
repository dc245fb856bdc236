/*
 * Pastes the figures held on the clipboard into the current drawing as an undoable action.
 * prepareAction must run first: it reads the clipboard figures, snaps the paste point to the grid,
 * rejects blocks that are not available for the diagram's hardware or programming language,
 * connects and inserts the blocks into the wiring diagram model, and reports errors, property
 * changes and substitutions. It then stores the constraints to insert, without open connections,
 * in insertedConstraints. doIt inserts those constraints into the drawing, moves them to
 * pastePosition and selects them, and undoIt deletes them again. The fields fClipboardFigures,
 * fBlockFigures, fMessages, pastePosition and insertedConstraints carry state between these calls.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureSelection;
import CH.ifa.draw.util.Clipboard;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.UndoableAction;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ProgrammingLanguage;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.figures.constraints.MultiHeadConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.LogoGridConstrainer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Diese Klasse ist für das Einfügen von Figuren in eine Zeichnung verantwortlich
 */
public class PasteAction extends UndoableAction {
  /// Figuren
  protected Vector fClipboardFigures = null;
  /**
   * Cache of the BlockFigure entries of fClipboardFigures, built lazily by getBlockFigures. It
   * must be reset to null whenever fClipboardFigures changes so that it is rebuilt.
   * moveToPastePosition reads it directly, so it is non-null only after prepareAction has run.
   */
  protected ArrayList fBlockFigures;
  /**
   * Collected errors and warnings for the current paste. Null means there is nothing to show. It
   * is created by the first addError or addWarning, shown by displayMessages and dropped by
   * deleteMessages at the start of prepareAction.
   */
  protected ProgramException fMessages;

  /// Einfügeposition
  public Point pastePosition;

  /// Hilfsvektor für aktuelles disablen
  static Class simulationToolClass;
  /**
   * These static class fields are shared by all instances and loaded by name on first construction
   * only. The two tool classes are the contexts in which pasting is disabled.
   */
  static Class onlineTestToolClass;

  /// Undo-Informationen:
  public HashSet insertedConstraints;

  /**
   * Sets the display name, text key, icon and tooltip, then registers the simulation and online
   * test tools as disabled contexts.
   */
  public PasteAction() {
    putValue(NAME,"Einfügen");
    putValue("textKey","edit.paste");
    
    /*****
     * Initialisierung des Icons
     *****/
    putValue(SMALL_ICON, Global.getIcon("Paste.gif"));
    putValue(SHORT_DESCRIPTION,Language.getStringNoTilde("edit.paste","paste"));

    // Each ternary loads its class only while the static field is still null, so later instances
    // reuse the loaded Class object. classForName turns a missing class into a
    // NoClassDefFoundError.
    disabledContextVector = new Vector(2);
    disabledContextVector.add(simulationToolClass != null ? simulationToolClass : (simulationToolClass = classForName("DE.allevel.ad.pdraw.simulation.SimulationTool")));
    disabledContextVector.add(onlineTestToolClass != null ? onlineTestToolClass : (onlineTestToolClass = classForName("DE.allevel.ad.pdraw.simulation.OnlineTestTool")));
  }

  /**
    * Hilfsmethode zur Behandlung des Fehlerlog.
    * Diese Methode fügt einen Fehler zu den gesammelten Meldungen hinzu.
    */
  protected void addError(String point) {
    // Errors are recorded through setUser, whereas addWarning records through setLog; both share
    // the same lazily created message holder.
    if (fMessages == null)
      fMessages = new ProgramException();
    fMessages.setUser(point);
  }

  /**
    * Hilfsmethode zur Behandlung des Fehlerlog.
    * Diese Methode fügt eine Warnung zu den gesammelten Meldungen hinzu.
    */
  protected void addWarning(String point) {
    if (fMessages == null)
      fMessages = new ProgramException();
    fMessages.setLog(point);
  }

  /**
   * Returns the union of the display boxes of all enumerated figures. An empty enumeration gives a
   * zero rectangle at the origin. For example, boxes (0,0,10,10) and (20,5,10,10) yield
   * (0,0,30,15).
   */
  protected Rectangle bounds(
    Enumeration k
  ) {
    Rectangle r;
    if (!k.hasMoreElements())
      return new Rectangle(0, 0, 0, 0);

    r = ((Figure)k.nextElement()).displayBox();
    
    while (k.hasMoreElements()) {
      r.add(
        ((Figure)k.nextElement()).displayBox());
    }
    return r;
  }

  /**
   * Drops all collected messages so that a new paste starts without old errors.
   */
  public void deleteMessages() {
    if (fMessages != null)
      fMessages = null;
  }

  /**
   * Does nothing when no message was collected; otherwise it logs a start sequence and shows the
   * messages over the application window.
   */
  public void displayMessages() {
    if (fMessages != null) {
      Log.printStartSequence("msg.pasteAction","Paste");
      fMessages.display(((LogoComfort)getOwner()).getApplicationSurface().getWindow(),null);
    }
  }

  /**
   * Relies on insertedConstraints and pastePosition set by prepareAction. Figures are inserted
   * before they are moved, and the old selection is cleared before selecting, so that afterwards
   * exactly the pasted figures are selected.
   */
  public boolean doIt() {
    DrawingView view = ((LogoComfort)getOwner()).view();
    LogoDrawing drawing = (LogoDrawing)view.drawing();
    insertFigures(insertedConstraints);      // Veränderungen im Model vornehmen.
    moveToPastePosition(insertedConstraints);    // An Mausposition einfügen
    view.clearSelection();          // alte Selektion löschen.
    selectFigures(insertedConstraints);      // Neue Selektion vornehmen
    super.doIt();
    return true;
  }

  /**
   * Builds an array of the blocks behind the clipboard block figures, in the same order as
   * getBlockFigures.
   */
  public Block[] getBlockArray () {
    ArrayList figures = getBlockFigures();
    int nrOfBlocks = figures.size();
    Block[] blocks = new Block[nrOfBlocks];
    for (int i=0;i<nrOfBlocks;i++) {
      blocks[i]=((BlockFigure)figures.get(i)).getBlock();
    }
    return blocks;
  }

  /**
   * Finds the clipboard figure by object identity with the block, not by equality. Returns null if
   * the block has no figure among the clipboard block figures.
   */
  public BlockFigure getBlockFigure(Block block) {
    ArrayList figures = getBlockFigures();
    int figureSize = figures.size();
    for (int j=0;j<figureSize;j++) {
      BlockFigure figure = (BlockFigure) figures.get(j);
      if (figure.getBlock() == block)
        return figure;
    }
    return null;
  }

  /**
   * Returns the first figure whose block number string equals blockNumber, or null if none
   * matches.
   */
  private BlockFigure getBlockFigure(Vector blockFigures, String blockNumber) {
    for (Enumeration e=blockFigures.elements();e.hasMoreElements();) {
      BlockFigure blockFigure = (BlockFigure)e.nextElement();
      if (blockFigure.getBlock().getNumberString().equals(blockNumber))
        return blockFigure;
    }
    return null;
  }

  /**
   * Requires fClipboardFigures to be set. It keeps only the BlockFigure entries and preserves
   * their clipboard order.
   */
  public ArrayList getBlockFigures() {
    if (fBlockFigures == null) {
      fBlockFigures=new ArrayList();
      Iterator i = fClipboardFigures.iterator();
      Figure f;
      while (i.hasNext()) {
        f=(Figure)i.next();
        if (f instanceof BlockFigure) {
          fBlockFigures.add(f);
        }
      }
    }
    return fBlockFigures;
  }

  /**
   * Maps each block to its clipboard figure. Blocks without a figure are skipped, so the result
   * can be shorter than blockList.
   */
  public ArrayList getBlockFigures(ArrayList blockList) {
    ArrayList figures = new ArrayList();
    int size = blockList.size();
    for (int i=0;i<size;i++) {
      BlockFigure blockFigure = this.getBlockFigure((Block)blockList.get(i));
      if (blockFigure != null)
        figures.add(blockFigure);
    }
    return figures;
  }

  /**
   * Returns the constraints assigned to the given figures
   */
  public HashSet getConstraintsForFigures(Collection figures) {
    HashSet constraints = new HashSet(30);
    Iterator i = figures.iterator();
    while (i.hasNext()) {
      Figure figure = (Figure)i.next();
      constraints.add(figure.getConstraint().getTopLevelConstraint());
      if (figure instanceof BlockFigure) {
         // Add comment figures, if there is one
         if (((BlockFigure)figure).getCommentFigure() != null)
          constraints.add(((BlockFigure)figure).getCommentFigure().getConstraint());
      }
    }
    return constraints;
  }

  /**
   * Ermittelt alle Figuren, die in den dazu gehörenden Constraints enthalten sind.
   */
  protected Vector getFiguresForConstraints(HashSet constraints) {
    FigureConstraint fc;
    Iterator i = constraints.iterator();
    Vector figures = new Vector();
    while(i.hasNext()) {
      fc= (FigureConstraint) i.next();
      if (fc instanceof MultiHeadConstraint)
        ((MultiHeadConstraint) fc).getFigures(figures);
      else
        figures.add(((FigureConstraint) fc).getFigure());
    }
    return figures;
  }

  /**
    * Fügt alle Figuren in das Drawing ein.
    */
  public void insertFigures(HashSet constraints) {
    Drawing drawing = ((LogoComfort)getOwner()).drawing();
    Iterator i = constraints.iterator();
    FigureConstraint constraint = null;
    while (i.hasNext()) {
      constraint = (FigureConstraint)i.next();
      constraint.insert(drawing);
    }
  }

  /**
   * Shifts the pasted group so its top-left corner lands on pastePosition, pulled back left or up
   * where it would overflow the view size. Example: view 1000x800, paste at (900,100), bounds
   * (50,40,300,200). 900+300 exceeds 1000, so moveLeft is 200 and moveUp is 0, and the move vector
   * is (900-50-200, 100-40) = (650,60). The group then spans x 700 to 1000.
   */
  public void moveToPastePosition(HashSet constraints) {
    Rectangle bounds = bounds(getFiguresForConstraints(constraints).elements());   // Maximalen Kasten ermitteln.
    LogoDrawingView view = (LogoDrawingView)((LogoComfort) getOwner()).view();
    LogoDrawing logoDrawing = (LogoDrawing) view.drawing();
    int moveLeft = 0, moveUp = 0;
    Dimension viewDimension = logoDrawing.getViewSize100();

    if (pastePosition.x+bounds.width > viewDimension.width) {
      moveLeft = (pastePosition.x+bounds.width) - viewDimension.width;
    }

    if (pastePosition.y+bounds.height > viewDimension.height) {
      moveUp = (pastePosition.y+bounds.height) - viewDimension.height;
    }
    // The view is too small when the needed pull-back is larger than the paste coordinate, meaning
    // the group cannot fit even when placed at 0. The dialog states the page count as minimum size
    // divided by page size, plus one; for example, a width of 2500 with 1000-wide pages gives 3.
    boolean viewToSmall = (moveLeft > pastePosition.x | moveUp > pastePosition.y);
    if (viewToSmall) {
      Dimension pageSize = logoDrawing.getPageDimension();
      Dimension minSize = logoDrawing.getMinimumSize();
      Object pageCount[] = new Object[] {
        new Integer(minSize.width / pageSize.width+1),
        new Integer(minSize.height / pageSize.height+1) };

      JOptionPane.showMessageDialog(view.getViewComponent(),
          Language.getString("error.dialog.tooLessPages","Too less pages to see whole drawing. You need at least % horizontal and % vertical.",pageCount),
          Language.getStringNoTilde("edit.paste","Paste"),
          JOptionPane.INFORMATION_MESSAGE);

    }
    // Clamps the pull-back so the group never starts left of or above 0. For example, with
    // moveLeft 200 and a paste x of 150, the left edge lands at x 0.
    moveUp = Math.min(moveUp,pastePosition.y);
    moveLeft = Math.min(moveLeft,pastePosition.x);

    Dimension moveVektor = new Dimension(pastePosition.x - bounds.x - moveLeft,
                                         pastePosition.y - bounds.y - moveUp);
     // Korrekturbewegung berechnen, um die gewünschte Position am Raster einzustellen.
     // Ermittlung der Korrekturbewegung durch Bewegung einer Erster Figur.
    if (!fBlockFigures.isEmpty()) {
      Figure firstFigure = (Figure) fBlockFigures.get(0);
      firstFigure.getConstraint().doMove(moveVektor);
      Dimension correction = view.getSnapVector(firstFigure);
      firstFigure.getConstraint().doMove(new Dimension(-moveVektor.width,-moveVektor.height));
      moveVektor.width += correction.width;
      moveVektor.height += correction.height;
    }

    // erst die PointConnections dann die ConnectionLines verschieben,
    // da die Verschiebung die komplette Liste beeinflussen  kann.
    Iterator i = getFiguresForConstraints(constraints).iterator();
    FigureConstraint constraint = null;
    while (i.hasNext()) {
      constraint = ((Figure) i.next()).getConstraint();
      if (!(constraint instanceof ConnectionLineConstraint))
        constraint.doMove(moveVektor);
    }

    // Jetzt erst die Verbindungslinien verschieben:
    i = getFiguresForConstraints(constraints).iterator();
    while (i.hasNext()) {
      constraint = ((Figure) i.next()).getConstraint();
      if (constraint instanceof ConnectionLineConstraint)
        constraint.doMove(moveVektor);
    }
  }

  /**
   * Reads the figure vector stored in the selection under the "CH.ifa.draw.Figures" data key.
   */
  public Vector getClipboardFigures(FigureSelection figureSelection) {
    return (Vector)figureSelection.getData("CH.ifa.draw.Figures");
  }

  /**
   * Vorbereitung der Einfügeaktion. Es werden alle Constraints eingefügt.
   * Der Block wird im Model auch eingefügt.
   */
  public boolean prepareAction() {
    // eventuell alte FehlerMeldungen löschen:
    deleteMessages();
    // An empty clipboard ends the action with false before anything is changed.
    FigureSelection figureSelection = (FigureSelection) Clipboard.getClipboard().getContents();
    if (figureSelection == null) return false;

    DrawingView view = ((LogoComfort)getOwner()).view();
    WiringDiagram wd= ((LogoDrawing)view.drawing()).getWiringDiagram();

    // New clipboard contents invalidate the block figure cache. The paste point is the view's last
    // mouse click.
    fClipboardFigures = getClipboardFigures(figureSelection);
    fBlockFigures=null;
    pastePosition = view.lastClick();

    // The paste point is snapped only when the view uses a LogoGridConstrainer; otherwise the raw
    // click position is used.
    if (view.getConstrainer() instanceof LogoGridConstrainer) {
      pastePosition = ((LogoGridConstrainer) view.getConstrainer()).constrainPoint(pastePosition);
    }

    Block[] blockArray = getBlockArray();

    // Ueberprüfen ob der Block überhaupt Verfügbar ist
    List unavailableBlocks = getUnavailableBlocks(blockArray,wd);
    // A single unavailable block aborts the whole paste before the model is touched. The dialog
    // lists the localized name of each such block.
    if (!unavailableBlocks.isEmpty()) {
      String msgHead = Language.getString("msg.paste.blockNotAvailable",
                                    "Could not insert.\nThe following blocks are not available in the\ncurrent hardware or programming language:");
      StringBuffer msg = new StringBuffer(msgHead);
      msg.append("\n");
      for (Iterator iter = unavailableBlocks.iterator(); iter.hasNext();) {
        msg.append("\n- ");
        msg.append(((Block)iter.next()).getLocalizedName(true));
      }
      String title = Language.getStringNoTilde("edit.paste","Paste");
      JOptionPane.showMessageDialog(getOwner().getWindow(),msg.toString(),title,
                                JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    // Model connections are made before the blocks are inserted. Only connections whose both ends
    // belong to pasted blocks are connected.
    connectBlocksOnModelSide(getConstraintsForFigures(fClipboardFigures),blockArray);

    // The same map is passed to deleteReferences for every block and then to wd.insert. After the
    // insert, the code reads the keys err, errDescription, propChanged, propChangedString and
    // substitute from it.
    HashMap dict = new HashMap();
    wd.getHardware();

    for (int i = 0; i < blockArray.length; i++) {
      blockArray[i].deleteReferences(dict);
    }

    wd.insert(blockArray,dict);

    // The error code noResource gets a fixed resource message. Any other code is looked up as a
    // language key, with the code itself as the fallback text.
    if (dict.get("err") != null) {    // dies --> Fehlercode im Hashmap
      String error = (String) dict.get("err");
      if (error.equals("noResource"))
        addError(Language.getString("msg.noresources","There are not enough resources to insert the blocks"));
      else addError(Language.getString(error,error));

      // für die genauere Analyse der Fehler auch noch eine Liste mit ErrorInfos vorbereitet:
      ArrayList errorList = (ArrayList) dict.get("errDescription");
      // Each ErrorInfo becomes a line of the form hardware, tab, block name, tab, message. The
      // hardware part stays empty when there is no additional info.
      if (errorList != null) {
        String leading;
        for (Iterator iter = errorList.iterator(); iter.hasNext();) {
          ErrorInfo entry = (ErrorInfo) iter.next();
          ArrayList list = entry.getAdditionalInfo();
          leading = "";
          if (list.size()>0){
            if (list.get(0) instanceof Hardware)
              leading = ((Hardware) list.get(0)).getLocalizedName(true);
            else
              System.err.println("wiringDiagram.isBlockAvailable(Block,Hardware): Unknown additional Parameter");
          }
          addError(new StringBuffer().append(leading).append(":\t").append(entry.getSource().getLocalizedName(true)).append("\t").append(entry.getMessage()).toString());
        }
      }
      // After an insert error the messages are shown and false is returned, so doIt is not
      // reached.
      displayMessages();
      return false;
    }
    else {
      // propChanged holds blocks whose figures need refreshing, and propChangedString holds the
      // matching descriptions. substitute holds a flat list of old and new blocks.
      ArrayList list = (ArrayList) dict.get("propChanged");
      if (list != null) {
        updateBlockProperty(getBlockFigures(list),(ArrayList)dict.get("propChangedString"));
      }
      list = (ArrayList) dict.get("substitute");
      if (list != null) {
        replaceFigures(list);
      }
    }

    // The constraints are recomputed because replaceFigures may have swapped figures in
    // fClipboardFigures. The block cache is reset so blockArray reflects the substituted figures.
    HashSet constraints = getConstraintsForFigures(fClipboardFigures);

    fBlockFigures=null;
    blockArray = getBlockArray();
    // Any difference in size means that some connection constraints were dropped as open
    // connections.
    insertedConstraints = removeOpenConnections(constraints,blockArray);
    if(constraints.size()!=insertedConstraints.size()){
      // Es gab offene Verbindungen, d.h. eventuell hätten Klemmen reserviert werden müssen.
      // Das wurde im Hardwaremodel nicht getan (bei Bloecken werden beim Insezte nur die Resourcen reserviert)
      // genauso nicht bei den Verbindungenlinien. Wenn der Nutzer dann Klemmen anschliest, sind
      // sie eventuell schon für andere Zwecke vergeben! Deshalb sollte der Nutzer das jetzt selbst tun.
      addWarning(Language.getString("msg.notComplete", "Insert not complete.Open Connections!"));
    }
    // Messages are shown even when there are only warnings. Returning true lets doIt proceed.
    displayMessages();    // Evtl. Fehler ausgeben.

    return true;
  }

  /**
   * Verbindet die Constraints (zwischen Blöcken) im Model und gibt dann die Constraints ohne offene Verbindungen zurück
   */
  public HashSet removeOpenConnections(HashSet constraints, Block[] blockArray) {
    // A connection constraint is kept only if both of its connectors exist and are owned by pasted
    // blocks. Kept connections call connectInModel, as connectBlocksOnModelSide already did before
    // wd.insert. Other connection constraints are deleted and left out. Constraints that are not
    // connections are always kept.
    Vector blocks = new Vector();
    for (int i = 0; i < blockArray.length; i++) {
      blocks.add(blockArray[i]);
    }

    HashSet constraintsWithoutOpenConnectoins = new HashSet(30);
    Iterator i = constraints.iterator();
    FigureConstraint constraint = null;
    while (i.hasNext()) {
      constraint = (FigureConstraint)i.next();
      if (constraint instanceof ConnectionConstraint){
        ConnectionConstraint connectionConstraint = (ConnectionConstraint)constraint;
        if ((connectionConstraint.getInBlockConnector() == null)
          || (connectionConstraint.getOutBlockConnector() == null)
          || !blocks.contains(connectionConstraint.getInBlockConnector().getOwner())
          || !blocks.contains(connectionConstraint.getOutBlockConnector().getOwner()))
        {
          constraint.delete();    // zum Schutz gegen offene Verbindungen
        }else{
          constraintsWithoutOpenConnectoins.add(constraint);  // Constraints aufnehmen
          connectionConstraint.connectInModel();          // Verbindungen im Model erstellen.
        }
      }else{
        constraintsWithoutOpenConnectoins.add(constraint);
      }
    }
    return constraintsWithoutOpenConnectoins;
  }

  /**
   * Erstellt die Verbindungen zwischen den eingefügten Blöcken im Modell.
   */
  private void connectBlocksOnModelSide(HashSet constraints,Block[] blockArray) {
    // Applies the same both-ends test as removeOpenConnections, but only connects in the model. It
    // deletes nothing and ignores constraints that are not connections.
    Vector blocks = new Vector();
    for (int i = 0; i < blockArray.length; i++) {
      blocks.add(blockArray[i]);
    }
    Iterator i = constraints.iterator();
    FigureConstraint constraint = null;
    while (i.hasNext()) {
      constraint = (FigureConstraint)i.next();
      if (constraint instanceof ConnectionConstraint){
        ConnectionConstraint connectionConstraint = (ConnectionConstraint)constraint;
        if ((connectionConstraint.getInBlockConnector() != null)
          && (connectionConstraint.getOutBlockConnector() != null)
          && blocks.contains(connectionConstraint.getInBlockConnector().getOwner())
          && blocks.contains(connectionConstraint.getOutBlockConnector().getOwner()))
        {
          connectionConstraint.connectInModel();  // create connection in model
        }
      }
    }
  }

  /**
   * The list alternates old and new blocks, and one SubstituteBlockAction owned by the view's
   * editor is reused for every pair. Any exception, including a missing partner in an odd-length
   * list, stops the loop and returns false. Substitutions already done stay in place.
   */
  protected boolean replaceFigures (AbstractList list) {
    SubstituteBlockAction substitueBlockAction = new SubstituteBlockAction();
    DrawingView view = getDrawingView();
    substitueBlockAction.setOwner((Editor)view.editor());
    Iterator itr = list.iterator();
    addWarning(Language.getString("msg.blockSubstitute","Blocks substituted"));

    try {
      while (itr.hasNext()){
        Block oldBlock = (Block) itr.next();
        Block newBlock = (Block) itr.next();

        StringBuffer buffer = new StringBuffer();
        buffer.append(oldBlock.getLocalizedName(true));
        buffer.append("\t-->\t");
        buffer.append(newBlock.getLocalizedName(true));
        addWarning(buffer.toString());

        BlockFigure oldBlockFigure = this.getBlockFigure(oldBlock);
        substitueBlockAction.setOldBlockFigure(oldBlockFigure);
        substitueBlockAction.setNewBlock(newBlock);
        substitueBlockAction.prepareAction();
        substitueBlockAction.doIt();
        // The new figure is appended at the end of fClipboardFigures. The block cache is not
        // rebuilt here; prepareAction clears it afterwards.
        fClipboardFigures.remove(oldBlockFigure);
        fClipboardFigures.add(substitueBlockAction.getNewBlockFigure());
      }
    }
    catch (Exception e) {
      return false;
    }

    return true;
  }

  /**
    Markiert die Figuren, die zu den Constraints im gegebenen Hashset gehören
  **/
  public void selectFigures(HashSet insertedConstraints) {
    // Adds every figure of the given constraints to the view selection without clearing it, so
    // callers clear the selection first.
    DrawingView view = ((LogoComfort)getOwner()).view();
    Vector figures = getFiguresForConstraints(insertedConstraints);
    Iterator i = figures.iterator();
    Figure f;
    while (i.hasNext()) {
      f =(Figure) i.next();
      view.addToSelection(f);
    }
  }
  /**
   * Clears the selection first so no deleted figure stays selected. It then deletes every inserted
   * constraint and lets the view repaint the damaged area.
   */
  public void undoIt() {
    LogoComfort logoComfort = (LogoComfort)getOwner();
    DrawingView view = ((LogoComfort)getOwner()).view();
    ((LogoDrawing)logoComfort.drawing()).getWiringDiagram();

    view.clearSelection();
    Iterator i = insertedConstraints.iterator();
    FigureConstraint constraint = null;
    while (i.hasNext()) {
      constraint = (FigureConstraint)i.next();
      constraint.delete();
    }
    view.checkDamage();
  }

  /**
   * Expects BlockFigure entries. It writes one header warning, then one warning per block name,
   * and refreshes each figure's number text and, if present, its parameter text.
   */
  public void updateBlockProperty(ArrayList blockList) {
    Iterator itr = blockList.iterator();
    Dictionary dict = null;
    BlockFigure blockFigure = null;
    Block block = null;
    addWarning(Language.getString("msg.blockPropertyChanged","Blockproperty changed:"));
    while (itr.hasNext()) {
      blockFigure = (BlockFigure) itr.next();
      block = blockFigure.getBlock();
      addWarning(block.getLocalizedName(true));
      blockFigure.getBlockTextFigure().setText(block.getNumberString());
      if (block.getParameter() != null) {
        BlockParameter param = block.getParameter();
        blockFigure.parameterSet(param,param.getParameterText());
      }
    }
  }

  /**
   * Pairs blockList entry i with description i from changess. A missing or non-string description
   * is printed as a stack trace, and the figure is still refreshed.
   */
  public void updateBlockProperty(ArrayList blockList, ArrayList changess) {
    Dictionary dict = null;
    BlockFigure blockFigure = null;
    Block block = null;
    addWarning(Language.getString("msg.blockPropertyChanged","Blockproperty changed:"));
    int size=blockList.size();
    for (int i=0;i<size;i++) {
      blockFigure= (BlockFigure)blockList.get(i);

      block = blockFigure.getBlock();
      try {
        addWarning(block.getLocalizedName(true) + ": " +  (String)changess.get(i));
      } catch  (Exception e) {
        System.out.println("Zu wenig Beschreibungen");
        e.printStackTrace(); 
      }
      blockFigure.getBlockTextFigure().setText(block.getNumberString());
      if (block.getParameter() != null) {
        BlockParameter param = block.getParameter();
        blockFigure.parameterSet(param,param.getParameterText());
      }
      
    }
  }

  /**
   * Ermittelt alle Blöcke, die im aktuellen Model nicht zur Verfügung stehen.
   */
  protected List getUnavailableBlocks(Block[] blocks, WiringDiagram wiringDiagram){
    // Tests each block against the diagram's programming language and hardware, keeping the
    // unavailable ones in their input order.
    List notAvailableBlocks = new ArrayList();

    ProgrammingLanguage programmingLanguage = wiringDiagram.getProgrammingLanguage();
    Hardware hardware = wiringDiagram.getHardware();

    for (int i = 0; i < blocks.length; i++) {
      if (!programmingLanguage.isBlockAvailable(blocks[i],hardware)) {
        notAvailableBlocks.add(blocks[i]);
      }
    }

    return notAvailableBlocks;
  }

   /**
    * Wraps ClassNotFoundException into NoClassDefFoundError, so a missing tool class makes the
    * constructor fail with an Error.
    */
   static Class classForName(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
