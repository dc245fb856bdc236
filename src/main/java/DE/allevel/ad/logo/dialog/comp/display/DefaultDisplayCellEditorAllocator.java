package DE.allevel.ad.logo.dialog.comp.display;

import java.util.Hashtable;
import java.util.Map;

/**
 * implementation of DisplayCellEditorAllocator for the default display elements
 */
public class DefaultDisplayCellEditorAllocator implements DisplayCellEditorAllocator {

	protected Map 	fEditorMap;
	/**
	 * Construct.
	 */
	public DefaultDisplayCellEditorAllocator() {
	}
	/**
	 * return the cell editor registered for the class of the display element
	 * @param displayElement
	 * @return DisplayCellEditor the cell editor, or null if none is registered
	 */
	public DisplayCellEditor getDisplayCellEditor(
		DisplayElement displayElement) {
		Map editorMap = getEditorMap();
		// Lookup is by exact runtime class, so a subclass of a registered class gets null.
		return (DisplayCellEditor) editorMap
				.get(displayElement.getClass());
	}
	
	
	protected Map getEditorMap() {
		if (fEditorMap == null) {
			fEditorMap = new Hashtable(5);
		}
		return fEditorMap;
	}
	public void setCellEditor(Class elementClass, DisplayCellEditor displayCellEditor) {
		// A second registration for the same class replaces the first; Hashtable rejects a null
		// class or editor with NullPointerException.
		getEditorMap().put(elementClass, displayCellEditor);
	}
}
