/*
 * Acts as a do-nothing progress listener: every call is ignored and getValue always reports 0, so
 * code that expects a ProgressListener can run without showing any progress.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.ProgressListener;

/**
 *  ProgressListener that ignores all progress notifications.
 */
public class ProgressAdaptor implements ProgressListener {

  public void fillRest() {
  }

  public int getValue() {
    return 0;
  }

  public void increment(int steps) {
  }

  public void setAppendSubset(int maxPercent, int nrOfIncrements) {
  }

  public void setMaximum(int n) {
  }

  public void setMinimum(int n) {
  }

  public void setNote(String message) {
  }

  public void setSubset(int maxPercent, int nrOfIncrements) {
  }

  public void setValue(int n) {
  }

  public void setVisible(boolean visible) {
  }

}
