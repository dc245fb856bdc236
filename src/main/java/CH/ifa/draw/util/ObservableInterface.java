/*
 * Mirrors the public observer methods of java.util.Observable as an interface.
 */
package CH.ifa.draw.util;

import java.util.Observer;

public interface ObservableInterface {
	void addObserver(Observer o);
	int countObservers();
	void deleteObserver(Observer o);
	void deleteObservers();
	boolean hasChanged();
	void notifyObservers(Object arg);
	void notifyObservers();
}
