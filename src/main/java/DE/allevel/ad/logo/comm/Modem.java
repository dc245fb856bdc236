/*
 * Drives a dial-up modem over the serial link held in a DataTransfer: it sends AT commands, dials
 * the number selected in the address book, answers a remote password prompt and hangs up. Each
 * long step runs in a WaitThread subclass while a modal CancelDialog blocks the calling thread.
 * The thread closes the dialog with its result code, unless the user's Cancel closes it first; the
 * caller reads getValue() once show() returns. Most exchanges go through writeModem, which writes
 * characters and then collects reply bytes until an expected string appears or the time runs out.
 * Shared state is the singleton's DataTransfer, the status field mirrored on the status line, the
 * remote password and the active cancel dialog. The delay stream wrappers hold bytes in a timed
 * queue before passing them on.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.app.ModemManager;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Modem handles the modem connection to the remote Logo! hardware.
 * Modem is implemented as a singleton, use Modem.getInstance() to access it.
 */
public class Modem
{


	/**
	 * Created on the first getInstance call; the static status helpers read its fields directly
	 * and treat a null instance as disconnected.
	 */
	private static Modem        instance;
	/**
	 * Every read and write goes through this link. Replacing it through setDataTransfer closes the
	 * old port, and a null value makes isModemConnected report disconnected.
	 */
	private DataTransfer        fDataTransfer;
	public static final int     STATUS_DISCONNECTED = 0;
	public static final int     STATUS_CONNECTING = 1;
	public static final int     STATUS_CONNECTED = 2;
	public static final int     STATUS_DISCONNECTING = 3;

	/**
	 * Written by showConnectStatus and isModemConnected. getModemStatus folds every value except
	 * STATUS_CONNECTED into STATUS_DISCONNECTED, so the other values reach only the status line.
	 */
	protected int               fModemStatus = STATUS_DISCONNECTED;
	private String              remotePassword;

	/**
	 * Reply wait limits handed to writeModem: LOCAL_TIMEOUT for configuring the local modem,
	 * MIN_TIMEOUT for exchanges with the remote side.
	 */
	private static final int LOCAL_TIMEOUT  = 5000;//ms
	private static final int MIN_TIMEOUT    = 15000; //ms
	private static final int MAX_TIMEOUT    = 120000; //ms

	/**
	 * Pause in ms between the carriage returns the dialing thread sends once 121 seconds pass
	 * without a result.
	 */
	private static final int REMOTE_INTERVAL    = 200;

	public static final String REMOTE_CONFIG_COMMAND = "AT&F &D0 E0 &K0 \\N0 *P1 S0=2 X4 &W";
	private static final String REMOTE_PORT_SETTING_COMMAND = "AT *U8 &W";

	private static final boolean NEED_REMOTE_CONFIG = false;


	/**
	 * Each blocking step stores a fresh dialog here and clears the field once show() returns and
	 * the result has been read.
	 */
	private CancelDialog        fCancelDlg; //Cancel button dialog when attempting to wait a long time.

	public static Modem getInstance()
	{
		if (instance == null)
			instance = new Modem();
		return instance;
	}

	private Modem()
	{
	}

	/**
	 * Static, so callers can ask without creating the singleton. With no DataTransfer attached it
	 * also forces the status to disconnected, though the status line is not updated from here.
	 */
	public static boolean isModemConnected()
	{
		if (instance == null)
			return false;

		if (instance.fDataTransfer == null)
		{
			instance.fModemStatus = STATUS_DISCONNECTED;
		}

		return (instance.fModemStatus == STATUS_CONNECTED);
	}

	public static int getModemStatus()
	{
		if (isModemConnected())
			return STATUS_CONNECTED;
		else
			return STATUS_DISCONNECTED;
	}

	/**
	 * Setting the same object does nothing. Otherwise the previous link's port is closed before
	 * the new value, which may be null, takes its place, so this class keeps at most one port
	 * open; replacing one non-null link with another is also reported on stderr.
	 */
	public void setDataTransfer(DataTransfer dt)
	{
		if (fDataTransfer == dt)
			return;
		if (fDataTransfer != null && dt != null)
			System.err.println("Existed DataTranfer Object detected");
		if (fDataTransfer != null)
			fDataTransfer.closePort();
		fDataTransfer = dt;
	}

	public DataTransfer getDataTransfer()
	{
		return fDataTransfer;
	}

	//-------------------------------------//
	private int readInternalByte() throws TransmissionFailedException
	{
		// A read timeout becomes -1, so polling loops can treat it as "no byte yet"; any other
		// transmission error is rethrown.
		try
		{
			return fDataTransfer.readInternalByte();
		}
		catch (TransmissionFailedException e)
		{
			// error 244: no data received, reported as -1
			if (e.getError() != DataTransfer.ERROR_READ_TIMEOUT)
				throw e;
		}
		return -1;
	}

	/**
	 * Opens the named port, attaches it, sends one AT command, then detaches it, which closes the
	 * port. On the handled-exception path the port, if it was opened, is closed directly because
	 * it may never have been attached.
	 */
	public static boolean configRemoteModem(String portName, String remoteCommand)
	{
		DataTransfer dt = null;
		try
		{
			boolean ret = false;
			dt = SerialPortDataTransfer.getPortByName(portName, true, false);
			getInstance().setDataTransfer(dt);
			ret = getInstance().sendModemCommand(remoteCommand);
			getInstance().setDataTransfer(null);
			return ret;
		}
		catch (ExceptionAlreadyHandledException e)
		{
			if (dt != null)
			{
				dt.closePort();
			}
			return false;
		}
	}


	/*
	 * connect to the Modem.
	 * & remote modem options.
	 * & AT&W.  & Dial remote;
	 */
	public boolean connectModem(String portName, String localCommand, boolean showError)
	{
		boolean ret = false;
		// In test-modem mode no serial traffic takes place; the status is just shown as connected.
		if (SerialPortDataTransfer.fTestModem)
		{
			showConnectStatus(STATUS_CONNECTED);
			return true;
		}

		try
		{
			showConnectStatus(STATUS_CONNECTING);

			boolean retry = true;

			// Repeats the local command for as long as it fails and the user chooses to retry in
			// the dialog from checkRepeatTransmission; declining leaves ret false.
			while (retry)
			{
				if (sendModemCommand(localCommand))
				{
					retry = false;
					ret = true;
				}
				else
				{
					retry = LogoError.checkRepeatTransmission(new TransmissionFailedException(DataTransfer.ERROR_MODEM_NOT_AVAILABLE));
				}
			}


			if (!ret)
			{
				showConnectStatus(STATUS_DISCONNECTED);
				return ret;
			}

			// The number comes from the selected address-book row; with no row selected or no
			// matching column it is null, and the connection stops here.
			if (getPhoneNumber() == null)
			{
				new LogoError(null, "modem.noAddress", "No address has been selected.", JOptionPane.INFORMATION_MESSAGE, LogoError.OK).display();
				ret = false;
				showConnectStatus(STATUS_DISCONNECTED);
				return ret;
			}


			// dial succeeds after CONNECT with no password prompt, or after a prompted password is
			// accepted.
			if (dial(getPhoneNumber()))
			{
				ret = true;
			}
			else
			{
				ret = false;
			}

			showConnectStatus(ret ? STATUS_CONNECTED : STATUS_DISCONNECTED);
			return ret;
		}
		catch (Exception e)
		{
		}
		// Any exception in the steps above lands here, so the status line never stays at
		// connecting.
		showConnectStatus(STATUS_DISCONNECTED);
		return false;
	}

	public void disconnectModem()
	{
		try
		{

			// Does nothing unless connected. The 1.2 s silences around "+++" form the standard
			// modem escape to command mode, after which ATH hangs up.
			if (isModemConnected())
			{

				Thread.sleep(1200);
				fDataTransfer.writeToOutputStream('+');
				fDataTransfer.writeToOutputStream('+');
				fDataTransfer.writeToOutputStream('+');

				Thread.sleep(1200);
				fDataTransfer.writeToOutputStream('A');
				fDataTransfer.writeToOutputStream('T');
				fDataTransfer.writeToOutputStream('H');
				fDataTransfer.writeToOutputStream('\r');

				//set the modem disconnected without waiting for a response;

				showConnectStatus(STATUS_DISCONNECTED);
				// Detaching closes the serial port.
				setDataTransfer(null);
				Log.println(Language.getString("modem.log.disconnected", "Modem Disconnected"));
			}
		}
		catch (Exception e)
		{
		}
	}
	//-------------------------------------//

	private String getValidPhoneNumber(String preNumber)
	{
		// Keeps only digits, '#' and ',' in their order; e.g. "+49 (0)30-12" becomes "4903012".
		// Returns null when nothing remains, or when preNumber is null because the exception is
		// caught.
		try
		{
			String valid = "0123456789#,";
			StringBuffer ret = new StringBuffer();
			for (int i = 0; i < preNumber.length(); i++)
			{
				if (valid.indexOf(preNumber.charAt(i))!=-1)
				{
					ret.append(preNumber.charAt(i));
				}
			}
			if (ret.length() == 0)
				return null;
			return ret.toString();
		}
		catch (Exception e)
		{
		}
		return null;
	}

	private boolean dial(String phoneNumber)
	{
		boolean ret = false;
		String validPhoneNumber = getValidPhoneNumber(phoneNumber);

		if (validPhoneNumber == null)
			return ret;
		String commandString = "ATDT " + validPhoneNumber;

		try
		{
			// show() blocks until WaitDialingThread or the Cancel button closes the dialog; the
			// thread has already started sending the dial command.
			fCancelDlg = new CancelDialog(ApplicationUtil.getName());
			fCancelDlg.setLabel(Language.getString("modem.waitCancel.Dialing", "dialing..."));
			WaitDialingThread waitThread = new WaitDialingThread(fCancelDlg, commandString);
			waitThread.start();
			fCancelDlg.show();

			int threadRet = fCancelDlg.getValue();
			fCancelDlg = null;

			if (threadRet == CancelDialog.NO_ERROR)
			{
				System.out.println("Connection exit (" + System.currentTimeMillis() + "): " + commandString);
				ret = true;
			}
			else if (threadRet == CancelDialog.CANCEL)
			{
				// After Cancel, a carriage return goes to the modem and the thread's exit flag is
				// set so its polling loop ends; the dialog is already closed, so the thread's
				// result is ignored.
				fDataTransfer.writeToOutputStream('\r');
				waitThread.sendExitFlag();
			}
			else if (threadRet == CancelDialog.NEED_PIN)
			{

				// The remote side asked for a password. It comes from the address book or from the
				// user and is stored in remotePassword, which writeModem masks in console output.
				// It is checked after a one-second pause, and a null password leaves ret false.
				remotePassword = getRemotePinCode();
				if (remotePassword != null)
				{
					Thread.sleep(1000);
					ret = testPassword(remotePassword);
				}
			}
			else
			{
				// ERROR and TIMEOUT land here and are logged by the catch below.
				throw new Exception();
			}

		}
		catch (Exception e)
		{
			Log.println(Language.getString("modem.err.dialing", "Can not connect to remote modem."));
			fCancelDlg = null;
			return false;
		}

		return ret;
	}

	/**
	 * The check thread writes remotePassword; dial sets that field to this same value before
	 * calling.
	 */
	private boolean testPassword(String password)
	{
		fCancelDlg = new CancelDialog(ApplicationUtil.getName());
		fCancelDlg.setLabel(Language.getString("modem.waitCancel.CheckPassword", "Checking password..."));
		WaitingCheckPassword waitThread = new WaitingCheckPassword(fCancelDlg, password);
		waitThread.start();
		fCancelDlg.show();

		int threadRet = fCancelDlg.getValue();
		fCancelDlg = null;

		if (threadRet == CancelDialog.NO_ERROR)
		{
			return true;
		}
		else
		{
			Log.println(Language.getString("modem.err.wrongPassword", "Incorrect password remote configuration"));
			return false;
		}
	}
	//-------------------------------------//

	//write modem and split the expected answers into success and failure strings.
	private boolean writeModem(String toWrite, boolean appendCR, String[] success, String[] failed, boolean localModem, int timeout, boolean checkEcho)
	{
		// Success strings come first in the combined list, so an index below sizeSuccess means
		// success. Because myContains returns the last match, a reply holding both kinds counts as
		// failure; e.g. success {"OK"} and failed {"ERROR"} give {"OK","ERROR"}, and a reply with
		// both returns 1, which is not below 1.
		int sizeSuccess = success == null ? 0 : success.length;
		int sizefailed = failed == null ? 0 : failed.length;

		String[] newStrings = new String[sizeSuccess + sizefailed];

		for (int i = 0; i < sizeSuccess; i++)
		{
			newStrings[i] = success[i];
		}

		for (int i = 0; i < sizefailed; i++)
		{
			newStrings[sizeSuccess + i] = failed[i];
		}

		int ret = writeModem(toWrite, appendCR, newStrings, localModem, timeout, checkEcho);

		if (ret != -1 && ret < sizeSuccess)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	//write modem.
	//return: -1: not found all; return : found in which Strings.
	private int writeModem(String toWrite, boolean appendCR, String[] knownStrings, boolean localModem, int timeout, boolean checkEcho)
	{
		int ret = -1;

		try
		{
			fDataTransfer.reset();
			// the remote password must not appear in the console output
			boolean secret = toWrite.equals(remotePassword);
			// Characters go out one at a time. With checkEcho each one is followed by reading one
			// echoed byte; for the remote modem without echo checking, a 200 ms pause follows each
			// one.
			for (int i = 0; i < toWrite.length(); i++)
			{
				fDataTransfer.writeToOutputStream(toWrite.charAt(i));
				System.out.print("\nWrite to modem: " + (secret ? '*' : toWrite.charAt(i)) + " " + (System.currentTimeMillis()));
				if (checkEcho)
				{
					try
					{
						int echo = readInternalByte();
						if (!secret)
							System.out.print("; Byte: " + echo);
					}
					catch (Exception wException)
					{
					}
				}
				else if (!localModem)
				{
					try
					{
						Thread.sleep(200);
					}
					catch (Exception wException)
					{
					}
				}
			}
			if (appendCR)
				fDataTransfer.writeToOutputStream('\r');
			// The one-second pause after the optional carriage return comes before any reply is
			// read.
			Thread.sleep(1000);

			long start = System.currentTimeMillis();
			StringBuffer feedBack = new StringBuffer();

			// Polls until timeout ms pass from here. Zero bytes and -1 are skipped, and the
			// uppercased buffer is matched after each byte, so knownStrings must be uppercase.
			// E.g. with {"OK","ERROR"} the reply "\r\nok" returns 0 as soon as 'k' arrives.
			while ((System.currentTimeMillis() - start) < timeout)
			{
				int readValue = readInternalByte();

				if (readValue == -1 || readValue == 0) //-1 means no data arrived so far.
				{
					Thread.yield();
					continue;
				}

				feedBack.append((char) readValue);
				ret = myContains(feedBack.toString().toUpperCase(), knownStrings);
				if (ret != -1)
					break;
			}
			System.out.println((secret ? "<password>" : toWrite) + "(" + start + " - " + System.currentTimeMillis() + "): <<" + feedBack.toString() + ">>");
			feedBack = null;
		}

		catch (Exception e)
		{
			// Any failure, such as a write error or no DataTransfer attached, returns -1 just like
			// a timeout.
			System.out.println("Write modem error.");
			return -1;
		}
		return ret;
	}
	//-------------------------------------///
	public boolean sendModemCommand(String commandString)
	{
		// Only strings starting with "AT" or "at" are sent; anything else fails at once without a
		// dialog.
		if (!commandString.startsWith("AT") && !commandString.startsWith("at"))
			return false;

		fCancelDlg = new CancelDialog(ApplicationUtil.getName());
		fCancelDlg.setLabel(Language.getString("modem.waitCancel.ConfigModem", "Config Modem ..."));
		WaitingConfigLocal waitThread = new WaitingConfigLocal(fCancelDlg, commandString);
		waitThread.start();
		fCancelDlg.show();

		// Read after the modal show() returns; exit sets the value before disposing the dialog.
		int threadRet = fCancelDlg.getValue();
		fCancelDlg = null;

		if (threadRet == CancelDialog.NO_ERROR)
		{
			return true;
		}
		else
		{
			Log.println(Language.getString("modem.err.localConfigFailed", "Failed to config modem."));
			return false;
		}

	}

	//-------------------------------------///
	protected boolean remoteConfigRemoteModem()
	{
		fCancelDlg = new CancelDialog(ApplicationUtil.getName());
		fCancelDlg.setLabel(Language.getString("modem.waitCancel.ConfigRemote", "Config remote Modem ..."));
		WaitingConfigRemote waitThread = new WaitingConfigRemote(fCancelDlg);
		waitThread.start();
		fCancelDlg.show();

		int threadRet = fCancelDlg.getValue();
		fCancelDlg = null;

		if (threadRet == CancelDialog.NO_ERROR)
		{
			return true;
		}
		else
		{
			Log.println(Language.getString("modem.err.remoteConfigFailed", "Failed to config remote modem."));
			return false;
		}
	}

	//-------------------------------------///
	private String getRemoteModemName()
	{
		// Both lookups read the selected address-book row; the order of getColumnKeys decides
		// which column each one returns.
		return getAddressInfo(ModemManager.getColumnKeys()[0]);
	}

	private String getPhoneNumber()
	{
		return getAddressInfo(ModemManager.getColumnKeys()[1]);
	}

	private String getRemotePinCode()
	{
		try
		{
			// The pin column is found by its translated heading, so the lookup depends on the
			// current language string. A missing or empty entry prompts the user, and an empty
			// typed password or a closed prompt gives null.
			String ret = getAddressInfo(Language.getString("dialog.options.connectionTab.addressBook.pinCode", "Pin Code"));
			if (ret == null || ret.length() == 0)
				// No such pin code in addressbook. // Input one.
				ret = PasswordPanel.getPassword();
			else
				Log.println(Language.getString("modem.log.getPasswordFromAddressBook", "Get password from address book."));
			if (ret != null && ret.length() == 0)
				ret = null;
			return ret;
		}
		catch (Exception e)
		{
		}

		return null;
	}

	/**
	 * Returns null when no row is selected or the column name is unknown; otherwise the raw cell
	 * value.
	 */
	private String getAddressInfo(String columnName)
	{
		int row = ModemManager.getAddressBook().getSelectedIndex();
		int column = ModemManager.getColumnIndex(columnName);
		if (row != -1 && column != -1)
		{
			return ModemManager.getAddressBook().getData()[row][column];
		}
		else
			return null;
	}
	//-------------------------------------///
	protected void showConnectStatus(int status)
	{
		// The field is set before the status line is touched, so the state changes even if the
		// surface is missing or its status line is not a LogoComfortStatusLine; those failures are
		// swallowed.
		try
		{
			fModemStatus = status;
			LogoComfortStatusLine statusLine =
				(LogoComfortStatusLine) Application.getInstance().getApplicationSurface().getStatusLine();

			if (statusLine != null)
			{
				statusLine.setModemStatus(fModemStatus);
			}
		}
		catch (Exception e)
		{
		}
	}


	//-------------------------------------//
	//returns the index of the last string contained in feedBack, or -1.
	private int myContains(String feedBack, String[] objectStrings)
	{
		int ret = -1;
		if (feedBack == null || objectStrings == null)
			return ret;
		try
		{
			// Every string is tested, so a later match overrides an earlier one; e.g. "NO CARRIER"
			// against {"CARRIER","NO CARRIER"} gives 1. A null entry throws inside the loop, which
			// makes the whole result -1.
			for (int i = 0; i < objectStrings.length; i++)
			{
				if (feedBack.contains(objectStrings[i]))
				{
					ret = i;
				}
			}
		}
		catch (Exception e)
		{
			return -1;
		}
		return ret;
	}

	//-------------------------------------------------------//;
	//Used for remote modem configuration password input;
	protected static class PasswordPanel
	{
		/**
		 * Static state shared by the listeners of the current prompt; each getPassword call resets
		 * ret and builds a new dialog.
		 */
		protected static String ret;
		protected static TextField password;
		protected static JDialog dialog;

		public static String getPassword()
		{
			ret = null;
			// Modal, so setVisible(true) below blocks until Enter in the field or the OK button
			// stores the text and hides the dialog; closing the window leaves ret null.
			dialog = new JDialog(Application.getInstance().getApplicationSurface().getWindow(), Language.getString("modem.dlg.queryPasswordTitle", "Password"), true);
			JPanel pane = new JPanel();
			dialog.add(pane, BorderLayout.NORTH);
			JLabel label = new JLabel(Language.getString("modem.dlg.queryPassword", "Please input remote modem password"));
			pane.add(label);
			password = new TextField(12);
			password.setEchoChar('*');
			password.setPreferredSize(new Dimension(100, 20));
			password.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						ret = password.getText();
						dialog.setVisible(false);
						System.out.print("<event>");
					}
				});
			pane.add(password);

			JButton okButton = new JButton("OK");
			dialog.add(okButton, BorderLayout.SOUTH);
			okButton.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						ret = password.getText();
						dialog.setVisible(false);
					}
				});

			dialog.pack();
			dialog.setLocationRelativeTo(dialog.getParent());
			dialog.addWindowListener(
				new WindowAdapter()
				{
					public void windowClosing(WindowEvent e)
					{
						ret = null;
					}
				});
			dialog.setVisible(true);

			return ret;
		}
	}

	//-------------------------------------------------------//;
	//Modal dialog with a cancel button, shown while a WaitThread runs;
	//-------------------------------------------------------//;
	protected static class CancelDialog
	{
		/**
		 * returnValue starts as WAITING and is set by exit. WaitThread calls exit only while the
		 * value is still WAITING, so whichever of Cancel and the job comes first decides the
		 * result.
		 */
		JDialog dialog = null;
		JButton button = null;
		static final int WAITING = -1;
		static final int NO_ERROR = 0;
		static final int CANCEL = 1;
		static final int ERROR = 2;
		static final int NEED_PIN = 3;
		static final int TIMEOUT = 4;
		int returnValue = WAITING;
		JLabel fLabel = null;

		public CancelDialog(String title)
		{
			dialog = new JDialog(Application.getInstance().getApplicationSurface().getWindow(), title, true);
			JPanel pane = new JPanel(new GridBagLayout());
			fLabel = new JLabel();
			GridBagConstraints g = new GridBagConstraints();
			g.gridx = 0;
			g.gridy = 0;
			g.weightx = 1.0;
			g.fill = GridBagConstraints.NONE;
			g.anchor = GridBagConstraints.CENTER;
			pane.add(fLabel, g);
			pane.setPreferredSize(new Dimension(300, 100));
			dialog.add(pane, BorderLayout.CENTER);

			button = new JButton(Language.getString("dialog.error.cancel", "Cancel"));
			dialog.add(button, BorderLayout.SOUTH);
			dialog.pack();
			dialog.setPreferredSize(new Dimension(200, 100));

			button.addActionListener(new ActionListener()
				{

					public void actionPerformed(ActionEvent e)
					{
						System.out.println("cancel clicked");
						exit(CANCEL);
					}
				});

		}

		/**
		 * Modal, so this blocks the caller until exit disposes the dialog.
		 */
		public void show()
		{
			dialog.setLocationRelativeTo(dialog.getParent());
			dialog.setVisible(true);
		}

		/**
		 * Stores the result before disposing, so a caller returning from show() already sees it.
		 */
		public void exit(int retValue)
		{
			returnValue = retValue;
			dialog.dispose();
		}

		public int getValue()
		{
			return returnValue;
		}

		public void setLabel(String str)
		{
			fLabel.setText(str);
		}
	}

	//Runs a long job and closes the CancelDialog with the job's result.
	protected abstract static class WaitThread extends Thread
	{

		/**
		 * Volatile because the caller's thread sets it while the dialing loop polls it; only
		 * WaitDialingThread checks it.
		 */
		volatile boolean fExitFlag = false;
		protected int returnValue	= CancelDialog.WAITING;
		protected CancelDialog fCancelDialog;

		public WaitThread(CancelDialog dlg)
		{
			fCancelDialog = dlg;
		}

		public void sendExitFlag()
		{
			fExitFlag = true;
			returnValue = CancelDialog.CANCEL;
		}

		/**
		 * Whatever the job leaves in returnValue goes to the dialog, and an exception turns it
		 * into ERROR. The dialog is closed only if it is still WAITING, so an earlier Cancel is
		 * kept.
		 */
		public void run()
		{
			try
			{
				runLongTimeJob();
			}
			catch (Exception e)
			{
				System.out.println("WaitThread error.");
				returnValue = CancelDialog.ERROR;
			}
			finally
			{
				if (fCancelDialog != null)
				{
					try
					{
						if (fCancelDialog.getValue() == CancelDialog.WAITING)
						{
							fCancelDialog.exit(returnValue);
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		}

		abstract protected void runLongTimeJob() throws Exception;
	}

	/*
	 * First write modem information to remote.
	 */
	protected class WaitingConfigRemote extends WaitThread
	{

		public WaitingConfigRemote(CancelDialog dlg)
		{
			super(dlg);
		}

		protected void runLongTimeJob() throws Exception
		{
			// Starts as success; each failing step below changes it to ERROR, but the later steps
			// still run.
			returnValue = CancelDialog.NO_ERROR;
			fDataTransfer.reset();

			Thread.sleep(1200);

			int ret;
			boolean firstWrite = false;
			// A match on index 0 leads to the password and port setup below; index 1 ends the job
			// with success and sends nothing more; no match ends it with ERROR.
			ret = writeModem("****", false, new String[]{"REMOTE PASSWORD", "OK",}, false, MIN_TIMEOUT, false);
			if (ret == 0)
				firstWrite = true;
			else
			{
				if (ret == 1)
					firstWrite = false;
				else
				{
					returnValue = CancelDialog.ERROR;
					return;
				}
			}

			if (firstWrite)
			{
				Thread.sleep(1000);
				// The password is sent with echo checking; a reply with CONNECT or OK counts as
				// success.
				if (!writeModem(remotePassword, true, new String[]{"CONNECT", "OK",}, new String[]{"NO CARRIRE"}, false, MIN_TIMEOUT, true))
				{
					returnValue = CancelDialog.ERROR;
				}
				//AT *U8 &W;
				if (!writeModem(REMOTE_PORT_SETTING_COMMAND, true, new String[]{"OK"}, new String[]{"ERROR"}, false, MIN_TIMEOUT, true))
				{
					returnValue = CancelDialog.ERROR;
				}
				if (!writeModem("AT *E", true, new String[]{"OK"}, new String[]{"ERROR"}, false, MIN_TIMEOUT, true))
				{
					returnValue = CancelDialog.ERROR;
				}
			}
		}
	}


	/*
	 * confirm the password is correct.
	 */
	protected class WaitingCheckPassword extends WaitThread
	{
		String fPassword;

		public WaitingCheckPassword(CancelDialog dlg, String password)
		{
			super(dlg);
			fPassword = password;
		}

		protected void runLongTimeJob() throws Exception
		{
			// Succeeds only if CONNECT appears within MIN_TIMEOUT; any other reply, or no reply,
			// gives ERROR.
			if (writeModem(remotePassword, true, new String[]{"CONNECT",}, new String[]{"NO CARRIRE"}, false, MIN_TIMEOUT, true))
			{
				returnValue = CancelDialog.NO_ERROR;
			}
			else
			{
				returnValue = CancelDialog.ERROR;
			}
		}
	}

	protected class WaitingConfigLocal extends WaitThread
	{
		String fConfigString;

		public WaitingConfigLocal(CancelDialog dlg, String configString)
		{
			super(dlg);
			fConfigString = configString;
		}

		protected void runLongTimeJob() throws Exception
		{
			// A lone carriage return and a one-second pause come first. The command then goes to
			// the local modem with no echo reads or pauses between characters, waiting up to
			// LOCAL_TIMEOUT for OK or ERROR.
			fDataTransfer.writeToOutputStream('\r');
			Thread.sleep(1000);
			if (writeModem(fConfigString, true, new String[]{"OK"}, new String[]{"ERROR"}, true, LOCAL_TIMEOUT, false))
			{
				returnValue = CancelDialog.NO_ERROR;
			}
			else
			{
				returnValue = CancelDialog.ERROR;
			}
		}
	}

	/*
	 * dialing to remote modem.
	 */

	protected class WaitDialingThread extends WaitThread
	{
		protected String fCommandString;
		protected int lifeCycle = 0;


		public WaitDialingThread(CancelDialog dlg, String command)
		{
			super(dlg);
			fCommandString = command;
		}

		/**
		 * Unlike writeModem, this writes the whole dial command at once and then polls the reply
		 * byte by byte.
		 */
		protected void runLongTimeJob() throws Exception
		{
			fDataTransfer.writeToOutputStream('\r');
			//Sleep 1 second and then wait for it.
			Thread.sleep(1000);
			fDataTransfer.reset();

			for (int i = 0; i < fCommandString.length(); i++)
			{
				fDataTransfer.writeToOutputStream(fCommandString.charAt(i));
			}
			fDataTransfer.writeToOutputStream('\r');

			long startTime = System.currentTimeMillis();
			long waitPasswordNotifyTime = 0;
			StringBuffer feedBack = new StringBuffer();
			boolean connected = false;

			// Ends on cancel, on a failure reply, on a password prompt after CONNECT, after 5 s of
			// silence following CONNECT (success), or after 122 s (TIMEOUT). Between 121 and 122 s
			// it only sends carriage returns; e.g. at 121.5 s a CR goes out, and at 122.1 s the
			// loop stops.
			while (!fExitFlag)
			{
				//over the max time limits;
				if ((System.currentTimeMillis() - startTime) > 122000)
				{

					returnValue = CancelDialog.TIMEOUT;
					break;
				}

				//dialing does not get the response in time, keep on trying;
				if ((System.currentTimeMillis() - startTime) > 121000)
				{
					fDataTransfer.writeToOutputStream('\r');
					Thread.sleep(REMOTE_INTERVAL);
					continue;
				}

				int readValue = readInternalByte();
				if (readValue != -1) //new byte arrived;
				{
					feedBack.append((char) readValue);
					String feedBackString = feedBack.toString().toUpperCase();

					if ((feedBackString.contains("NO DIALTONE")) || (feedBackString.contains("BUSY")) || (feedBackString.contains("NO CARRIER")) || (feedBackString.contains("BLACKLISTED")) || (feedBackString.contains("NO ANSWER")))
					{
						returnValue = CancelDialog.ERROR;
						break;
					}
					// PASSWORD: is looked for only after CONNECT has been seen. The buffer is
					// never cleared, so text received before CONNECT also counts.
					if (connected == false)
					{
						if (feedBackString.contains("CONNECT"))
						{
							connected = true;
							waitPasswordNotifyTime = System.currentTimeMillis();
						}
					}
					else
					{
						if (feedBackString.contains("PASSWORD:"))
						{
							returnValue = CancelDialog.NEED_PIN;
							break;
						}
					}
				}//end if readValue != -1;
				else
				{
					// Silence is timed from when CONNECT appeared, not from the last byte. E.g.
					// CONNECT at 10 s with bytes until 12 s gives success at the first empty read
					// after 15 s.
					if (connected)
					{
						//5 seconds, still not password;
						if ((System.currentTimeMillis() - waitPasswordNotifyTime) > 5000)
						{
							returnValue = CancelDialog.NO_ERROR;
							break;
						}
					}
				}
				if (((System.currentTimeMillis() - startTime) / 1000) > lifeCycle)
				{
					lifeCycle++;
				}
				// The 1 ms sleep keeps the poll from spinning at full speed.
				Thread.sleep(1);
			}

			System.out.println("Thread exit (" + System.currentTimeMillis() + "): " + returnValue + " , <<" + feedBack.toString() + ">>");
			feedBack = null;
		}
	}

	//-------------------------------------------------//
	public static class DelayInputStream extends InputStream
	{

		/**
		 * A timer task reads up to 128 bytes every 50 ms into a bounded queue, stamping each with
		 * the time it was read.
		 */
		InputStream fInputStream = null;
		private static final int delayTime = 500; // millisecond
		public ArrayBlockingQueue fQueue = null;
		/**
		 * Static guard that makes a timer run return at once while another run is still reading;
		 * it is shared by all DelayInputStream instances.
		 */
		static int flag = 0;
		static final int bufferSize = 4 * 2048; //upper limit.

		public DelayInputStream(InputStream is)
		{
			fInputStream = is;
			// Holds 8192 bytes. When full, add throws, the task's catch resets flag, and the rest
			// of that chunk is dropped. At end of stream read gives -1, so nothing is queued.
			fQueue = new ArrayBlockingQueue(bufferSize);

			Timer timer = new Timer();
			timer.schedule(new TimerTask()
				{
					public void run()
					{
						if (flag != 0)
							return;

						flag = 1;
						byte[] arr = new byte[128];
						try
						{
							int count = fInputStream.read(arr);
							for (int i = 0; i < count; i++)
							{
								fQueue.add(new DelayUnit(arr[i], delayTime));
							}
						}
						catch (Exception e)
						{
							flag = 0;
							return;
						}
						flag = 0;
					}
				}, 0, 50);
		}

		public int read() throws IOException
		{
			// Hands out a queued byte without checking its delay and reads the wrapped stream
			// directly when the queue is empty. (x + 256) & 255 maps a signed byte to 0..255; e.g.
			// -1 becomes 255.
			if (fQueue.peek() != null)
			{
				DelayUnit e = (DelayUnit) fQueue.poll();
				return (e.getIntValue() + 256) & 255;
			}
			else
			{
				return fInputStream.read();
			}
		}

		public int read(byte[] b) throws IOException
		{
			int ret = 0;
			try
			{
				// Copies only bytes whose delay has passed and stops at the first one that has
				// not, so it can return 0 without blocking; it never returns -1.
				for (int i = 0; i < b.length; i++)
				{
					if (fQueue.peek() == null || (!((DelayUnit) fQueue.peek()).isDelayOK()))
						break;
					DelayUnit e = ((DelayUnit) fQueue.poll());
					b[i] = (byte) ((e.getIntValue() + 256) & 255);
					ret++;
				}
			}
			catch (Exception e)
			{
				System.out.println("DelayInputStream read input error");
			}

			// Reports when the queue is full but nothing was due to be read.
			if (ret == 0 && fQueue.size() == bufferSize)
			{

				System.out.println("Read but no input from Stream: " + System.currentTimeMillis());
			}
			return ret;
		}
	}

	public static class DelayOutputStream extends OutputStream
	{
		OutputStream fOutputStream = null;
		ArrayBlockingQueue fQueue = null;
		private static final int delayTime = 500; // millisecond
		static int flag = 0;

		public DelayOutputStream(OutputStream os)
		{
			// write only queues the byte. The timer task writes and flushes due bytes in order and
			// stops at the first one not yet due.
			fOutputStream = os;
			// When the queue is full, add throws IllegalStateException, which reaches the caller
			// of write.
			fQueue = new ArrayBlockingQueue(4096); //upper limit.

			Timer timer = new Timer();
			timer.schedule(new TimerTask()
				{
					public void run()
					{
						if (flag != 0)
							return;

						flag = 1;
						try
						{
							while (fQueue.peek() != null && ((DelayUnit) fQueue.peek()).isDelayOK())
							{
								DelayUnit e = ((DelayUnit) fQueue.poll());
								fOutputStream.write(e.getIntValue());
								fOutputStream.flush();
							}
						}
						catch (Exception e)
						{

							flag = 0;
							return;
						}
						flag = 0;
					}
				}, 0, 50);
		}

		public void write(int b) throws IOException
		{
			fQueue.add(new DelayUnit(b, delayTime));
		}

		public void write(byte[] b) throws IOException
		{
			// Whole-array writes are refused; callers send single bytes through write(int).
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Pairs a value with its creation time. isDelayOK is true once strictly more than fDelayTime
	 * ms have passed; e.g. created at t with a delay of 500, it is true from t + 501.
	 */
	private static class DelayUnit
	{
		protected int fDelayTime;
		protected int fValue;
		protected long fStartTime;

		public DelayUnit(int value, int delayTime)
		{
			fValue = value;
			fDelayTime = delayTime;
			fStartTime = System.currentTimeMillis();
		}

		public boolean isDelayOK()
		{
			if (System.currentTimeMillis() - fStartTime > fDelayTime)
			{
				return true;
			}
			return false;
		}

		public int getIntValue()
		{
			return fValue;
		}
	}
}
