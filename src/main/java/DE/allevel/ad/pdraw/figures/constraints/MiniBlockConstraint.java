/*
 * Constraint for a block in the UDF editor, where restoring a deleted input or output block is
 * allowed only while the UDF stays below the hardware limit for that kind of block.
 */
package DE.allevel.ad.pdraw.figures.constraints;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;

public class MiniBlockConstraint extends BlockConstraint {
	
   
    private static final long serialVersionUID = 1L;

	/**
     * Empty constructor.
     */
    public MiniBlockConstraint() {}

    /**
     * Constructor with Figure instance.
     */
    public MiniBlockConstraint(Figure figure) {
        super(figure);
    }

    /**
     * Restores a previously deleted block, unless the UDF already holds
     * the maximum number of input or output blocks.
     */
    public void undoDelete() {
    	
    	if (!deleted)
    		return;
    	
    	// The drawing must be a LogoDrawingUDF; both limits are read from its hardware properties
    	// before the type checks below.
    	LogoDrawingUDF drawing = (LogoDrawingUDF) getDrawing();
		EditUDFFigure editUDFFigure = drawing.getEditUDFFigure();
		int maxInConnectorCount = drawing.getWiringDiagram().getHardware().getIntProperty("udfInConnectorCount");
		int maxOutConnectorCount = drawing.getWiringDiagram().getHardware().getIntProperty("udfOutConnectorCount");
    	
    	if (! (this.figure instanceof BlockFigure)){
    		return;
    	}

    	Block figureBlock = ((BlockFigure)this.figure).getBlock();

    	// Example: with a limit of 4 and 4 input figures already present, the block stays deleted.
    	if (figureBlock instanceof InputBlock && (editUDFFigure.getInputfigures().size() >= maxInConnectorCount)){
    		return;
    	}

    	if (figureBlock instanceof OutputBlock && (editUDFFigure.getOutputfigures().size() >= maxOutConnectorCount)){
    		return;
    	}
    	
    	// Only reached when there is room or the block is neither an input nor an output.
    	super.undoDelete();
    }
}
