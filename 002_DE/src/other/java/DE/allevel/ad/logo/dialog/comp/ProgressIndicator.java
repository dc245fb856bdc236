package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.ProgressListener;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

// ------------------------------------------------------------------------------------- class ProgressIndicator

/**
 *  Legt ein Panel mit einem 100prozentigen Fortschritsbalken an.
 */
public class ProgressIndicator extends JPanel implements ProgressListener {

  JLabel lMessage;
  JLabel lPercent;
  JProgressBar jProgressBar;
  /**
   * The smallest accumulated change that updates the display. It is never below 1.
   */
  private int fOnePercent = 1;
  protected Container fParent;
  protected JDialog fDialog;
  protected String fTitle = "";
  /**
   * fSubsetLimit is the end of the current subset and fStepWidth the amount per increment step.
   * fAccumulator sums setValue arguments since the last update.
   */
  private int fSubsetLimit, fStepWidth, fAccumulator;

  /**
   *  Constructor for the ProgressIndicator object
   */
  public ProgressIndicator(Container parent) {
    fParent = parent;
    initComponents();
  }

  /**
   *  Constructor for the ProgressIndicator object
   */
  public ProgressIndicator(Container parent, String title) {
    this(parent);
    this.fTitle = title;
  }

  /**
   *  Constructor for the ProgressIndicator object
   */
  public ProgressIndicator(Container parent, String title, String message) {
    this(parent, title);
    lMessage.setText(message);
  }

  /**
   *  Constructor for the ProgressIndicator object
   *
   * @param  message Message, die mit dem Zeigen des Progressbalken
   *      ausgegeben wird
   * @param  min untere Grenze
   * @param  max obere Grenze des Progressbalken
   */
  public ProgressIndicator(Container parent, String title, String message, int min, int max) {
    this(parent, title, message);
    jProgressBar.setMinimum(min);
    jProgressBar.setMaximum(max);
  }

  /**
   *  Builds the message label, the progress bar and the percent label.
   */
  protected void initComponents() {
    GridBagLayout gridBagLayout = new GridBagLayout();
    this.setLayout(gridBagLayout);
    // The panel stays hidden until setVisible(true), which also creates the dialog.
    this.setVisible(false);
    this.setSize(500, 100);

    lMessage = new JLabel();
    lMessage.setText(" ");
    lMessage.setHorizontalAlignment(JLabel.CENTER);
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 1;
    gbc.weighty = 5;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 0, 0, 0);
    ((GridBagLayout) getLayout()).setConstraints(lMessage, gbc);
    this.add(lMessage);

    jProgressBar = new javax.swing.JProgressBar();
    jProgressBar.setValue(0);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 10, 0, 10);
    ((GridBagLayout) getLayout()).setConstraints(jProgressBar, gbc);
    this.add(jProgressBar);

    lPercent = new JLabel();
    lPercent.setHorizontalAlignment(JLabel.CENTER);
    lPercent.setText("0%");
    lPercent.setBounds(0, 103, 500, 34);
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.weightx = 1;
    gbc.weighty = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.insets = new Insets(0, 0, 2, 0);
    ((GridBagLayout) getLayout()).setConstraints(lPercent, gbc);
    this.add(lPercent);

  }

  public String getNote() {
    return lMessage.getText();
  }

  /**
   *  Gets the minimum attribute of the ProgressIndicator object
   *
   * @return  The minimum value
   */
  public int getMinimum() {
    return jProgressBar.getMinimum();
  }

  /**
   *  Gets the value attribute of the ProgressIndicator object
   *
   * @return  The value value
   */
  public int getValue() {
    return jProgressBar.getValue();
  }

  /**
   *  Sets the maximum attribute of the ProgressIndicator object
   *
   * @param  max The new maximum value
   */
  public void setMaximum(int max) {
    jProgressBar.setMaximum(max);
    // For example, min 0 and max 1000 give 10, while max 50 gives 0, which is raised to 1. The
    // min/max constructor sets the bar directly and leaves this at 1.
    fOnePercent = Math.max((max - jProgressBar.getMinimum()) / 100, 1);
  }

  /**
   *  Setzt die über dem Progressbalken angezigte Nachricht
   *
   * @param  message Message des Fortschrittbalken
   */
  public void setNote(String message) {
    lMessage.setText(message);
    if (fDialog != null && fDialog.isVisible()) {
      forcePainting();
    }
  }

  /**
   *  Sets the minimum attribute of the ProgressIndicator object
   *
   * @param  min The new minimum value
   */
  public void setMinimum(int min) {
    jProgressBar.setMinimum(min);
    fOnePercent = Math.max((jProgressBar.getMaximum() - min) / 100, 1);
  }

  /**
   *  Legt den im Fortschrittsbalken Bereitwert des SetValue fest.
   *
   * @param value Bereitwert.
   */
  public void setValue(int value) {
    // The argument is added to the accumulator. Bar and label change only once the sum reaches the
    // current value plus fOnePercent. For example, with value 0 and fOnePercent 10, setValue(5)
    // shows nothing, and a following setValue(8) shows 8.
    fAccumulator += value;
    if (fAccumulator >= jProgressBar.getValue() + fOnePercent) {
      if (!jProgressBar.isShowing()) {
        jProgressBar.setVisible(true);
      }
      jProgressBar.setValue(value);
      // This uses value, not value minus minimum. For example, range 0 to 200 with value 50 gives
      // 25%, and the result is capped at 100.
      int percent = (int) (100f / (jProgressBar.getMaximum() - jProgressBar.getMinimum()) * value);
      percent = Math.min(percent, 100);
      lPercent.setText(percent + "%");

      forcePainting();
      fAccumulator = 0;
    }
  }

  public void setSubset(int maxPercent, int nrOfIncrements) {
    // A count of zero or less is treated as 1 so the division cannot fail.
    if (nrOfIncrements <= 0) {
      nrOfIncrements = 1;
    }
    // For example, maximum 1000 and maxPercent 40 give a limit of 400. With minimum 0 and 4
    // increments, the step is 100.
    fSubsetLimit = jProgressBar.getMaximum() * maxPercent / 100;
    fStepWidth = (fSubsetLimit - jProgressBar.getMinimum()) / nrOfIncrements;
  }

  /**
   *  Sets the percentage of the maximum up to which progress is appended
   *  from the current value, and the step width used by increment().
   */
  public void setAppendSubset(int maxPercent, int nrOfIncrements) {
    if (nrOfIncrements <= 0) {
      nrOfIncrements = 1;
    }
    fSubsetLimit = jProgressBar.getMaximum() * maxPercent / 100;
    // The step is measured from the current value. For example, value 250, limit 400 and 3
    // increments give a step of 50.
    fStepWidth = (fSubsetLimit - jProgressBar.getValue()) / nrOfIncrements;
  }

  public void increment(int steps) {
    setValue(jProgressBar.getValue() + steps * fStepWidth);
  }

  public void fillRest() {
    // Fills to the subset limit if one is set and not yet reached, otherwise to the maximum.
    if (fSubsetLimit > 0 && jProgressBar.getValue() < fSubsetLimit) {
      setValue(fSubsetLimit); // set end of the available scale
    } else {
      setValue(jProgressBar.getMaximum());
    }
  }

  /**
   *  Repaints the panel immediately while a dialog exists.
   */
  private void forcePainting() {
    if (fDialog != null) {

      // Paints synchronously through getGraphics instead of waiting for a queued repaint.
      Graphics g = this.getGraphics();
      this.paint(g);
    }
  }

  /**
   *  Sets the visible attribute of the ProgressIndicator object
   *
   * @param visible The new visible value
   */
  public void setVisible(boolean visible) {
    // The dialog is created only when there is a parent. Without one, only the panel's visibility
    // changes.
    if (visible && fParent != null) {
      getDialog();
      fDialog.setVisible(true);
      forcePainting();
    }
    super.setVisible(visible);
  }

  /**
   *  Hides the panel and disposes its dialog.
   */
  public void dispose() {
    setVisible(false);
    if (fDialog != null) {
      fDialog.setVisible(false);
      fDialog.dispose();
    }
  }

  protected JDialog getDialog() {
    if (fDialog == null) {
      if (fParent instanceof JDialog) {
        // Both the JDialog and the JFrame branch create a non-modal dialog.
        fDialog = new JDialog((JDialog) fParent, fTitle, false);
      } else if (fParent instanceof JFrame) {
        fDialog = new JDialog((JFrame) fParent, fTitle);
      } else {
        System.out.println("ProgressIndicator: parent sollte JDialog oder JFrame sein");
        // Any other container gets an ownerless dialog.
        fDialog = new JDialog();
      }
      fDialog.setContentPane(this);
      fDialog.setSize(400, 100);

      if (fParent != null) {
        Rectangle bounds = fParent.getBounds();
        Rectangle abounds = fDialog.getBounds();

        // Centres the dialog on the parent. For example, a parent at 0,0 of size 800x600 with a
        // 400x100 dialog gives 200,250.
        fDialog.setLocation(bounds.x + (bounds.width - abounds.width) / 2, bounds.y + (bounds.height - abounds.height) / 2);

      }
    }
    return fDialog;
  }

  public String getTitle() {
    return fTitle;
  }

  public void setTitle(String title) {
    this.fTitle = title;
  }

}
