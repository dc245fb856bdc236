package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

public abstract class UndoableAction extends LogoAction implements Cloneable
{
	public UndoableAction()
	{
		super();
	}

	/**
	 * Any exception while copying yields null instead of a copy.
	 */
	public Object clone()
	{
		Object clone = null;

		try
		{
			clone = super.clone();
		}
		catch(Exception e) { }

		return clone;
	}

	/**
	Markiert das Modell der aktuellen View als geändert,
	aktualisiert Seitenzuordnung und Verbindungen der Zeichnung
	und prüft das Schaltbild.

	Return-Wert:
	<li>true: Ausführung erfolgreich.</li>
	*/
	public boolean doIt()
	{
		// Aktuelle View und deren Zeichnung holen.
		LogoDrawingView view = (LogoDrawingView) ( (LogoComfort) getOwner()).view();
		// The owner must be a LogoComfort whose view is a LogoDrawingView with a LogoDrawing.
		LogoDrawing drawing = ( LogoDrawing )view.drawing();

		view.getModel().setModified(true);
		view.setPageNumberForSelection();

		drawing.updateConnections();
		drawing.updateCuttedConnectionLabels();

		// Schaltbild überprüfen
		view.checkDamage();

		return true;
	}

	/**
	 * Repeats the same follow-up steps as doIt: modified flag, page numbers, connections, labels
	 * and the damage check.
	 */
	public void undoIt()
	{
		// Aktuelle View und deren Zeichnung holen.
		LogoDrawingView view = (LogoDrawingView) ( (LogoComfort) getOwner()).view();
		LogoDrawing drawing = ( LogoDrawing )view.drawing();

		// Muß beim Undo der Status neuerlich auf Modified gesetzt werden:
		view.getModel().setModified(true);
		view.setPageNumberForSelection();

		drawing.updateConnections();
		drawing.updateCuttedConnectionLabels();

		// Schaltbild überprüfen
		view.checkDamage();
	}
}
