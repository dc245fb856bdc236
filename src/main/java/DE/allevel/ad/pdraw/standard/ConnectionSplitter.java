package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InputLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutputLineConstraint;

import java.awt.Point;
import java.util.Vector;

/**
 * Base class for all supported kind of cutted connections. To create a new
 * kinf of a cutted connection extend this class.
 * 
 *
 */
public abstract class ConnectionSplitter {
	/**
	 * These are the values passed as splitOrientation: 1 puts the label on the right, -1 on the
	 * left.
	 */
	protected int LABEL_RIGHT=1;
	protected int LABEL_LEFT=-1;
	/**
	 * creates the cutted connection from the original line.
	 * @param originalFixedElbowConnection
	 * @return
	 */
	public CuttedConnectionConstraint splittConnection(FixedElbowConnection originalFixedElbowConnection, DrawingView view) {
		CuttedConnectionConstraint cuttedConnectionConstraint=null;
		//remove all the stuff connected to the original line
		originalFixedElbowConnection.getConstraint().delete();
		
		// The end points of the original line are read after its constraint was deleted; only
		// these two points are used to place the cut figures.
		Point firstElbowPoint=originalFixedElbowConnection.pointAt(0);
		Point lastElbowPoint=originalFixedElbowConnection.pointAt(originalFixedElbowConnection.pointCount()-1);
		
		//create the two partnered CutConnectFigures
		OutputCutConnectFigure outputCutConnectFigure = new OutputCutConnectFigure(new Point(0,0)); 
		InputCutConnectFigure inputCutConnectFigure = new InputCutConnectFigure(new Point(0,0));
		outputCutConnectFigure.setPartner(inputCutConnectFigure); 
		inputCutConnectFigure.setPartner(outputCutConnectFigure); 
			
		//create two FixedElbow lines and set temporary the startpoint and the endpoint of the the two lines to zero
		FixedElbowConnection inputLine = new FixedElbowConnection(); inputLine.setConstraint(new InputLineConstraint(inputLine));
		// Zero placeholder points; the real ends are set by the connectStart and connectEnd calls
		// below.
		inputLine.startPoint(0,0); inputLine.endPoint(0,0);
		FixedElbowConnection outputLine = new FixedElbowConnection(); outputLine.setConstraint(new OutputLineConstraint(outputLine));
		outputLine.startPoint(0,0); outputLine.endPoint(0,0);
		
		//create the cuttedConnectionConstraint object an set the connectionFigure of each object to the object 
		cuttedConnectionConstraint=new CuttedConnectionConstraint();
		// All four new parts share one CuttedConnectionConstraint as their container.
		outputLine.getConstraint().setContainer(cuttedConnectionConstraint);
		inputLine.getConstraint().setContainer(cuttedConnectionConstraint);
		inputCutConnectFigure.getConstraint().setContainer(cuttedConnectionConstraint);
		outputCutConnectFigure.getConstraint().setContainer(cuttedConnectionConstraint);
				
		//Determin the position of the outputCutConnectFigure set directly in the new figure 
		//the label visibility and change label position if needed
		
		Point outputCutConnectFigurePosition=this.determinCutConnectFigurePosition(outputCutConnectFigure,lastElbowPoint,LABEL_LEFT,view);
	    // The output figure is in the drawing only while the input figure's position is found, so
	    // that free-space search sees it as occupied. It is removed again right after.
	    view.drawing().add(outputCutConnectFigure);
		Point inputCutConnectFigurePosition=this.determinCutConnectFigurePosition(inputCutConnectFigure,firstElbowPoint,LABEL_RIGHT,view);
		view.drawing().remove(outputCutConnectFigure);
		
		//connect the two lines to the owner figures ..(set startpoint, endpoint)
		outputLine.connectStart(originalFixedElbowConnection.start());
		// Each line is connected at the position returned for its cut figure. outputLine runs from
		// the original start to the input cut figure, and inputLine runs from the output cut
		// figure to the original end.
		outputLine.connectEnd(inputCutConnectFigure.connectorAt(inputCutConnectFigurePosition.x, inputCutConnectFigurePosition.y) );
		inputLine.connectStart(outputCutConnectFigure.connectorAt(outputCutConnectFigurePosition.x, outputCutConnectFigurePosition.y));
		inputLine.connectEnd(originalFixedElbowConnection.end());
		
		// The original line's constraint is kept as the direct connection, even though delete()
		// was called on it above.
		cuttedConnectionConstraint.setDirectConnection((ConnectionLineConstraint)originalFixedElbowConnection.getConstraint());
		//update the LogoDrawing Description
		outputCutConnectFigure.setDescription((LogoDrawing)view.drawing());
		inputCutConnectFigure.setDescription((LogoDrawing)view.drawing());
		return cuttedConnectionConstraint;
	}
	
	/**
	 * Determin the CutConnectFigurePosition and the Label Visibility/visibility and Position of one <code>CutConnectFigure</code>
	 * @param sourceCutConnectFigure CutConnectFigure to calculate the position for
	 * @param startPoint Point from where to start the search of a free space
	 * @param splitOrientation side of the label, LABEL_RIGHT (1) or LABEL_LEFT (-1)
	 * @param view
	 * @return Point with the visible Label and the position of for the sourceCutConnectFigure 
	 */
	protected abstract Point determinCutConnectFigurePosition(CutConnectFigure sourceCutConnectFigure, Point startPoint, int splitOrientation, DrawingView view);
	
	/**
	 * Helper method to test if a Vector over InlineConstraints contains more then just InlineConstraints 
	 * @param segmentFigures a vector over connection elements which are constraint in the CutConnectionFigure
	 * @return true if only LineConstraint are in the Vector, else false
	 */
	protected abstract boolean justContainsLines(Vector segmentFigures);
	
} // end class ConnectionSplitter
