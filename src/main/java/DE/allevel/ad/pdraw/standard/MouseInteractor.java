package DE.allevel.ad.pdraw.standard;

import CH.ifa.draw.framework.DrawingView;

import java.awt.event.MouseEvent;

/**
 * The tool forwards each press, drag and release to a tracker and drops the tracker after mouseUp.
 */
public interface MouseInteractor {

	/**
	 * Ermöglicht ein co-operatives Zusammenspiel zwischen einem Tool und 
	 * einem Tracker, indem das Tool alle Mausereignisse an einen Tracker 
	 * weiterleiten und dann im Moment des mouseup-Events den Tracker wieder entfernen kann
	 */
	public void mouseDown(MouseEvent e, int x, int y, DrawingView view);
	
	public void mouseDrag(MouseEvent e, int x, int y, DrawingView view); 

	public void mouseUp(MouseEvent e, int x, int y, DrawingView view);
}
