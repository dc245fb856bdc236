/*
 * A row of dialog buttons that turns button clicks into ControlPanelEvents and sends them to
 * registered listeners. The panel registers itself as the first listener and maps each button id
 * to a handler. The handlers act on the attached SplittedDlg and its data input panel, so
 * setSplittedDlg must be called before OK, Apply, Cancel, Close or Help is pressed. The id of the
 * last pressed button is kept as the result.
 */
package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.ControlPanelEvent;
import DE.allevel.ad.logo.app.comp.ControlPanelListener;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ControlPanel
    extends JPanel
    implements ControlPanelListener {

  /**
   * The button ids are single bits, so a mode is a bitwise OR of them. For example, OK_CANCEL_HELP
   * is 1|2|8 = 11.
   */
  public final static int NOTHING = 0;
  public final static int OK = 1;
  public final static int CANCEL = 2;
  public final static int APPLY = 4;
  public final static int HELP = 8;
  public final static int DETAILS = 16;
  public final static int CLOSE = 32;
  public final static int CLOSE_HELP = CLOSE | HELP;
  public final static int OK_HELP = OK | HELP;
  public final static int OK_CANCEL = OK | CANCEL;
  public final static int OK_CLOSE = OK | CLOSE;
  public final static int OK_CANCEL_HELP = OK | CANCEL | HELP;
  public final static int APPLY_OK_CANCEL = APPLY | OK_CANCEL;
  public final static int APPLY_OK_CANCEL_HELP = APPLY | OK_CANCEL_HELP;

  /**
   * Holds the id of the most recently pressed button. It stays NOTHING until a button fires.
   */
  protected int fResult = NOTHING;

  public SplittedDlg fSplittedDlg;

  protected java.util.Vector fControlPanelListeners;
  /**
   * Maps each created button's Integer id to its JButton, so getControlButton can look it up.
   */
  protected Hashtable fControlButtons = new Hashtable(20);

  /**
   * Each bit set in mode adds one button. The order is always Apply, OK, Cancel, Details, Close,
   * Help, whatever the bit values are. For example, mode 11 gives OK, Cancel and Help.
   */
  public ControlPanel(int mode) {
    super();

    if ( (mode & APPLY) != 0) {
      add(createControlButton("global.apply", "Apply", APPLY));
    }

    if ( (mode & OK) != 0) {
      add(createControlButton("global.ok", "OK", OK));
    }

    if ( (mode & CANCEL) != 0) {
      add(createControlButton("global.cancel", "Cancel", CANCEL));
    }

    if ( (mode & DETAILS) != 0) {
      add(createControlButton("global.details", "Details", DETAILS));
    }

    if ( (mode & CLOSE) != 0) {
      add(createControlButton("global.close", "Close", CLOSE));
    }

    if ( (mode & HELP) != 0) {
      JButton button = createControlButton("global.help", "Help", HELP);
      // The Help button is still shown when no help system is available, but it is greyed out.
      if (!LogoHelp.isAvailable()) {
        button.setEnabled(false);
      }
      add(button);
    }
  }

  public void addControlPanelListener(ControlPanelListener l) {
    // Duplicate registrations are ignored. The getter also makes sure the panel itself is
    // registered first.
    if(!this.getControlPanelListeners().contains(l)) {
      this.getControlPanelListeners().add(l);
    }
  }

  /**
   * Checks and stores changed data but leaves the dialog open. Invalid input stops the store
   * silently, since checkFieldContents returns false.
   */
  public void applyPressed(ControlPanelEvent cpe) {
    DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
    if(dataInputPanel == null) {
      return;
    }

    if(dataInputPanel.checkChanged()){
      if (!dataInputPanel.checkFieldContents()) {
        return;
      }

      dataInputPanel.storeFieldContents();
    }

  }

  public void cancelPressed(ControlPanelEvent cpe) {
    fSplittedDlg.close();
  }

  public void closePressed(ControlPanelEvent cpe) {
    fSplittedDlg.close();
  }

  /**
   * The result is recorded before dispatch, so a handler that closes the dialog still leaves
   * getResult giving the pressed id. Combined ids such as OK_CANCEL never arrive from the buttons
   * built here, because each button carries one bit.
   */
  public void controlPanelButtonPressed(ControlPanelEvent controlPanelEvent) {
    int buttonID = controlPanelEvent.getButtonId();
    fResult = buttonID;
    switch (buttonID) {
      case ControlPanel.OK:
        this.okPressed(controlPanelEvent);
        break;
      case ControlPanel.CANCEL:
        this.cancelPressed(controlPanelEvent);
        break;
      case ControlPanel.APPLY:
        this.applyPressed(controlPanelEvent);
        break;
      case ControlPanel.HELP:
        this.helpPressed(controlPanelEvent);
        break;
      case ControlPanel.DETAILS:
        this.detailsPressed(controlPanelEvent);
        break;
      case ControlPanel.CLOSE:
        this.closePressed(controlPanelEvent);
        break;
      default:
        this.unknownButtonPressed(controlPanelEvent);
    }
  }

  protected JButton createControlButton(String key, String defaultString,
                                        final int buttonId) {
    final JButton controlButton = new JButton();

    // Textanzeige
    String buttonLabel = Language.getString(key, defaultString);
    controlButton.setText(buttonLabel);

    // Hintergrund
    controlButton.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);

    // EventhÃ¤ndler
    controlButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        ControlPanelEvent cpe = new ControlPanelEvent(controlButton);
        cpe.setButtonId(buttonId);
        fireControlPanelEvent(cpe);
      }
    });

    fControlButtons.put(new Integer(buttonId), controlButton);

    return controlButton;
  }

  public void detailsPressed(ControlPanelEvent cpe) {
  }

  protected void fireControlPanelEvent(ControlPanelEvent cpe) {
    // Iterates over a copy, so listeners may add or remove listeners while the event is being
    // delivered.
    Vector listenerTmp = (Vector)this.getControlPanelListeners().clone();
    Enumeration e = listenerTmp.elements();
    while(e.hasMoreElements()) {
      ((ControlPanelListener)e.nextElement()).controlPanelButtonPressed(cpe);
    }
  }

  public JButton getControlButton(int buttonId) {
    return (JButton)fControlButtons.get(new Integer(buttonId));
  }

  public Vector getControlPanelListeners() {
    // On first use the list is created with this panel as its first member. That is how the
    // panel's own handlers get called. Removing the panel from the list turns them off.
    if(fControlPanelListeners == null) {
      fControlPanelListeners = new Vector();
      fControlPanelListeners.add(this);
    }
    return fControlPanelListeners;
  }

  public int getResult() {
    return fResult;
  }

  public void setResult(int result) {
    this.fResult = result;
  }

  public void helpPressed(ControlPanelEvent cpe) {
    String helpID = null;

    // With no data input panel, the help id stays null and is passed on as null.
    DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
    if(dataInputPanel != null) {
      helpID = dataInputPanel.getHelpIdString();
    }

    if (Global.debug) {
      System.out.println("HelpID: " + helpID);
    }

    ShowHelpContextAction action = new ShowHelpContextAction();
    action.setHelpID(helpID);
    // The help window is tied to the nearest enclosing JDialog. getAncestorOfClass gives null if
    // the panel is not inside one.
    action.setActivationWindow( (JDialog) SwingUtilities.getAncestorOfClass(
        JDialog.class, this));
    action.doIt();
  }

  /**
   * The dialog closes if there is no data panel, or if nothing changed, or if the changed data
   * passes validation and is stored. If validation fails, the dialog stays open.
   */
  public void okPressed(ControlPanelEvent cpe) {

    DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
    if (dataInputPanel == null) {
      fSplittedDlg.close();
      return;
    }

    if (!dataInputPanel.checkChanged()) {
      fSplittedDlg.close();
    }
    else if(dataInputPanel.checkFieldContents()) {

      dataInputPanel.storeFieldContents();

      fSplittedDlg.close();
    }
  }

  public void removeControlPanelListener(ControlPanelListener l) {
    this.getControlPanelListeners().remove(l);
  }

  public void setSplittedDlg(SplittedDlg splittedDlg) {
    fSplittedDlg = splittedDlg;
  }

  public void unknownButtonPressed(ControlPanelEvent cpe) {
  }

}
