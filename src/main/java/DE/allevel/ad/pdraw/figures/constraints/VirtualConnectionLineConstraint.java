package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.ParamVirtualIfcFigure;
import DE.allevel.ad.pdraw.figures.VirtualElbowConnection;

import java.util.HashSet;
import java.util.Iterator;

/**
 * A VirtualConnectionLineConstraint is the reflection of the physical line. In case, that this virtual line has disappeared,
 * the correspondent real inSet-Lines of the pdrConnection are eliminated.
 */
public class VirtualConnectionLineConstraint extends ConnectionLineConstraint
{
    
    
    private static final long serialVersionUID = 1L;
    
    
    
    /**
     * Constructor for serializing
     */
    public VirtualConnectionLineConstraint() {
        super();
    }

    
    
    /**
     * Special constructor to link virtual to real lines automatically  
     * @param f the figure that is linked to this constraint.
     */
    public VirtualConnectionLineConstraint(Figure f)
    {
        super(f);
    } // end VirtualConnectionLineConstraint()
    
    
    
    /**
     * Before the virtual line is deleted, the connections of the inSet of this virtual line are eliminated: 
     * that means, the inBlockConnector disconnects from the outBlockConnector.
     */
    public void doDelete()
    {
        // The base deletion runs first, and only then are the real lines of the fixed line set
        // disconnected in the model. If that set is empty, only the base deletion happens.
        super.doDelete();        
        
        VirtualElbowConnection virtualLine = (VirtualElbowConnection)getFigure();
        HashSet realLines = virtualLine.getFixedLineSet();
        Iterator it = realLines.iterator();	
        
        while (it.hasNext()){
            VirtualElbowConnection.DecoratedConnectLine realLine = (VirtualElbowConnection.DecoratedConnectLine)it.next(); // Real line to the parameter block
            // The end connector's owner must be a BlockIfcFigure holding an InBlockConnector, and
            // the start owner must hold an OutBlockConnector. Any other type throws
            // ClassCastException.
            InBlockConnector inBlockConnector = (InBlockConnector)((BlockIfcFigure)realLine.getEndConnector().owner()).getBlockConnector();
            // Get the connector of the parameter block, on which the real line is connected
            OutBlockConnector outBlockConnector = (OutBlockConnector) ((BlockIfcFigure)realLine.getStartConnector().owner()).getBlockConnector();
            // Get the connector from which the line comes in the function block.
            // Eliminate the correspondent connections
            inBlockConnector.disconnect(outBlockConnector);
        }
    } // end doDelete
    
    /**
     * Here the automatic virtual/real linking is done
     */
    public void linkConstraints(){
        // If an end sits on a ParamVirtualIfcFigure, the owning BlockFigure's hidden parameter
        // figure is shown. So is the matching virtual interface: the output one for the start end,
        // the input one for the end end.
        if(((FixedElbowConnection)figure).startFigure() instanceof ParamVirtualIfcFigure){
            BlockFigure startBlockFigure = (BlockFigure) ((FixedElbowConnection)figure).startFigure().container();
            startBlockFigure.getParamHiddenFigure().setShow(true);
            startBlockFigure.getParamHiddenFigure().getOutputVirtualIfcFigure().setShow(true);
        }
        if(((FixedElbowConnection)figure).endFigure() instanceof ParamVirtualIfcFigure){
            BlockFigure endBlockFigure = (BlockFigure) ((FixedElbowConnection)figure).endFigure().container();
            endBlockFigure.getParamHiddenFigure().setShow(true);
            endBlockFigure.getParamHiddenFigure().getInputVirtualIfcFigure().setShow(true);
        }
        // Automatic creation of corresponding links
        addBidirectionalLink(((FixedElbowConnection)figure).endFigure().getConstraint());
        addBidirectionalLink(((FixedElbowConnection)figure).startFigure().getConstraint());
    }
    
    
    
    /**
     * Physical elements that map with this virtual element are connected in the model.
     */
    public void connectInModel()
    {
        // This walks the same fixed line set as doDelete and connects each in/out pair instead of
        // disconnecting it.
        VirtualElbowConnection virtualLine = (VirtualElbowConnection)getFigure();
        HashSet realLines = virtualLine.getFixedLineSet();
        Iterator it = realLines.iterator();	
        
        while (it.hasNext()){
            VirtualElbowConnection.DecoratedConnectLine realLine = (VirtualElbowConnection.DecoratedConnectLine)it.next(); // Real line to the parameter block
            InBlockConnector inRealConnector = (InBlockConnector)((BlockIfcFigure)realLine.getEndConnector().owner()).getBlockConnector();
            // Get the connector of the parameter block, on which the real line is connected
            OutBlockConnector outRealConnector = (OutBlockConnector) ((BlockIfcFigure)realLine.getStartConnector().owner()).getBlockConnector();
            // Get the connector from which the line comes in the function block.
            // Connect the corresponding connections
            inRealConnector.connect(outRealConnector);
        }
    } // end connectInModel()
    
    
    
    /**
     * Undoes the deletion and invalidates the connected block figures.
     */
    public void undoDelete()
    {
        super.undoDelete();
        // Both end containers must be BlockFigures. They are repainted only after the base undo
        // has restored the line.
        BlockFigure startBlockFigure = (BlockFigure) ((FixedElbowConnection)figure).startFigure().container();
        BlockFigure endBlockFigure = (BlockFigure) ((FixedElbowConnection)figure).endFigure().container();
        
        startBlockFigure.invalidate(); // Invalidate repaints the figure
        endBlockFigure.invalidate();
    }
    
    
} // end VirtualConnectionLineConstraint
