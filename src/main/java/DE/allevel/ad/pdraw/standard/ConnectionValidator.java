/*
 * Decides whether two connectors in the drawing editor may be joined. It checks binary/analog
 * signal type and network connectors, input/output direction, rules for the user-defined-function
 * edit figure, the maximum count of UDF connectors, and recursion either through the wiring
 * diagram or through parameter references. Each failed check shows one shared warning tooltip in
 * the view given to setView, at the point last passed to setTooltipLocation, so callers set both
 * before running checks. While no view is set, checks still return their result but show nothing.
 * The static checkRefRecursion methods depend on no instance state.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.NetworkBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.block.LowBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.figures.BlockConnectorOwner;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFConnectorFigure;
import DE.allevel.ad.udf.UDFLeftConnectorFigure;
import DE.allevel.ad.udf.UDFRightConnectorFigure;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JComponent;

public class ConnectionValidator {

  /**
   * Anchor of the tooltip in model coordinates. showTooltip converts it for zoom on a
   * LogoDrawingView and uses (100,100) while it is null.
   */
  private Point fTooltipLocation;
  
  /**
   * Component that receives the tooltip; while null, showTooltip returns at once, so every check
   * runs without visible feedback.
   */
  private DrawingView fView;

  /**
   * True when the input's linked list already holds the output. The first owner must hold an
   * InBlockConnector and the second an OutBlockConnector, or the casts throw ClassCastException.
   */
  protected boolean areAlreadyConnected( 
      BlockConnectorOwner inputConnectorOwner, BlockConnectorOwner outputConnectorOwner) {
    InBlockConnector inBlockConnector = (InBlockConnector)inputConnectorOwner.getBlockConnector();
    OutBlockConnector outBlockConnector = (OutBlockConnector)outputConnectorOwner.getBlockConnector();
    return inBlockConnector.getLinkedConnectorsList().contains(outBlockConnector);
  }
  
  /**
   * Returns false only when one end is a UDFRightConnectorFigure and the other is an
   * OutputIfcFigure whose output already has links, at least one of them to a mini block figure.
   * Every other pairing returns true. The two branches cover both drag directions.
   */
  protected boolean areAlreadyConnectedToMiniBlockFigure(Connector start, Connector end, DrawingView view) {
    // The link count test skips the scan in isConnectedToMiniBlock for outputs that have no links
    // yet.
    if ((start.owner() instanceof UDFRightConnectorFigure) && end.owner() instanceof OutputIfcFigure
        && ((OutputIfcFigure)end.owner()).getBlockConnector().getLinkedConnectorsCount() > 0) {
      OutBlockConnector outConn =  (OutBlockConnector)((OutputIfcFigure)end.owner()).getBlockConnector();
      if (isConnectedToMiniBlock(outConn, view)) {
        return false;
      }
    }
    else if ((start.owner() instanceof OutputIfcFigure) && end.owner() instanceof UDFRightConnectorFigure
        && ((OutputIfcFigure)start.owner()).getBlockConnector().getLinkedConnectorsCount() > 0) {
      OutBlockConnector outConn =  (OutBlockConnector)((OutputIfcFigure)start.owner()).getBlockConnector();
      if (isConnectedToMiniBlock(outConn, view)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Walks every input linked to outConn, looks up the figure of the input's owning block in the
   * view's drawing, and stops at the first mini block figure. The view's drawing must be a
   * LogoDrawing, or the cast throws.
   */
  protected boolean isConnectedToMiniBlock(OutBlockConnector outConn, DrawingView view) {
    InBlockConnectorEnumeration ins = outConn.getLinkedConnectors();
    while (ins.hasMoreElements()) {
      InBlockConnector next = ins.nextElement();
      Block blk = next.getOwner();
      BlockFigure figure = ((LogoDrawing)view.drawing()).getBlockFigure(blk);
      if (figure instanceof EditUDFFigure.MiniBlockFigure) {
        return true;
      }
    }
    return false;  
  }
  
  /**
   * Checks if the connectors are both either binary or both analog
   * (no mixed connections are permitted).
   * This method is also responsible for NetworkBlockConnectors.
   **/
  public boolean checkSignalTypeCompatible(Connector start, Connector end) {
    boolean compatible = true;
    // A missing end gives false without a tooltip, because the tooltip lives in the overload that
    // is never reached. Both owners must be BlockConnectorOwners.
    if (start != null && end != null) {
      BlockConnector startBlockConnector = ((BlockConnectorOwner)start.owner()).getBlockConnector();
      BlockConnector endBlockConnector = ((BlockConnectorOwner)end.owner()).getBlockConnector();
      compatible = checkSignalTypeCompatible(startBlockConnector, endBlockConnector);
    } else {
      compatible = false;
    }
    return compatible;
   }

  protected boolean checkSignalTypeCompatible(
      BlockConnectorOwner owner1, BlockConnectorOwner owner2) {
    return checkSignalTypeCompatible(owner1.getBlockConnector(), owner2.getBlockConnector());
  }
  
  protected boolean checkSignalTypeCompatible(
      BlockConnector connector1, BlockConnector connector2) {
    // The && skips the network check when the signal types already differ. Either failure shows
    // the same binary-analog message.
    boolean compatible = connector1.getSignalType() == connector2.getSignalType();
    compatible = compatible && checkNetworkBlockConnectorCompatible(connector1, connector2);
    if (!compatible) {
      // tooltip type 2: warning
      showTooltip(Language.getString("msg.incompatibleConnectors","The connectors are incompatible (binary-analog)"), 2);
    }
    return compatible;
  }

  /**
   * This method is responsible for NetworkBlockConnectors.
   **/
  private boolean checkNetworkBlockConnectorCompatible(BlockConnector connector1, BlockConnector connector2) {
    // Only a pair of two NetworkBlockConnectors is restricted; a mixed pair or a pair with no
    // network connector passes. Two network connectors in the same wiring diagram are refused.
    // Across diagrams they are allowed only while the active MDI manager is in split mode and the
    // application holds a project model.
    if (connector1 instanceof NetworkBlockConnector && connector2 instanceof NetworkBlockConnector) {
      if (connector1.getOwner().getWiringDiagram() == connector2.getOwner().getWiringDiagram()) {
        return false;
      } else {
        if (Application.getInstance().getActiveMDIManager().isSpliteMode() && Application.getInstance().isProjectModel()) {
          return true;
        }
        return false;
      }
    }
    return true;
  }
  
  /**
   * textKey is shown as given, so callers pass already localized text. Type 2 sets the warning
   * icon and background, and any other value resets both to the plain look. The tooltip is added
   * to the view as a child, so the view must be a JComponent.
   */
  public void showTooltip(String textKey, int tooltipType) {
    if (fView == null) {
      return;
    }
    IconTextTooltip tooltip = getToolTip();
    tooltip.setText(textKey);
    switch (tooltipType) {
      case 2: // warning
        tooltip.setIcon(ImageScaleUtil.getInstance().getScaleIcon("DefaultIcon.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_UNKOWN)); //$NON-NLS-1$
        tooltip.setBackground(IconTextTooltip.WARNING);
        break;
      default:
        tooltip.setIcon(null);
        tooltip.setBackground(IconTextTooltip.DEFAULT);
        break;
    }
    // Each show restarts the auto-hide with a timeout of 2000, so a new warning replaces the old
    // one instead of stacking.
    tooltip.setAutoHideTimeout(2000);
    // Packing before placement sizes the tooltip to the new text and icon.
    tooltip.pack();
    Point tooltipLocation = (fTooltipLocation != null) ? fTooltipLocation : new Point(100,100);
    
    // Zoom conversion applies only to LogoDrawingView; other views take the model point unchanged.
    if (fView instanceof LogoDrawingView) {
      LogoDrawingView logoDrawingView = (LogoDrawingView)fView;
      tooltipLocation = logoDrawingView.getZoomManager().convertModelToDisplayCoordinates(tooltipLocation);
    }
    tooltip.setLocation(tooltipLocation);
    tooltip.setVisible(true);
    ((JComponent)fView).add(tooltip);
    tooltip.startAutoHide();
  }
  
  /**
   * Goes through getToolTip, so it also works before any tooltip has been shown, because
   * getToolTip creates one.
   */
  public void hideTooltip() {
    getToolTip().hideTooltip();
  }

  /**
   * Swaps the arguments when oF does not hold an output (type 1), so callers may pass the pair in
   * either order. Parameter figures go to the reference recursion check. A FixedElbowConnection as
   * the output side uses whichever end is a ParamOutputIfcFigure, trying the end before the start.
   * Other figures go to the wiring-diagram check.
   */
  public boolean checkRecursionFree(BlockConnectorOwner iF, BlockConnectorOwner oF) {
    // input/output type 1: output connector
    if (oF.getBlockConnector().getInputOutputType() != 1) {
      BlockConnectorOwner ablage = oF;
      oF = iF;
      iF = ablage;
    }
    
    if ((iF instanceof ParamInputIfcFigure)) {
      if (oF instanceof ParamOutputIfcFigure) {
        return checkRecursionFree((ParamInputIfcFigure) iF, (ParamOutputIfcFigure) oF); 
      } else if (oF instanceof FixedElbowConnection) {
        FixedElbowConnection conn = (FixedElbowConnection)oF;
        Connector end = conn.end();
        Connector start = conn.start();
        if (end != null  && end.owner() instanceof ParamOutputIfcFigure) {
          return checkRecursionFree((ParamInputIfcFigure) iF, (ParamOutputIfcFigure)end.owner()); 
        } else
        if (start != null  && start.owner() instanceof ParamOutputIfcFigure) {
          return checkRecursionFree((ParamInputIfcFigure) iF, (ParamOutputIfcFigure)start.owner()); 
        }
      } else {
        // A parameter input paired with any other kind of output is refused without a tooltip.
        return false;
      }
    }
    
    InBlockConnector inConnector = (InBlockConnector)iF.getBlockConnector();
    OutBlockConnector outConnector = (OutBlockConnector)oF.getBlockConnector();
    // When binary inputs accept several outputs in the diagram's programming language, the whole
    // group of parallel outputs and their inputs is checked, not only the new pair.
    if(iF.getBlockConnector().getOwner().getWiringDiagram().getProgrammingLanguage().isBinaryInConnectorMultiConnectable()){
      // Builds the output group. Example: new output A with parallel B, and an input already
      // linked to C with parallel D, gives [B, A, C, D]. Duplicates are skipped.
      List outConnectors = outConnector.findParallelOutBlockConnectors();
      outConnectors.add(outConnector);
      //Wenn der Eingangskonnektor bereits mit einem Ausgangskonnektor verbunden ist.
      //Diesen ans ende der List hängen. Zugehörige parallele Ausgangskonnektoren
      //auch ermitteln und anhängen.
      if(inConnector.getLinkedConnector()!=null){
        if(!outConnectors.contains(inConnector.getLinkedConnector())){
          outConnectors.add(inConnector.getLinkedConnector());
        }
        List parals = inConnector.getLinkedConnector().findParallelOutBlockConnectors();
        for(int i=0; i< parals.size(); i++){
          if(!outConnectors.contains(parals.get(i))){
            outConnectors.add(parals.get(i));
          }
        }
      }
      // The input group is the given input plus every input linked to any output in the group,
      // each listed once.
      List inConnectors = new ArrayList<InBlockConnector>();
      inConnectors.add(inConnector);
      for(int i=0; i< outConnectors.size(); i++){
        InBlockConnectorEnumeration ins = ((OutBlockConnector)outConnectors.get(i)).getLinkedConnectors();
        while(ins.hasMoreElements()){
          Object next = ins.nextElement();
          if(!inConnectors.contains(next)){
            inConnectors.add(next);
          }
        }
      }
      // Tests every input and output pair that is not yet linked, and returns false at the first
      // pair that would create a recursion; checkRecursiveFree shows the tooltip. Example: 2
      // inputs and 4 outputs need up to 8 diagram checks.
      for(int i=0; i< inConnectors.size(); i++){
        for(int j=0; j<outConnectors.size(); j++){
          InBlockConnector       inTmp = (InBlockConnector)inConnectors.get(i);
          OutBlockConnector    outTmp = (OutBlockConnector)outConnectors.get(j);
          if(!inTmp.getLinkedConnectorsList().contains(outTmp) 
              && !checkRecursiveFree(inTmp, outTmp)){
            return false;
          }
        }
      }
      return true;
    }else{
      // Without multi-connectable inputs, only the new pair is checked.
      return checkRecursiveFree(inConnector, outConnector);
    }
  }
  
  /** inputIF must be given as 1st parameter, outputIF as second */
  protected boolean checkRecursiveFree(
      InBlockConnector inBlockConnector, OutBlockConnector outBlockConnector) {
    // The input's wiring diagram decides. Note that canConnectWithoutRecursion takes the output
    // first and the input second.
    Block inputBlock = inBlockConnector.getOwner();
    boolean recursionFree = inputBlock.getWiringDiagram().canConnectWithoutRecursion(outBlockConnector, inBlockConnector);
    if (!recursionFree) {
      showTooltip(Language.getString("msg.recursion","Recursions only allowed via outputs and memory bits"), 2);
    }
    return recursionFree;
  }

  /** inputIF must be given as 1st parameter, outputIF as second */
  protected boolean checkRecursionFree(ParamInputIfcFigure iF, ParamOutputIfcFigure oF) {
    // Both connector owners must be SpecialBlocks, or the casts throw. The input's block is the
    // referring one and the output's block the referred one.
    boolean checkResult = checkRefRecursion(
        (SpecialBlock)iF.getBlockConnector().getOwner(),
        (SpecialBlock)oF.getBlockConnector().getOwner());
    if (!checkResult) {
      showTooltip(Language.getString("msg.reference.recursion", "Circular reference is not allowed"), 2);
    }
    return checkResult;
  }

  /**
   * Checks whether the given referredBlock has a recursion to the given 
   * referringBlock. In case that the referredBlock is identical to the referringBlock
   * also a recursion is returned.
   * If no recursion is returned, true is returned.
   */
  public static boolean checkRefRecursion(
      SpecialBlock referringBlock, SpecialBlock referredBlock) {
    // Iterative depth-first search starting at the referred block. From each block it follows
    // every linked parameter input back to the block owning the feeding output. It returns false
    // as soon as the referring block is on top of the stack, which also happens at once when both
    // blocks are the same.
    SpecialBlock goalBlock = referringBlock;  // to stop the search: if the network 
                                              // goes through the current block, there
                                              // may be a recursion.
    // Helpers for the search mechanism:
    Stack<SpecialBlock> searchBlockStack = new Stack<SpecialBlock>();
    // A block is marked processed on the pass right after it is pushed, and processed blocks are
    // never pushed again. So each block is visited at most once, and the search ends even on
    // cycles that avoid the goal.
    HashSet<SpecialBlock> processedBlockList = new HashSet<SpecialBlock>();
    // Runs parallel to searchBlockStack and holds, for each block, the index of the last parameter
    // input examined. -1 means none yet.
    Stack<Integer> inConnectorPosStack = new Stack<Integer>();
    // the connected input-blocks: 
    SpecialBlock outBlock;
    // the connected input-connectors: 
    Vector<InBlockConnector> inParameterConnectors = new Vector<InBlockConnector>();
    int currentPosition;
    
    outBlock = referredBlock; // the current starting point: the referred block is
                                  // the starting point to start the search mechanism
                                  // from.

    searchBlockStack.push(outBlock);
    inConnectorPosStack.push(Integer.valueOf(-1));
    inConnectorPosStack.push(Integer.valueOf(-1));
    
    while(searchBlockStack.size() > 0) {
      processedBlockList.add(searchBlockStack.peek());
      
      if (searchBlockStack.peek() == goalBlock) {
        return false; // goal reached: recursion found
      }
      
      
      inParameterConnectors = searchBlockStack.peek().getParameterInConnectors();
      
      // set the current connector position stored for the corresponding node:
      currentPosition = inConnectorPosStack.pop().intValue() + 1;
      inConnectorPosStack.push(currentPosition);
      
      // A null input list is treated like an empty one.
      if (inParameterConnectors == null ||
          inParameterConnectors.size() < currentPosition + 1) {
        // node has no inputs or all inputs are processed:
        // remove memorized elements from last node processing.
        searchBlockStack.pop();
        inConnectorPosStack.pop();
      } else {
        
        OutBlockConnector outParameterConnector;
        
        // get the connected output of the preset node to be processed:
        outParameterConnector =
          inParameterConnectors.get(currentPosition).getLinkedConnector();
        // the connection could have been deleted:
        if (outParameterConnector == null) {
          // An unlinked input is skipped. Its index was already advanced, so the next pass
          // examines the following input.
          continue;
        }
        
        // set the new specialBlock to process:
        outBlock = (SpecialBlock) outParameterConnector.getOwner();
        // add the newly reached block to the searchstack:
        if (!processedBlockList.contains(outBlock)) {
          // A newly reached block starts at -1 so that its first input is index 0.
          searchBlockStack.push(outBlock);
          inConnectorPosStack.push(Integer.valueOf(-1));
        } 
        
      }
    }
    return true;
  }
  
  /**
   * Checks whether the given referredBlock has a recursion to the given 
   * referringBlock. In case that the referredBlock is identical to the referringBlock
   * also a recursion is returned.
   * If no recursion is returned, true is returned.
   * Algorithm with help of java.util.Stack().
   */
  public static boolean checkRefRecursion40BA7(
      SpecialBlock referringBlock, SpecialBlock referredBlock) {
    // The same depth-first search, but the edges are the parameter items that reference the
    // block's parameter, as returned by getReferringItems. Each block keeps a stack of the items
    // not yet followed instead of an index.
    SpecialBlock goalBlock = referringBlock;  // to stop the search: if the network 
                                              // goes through the current block, there
                                              // may be a recursion.
    // Helpers for the search mechanism:
    Stack<SpecialBlock> searchBlockStack = new Stack<SpecialBlock>();
    HashSet<SpecialBlock> processedBlockList = new HashSet<SpecialBlock>();
    Stack<Stack<ParameterItem>> referItemsStack = new Stack<Stack<ParameterItem>>();
    // the connected input-blocks: 
    SpecialBlock outBlock;
    // the referring items of the current block: 
    Stack<ParameterItem> referringItems = null;
    
    outBlock = referredBlock; // the current starting point: the referred block is
                                  // the starting point to start the search mechanism
                                  // from.

    searchBlockStack.push(outBlock);
    referItemsStack.push(getReferringItems(outBlock));
    
    while(searchBlockStack.size() > 0) {
      processedBlockList.add(searchBlockStack.peek());
      
      if (searchBlockStack.peek() == goalBlock) {
        return false; // goal reached: recursion found
      }
      
      // An empty item stack means every reference of the top block has been followed.
      if (referItemsStack.peek().size() < 1) {
        // node has no inputs or all inputs are processed:
        // remove memorized elements from last node processing.
        searchBlockStack.pop();
        referItemsStack.pop();
      } else {
        
        // Popping the item consumes it, so it is never followed twice. The next block is the block
        // that owns the referencing item's parameter.
        referringItems = referItemsStack.peek();
        
        // set the new specialBlock to process:
        outBlock = (SpecialBlock) referringItems.pop().getParameter().getBlock();
        // add the newly reached block to the searchstack:
        if (!processedBlockList.contains(outBlock)) {
          searchBlockStack.push(outBlock);
          referItemsStack.push(getReferringItems(outBlock));
        } 
      }
    }
    return true;
  }
  
  /**
   * Returns a stack of all referring ParameterItems for the given block.
   */
  private static Stack<ParameterItem> getReferringItems(SpecialBlock block) {
    // Collects the items that reference the block's own parameter. They are pushed in list order,
    // so the search follows the last one first.
    Stack<ParameterItem> referringItems = new Stack<ParameterItem>();
    ArrayList<ParameterItem> itemList = block.getParameter().getParameterItems().getReferences(block.getParameter());
    Iterator it = itemList.iterator();
    while(it.hasNext()) {
      referringItems.push((ParameterItem) it.next());
    }
    return referringItems;
  }
  
  /**
   * Created on first use by getToolTip and reused for every message; showTooltip adds it to the
   * view again each time.
   */
  protected IconTextTooltip fToolTip = null;
  
  private IconTextTooltip getToolTip() {
    if (fToolTip == null) {
      fToolTip = new IconTextTooltip();
    }
    return fToolTip;
  }

  /**
   * checks if the two connectors may be connected
   */
  public boolean checkInputOutputTypeCompatible(Connector start, Connector end) {
    // The first matching rule wins. Both ends in a mini block, a mini block with a UDF connector
    // figure, or High/Low paired with either of those are refused. A UDF left connector takes only
    // an input (type 0) and a UDF right connector only an output (type 1), in either drag
    // direction. Two UDF connectors are refused. A missing end also fails and, unlike
    // checkSignalTypeCompatible, shows the tooltip.
    boolean compatible = true;
    if (start != null && end != null) {
      if (start.owner().container() instanceof EditUDFFigure.MiniBlockFigure && end.owner().container() instanceof EditUDFFigure.MiniBlockFigure) {
        compatible = false;
      } else if (start.owner().container() instanceof EditUDFFigure.MiniBlockFigure && end.owner() instanceof UDFConnectorFigure) {
        compatible = false;
      } else if (end.owner().container() instanceof EditUDFFigure.MiniBlockFigure && start.owner() instanceof UDFConnectorFigure) {
        compatible = false;
      } else if (isHighOrLowToRight(start, end)) {
        compatible = false;
      } else if ((start.owner() instanceof UDFLeftConnectorFigure) && end.owner() instanceof BlockConnectorOwner) {
        compatible = ((BlockConnectorOwner)end.owner()).getBlockConnector().getInputOutputType() == 0; // must be input
      } else if ((start.owner() instanceof UDFRightConnectorFigure) && end.owner() instanceof BlockConnectorOwner) {
        compatible = ((BlockConnectorOwner)end.owner()).getBlockConnector().getInputOutputType() == 1; // must be output
      } else if (start.owner() instanceof BlockConnectorOwner && end.owner() instanceof UDFLeftConnectorFigure) {
        compatible = ((BlockConnectorOwner)start.owner()).getBlockConnector().getInputOutputType() == 0; // must be input
      } else if (start.owner() instanceof BlockConnectorOwner && end.owner() instanceof UDFRightConnectorFigure) {
        compatible = ((BlockConnectorOwner)start.owner()).getBlockConnector().getInputOutputType() == 1; // must be output
      } else if (start.owner() instanceof UDFConnectorFigure && end.owner() instanceof UDFConnectorFigure) {
        compatible = false;
      } else {
        // The fallback needs two BlockConnectorOwners. An input (0) with an output (1) passes,
        // while two inputs or two outputs fail.
        BlockConnector startBlockConnector = ((BlockConnectorOwner)start.owner()).getBlockConnector();
        BlockConnector endBlockConnector = ((BlockConnectorOwner)end.owner()).getBlockConnector();
        compatible = startBlockConnector.getInputOutputType() != endBlockConnector.getInputOutputType();
      }
    } else {
      compatible = false;
    }
    if (!compatible) {
      showTooltip(Language.getString("msg.incompatibleConnectors", "The connectors are not compatible"), 2);
    }
    return compatible;
  }
  
  /**
   * True when a connector of a High or Low block meets a UDF connector figure or a connector
   * inside a mini block, in either order.
   */
  protected boolean isHighOrLowToRight(Connector start, Connector end) {
    if (isHighOrLowConnector(start) && end.owner() instanceof UDFConnectorFigure) {
      return true;
    } else if (start.owner() instanceof UDFConnectorFigure && isHighOrLowConnector(end)) {
      return true;
    } else if (isHighOrLowConnector(start) && end.owner().container() instanceof EditUDFFigure.MiniBlockFigure) {
      return true;
    } else if (start.owner().container() instanceof EditUDFFigure.MiniBlockFigure && isHighOrLowConnector(end)) {
      return true;
    }
    return false;
  }

  /**
   * Only a connector whose owner figure sits inside a BlockFigure holding a HighBlock or LowBlock
   * counts.
   */
  protected boolean isHighOrLowConnector(Connector connector) {
    Figure figure = connector.owner();
    if (figure.container() instanceof BlockFigure) {
      Block blk = ((BlockFigure)figure.container()).getBlock();
      if (blk instanceof HighBlock || blk instanceof LowBlock) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Applies only in UDF views; any other view returns true. Linking a left UDF connector is
   * refused once the edit figure already has udfInConnectorCount input figures, and likewise for
   * right connectors with udfOutConnectorCount. Example: with a limit of 4 and 4 inputs present, 4
   * >= 4 refuses.
   */
  protected boolean checkMaxMiniNumber(DrawingView view, Connector start, Connector end) {
    if (view instanceof LogoDrawingViewUDF) {
      EditUDFFigure editUDFFigure = ((LogoDrawingUDF)view.drawing()).getEditUDFFigure();
      int maxInConnectorCount = ((LogoDrawingUDF)view.drawing()).getWiringDiagram().getHardware().getIntProperty("udfInConnectorCount");
      int maxOutConnectorCount = ( (LogoDrawingUDF)view.drawing()).getWiringDiagram().getHardware().getIntProperty("udfOutConnectorCount");
      if (  (end.owner() instanceof UDFLeftConnectorFigure) || (start.owner() instanceof UDFLeftConnectorFigure)) { 
        if (editUDFFigure.getInputfigures().size() >= maxInConnectorCount) {
          // The limit appears in the fallback text and is also passed as a message argument.
          showTooltip(Language.getString("msg.maxUDFInConnectors", "Maximum number ("+maxInConnectorCount+") of Input Connectors exceeded", maxInConnectorCount), 2);
          return false;
        }
      }
      if (  (end.owner() instanceof UDFRightConnectorFigure) || (start.owner() instanceof UDFRightConnectorFigure)) {
        if (editUDFFigure.getOutputfigures().size() >= maxOutConnectorCount) {
          showTooltip(Language.getString("msg.maxUDFOutConnectors", "Maximum number ("+maxOutConnectorCount+") of Output Connectors exceeded", maxOutConnectorCount), 2);
          return false;
        }
      }
    }
    return true;
  }

  public DrawingView getView() {
    return fView;
  }

  /**
   * Callers such as ChangeOutputIfcHandle.invokeStart set this before checks run, so failures
   * become visible.
   */
  public void setView(DrawingView view) {
    fView = view;
  }


  /**
   * Callers set this to the candidate figure's location before a check, so any warning appears
   * next to that figure.
   */
  public void setTooltipLocation(Point tooltipLocation) {
    fTooltipLocation = tooltipLocation;
  }
  
}
