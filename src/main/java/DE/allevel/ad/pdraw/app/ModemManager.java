package DE.allevel.ad.pdraw.app;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.ControlPanelEvent;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.Modem;
import DE.allevel.ad.logo.comm.SerialPortDataTransfer;
import DE.allevel.ad.logo.dialog.wizard.WizardDialog;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardModel;
import DE.allevel.ad.logo.dialog.wizard.modem.ModemWizardModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoAddressBook;
import DE.allevel.ad.logo.util.LogoModemSetting;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.pdraw.action.ConnectModemToolAction;
import DE.allevel.ad.pdraw.action.DisconnectModemToolAction;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Control all actions associated with the modem
 */
public class ModemManager {
	/** set while a modem connection is being established */
	public static volatile boolean fConnectionModem = false;

	/**
	 * flag to determine whether the wizard dialog was finished, only if the
	 * wizard dialog is finished successful should the next operation (dial
	 * up) be executed
	 */
	private static volatile boolean fWizardFinished = false;

	/** reference to the Wizard dialog, the wizard is used for modem connections */
	private static WizardDialog wd;

	/** AT command values keyed by command name */
	private static Hashtable atCommand;

	/**
	 * Set state of modem actions
	 */
	public static void activateDeactivateModemActions() {
		// The connect and disconnect actions always take opposite states, both derived from the
		// same connection query.
		ConnectModemToolAction.getInstance().setActivated(!Modem.isModemConnected());
		DisconnectModemToolAction.getInstance().setActivated(Modem.isModemConnected());
	}

	/**
	 * Sets the state of the connect modem action
	 */
	public static void activeConnectModemActionState(boolean onlineTest) {
		// Enable or disable the connect modem action
		if (!(onlineTest || Modem.isModemConnected())) {
			// Connect is enabled only when no online test is running and no modem is connected.
			ConnectModemToolAction.getInstance().setActivated(true);
		} else {
			ConnectModemToolAction.getInstance().setActivated(false);
		}
	}

	 /**
	 * Shows the modem wizard and dials up if the wizard was finished
	 */
	 public static void connect() {
		// reset the finished flag
		fWizardFinished = false;
		
		// If a modem is already connected, the wizard is skipped, and since fWizardFinished was
		// just reset, so is the dial step; only the action states are refreshed.
		if (!Modem.isModemConnected()) {
			// load the AT settings of the default local modem
			String modemName = (String) LogoModemSetting.getInstance().getDefaultSettingName().get("DefaultLocal");
			// Kept in a static field so getLocalAtCommandString can build the dial string after
			// the wizard; setAtCommand may replace it in the meantime.
			atCommand = LogoModemSetting.getInstance().getAtSetting(true, modemName);
			Application application = Application.getInstance();
			// The dial step below reads fWizardFinished as soon as showWizardDialog returns, so
			// the flag must be set through setWizardFinished before that call returns.
			wd = WizardDialog.createWizardDialog(application.getApplicationSurface().getWindow(), true);

			// create and append the model
			WizardModel updateModel = new ModemWizardModel();
			((ModemWizardModel) updateModel).setWizardDialog(wd);
			wd.setWizardModel(updateModel);

			//set the text to the Finish-Button ("dial"), the dial for modem connection is a better word than finish
			wd.setFinishButtonText(Language.getString("wizard.modem.dial", "Dial"));

			// control panel whose help handler is overridden
			ControlPanel controlPanel = new ControlPanel(ControlPanel.HELP) {
				public void helpPressed(ControlPanelEvent cpe) {
					String helpID = null;
					// The help id comes from the wizard page shown at the time Help is pressed; it
					// stays null when there is no input panel.
					WizardInputPanel inputPanel = wd.getInputPanel();
					if (inputPanel != null) {
						// now at the current page of the wizard dialog search for the specific help id
						helpID = inputPanel.getHelpIdString();
					}
					if (Global.debug) {
						System.out.println("HelpID: " + helpID);
					}
					// open the help with specific help id
					ShowHelpContextAction action = new ShowHelpContextAction();
					action.setHelpID(helpID);
					// The nearest enclosing JDialog of this control panel is used as the window
					// the help opens over.
					action.setActivationWindow((JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, this));
					action.doIt();
				}
			};
			wd.setControlPanel(controlPanel);

			// starts the wizard dialog
			wd.showWizardDialog();
		}
		
		// test for dial
		if (fWizardFinished) {
			try {
				// The port name comes from the properties and falls back to "COM2".
				String COM_PORT_NAME = LogoProperties.instance().getProperty("port", "COM2");

				// This flag is true only while the port is opened and the modem dials; the finally
				// block clears it on every path.
				fConnectionModem = true;

				// connect via serial
				DataTransfer dt = SerialPortDataTransfer.openConnection(
					COM_PORT_NAME,
					true,
					true);
				Modem.getInstance().setDataTransfer(dt);

				// A failed dial is turned into ExceptionAlreadyHandledException so the catch block
				// detaches the data transfer. Any other exception propagates, but the flag is
				// still cleared.
				if (!Modem.getInstance().connectModem(COM_PORT_NAME, getLocalAtCommandString(), true)) {
					throw new ExceptionAlreadyHandledException();
				} 
			} catch (ExceptionAlreadyHandledException ex) {
				Modem.getInstance().setDataTransfer(null);
			} finally {
				fConnectionModem = false;
			}
		}
		// Runs on every path, including a cancelled wizard or an already connected modem.
		activateDeactivateModemActions();
	}

	/**
	 * Disconnects the modem and updates the modem actions
	 */
	public static void disconnect() {
		Modem.getInstance().disconnectModem();
		activateDeactivateModemActions();
	}

	/**
	 * Provides access to the address book
	 */
	public static LogoAddressBook getAddressBook() {
		return LogoAddressBook.instance(getColumnKeys());
	}

	/**
	 * Gives the translated names for the columns of the address book. These
	 * names can be used as the headers when the address book is displayed in
	 * tables.
	 */
	public static String[] getColumnNames() {
		// The order must match getColumnKeys, because getColumnIndex maps a key to the same index.
		String[] ret = new String[3];
		ret[0] = Language.getString("dialog.options.connectionTab.addressBook.name", "Name");
		ret[1] = Language.getString("dialog.options.connectionTab.addressBook.Phone", "Phone number");
		ret[2] = Language.getString("dialog.options.connectionTab.addressBook.description", "Description");
		return ret;
	}

	/**
	 * Gives the internal names for the columns of the address book. These names
	 * are used when the address book is written or read.
	 */
	public static String[] getColumnKeys() {
		String[] ret = new String[3];
		ret[0] = "Name";
		ret[1] = "Phone_number";
		ret[2] = "Description";
		return ret;
	}

	/**
	 * Returns the column index for a key given back from getColumnKeys
	 * (case insensitive). If the provided key is unknown, -1 is returned. The
	 * index starts with 0.
	 */
	public static int getColumnIndex(String columnKey) {

		// A null columnKey throws NullPointerException. Matching ignores case, e.g. "phone_number"
		// gives 1.
		for (int i = 0; i < getColumnKeys().length; i++) {
			if (columnKey.equalsIgnoreCase(getColumnKeys()[i]))
				return i;
		}

		return -1;
	}

	/**
	 * Sets if the wizard dialog for modem connection has a successful end
	 * 
	 */
	public static void setWizardFinished(boolean newValue) {
		fWizardFinished = newValue;
	}
	
	// Builds the AT command string from the current AT settings,
	// starting with the reset command
	private static String getLocalAtCommandString() {
		
		// The reset command always comes right after "AT"; the other non-empty values follow in
		// Hashtable enumeration order, each with a trailing space. Example: {reset="R1", b="X2",
		// c=""} gives "ATR1 X2 ".
		StringBuffer stringATCommand = new StringBuffer("AT");

		if (atCommand != null) {
			// first fill "reset" command
			stringATCommand.append(atCommand.get("reset")).append(" ");
			// then append all other non-empty commands
			Enumeration commandKey = atCommand.keys();
			while (commandKey.hasMoreElements()) {
				String name = (String) commandKey.nextElement();
				
				if (!name.equals("reset")  &&
					!atCommand.get(name).equals("")) {
				    stringATCommand.append(atCommand.get(name)).append(" ");
				}
			}
		}
		return stringATCommand.toString();
	}

	/**
	 * Sets the current AT command values, keyed by command name
	 */
	public static void setAtCommand(Hashtable command) {

		atCommand = command;
	}
	
}
