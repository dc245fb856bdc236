/*
 * Finds the wiring diagram behind an action. Only an owner that is a LogoComfort whose drawing is
 * a LogoDrawing yields one, and every other case returns null.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

public class ActionUtil {

	public static WiringDiagram getWiringDiagram( LogoAction action ) {

		WiringDiagram wiringDiagram = null;
		LogoComfort logoComfort = null;
		LogoDrawing logoDrawing = null;

		if ( action.getOwner() != null &&
				action.getOwner() instanceof LogoComfort ) {

			logoComfort = (LogoComfort) action.getOwner();

			if ( logoComfort.drawing() != null &&
					logoComfort.drawing() instanceof LogoDrawing )
				logoDrawing = (LogoDrawing) logoComfort.drawing();
		}

		if ( logoDrawing != null )
			wiringDiagram = logoDrawing.getWiringDiagram();

		return wiringDiagram;
	}

}
