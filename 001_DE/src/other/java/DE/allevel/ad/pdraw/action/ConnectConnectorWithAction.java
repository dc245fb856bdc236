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
 * base action to connect a connector with a block chosen in a popup window
 */
public abstract class ConnectConnectorWithAction extends LogoAction implements PopupWindow.PopupWindowListener {

	/**
	 * State carried from doIt to popupWindowApproved.
	 */
	protected InputIfcFigure fInputFigure;
	protected OutputIfcFigure fOutputFigure;
	protected CompactBlockSelectionPanel fCompactBlockSelectionPanel;
	protected LogoDrawing fLogoDrawing;
	protected PopupWindow fPopupWindow;

	/**
	 * approves the popup window on a double click
	 */
	protected static class DoubleClickHandler extends MouseAdapter {
		/**
		 * The action whose popup is approved; its fPopupWindow must be set before clicks arrive.
		 */
		private final ConnectConnectorWithAction connectAction;

		/**
		 * constructor
		 */
		protected DoubleClickHandler(ConnectConnectorWithAction connectAction) {
			this.connectAction = connectAction;
		}

		/**
		 * @see MouseAdapter#mousePressed(MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			// Two or more clicks approve, so a triple click approves as well.
			if (e.getClickCount() >= 2) {
				connectAction.fPopupWindow.approvePopupWindow();
			}
		}

	}

	/**
	 * compares input and output connector
	 *
	 * @param obc out block connector
	 * @param ibc in block connector
	 * @return connectors compatible or not
	 */
	protected boolean connectorTypesCompatible(
			OutBlockConnector obc,
			InBlockConnector ibc) {
		// Signal types are compared by identity.
		return obc.getSignalType() == ibc.getSignalType();
	}

	/**
	 *
	 * @param outputFigure output figure
	 * @param inputFigure input figure
	 */
	protected void createAndInsertConnection(
			OutputIfcFigure outputFigure,
			InputIfcFigure inputFigure) {
		//
		// create a fixed elbow connection
		//
		FixedElbowConnection fec = new FixedElbowConnection();
		// Both ends use the connector at point 0,0 of each interface figure.
		fec.connectStart(outputFigure.connectorAt(0, 0));
		fec.connectEnd(inputFigure.connectorAt(0, 0));

		//
		// create and insert connection
		//
		InsertConnectionAction insertConnectionAction =
				new InsertConnectionAction();
		// The owner is set before invocation. Going through the action manager makes the insert a
		// regular action instead of a direct change to the drawing.
		insertConnectionAction.setOwner(getOwner());
		insertConnectionAction.setConnectionFigure(fec);
		getOwner().getActionManager().invokeAction(insertConnectionAction);
	}

	/**
	 * @see PopupWindow.PopupWindowListener#popupWindowApproved(PopupWindow.PopupWindowEvent)
	 */
	public abstract void popupWindowApproved(PopupWindow.PopupWindowEvent evt);

	/**
	 * @see PopupWindow.PopupWindowListener#popupWindowCanceled(PopupWindow.PopupWindowEvent)
	 */
	public void popupWindowCanceled(PopupWindow.PopupWindowEvent evt) {
	}

}
