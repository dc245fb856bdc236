/*
 * Holds a progress range, current value, title and note. It notifies registered
 * WizardProgressListeners when the current value or note changes; the min, max and title setters
 * don't notify. Elapsed time is measured from the setCurrent call made while the current value is
 * still 0.
 */
package DE.allevel.ad.logo.dialog.wizard;

import java.util.Enumeration;
import java.util.Vector;

public class ProgressInfo {
	protected int fMinimum, fMaximum, fCurrent;
	protected String fTitle;
    protected String fNote;

	protected Vector progressListeners= new Vector();

    private long fStartTime;
	
	public void addProgressListener(WizardProgressListener listener) {
		// A listener already registered is not added twice.
		if (! progressListeners.contains(listener))
			progressListeners.add(listener);
	}
	private void fireProgressEvent() {
		Vector copy= null;
		synchronized(this) {
			// Listeners are called on a copy, so one that removes itself during notification does
			// not disturb the enumeration.
			copy= (Vector) progressListeners.clone();
		}
		Enumeration e= copy.elements();
		while (e.hasMoreElements())
			((WizardProgressListener) e.nextElement()).setProgress(this, this);
	}

	public int getCurrent() {
		return fCurrent;
	}
	public int getMax() {
		return fMaximum;
	}
	public int getMin() {
		return fMinimum;
	}
	public void inc() {
		setCurrent(fCurrent+1);
	}
	public void removeProgressListener(WizardProgressListener listener) {
		progressListeners.remove(listener);
	}
	public void setCurrent(int newCurrentValue) {
        // Restarts the clock whenever the value is 0 before the update; before any setCurrent,
        // fStartTime is 0 and getElapsedTime returns the current epoch time.
        if (fCurrent == 0) fStartTime = System.currentTimeMillis();
		fCurrent = newCurrentValue;
		fireProgressEvent();
    }
    public long getElapsedTime() {
        return System.currentTimeMillis() - fStartTime;
    }

	public void setMax(int newMaxValue) {
		fMaximum = newMaxValue;
	}
	public void setMin(int newMinValue) {
		fMinimum = newMinValue;
	}
	public void setTitle(String title) {
		fTitle = title;
	}
    public void setNote(String text) {
        fNote = text;
        fireProgressEvent();
    }

    public String getNote() {
        return fNote;
    }

	public String getTitle() {
		return fTitle;
	}
}
