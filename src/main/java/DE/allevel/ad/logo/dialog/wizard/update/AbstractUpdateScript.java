/*
 * Base class for update scripts: a caller stores its Swing component through setComponent, then
 * runs preUpdate before installing and postUpdate afterwards, and a false result from either hook
 * vetoes that step. Both hooks return true here, so a subclass overrides only the hooks it needs.
 */
package DE.allevel.ad.logo.dialog.wizard.update;

import javax.swing.JComponent;

/**
 * Superklasse für Update-Skripten
 */
public abstract class AbstractUpdateScript {
	/**
	 * Die Komponente, welche dieses Skript aufruft. WICHTIG: In der setter-Methode immer auf null überprüfen.
	 */
	protected javax.swing.JComponent fComponent;
	/**
	 * komponente liefern
	 * @return comp
	 */
	public javax.swing.JComponent getComponent() {
		// Returns whatever setComponent last stored, or null if it was never called.
		return fComponent;
	}
	/**
	 * Methode, mit der dieses Skript ausgeführt wird, nachdem das Update vollständig ausgeführt wurde. 
	 * Wenn false zurückgeliefert wird, so wird eine IOException mit dem String "postUpdateVeto" geworfen, 
	 * welcher in ExtractingFilesPanel entsprechend behandelt werden muss.
	 * Diese Methode wird nach setComponent aufgerufen und sollte ebenfalls public sein.
	 * @return true, wenn Update erfolgreich war, ansonsten false
	 */
	public boolean postUpdate() {
		// Always approves by default, so a subclass without its own post-update step never vetoes.
		return true;
	}
	/**
	 * Methode, mit der dieses Skript ausgeführt wird, bevor das Update installiert wird. 
	 * Wenn false zurückgeliefert wird, so wird eine IOException mit dem String "preUpdateVeto" geworfen, 
	 * welcher in ExtractingFilesPanel entsprechend behandelt werden muss.
	 * Diese Methode wird nach setComponent aufgerufen und sollte ebenfalls public sein.
	 * @return true
	 */
	public boolean preUpdate() {
		// Always approves by default, so a subclass must override this hook to block installation.
		return true;
	}
	/**
	 * Initialisiert die Komponente, welche dieses Skript aufruft. 
	 * Kann null sein, ist dann aber nicht im Dialog verwendbar.
	 * Sollte public sein.
	 * @param newComponent neue komponente
	 */
	public void setComponent(javax.swing.JComponent newComponent) {
		// Stores the reference as given, so a null argument replaces any earlier component.
		fComponent = newComponent;
	}
}
