/*
 * Applies one set of font attributes, chosen in a modal dialog, to every TextHolder in the current
 * selection as a composite of per-figure undoable changes. prepareAction shows the dialog and
 * fills the inherited children list with one ChangeFigureFontAttributesAction per figure, each
 * already holding that figure's previous values.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.standard.TextHolder;

import DE.allevel.ad.logo.app.action.CompositeUndoableAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.FontAttributesPanel;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.FontAttributesObject;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class allows to change the fontAttributes for a collection of figures.
 * 
 */
public class ChangeFiguresFontAttributesAction extends CompositeUndoableAction {
	/**
	 * The constructor.
	 */
	public ChangeFiguresFontAttributesAction() {
		super();
		putValue(NAME, "format");
		putValue("textKey", "format.font");

	}

	public boolean needsWaitCursor() {
		return true;
	}

	/**
	 * This method prepares the action for doing.
	 * 
	 * @return false if the dialog was cancelled or no text figure is selected
	 */
	public boolean prepareAction() {
		// Cleared first so that preparing the same instance again does not keep children from an
		// earlier run.
		children.removeAllElements();

		LogoDrawingView view =  (LogoDrawingView)((LogoComfort) getOwner()).view();
		Enumeration e =  view.selection().elements();

		Figure figure = null;
		Figure firstTextFigure = null;
		// The loop does not stop at a match, so the variable ends up holding the last TextFigure
		// in selection order, or null if none is selected. That figure seeds the dialog's initial
		// values.
		while (e.hasMoreElements()) {
			figure = (Figure) e.nextElement();
			if (figure instanceof TextFigure) {
				firstTextFigure = figure;
			}
		}

		FontAttributesObject fontAttributesObject = new FontAttributesObject((TextFigure) firstTextFigure);
		// With no text figure selected, the dialog opens with use-as-default set, so storing new
		// defaults is then its only effect.
		if (firstTextFigure == null) {
			fontAttributesObject.setUseAsDefault(true);
		}
		FontAttributesPanel fontAttributesPanel = new FontAttributesPanel(fontAttributesObject);
		SplittedDlg dialog = SplittedDlg.create(((LogoComfort) getOwner()).getApplicationSurface().getWindow(), fontAttributesPanel, 11);
		dialog.show(); // open modal dialog here

		if (dialog.getControlPanel().getResult() == 2) { // cancel button pressed
			return false;
		}

		Hashtable newAttributes = fontAttributesObject.getFontAttributes();
		// Defaults are stored before the null check below, so they are saved even when nothing in
		// the selection will change and the action reports false.
		if (fontAttributesObject.isUseAsDefault()) {
			fontAttributesObject.storeDefaults();
		}
		if (firstTextFigure == null) {
			return false;
		}

		e = view.selection().elements();

		ChangeFigureFontAttributesAction changeAttributesAction = null;

		while (e.hasMoreElements()) {
			figure = (Figure) e.nextElement();
			// This tests for TextHolder rather than TextFigure, and every child shares the same
			// attribute table. Each child's prepareAction records its figure's current values for
			// undo.
			if (figure instanceof TextHolder) {
				changeAttributesAction = new ChangeFigureFontAttributesAction();
				changeAttributesAction.setNewAttributes(newAttributes);
				changeAttributesAction.setFigure(figure);
				changeAttributesAction.prepareAction();
				children.add(changeAttributesAction);
			}
		}
		return true;

	}

}
