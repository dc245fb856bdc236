/*
 * Receives progress reports: the range bounds, absolute or step values, subset splitting, a note
 * text and visibility; getValue reads back the current value.
 */
package DE.allevel.ad.logo.util;

import java.util.EventListener;

public interface ProgressListener extends EventListener
{
	void setMaximum(int maximum);
	void setMinimum(int minimum);
	void setValue(int value);
	void setSubset(int subsetNr, int numSubsets);
	void setAppendSubset(int totalNr, int subtask);
	void fillRest();
	void increment(int step);
	void setNote(String note);
	void setVisible(boolean show);
	int getValue();
}
