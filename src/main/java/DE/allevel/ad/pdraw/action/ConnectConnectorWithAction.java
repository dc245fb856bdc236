/*
 * Base for actions that connect a block connector to another block chosen from a popup list.
 * Subclasses open the popup and fill the shared fields. On approval they call
 * createAndInsertConnection, which builds an elbow connection and runs its insertion through the
 * owner's action manager. Cancelling the popup changes nothing.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.PopupWindow;
import DE.allevel.ad.logo.dialog.CompactBlockSelectionPanel;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
* Connects two connectors of blocks using
* the block select popup.
* This action will only consider compatible blocks and connectors
*/
abstract public class ConnectConnectorWithAction extends LogoAction implements PopupWindow.PopupWindowListener {

	/**
	 * Set by the subclass in doIt and read again when the popup is approved.
	 */
	protected InputIfcFigure fInputFigure;
	protected OutputIfcFigure fOutputFigure;
	protected CompactBlockSelectionPanel fCompactBlockSelectionPanel;

	protected LogoDrawing fLogoDrawing;
	protected PopupWindow fPopupWindow;

	/**
	 *  double-click ends the dialog
	 */
	protected class DoubleClickHandler extends MouseAdapter {

		@Override
		public void mousePressed(MouseEvent e) {
			// A press with two or more clicks approves the popup, so fPopupWindow must already be
			// assigned when the listener fires.
			if (e.getClickCount() >= 2 ) {
				fPopupWindow.approvePopupWindow();
			}
		}
	}

	/**
	 * Method popupWindowApproved.
	 */
	@Override
	public abstract void popupWindowApproved(PopupWindow.PopupWindowEvent popupEvent);

	/**
	 * @return true if the connectors are compatible with each other
	 */
	protected boolean connectorTypesCompatible(OutBlockConnector obc, InBlockConnector ibc) {
		// Signal types are compared by identity, so only exactly matching types connect.
		return (obc.getSignalType() == ibc.getSignalType());
	}

	/**
	 * Method createAndInsertConnection.
	 */
	protected void createAndInsertConnection(OutputIfcFigure outputFigure, InputIfcFigure inputFigure){
		FixedElbowConnection fec = new FixedElbowConnection();
		// Each end attaches to the connector found at (0,0) on its interface figure.
		fec.connectStart(outputFigure.connectorAt(0,0));
		fec.connectEnd(inputFigure.connectorAt(0,0));
		InsertConnectionAction insertConnectionAction = new InsertConnectionAction();
		insertConnectionAction.setOwner(getOwner());
		insertConnectionAction.setConnectionFigure(fec);
		getOwner().getActionManager().invokeAction(insertConnectionAction);
	}

	/**
	 * Method popupWindowCanceled.
	 */
	@Override
	public void popupWindowCanceled(PopupWindow.PopupWindowEvent popupEvent) {
	}

}
