/*
 * Builds one composite undoable font change for the selected text figures. prepareAction seeds a
 * font dialog from a text figure in the selection. After OK it adds one
 * ChangeFigureFontAttributesAction child per TextHolder, and all children share the chosen
 * attributes.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.TextHolder;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.FontAttributesPanel;
import DE.allevel.ad.pdraw.standard.FontAttributesObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;

/**
* Change the font attributes of all selected TextHolder.
*/
public class ChangeFiguresFontAttributesAction extends CompositeUndoableAction {

	/**
	 * Constructor for ChangeFiguresFontAttributesAction.
	 */
	public ChangeFiguresFontAttributesAction() {
		super();
		putValue(Action.NAME, "format");
		putValue("textKey", "format.font");

		disabledContextVector = new Vector();
		disabledContextVector.add("active_panel_controller_id_net_view");
		disabledContextVector.add("active_panel_controller_id_info_window");
		disabledContextVector.add("active_panel_controller_id_tool_palette");

	}

	@Override
	public boolean needsWaitCursor() {
		return true;
	}

	@Override
	public boolean prepareAction() {
		// Removes children left from an earlier run, so each run holds only changes for the
		// current selection.
		children.removeAllElements();
		AbstractLogoDrawingView view = ((AbstractLogoDrawingEditor) getOwner()).view();
		Enumeration e = view.selection().elements();
		Figure figure = null, firstTextFigure = null;
		// Each TextFigure overwrites the previous one, so the dialog starts from the last
		// TextFigure in selection order.
		while (e.hasMoreElements()) {
			figure = (Figure) e.nextElement();
			if (figure instanceof TextFigure)
				firstTextFigure = figure;
		}
		FontAttributesObject fontAttributesObject = new FontAttributesObject((TextFigure) firstTextFigure);
		// With no text figure selected, the dialog opens with use-as-default already set, so it
		// edits the stored default font.
		if (firstTextFigure == null)
			fontAttributesObject.setUseAsDefault(true);
		FontAttributesPanel fontAttributesPanel = new FontAttributesPanel(fontAttributesObject);
		SplittedDlg dialog = SplittedDlg.create(
				((AbstractLogoDrawingEditor) getOwner()).getApplicationSurface().getWindow(),
				fontAttributesPanel,
				ControlPanel.OK_CANCEL_HELP);
		dialog.show();

		// result 2: dialog was cancelled
		if (dialog.getControlPanel().getResult() == ControlPanel.CANCEL)
			return false;

		Hashtable newAttributes = fontAttributesObject.getFontAttributes();

		// Defaults are stored whenever the flag is set, even when no figure is changed afterwards.
		if (fontAttributesObject.isUseAsDefault())
			fontAttributesObject.storeDefaults();

		// Without a text figure only the defaults could change, so no child is created and false
		// is returned.
		if (firstTextFigure == null)
			return false;

		e = view.selection().elements();
		ChangeFigureFontAttributesAction changeAttributesAction = null;
		while (e.hasMoreElements()) {
			figure = (Figure) e.nextElement();
			// This TextHolder test is wider than the TextFigure search above; each child is
			// prepared before it is added.
			if (figure instanceof TextHolder) {
				changeAttributesAction = new ChangeFigureFontAttributesAction();
				changeAttributesAction.setNewAttributes(newAttributes);
				changeAttributesAction.setFigure(figure);
				changeAttributesAction.setOwner(fOwner);
				changeAttributesAction.prepareAction();
				children.add(changeAttributesAction);
			}
		}
		return true;
	}

}
