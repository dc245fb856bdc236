package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.UndoableAction;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This Action changes the fontAttributes of a figure.
 * 
 */
public class ChangeFigureFontAttributesAction extends UndoableAction {

	/**
	 * Das Hashtable newAttributes enthält neue Attribute
	 * für die Figur.
	 */
	protected Hashtable newAttributes;

	/**
	 * Das Hashtable oldAttributes enthält alte Attribute
	 * der Figur.
	 */
	protected Hashtable oldAttributes;

	/**
	 * In der Variablen figure steht die Referenz auf die Figur,
	 * deren Attribute geändert werden sollen.
	 */
	protected Figure figure;

	/**
	 * Construktor.
	 */
	public ChangeFigureFontAttributesAction() {
		putValue(NAME, "format");
		putValue("textKey", "format.font");
	}

	/**
	 * setFigure and setNewAttributes must have been called first. Keys are applied in Hashtable
	 * order, which is unspecified.
	 */
	public boolean doIt() {
		Enumeration e = newAttributes.keys();
		Object attributeName = null;
		while (e.hasMoreElements()) {
			attributeName = e.nextElement();
			figure.setAttribute((String) attributeName, newAttributes.get(attributeName));
		}
		return true;
	}

	/**
	 * @see DE.allevel.ad.logo.app.action.UndoableAction#prepareAction()
	 */
	public boolean prepareAction() {
		// Only the keys about to change are recorded, so undoIt restores just those. The 12 is
		// only an initial capacity.
		oldAttributes = new Hashtable(12);

		Enumeration e = newAttributes.keys();
		Object attributeName = null;

		while (e.hasMoreElements()) {
			attributeName = e.nextElement();
			// Every key needs a non-null current value on the figure, because Hashtable rejects
			// null values.
			oldAttributes.put(attributeName, figure.getAttribute((String) attributeName));
		}
		return true;
	}

	/**
	 * Methode setFigure(Figure), setzt die Variable figure auf figure.
	 * @param figure
	 */
	public void setFigure(Figure figure) {
		this.figure = figure;
	}

	/**
	 * Methode setNewAttributes(Hashtable attributes) setzt
	 * newAttributes = attributes.
	 * @param attributes
	 */
	public void setNewAttributes(Hashtable attributes) {
		newAttributes = attributes;
	}

	/**
	 * prepareAction must have run first, otherwise oldAttributes is null.
	 */
	public void undoIt() {
		Enumeration e = oldAttributes.keys();

		Object attributeName = null;
		while (e.hasMoreElements()) {
			attributeName = e.nextElement();
			figure.setAttribute((String) attributeName, oldAttributes.get(attributeName));
		}
	}

}
