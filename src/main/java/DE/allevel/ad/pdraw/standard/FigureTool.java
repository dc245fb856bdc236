/*
 * Static helpers that keep a block figure's parameter decoration (arrow, parameter box,
 * hidden-parameter figure) and the parameter connection lines in step with the block model. The
 * block's parameter connectors live on the SpecialBlock and are cleared or extended together with
 * the figures. When a line joins an analog parameter output to an analog parameter input, the
 * input item's value is switched to reference the output item and a parameter-set event is fired.
 * Bulk hide/show and line removal walk the figures of the active editor's drawing, reached through
 * the application singleton, or of a given LogoComfort.
 */
package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.Drawing;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterAnalogInBlockConnector;
import DE.allevel.ad.logo.model.ParameterAnalogOutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.Reference;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.util.TimeValueProperties;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParameterBoxFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;
import DE.allevel.ad.pdraw.figures.constraints.InputLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutputLineConstraint;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FigureTool {
	
	/**
	 * Every member is static; the private constructor prevents instances.
	 */
	private FigureTool() {
	}
	
    /**
     * The teardown runs only when an arrow figure exists; without one, nothing is removed, not
     * even parameter connectors. Each box has its constraints removed before it leaves the block
     * figure. The block is then cast to SpecialBlock to clear its parameter connectors, so any
     * block with an arrow must be a SpecialBlock.
     */
    public static void removeBoxFromBlockFigure(BlockFigure blockFigure) {
    	if ( blockFigure.getArrowFigure() != null ) {
    		blockFigure.remove(blockFigure.getArrowFigure());
    		if ( blockFigure.getParameterBoxFigure() != null ) {	
    			blockFigure.getParameterBoxFigure().removeConstraintsFromBlock();	
    			blockFigure.remove(blockFigure.getParameterBoxFigure());
    		}
    		if ( blockFigure.getParamHiddenFigure() != null ) {
    			blockFigure.getParamHiddenFigure().removeConstraintsFromBlock();
    			blockFigure.remove(blockFigure.getParamHiddenFigure());
    		}
    		((SpecialBlock)blockFigure.getBlock()).clearParamConnectors();
    	}
    }
    
    /**
     * The varargs flag is optional: its first value, if present, is passed to addArrowFigure, and
     * with no argument false is passed. For example, addBoxToBlockFigure(f) calls
     * addArrowFigure(false), while addBoxToBlockFigure(f, true) calls addArrowFigure(true); any
     * further values are ignored.
     */
    public static void addBoxToBlockFigure(BlockFigure blockFigure, boolean... showBoxes) {
    	boolean isShowParameterBox = false;
    	if ( showBoxes.length > 0 ) {
    		isShowParameterBox = showBoxes[0];
    	}
    	
		blockFigure.addArrowFigure( isShowParameterBox );
		blockFigure.addParameterBoxFigure();

		if ( blockFigure.getArrowFigure() != null ) {
			// Layout is skipped when addArrowFigure produced no arrow figure.
			blockFigure.layoutParameterBox();
		}
    }
    
    // returns the bottom-most visible figure of the block
    public static Figure getLowestFigure(BlockFigure blockFigure) {
    	// Without an arrow, the image figure is the lowest. With an arrow, a shown parameter box
    	// wins over a shown hidden-parameter figure; if neither is shown, the arrow itself is
    	// returned.
    	if ( blockFigure.getArrowFigure() == null ) {
    		return blockFigure.getImageFigure();
    	}
    	else {
    		if ( blockFigure.getParameterBoxFigure() != null && blockFigure.getParameterBoxFigure().isShow() ) {
    			return blockFigure.getParameterBoxFigure();
    		}
    		else if ( blockFigure.getParamHiddenFigure() != null && blockFigure.getParamHiddenFigure().isShow()) {
        		return blockFigure.getParamHiddenFigure();
    		}
    	}
    	return blockFigure.getArrowFigure();
    }

    /**
     * The method dispatches on the line type. A virtual connection carries a set of fixed lines,
     * each handled on its own, while a plain connection is a single output-to-input link. In both
     * cases processFixedLine runs only when the input side is an analog parameter input connector
     * and the output side an analog parameter output connector; other pairs are ignored.
     */
    public static void updateParameterConnection(FixedElbowConnection connectionFigure) {
        
        if ( connectionFigure instanceof VirtualElbowConnection ) {
            HashSet<VirtualElbowConnection.DecoratedConnectLine> actualLines
                        = ((VirtualElbowConnection)connectionFigure).getFixedLineSet();
            
            Iterator<VirtualElbowConnection.DecoratedConnectLine> it = actualLines.iterator();
            while ( it.hasNext() ) {
                VirtualElbowConnection.DecoratedConnectLine dLine = it.next();
                // These casts require each fixed line to end at an interface figure holding an
                // InBlockConnector and start at one holding an OutBlockConnector; anything else
                // throws ClassCastException.
                BlockConnector inConnector = ((InBlockConnector)((BlockIfcFigure)dLine.getEndConnector().owner()).getBlockConnector());
                BlockConnector outConnector = ((OutBlockConnector)((BlockIfcFigure)dLine.getStartConnector().owner()).getBlockConnector());
                
                if ( inConnector instanceof ParameterAnalogInBlockConnector 
                		&& outConnector instanceof ParameterAnalogOutBlockConnector ) {
                	processFixedLine((ParameterAnalogInBlockConnector)inConnector, (ParameterAnalogOutBlockConnector)outConnector );
                }
            }
            
        }
        else {
            // Lines that do not start at an output interface figure and end at an input interface
            // figure are left unchanged.
            if ( ! (connectionFigure.start().owner() instanceof OutputIfcFigure) ) 
                return;
            
            if ( ! (connectionFigure.end().owner() instanceof InputIfcFigure) ) 
                return;
            
            BlockConnector outConnector = ((OutputIfcFigure)connectionFigure.start().owner()).getBlockConnector();
            BlockConnector inConnector = ((InputIfcFigure)connectionFigure.end().owner()).getBlockConnector();
            
            if ( inConnector instanceof ParameterAnalogInBlockConnector 
            		&& outConnector instanceof ParameterAnalogOutBlockConnector ){
            	processFixedLine((ParameterAnalogInBlockConnector)inConnector, (ParameterAnalogOutBlockConnector)outConnector );
            }
        }
    }
    
    /**
     * Makes the input side's parameter item point at the output side's item. A time value is
     * switched to a reference, and an integer-or-reference value gets its reference set; any other
     * value type is left as is. The parameter-set event on the input block's parameter fires in
     * every case, even when no value changed.
     */
    public static void processFixedLine(ParameterAnalogInBlockConnector inConnector, ParameterAnalogOutBlockConnector outConnector) {
        
        ParameterItem endParameterItem = inConnector.getParameterItem();
        ParameterItem startParameterItem = outConnector.getParameterItem();
        Object obj = endParameterItem.getValue();
        
        if ( obj instanceof TimeValueProperties ) {
            ((TimeValueProperties)obj).changeValueToReference(startParameterItem);
        }
        else if ( obj instanceof IntegerOrBlockReference ) {
            ((IntegerOrBlockReference)obj).setReference(startParameterItem);
        }
        
        inConnector.getOwner().getParameter().fireParameterSetEvent();
    }
    
    /**
     * Uses the first LogoComfort passed, or the editor of the active top-level view when none is
     * given. For each block figure whose arrow is currently shown, it sets that arrow on the
     * HideShowAction and runs doIt once; figures without an arrow are skipped.
     */
    public static void hideAllParameterBoxes(LogoComfort... comforts) {
    	LogoComfort logoComfort = null;
    	if ( comforts != null && comforts.length > 0 ) {
    		logoComfort = comforts[0];
    	}
    	else {
    		logoComfort = (LogoComfort)Application.getInstance().
    	                getActiveMDIManager().getActiveTopLevelView().getEditor();
    	}
    	
		LogoDrawing drawing = (LogoDrawing)logoComfort.drawing();
		Enumeration<Figure> figures = drawing.figures();
		Figure f = null;
		
		// The action comes from the editor's action factory under the key HideShowAction and is
		// reused for every matching figure.
		HideShowAction hideShowAction = (HideShowAction)logoComfort.getActionManager()
				.getActionFactory().getAction("HideShowAction");
		while ( figures.hasMoreElements() ) {
			f = figures.nextElement();
			if ( f instanceof BlockFigure && ((BlockFigure)f).getArrowFigure() != null 
			    && ((BlockFigure)f).getArrowFigure().isShow() ) {
			    
			    hideShowAction.setArrowImageBeforeClick(((BlockFigure)f).getArrowFigure());
				hideShowAction.doIt();
			}
		}
    }
    
    /**
     * Same walk as hideAllParameterBoxes, but for arrows currently not shown. It always uses the
     * active editor and a newly created HideShowAction rather than the factory's instance.
     */
    public static void showAllParameterBoxes() {
        
    	LogoComfort logoComfort = (LogoComfort)Application.getInstance().
                getActiveMDIManager().getActiveTopLevelView().getEditor();
    	
		LogoDrawing drawing = (LogoDrawing)logoComfort.drawing();
		Enumeration<Figure> figures = drawing.figures();
		Figure f = null;
		HideShowAction hideShowAction = new HideShowAction();

		while ( figures.hasMoreElements() ) {
			f = figures.nextElement();
			
			if ( f instanceof BlockFigure && ((BlockFigure)f).getArrowFigure() != null 
    		     && ((BlockFigure)f).getArrowFigure().isShow() == false ) {
		
				hideShowAction.setArrowImageBeforeClick(((BlockFigure)f).getArrowFigure());
				hideShowAction.doIt();
			}
		}
    }
    
    
    
    /***
     * Changes the "T!"/"T!L" inputs of the parameter box belonging to the given parameter:
     * - not selectDefault: creates new ParamInConnector's for the parameter box items
     *   and calls figure.addParamInputIfc(<Map>)
     *   
     * - selectDefault: removes the matching input connectors from the block
     *   and the input figures from the parameter box
     ***/
    public static void changeParamInputFigures(BlockParameter blockParameter, boolean isSelectDefault) {
        
        // The scan stops at the first block figure that has a parameter box and either owns
        // blockParameter itself or is a UDF block with an item whose source item belongs to
        // blockParameter. All comparisons are by identity.
        FigureEnumeration figureEnum =
                ((LogoDrawingView)Application.getInstance().getActiveMDIManager()
                            .getActiveTopLevelView()).drawing().figures();
        
        Block block = null;
        ParameterBoxFigure parameterBoxFigure = null;
        Figure figure = null;
        UDFBlock udfBlock = null;
        ParameterItemList udfItemList = null;
        BlockParameter sourceParameter = null;
        
        // find parameter box figure we need to change
        while ( figureEnum.hasMoreElements() ) {
            figure = figureEnum.nextFigure();
        
            if ( ! (figure instanceof BlockFigure) ) continue;
            
            // look for parameter - maybe no box at this block
            block = ((BlockFigure)figure).getBlock();
            if ( block.getParameter() == blockParameter 
                    && ((BlockFigure)figure).getParameterBoxFigure() != null ) {
                parameterBoxFigure = ((BlockFigure)figure).getParameterBoxFigure();
                break;
            }
            else if ( block instanceof UDFBlock ) {
                udfBlock = (UDFBlock)block;
                udfItemList = ((UDFBlockParameter)udfBlock.getParameter()).getParameterItems();
                
                for ( int i = 0; i < udfItemList.size(); i++ ) {
                    sourceParameter = ((UDFParameterItem)udfItemList.get(i)).getSourceParameterItem().getParameter();
                    if ( sourceParameter == blockParameter
                            && ((BlockFigure)figure).getParameterBoxFigure() != null ) {
                        parameterBoxFigure = ((BlockFigure)figure).getParameterBoxFigure();
                        break;
                    }
                }
                // The inner break only leaves the item loop; this break stops the figure scan, so
                // block still refers to the matching figure's block for the code below.
                if ( parameterBoxFigure != null ) break;
            }
        }
        
        // If no block figure with a box matches, nothing changes.
        if ( parameterBoxFigure == null ) return;
        
        // Only the items that belong in the parameter box are examined; the index i of each item
        // is its key in the maps exchanged with the box figure.
        ParameterItemList paramList 
                            = block.getParameter().getParameterItems().getParameterBoxItems();
        
        if ( ! isSelectDefault ) {
            InBlockConnector inConnector = null;
            ParameterItem pi = null;
            Map<Integer, InBlockConnector> inConnectorsMap = new Hashtable<Integer, InBlockConnector>();
            for ( int i = 0; i < paramList.size(); i++ ) {
                
                pi = (ParameterItem)paramList.get(i);
                // A UDF item qualifies when its source item belongs to blockParameter and has
                // identifier T! or T!L. Any other item qualifies on its own identifier alone.
                // Items whose identifier is already shown by an input figure of the box are
                // skipped, so repeated calls add no duplicates.
                if ( (
                        // for UDF items the identifier of the source item is checked
                        (pi instanceof UDFParameterItem) ?
                            (((UDFParameterItem)pi).getSourceParameterItem().getParameter() == blockParameter)
                            && (((UDFParameterItem)pi).getSourceParameterItem().getIdentifier().equals("T!")
                               || ((UDFParameterItem)pi).getSourceParameterItem().getIdentifier().equals("T!L"))
                        : (pi.getIdentifier().equals("T!"))
                        	|| pi.getIdentifier().equals("T!L")
                       )
                     // and check if we have an connector with the same parameter
                     && ! chkParamFigExists(pi, parameterBoxFigure) ) {
                    // The connector is built on the item instance bound to the block's own
                    // parameter. It is registered on the block as well as placed in the map for
                    // the box figure.
                    pi = pi.getInstanceForParameter(block.getParameter());
                    inConnector = new ParameterAnalogInBlockConnector(block, 0.0, "", pi);
                    inConnectorsMap.put(i, inConnector);
                    ((SpecialBlock)block).addParamInConnector(inConnector);
                }
            }
            // This is called even with an empty map, e.g. when every qualifying item already has
            // an input figure.
            parameterBoxFigure.addParamInputIfc(inConnectorsMap);
        }
        else {
            ParameterConnector inputConnector = null;
            Map<Integer, InputIfcFigure> inputFiguresMap = parameterBoxFigure.getInputFiguresMap();
            // Keys are collected here and removed only after the loop, because changing a map
            // while iterating its entry set leaves the iteration undefined.
            List<Integer> keyArr = new ArrayList<Integer>(2);
            
            for ( Map.Entry<Integer, InputIfcFigure> entry: inputFiguresMap.entrySet() ) {
                
                // Every value in the box's input map is expected to be a ParamInputIfcFigure whose
                // connector is a ParameterConnector.
                ParamInputIfcFigure inputIfcFigure = (ParamInputIfcFigure)entry.getValue();
                inputConnector = (ParameterConnector)inputIfcFigure.getBlockConnector();
                
                ParameterItem pi = inputConnector.getParameterItem();
                if ( pi instanceof UDFParameterItem) {
                    if ( ((UDFParameterItem)pi).getSourceParameterItem().getParameter() == blockParameter
                            && (((UDFParameterItem)pi).getSourceParameterItem().getIdentifier().equals("T!")
                                || ((UDFParameterItem)pi).getSourceParameterItem().getIdentifier().equals("T!L"))) {
                        
                        // Connectors on the block are matched by item identifier, so every one
                        // with that identifier is removed.
                        removeFromParamInConnectors(
                            ((SpecialBlock)block).getParameterInConnectors(), pi );
                        keyArr.add(entry.getKey());
                    }
                }
                else if ( inputConnector.getParameterItem().getIdentifier().equals("T!")
                        || inputConnector.getParameterItem().getIdentifier().equals("T!L")) {

                    removeFromParamInConnectors(((SpecialBlock)block).getParameterInConnectors(), pi );
                    keyArr.add(entry.getKey());
                }
            }
            
            for ( int i = 0; i < keyArr.size(); i++ ) {
                inputFiguresMap.remove(keyArr.get(i));
            }
        }
    }

    /**
     * Every parameter connect line found by the ParameterBoxManager is removed from the active
     * editor's drawing. Then one interface figure per line is removed: the start owner under an
     * input-line constraint, the end owner under an output-line constraint. The manager's linked
     * objects for these lines are dropped last.
     */
    public static void removeParamConnectLines() {
        Vector<FixedElbowConnection> connectorLineList = ParameterBoxManager.getInstance().findAllParamConnectLines();
        Drawing drawing = ((LogoComfort)Application.getInstance().
                getActiveMDIManager().getActiveTopLevelView().getEditor()).drawing();
        
        drawing.removeAll(connectorLineList);
        
        FixedElbowConnection connectLine;
        Iterator<FixedElbowConnection> it = connectorLineList.iterator();
        
        while ( it.hasNext() ) {
            connectLine = it.next();
            if ( connectLine.getConstraint() instanceof InputLineConstraint ) {
                drawing.remove(connectLine.start().owner());
            }
            if ( connectLine.getConstraint() instanceof OutputLineConstraint ) {
                drawing.remove(connectLine.end().owner());
            }
        }
        ParameterBoxManager.getInstance().removeLinkedObjects(connectorLineList);
    }
    
    /**
     * Same steps as the no-argument overload, but on the given editor's drawing and with the lines
     * the manager finds for that editor.
     */
    public static void removeParamConnectLines(LogoComfort logoComfort) {
        Vector<FixedElbowConnection> connectorLineList = ParameterBoxManager.getInstance().
                                                    findAllParamConnectLines(logoComfort);
        Drawing drawing = logoComfort.drawing();
        
        drawing.removeAll(connectorLineList);
        
        FixedElbowConnection connectLine;
        Iterator<FixedElbowConnection> it = connectorLineList.iterator();
        
        while ( it.hasNext() ) {
            connectLine = it.next();
            if ( connectLine.getConstraint() instanceof InputLineConstraint ) {
                drawing.remove(connectLine.start().owner());
            }
            if ( connectLine.getConstraint() instanceof OutputLineConstraint ) {
                drawing.remove(connectLine.end().owner());
            }
        }
        ParameterBoxManager.getInstance().removeLinkedObjects(connectorLineList);
    }
    
    /**
     * A null or empty map draws nothing. Otherwise the map goes to the manager, on the given
     * editor or, when logoComfort is null, through the overload without an editor.
     */
    public static void drawLines(Map<ParameterItem, ParameterItem> blockReferenceMap, LogoComfort logoComfort) {
        if ( blockReferenceMap == null || blockReferenceMap.isEmpty() ) {
            return;
        }
        
        ParameterBoxManager parameterBoxManager = ParameterBoxManager.getInstance();
        if ( logoComfort == null ) parameterBoxManager.drawLinesByMap(blockReferenceMap);
        else  parameterBoxManager.drawLinesByMap(blockReferenceMap, logoComfort);
    }
    
    
    /** 
     * Returns {parameter item, time unit, end block} of a line ending at a referenced
     * time value; all entries are null otherwise.
     */
    public static Object[] getLineEndInfo(FixedElbowConnection connectionLine) {
        
    	ParameterConnector parameterConnector = null;
    	ParameterItem paramItem = null;
    	TimeUnit timeUnit = null;
    	Block endBlock = null;
    	
    	// Only lines ending at a parameter input figure are inspected. The value is read from the
    	// item instance bound to the end block's parameter. A time unit is taken only when that
    	// value is a time value whose current value is a Reference.
    	Figure inputIfcFigure = connectionLine.end().owner();
    	if ( inputIfcFigure instanceof ParamInputIfcFigure ) {
    		parameterConnector = (ParameterConnector)((ParamInputIfcFigure)inputIfcFigure).getBlockConnector();
    		endBlock = ((ParamInputIfcFigure)inputIfcFigure).getBlockConnector().getOwner();
    		
    		paramItem = parameterConnector.getParameterItem();
    		Object obj = paramItem.getInstanceForParameter(endBlock.getParameter()).getValue();
    		
    		if ( obj instanceof TimeValueProperties ) {
    			if ( ((TimeValueProperties)obj).getCurrentValue() instanceof Reference ) {
    				timeUnit = ((Reference)((TimeValueProperties)obj).getCurrentValue()).getTimeUnit();
    			}
    		}
    	}
    	// Any case without a time unit clears the other entries too, so callers get all three set
    	// or all null. For example, a line ending at a plain input figure yields {null, null,
    	// null}.
    	if ( timeUnit == null ) {
    		paramItem = null;
    		endBlock = null;
    	}
    	return new Object[] {paramItem, timeUnit, endBlock};
    }
    
    
    public static void updateReferenceLine(TimeUnit oldValue, TimeUnit newValue, BlockParameter blockParameter) {
    	boolean isOldRefer = oldValue instanceof Reference;
    	boolean isNewRefer = newValue instanceof Reference;
    	
    	if ( ! isOldRefer && ! isNewRefer ) return;
    	
    	
    }
    
    /**
     * Returns true when some input figure of the box has a connector whose parameter item shares
     * the identifier of item. An empty input map gives false.
     */
    private static boolean chkParamFigExists(ParameterItem item, ParameterBoxFigure boxFigure) {
        ParameterConnector paramConnector = null;
        
        Map<Integer, InputIfcFigure> inputFiguresMap = boxFigure.getInputFiguresMap();
        
        for ( Map.Entry<Integer, InputIfcFigure> entry: inputFiguresMap.entrySet()  ) {
            paramConnector = (ParameterConnector)((ParamInputIfcFigure)entry.getValue()).getBlockConnector();
            if ( paramConnector.getParameterItem().getIdentifier().equals(item.getIdentifier()) ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Walks the vector with its iterator, so entries can be removed during the walk. It removes
     * every parameter connector whose item has the identifier of item; connectors that are not
     * ParameterConnector are kept.
     */
    private static void removeFromParamInConnectors(Vector<InBlockConnector> paramInConns, ParameterItem item) {
        
        Iterator<InBlockConnector> it = paramInConns.iterator();
        InBlockConnector paramConnector = null;
        
        while ( it.hasNext() ) {
            paramConnector = it.next();
            if ( paramConnector instanceof ParameterConnector ) {
            	ParameterItem itemOfConnector = ((ParameterConnector)paramConnector).getParameterItem();
            	if ( itemOfConnector.getIdentifier().equals(item.getIdentifier()) ) {
            		it.remove();
            	}
            }
        }
    }
}
