/*
 * Builds a right-aligned row of dialog buttons chosen by a bit mask and sends each click as a
 * ControlPanelEvent to a listener list whose first entry is the panel itself. The panel's own
 * listener method records the button id as the result and dispatches to a per-button handler. The
 * OK, Apply, Cancel, Close and Help handlers work on the connected SplittedDlg and its
 * DataInputPanel, so setSplittedDlg has to be called before those buttons are pressed. Created
 * buttons are kept in a table by id so callers can fetch and adjust them.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.ControlPanelEvent;
import DE.allevel.ad.logo.app.comp.ControlPanelListener;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Panel containing buttons like "OK", "Cancel", etc.
 * 
 * A ControlPanel can be connected to a SplittedDlg which has
 * then to serve the OK/Cancel/etc. events. Alternatively, the ControlPanel
 * notifies its own ControlPanelListeners about actions
 */
public class ControlPanel extends JPanel implements ControlPanelListener {
  /**
   * NOTHING is the result until a button fires; the single-button ids are distinct powers of two
   * so they can be ORed into a mode mask.
   */
  public static final int NOTHING = 0;

  public static final int OK = 1;

  public static final int CANCEL = 2;

  public static final int APPLY = 4;

  public static final int HELP = 8;

  public static final int DETAILS = 16;

  public static final int CLOSE = 32;

  /**
   * Combined masks, e.g. OK_CANCEL_HELP = 1 | 2 | 8 = 11, which shows the OK, Cancel and Help
   * buttons.
   */
  public static final int CLOSE_HELP = CLOSE | HELP;

  public static final int OK_HELP = OK | HELP;

  public static final int OK_CANCEL = OK | CANCEL;

  public static final int OK_CANCEL_HELP = OK | CANCEL | HELP;

  public static final int APPLY_OK_CANCEL = APPLY | OK | CANCEL;

  public static final int APPLY_OK_CANCEL_HELP = APPLY | OK | CANCEL | HELP;

  /**
   * Created lazily by getControlPanelListeners, with this panel as its first entry.
   */
  protected Vector fControlPanelListeners = null;

  public SplittedDlg fSplittedDlg = null;

  /**
   * Holds the id of the last pressed button, e.g. CANCEL (2), so a caller can read which button
   * ended the dialog.
   */
  protected int fResult = NOTHING;

  /**
   * Maps an Integer button id to its JButton and is filled by createControlButton.
   */
  protected Hashtable fControlButtons = new Hashtable(20);

  public int getResult() {
    return fResult;
  }

  /**
   * @param mode
   *          bit pattern (bitwise OR, see constants of this class) containing
   *          information about which buttons are to show
   */
  public ControlPanel(int mode) {
    super();
    // Buttons are added in the fixed order Apply, OK, Cancel, Details, Close, Help whatever the
    // bit order; FlowLayout.RIGHT packs them at the right edge.
    setLayout(new FlowLayout(FlowLayout.RIGHT));
    if ((mode & APPLY) != 0) {
      add(createControlButton("global.apply", "Apply", APPLY));
    }
    if ((mode & OK) != 0) {
      add(createControlButton("global.ok", "OK", OK));
    }
    if ((mode & CANCEL) != 0) {
      add(createControlButton("global.cancel", "Cancel", CANCEL));
    }
    if ((mode & DETAILS) != 0) {
      add(createControlButton("global.details", "Details", DETAILS));
    }
    if ((mode & CLOSE) != 0) {
      add(createControlButton("global.close", "Close", CLOSE));
    }
    if ((mode & HELP) != 0) {
      JButton button = createControlButton("global.help", "Help", HELP);
      // The Help button stays visible but is disabled when the help system is not available.
      if (!LogoHelp.isAvailable()) {
        button.setEnabled(false);
      }
      add(button);
    }
  }

  public void addControlPanelListener(ControlPanelListener l) {
    // Duplicates are ignored so a listener receives each event once; going through
    // getControlPanelListeners also makes sure this panel is registered first.
    if (!getControlPanelListeners().contains(l)) {
      getControlPanelListeners().add(l);
    }
  }

  public void applyPressed(final ControlPanelEvent cpe) {
    // Apply stores the contents only when something changed and the field check passes, and it
    // leaves the dialog open in every case.
    DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
    if (dataInputPanel == null) {
      return;
    }

    if (dataInputPanel.checkChanged()) {
      if (dataInputPanel.checkFieldContents()) {
        dataInputPanel.storeFieldContents();
      }
    }
  }

  /**
   * Cancel and Close both close the dialog without storing field contents.
   */
  public void cancelPressed(final ControlPanelEvent cpe) {
    fSplittedDlg.close();
  }

  public void closePressed(final ControlPanelEvent cpe) {
    fSplittedDlg.close();
  }

  /**
   * Called by this event source.
   * 
   * @param controlPanelEvent
   *          the emitted ControlPanelEvent
   */
  public void controlPanelButtonPressed(
      final ControlPanelEvent controlPanelEvent) {
    int buttonID = controlPanelEvent.getButtonId();
    // The result is recorded before dispatch, so it holds the id even for unknown ids or when a
    // handler returns early; the switch matches only single ids, so a combined mask value falls to
    // the default branch.
    fResult = buttonID;

    switch (buttonID) {
    case OK:
      okPressed(controlPanelEvent);
      break;
    case CANCEL:
      cancelPressed(controlPanelEvent);
      break;
    case HELP:
      helpPressed(controlPanelEvent);
      break;
    case APPLY:
      applyPressed(controlPanelEvent);
      break;
    case DETAILS:
      detailsPressed(controlPanelEvent);
      break;
    case CLOSE:
      closePressed(controlPanelEvent);
      break;
    default:
      unknownButtonPressed(controlPanelEvent);
      break;
    }
  }

  protected JButton createControlButton(final String key,
      final String defaultString, final int buttonId) {
    final JButton controlButton = new JButton();

    // The label is looked up by key, and the English default is used when no translation is found.
    String buttonLabel = Language.getString(key, defaultString);
    controlButton.setText(buttonLabel);
    controlButton.addActionListener(new ActionListener() {

      /**
       * Fires a ControlPanelEvent after pressing any button
       * 
       * @param ae
       *          ActionEvent emitted by the special button
       */
      public void actionPerformed(ActionEvent ae) {
        // create the ControlPanelEvent
        ControlPanelEvent cpe = new ControlPanelEvent(controlButton);
        // buttonId is captured from the enclosing call, so each button's listener reports its own
        // id.
        cpe.setButtonId(buttonId);
        fireControlPanelEvent(cpe);
      } // end of the actionPerformed() method
    });
    // Creating another button with the same id replaces the table entry, so getControlButton
    // returns the latest one.
    fControlButtons.put(new Integer(buttonId), controlButton);
    return controlButton;
  }

  public void detailsPressed(ControlPanelEvent cpe) {
    // nothing in the default implementation of the method
  }

  protected void fireControlPanelEvent(final ControlPanelEvent cpe) {
    // Iterates over a copy, so a listener may add or remove listeners, itself included, during
    // dispatch without disturbing the enumeration.
    Vector listenerTmp = (Vector) getControlPanelListeners().clone();
    Enumeration e = listenerTmp.elements();
    while (e.hasMoreElements()) {
      ControlPanelListener listener = (ControlPanelListener) e.nextElement();
      // event source may remove himself from list of listeners
      listener.controlPanelButtonPressed(cpe);
    }
  }

  public JButton getControlButton(int buttonId) {
    // Returns null for an id whose button was not created by the constructor's mode.
    return (JButton) fControlButtons.get(new Integer(buttonId));
  }

  public Vector getControlPanelListeners() {
    // The panel registers itself first, so its own handlers run before listeners added later;
    // removing it through removeControlPanelListener switches off the default handling.
    if (fControlPanelListeners == null) {
      fControlPanelListeners = new Vector();
      fControlPanelListeners.add(this);
    }
    return fControlPanelListeners;
  }

  public void helpPressed(final ControlPanelEvent cpe) {
    // helpID stays null when there is no data input panel, and the help action then receives null.
    String helpID = null;

    DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
    if (dataInputPanel != null) {
      helpID = dataInputPanel.getHelpIdString();
    }

    ShowHelpContextAction action = new ShowHelpContextAction();
    action.setHelpID(helpID);
    // The help window is tied to the enclosing JDialog, or to null if the panel is not inside one.
    action.setActivationWindow((JDialog) SwingUtilities.getAncestorOfClass(
        JDialog.class, this));
    action.doIt();
  }

  public void okPressed(final ControlPanelEvent cpe) {
    DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
    if (dataInputPanel == null) {
      return;
    }
    // OK closes at once when nothing changed; with changes it stores and closes only if
    // checkFieldContents passes, e.g. changed=true and check=false leaves the dialog open.
    if (!dataInputPanel.checkChanged()) {
      fSplittedDlg.close();
    } else if (dataInputPanel.checkFieldContents()) {
      dataInputPanel.storeFieldContents();
      fSplittedDlg.close();
    }
  }

  public void removeControlPanelListener(ControlPanelListener l) {
    getControlPanelListeners().remove(l);
  }

  public void setResult(int result) {
    fResult = result;
  }

  public void setSplittedDlg(SplittedDlg splittedDlg) {
    fSplittedDlg = splittedDlg;
  }

  public void unknownButtonPressed(final ControlPanelEvent cpe) {
    // nothing in the default implementation of the method
  }
}
