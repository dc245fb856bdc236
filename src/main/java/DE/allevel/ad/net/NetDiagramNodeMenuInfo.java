/*
 * Builds the right-click menu for a diagram node in the network editor and updates its actions
 * each time the menu is shown. The menu is created once and kept in the inherited fPopupMenu
 * field. On every request the first selected DeviceFigure is looked up. If its device is a
 * LogoDevice, the open-diagram action is pointed at that device's drawing view; otherwise that
 * action is disabled. Cut and single-diagram delete are always disabled here.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.net.action.DeleteSingleDiagramAction;
import DE.allevel.ad.net.action.OpenNetDiagramAction;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.LogoDevice;
import DE.allevel.ad.pdraw.action.CutAction;
import DE.allevel.ad.pdraw.app.MenuInfo;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPopupMenu;

/**
 * NetDiagramNodeMenuInfo creates and holds menu for node in NetEditor.
 *
 *
 */
public class NetDiagramNodeMenuInfo extends MenuInfo {

	/**
	 * Creates new <code>NetDiagramNodeMenuInfo</code>.
	 *
	 * @param editor
	 *            <code>Editor</code>
	 */

	public NetDiagramNodeMenuInfo(Editor editor) {
		super(editor);
	}

	/**
	 * Returns for a node the respective popup menu.
	 *
	 * @param fig
	 *            node
	 * @return <code>JPopupMenu</code>
	 */

	@Override
	public JPopupMenu getPopupMenu(Object fig) {

		if (fPopupMenu == null){
			// Unlike the device menu, createPopupMenu returns a new menu without assigning the
			// field, so this assignment is what caches it.
			fPopupMenu = createPopupMenu();
		}

		ActionFactory af = fEditor.getActionFactory();
		IEthernetDevice ed = this.getSelectedDeviceFigures();
		LogoDevice ld = null;
		if (ed instanceof LogoDevice)
			ld = (LogoDevice) ed;

		// Open is enabled only together with a view taken from the selected LogoDevice, so it
		// never stays enabled while its view is unset for this request.
		if (ld != null) {
			OpenNetDiagramAction act = (OpenNetDiagramAction) af
					.getAction("DE.allevel.ad.net.action.OpenNetDiagramAction");
			act.setView(ld.getDrawingView());
			act.setEnabled(true);
		} else {
			((OpenNetDiagramAction) af
					.getAction("DE.allevel.ad.net.action.OpenNetDiagramAction"))
					.setEnabled(false);
		}
		((CutAction) af.getAction("DE.allevel.ad.pdraw.action.CutAction")).setEnabled(false);
		((DeleteSingleDiagramAction)af.getAction("DE.allevel.ad.net.action.DeleteSingleDiagramAction")).setEnabled(false);
		return fPopupMenu;
	}

	/**
	 * Returns the Ethernet device of the first DeviceFigure in the selection, skipping other
	 * figures. It returns null when the selection is empty or holds no device.
	 */
	private IEthernetDevice getSelectedDeviceFigures() {
		DrawingView dv = (DrawingView) fEditor.getView();
		Vector selectedFigures = dv.selection();
		Figure currentFigure = null;
		for (Iterator iter = selectedFigures.iterator(); iter.hasNext();) {
			currentFigure = (Figure) iter.next();
			if (selectedFigures.contains(currentFigure)) {
				if (currentFigure instanceof DeviceFigure) {
					return ((DeviceFigure) currentFigure).getEthernetDevice();
				}
			}
		}
		return null;
	}
	/**
	 * create the popupMenu
	 */
	private JPopupMenu createPopupMenu() {
		// Each call makes a new menu; getPopupMenu calls it only while fPopupMenu is null.
		JPopupMenu menu = new LogoJPopupMenu();
		ActionFactory af = fEditor.getActionFactory();
		menu.add(af.getAction("DE.allevel.ad.net.action.OpenNetDiagramAction"));
		menu.addSeparator();
		menu.add(af.getAction("DE.allevel.ad.pdraw.action.CutAction"));
		menu.add(af.getAction("DE.allevel.ad.net.action.CopyNetDiagramAction"));
		menu.add(af.getAction("DE.allevel.ad.net.action.PasteNetDiagramAction"));
		menu.addSeparator();
		menu.add(af.getAction("DE.allevel.ad.net.action.DeleteSingleDiagramAction"));
		menu.add(af.getAction("DE.allevel.ad.net.action.RenameNetDiagramAction"));

		return menu;
	}
}
