package DE.allevel.ad.logo.dialog.comp.display;

import java.util.Hashtable;
import java.util.Map;

/**
 * The default allocator for DisplayCellEditors.
 * <p>
 * Saves the DisplayCellEditors mapped to the classes of DisplayElements.
 * 
 * @see DisplayElement
 * @see DisplayCellEditor
 */
public class DefaultDisplayCellEditorAllocator implements
		DisplayCellEditorAllocator {

	/**
	 * The map containing the mapping of classes to editors.
	 */
	protected Map fEditorMap;

	/**
	 * @see DisplayCellEditorAllocator#getDisplayCellEditor(DE.allevel.ad.logo.dialog.comp.display.DisplayElement)
	 */
	public DisplayCellEditor getDisplayCellEditor(DisplayElement displayElement) {
		// The lookup uses the element's exact class. A subclass without its own entry gets null,
		// not the editor of its superclass.
		Map editorMap = getEditorMap();
		DisplayCellEditor displayCellEditor = (DisplayCellEditor) editorMap
				.get(displayElement.getClass());
		return displayCellEditor;
	}

	/**
	 * Getter for editor map.
	 * 
	 * @return Map
	 */
	protected Map getEditorMap() {
		if (fEditorMap == null) {
			// Created on first use. Hashtable rejects null keys and values, so registering null
			// throws a NullPointerException.
			fEditorMap = new Hashtable(5);
		}
		return fEditorMap;
	}

	/**
	 * @see DisplayCellEditorAllocator#setCellEditor(Class,
	 *      DE.allevel.ad.logo.dialog.comp.display.DisplayCellEditor)
	 */
	public void setCellEditor(Class elementClass,
			DisplayCellEditor displayCellEditor) {
		// Registering a class again replaces the editor it had before.
		getEditorMap().put(elementClass, displayCellEditor);
	}

}
