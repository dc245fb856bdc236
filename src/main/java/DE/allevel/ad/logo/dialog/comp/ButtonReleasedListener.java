/*
 * Callback interface whose single method signals that a button was released.
 */
package DE.allevel.ad.logo.dialog.comp;

public interface ButtonReleasedListener {
	public void buttonReleased();	
}
