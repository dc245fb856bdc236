package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.dialog.PortSelectionPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.util.LogoComfortStatusLine;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This is a modem driver for LOGO!Comfort.<br>
 * Only a single instance exists.<br>
 */
public class Modem {

    // Modem status
    /**
     * Disconnected
     */
    public static int STATUS_DISCONNECTED = 0;

    /**
     * Connecting
     */
    public static int STATUS_CONNECTING = 1;

    /**
     * Connected
     */
    public static int STATUS_CONNECTED = 2;

    /**
     * Disconnecting
     */
    public static int STATUS_DISCONNECTING = 3;

    /**
     * NOTE: There WON'T be try to get input/output stream here
     */
    private static Modem instance = new Modem();

    /**
     * Don't get Any stream inside
     */
    private DataTransfer fDataTransfer;

    /**
     * Modem current status
     */
    protected int fModemStatus = STATUS_DISCONNECTED;
    /**
     * remote's password
     */
    private String remotePassword;


    // Time Out in milliseconds
    // Local Time Out 
    private final static int LOCAL_TIMEOUT = 5000;
    // Remote Time out MIN_TIMEOUT
    private final static int MIN_TIMEOUT   = 15000;
    // Remote Time out MAX_TIMEOUT
    private final static int MAX_TIMEOUT   = 120000;

    // The Interval for Write to Remote
    private final static int REMOTE_INTERVAL = 200;

    // Modem Commands
    //
    /**
     * Use during Remote Config
     */
    public final static String REMOTE_CONFIG_COMMAND = "AT&F %B1 %C0 &D0 E0 &K8 *L0 M0 *P1 Q0 S0=2 X4 &W0 &W";

    private final static String REMOTE_PORT_SETTING_COMMAND = "AT *U8 &W";
    /**
     * Local Config
     */
    private final static String LOCAL_INIT_COMMAND = "AT &F %C0 E0 L1 M0 X4 &W";

    /**
     * Dialog shown while a modem operation is running
     */
    private CancelDialog fCancelDlg;
    
    /**
     * Get the Modem Status<br>
     * It's static, the result does not depend on the caller
     * @return <code>true</code>: Modem is connected now<br><code>false</code>: not connected currently
     */
    public static boolean isModemConnected() {
        // Without a DataTransfer the status is forced to disconnected, so this check also writes
        // fModemStatus.
        if (instance.fDataTransfer == null) {
            instance.fModemStatus = STATUS_DISCONNECTED;
        }

        return (instance.fModemStatus == STATUS_CONNECTED) ? true : false;
    }

    /**
     * same as isModemConnected
     * @return STATUS_CONNECTED or STATUS_DISCONNECTED
     */
    public static int getModemStatus() {
        // Only CONNECTED or DISCONNECTED come out; CONNECTING and DISCONNECTING read as
        // DISCONNECTED.
        if (isModemConnected()) {
            return STATUS_CONNECTED;
        } else {
            return STATUS_DISCONNECTED;
        }
    }

    /**
     * return <code>Modem</code> instance
     * @param dt <code>DataTransfer</code> instance
     * @return <code>Modem</code> instance
     */
    public static Modem getInstance(DataTransfer dt) {
        // With a null dt, the current transfer is kept. A dt on another port replaces it, hanging
        // up first if connected. A different dt on the same port replaces it, and the status is
        // kept. With no transfer yet, dt is taken and the status reset. With neither, null is
        // returned.
        if (instance.fDataTransfer != null && dt == null) {
            return instance;
        } else if (instance.fDataTransfer != null && dt != null) {
            if (!instance.isSamePort(dt.portName())) {
                if (isModemConnected()) {
                    instance.disconnectModem();
                }
                // The new transfer is stored only after disconnectModem, so the hang-up goes
                // through the old port.
                instance.fDataTransfer = dt;

            } else if (instance.fDataTransfer != dt) {
                // is the same port and fDataTransfer is not the inputArg:dt
                instance.fDataTransfer = dt;
            }
            return instance;
            
        } else if (instance.fDataTransfer == null && dt != null) {
            instance.fModemStatus = STATUS_DISCONNECTED;
            instance.fDataTransfer = dt;
            return instance;

        } else {
            instance.fModemStatus = STATUS_DISCONNECTED;
            return null;
        }
    }

    /**
     * determine if two ports' name are indicate the same port<br>
     * Only the part after the last '/' is compared, case is ignored<br>
     * null or empty name, or no current port: not the same
     *
     * @param newPort<code>String</code> the New port
     * @return <code>true</code>:equivalent<br><code>false</code>:otherwise
     */
    public boolean isSamePort(String newPort) {
        if (fDataTransfer == null || newPort == null || newPort.length() == 0) {
            return false;
        }

        String oldName = fDataTransfer.portName();

        // For example, "/dev/ttyS0" and "TTYS0" count as the same port.
        return getPortNameSubString(oldName).equalsIgnoreCase(getPortNameSubString(newPort));
    }


    private Modem() {
    }

    private String getPortNameSubString(String portName) {
        if (portName == null) {
            return null;
        }

        // A name with no '/' or ending in '/' is returned unchanged, as with "COM1" and "a/";
        // "x/y" gives "y".
        if (portName.lastIndexOf("/") == -1 || portName.lastIndexOf("/") == portName.length() - 1) {
            return portName;
        } else {
            return portName.substring(portName.lastIndexOf("/") + 1);
        }
    }

    public DataTransfer getDataTransfer() {
        return fDataTransfer;
    }


    /**
     * read value internal, not the total value and put into the byte object<br>
     * directly get from com port, for example, not from inputStream memory<br>
     * @return -1:timeout<br>
     *         other:normal
     * @throws TransmissionFailedException
     */
    private int readInternalByte() throws TransmissionFailedException {
        // Only error 244 becomes -1, so callers can keep polling; every other error propagates.
        try {
            return fDataTransfer.readInternalByte();
        } catch (TransmissionFailedException e) {
            // 244: read timeout
            if (e.getError() == 244) {
                return -1;
            } else {
                throw e;
            }
        }
    }

    /**
     * Initializes the local modem, asks the user to confirm the selected address,<br>
     * dials it and configures the remote modem.<br>
     * Errors are not reported as exceptions, only the return value counts
     *
     * @return <code>true</code>if connected to modem<br><code>false</code>Not set or other failed
     */
    public boolean connectModem(String portName, boolean showError) throws Exception {
        boolean ret = false;

        // The steps run in order: local init, retried while the user asks; address check;
        // confirmation; dial; remote configuration. Any exception is caught and yields false, so
        // the declared Exception never reaches the caller.
        try {
            //Connecting modem...
            showConnectStatus(STATUS_CONNECTING);

            // Try local modem connection!
            boolean retry = true;
            while (retry) {
                if (sendModemCommand(LOCAL_INIT_COMMAND)) {
                    retry = false;
                    ret = true;
                } else {
                    // The loop ends only on success or when checkRepeatTransmission returns false.
                    retry = LogoError.checkRepeatTransmission(new TransmissionFailedException(177));
                }
            }
            
            if (!ret) {
                showConnectStatus(STATUS_DISCONNECTED);
                return ret;
            }
            
            if (getPhoneNumber() == null) {
                LogoError le = new LogoError(null, "modem.noAddress", "No address has been selected.", 1, 0);
                le.display();
                ret = false;
                showConnectStatus(STATUS_DISCONNECTED);
                return ret;
            }

            StringBuffer msgComfirm = new StringBuffer("");
            msgComfirm.append(Language.getString("modem.dlg.readyToDial", "Ready to dial."));
            msgComfirm.append("\n");
            msgComfirm.append(Language.getString("dialog.options.connectionTab.addressBook.name", "Name"));
            msgComfirm.append(": ");
            msgComfirm.append(getRemoteModemName());
            msgComfirm.append("\n");
            msgComfirm.append(Language.getString("dialog.options.connectionTab.addressBook.Phone", "Phone number"));
            msgComfirm.append(": ");
            msgComfirm.append(getPhoneNumber());
            LogoError dlg = new LogoError(null, "none key", msgComfirm.toString(), 1, 1);
            // A dialog result of 1 ends without dialing.
            if (dlg.display() == 1) {
                ret = false;
            } else {
                if (dial(getPhoneNumber())) {
                    ret = remoteConfigRemoteModem();
                } else {
                    ret = false;
                }
            }

            // CONNECTED is shown only when dialing and remote configuration both succeeded.
            showConnectStatus(ret ? STATUS_CONNECTED : STATUS_DISCONNECTED);
        } catch (Exception ex) {
            showConnectStatus(STATUS_DISCONNECTED);
            ret = false;
        }


        return ret;
    }

    /**
     * Switches the modem to command mode with "+++", hangs up<br>
     * and closes the port
     */
    public void disconnectModem() {
        String disConnectCommand = "ATH";

        try {
            if (isModemConnected()) {
                // The 1.2 s silences before and after "+++" let the modem take it as the escape to
                // command mode rather than as data, so "ATH" reaches the modem itself.
                Thread.sleep(1200);
                fDataTransfer.writeToOutputStream('+');
                fDataTransfer.writeToOutputStream('+');
                fDataTransfer.writeToOutputStream('+');
                Thread.sleep(1200);
                sendModemCommand("ATH");
                // The status is set before the port is closed, so an error in closePort still
                // leaves it disconnected.
                showConnectStatus(STATUS_DISCONNECTED);
                fDataTransfer.closePort();
                Log.println(Language.getString("modem.log.disconnected", "Modem Disconnected"));
            }
        } catch (Exception ex) {
        }
    }

    
    
    /**
     * Validate PhoneNumber<br>
     * only digits, '#' and ',' are kept
     *
     * @param preNumber<code>String</code>
     * @return phone number that for dial
     *         null is error happens
     */
    private String getValidPhoneNumber(String preNumber) {
        try {
            String valid = "0123456789#,";
            StringBuffer ret = new StringBuffer();
            // For example, "(0)12-34 #5" gives "01234#5". A null input hits the catch and yields
            // null, as does text with none of these characters.
            for (int i = 0; i < preNumber.length(); i++) {
                if (valid.indexOf(preNumber.charAt(i)) != -1) {
                    ret.append(preNumber.charAt(i));
                }
            }

            if (ret.length() == 0) {
                return null;
            } else {
                return ret.toString();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Dials the remote modem and asks for the password if the remote wants one
     * @param phoneNumber
     * @return <code>true</code> if connected
     */
    private boolean dial(String phoneNumber) {
        boolean ret = false;
        String validPhoneNumber = getValidPhoneNumber(phoneNumber);
        // A number with no dialable characters fails before any dialog is shown.
        if (validPhoneNumber == null) {
            return ret;
        }
        String commandString = "ATDT " + validPhoneNumber;
        try {
            fCancelDlg = new CancelDialog(Application.getName());

            fCancelDlg.setLabel(Language.getString("modem.waitCancel.Dialing", "dialing..."));
            WaitDialingThread waitThread = new WaitDialingThread(fCancelDlg, commandString);
            waitThread.start();
            fCancelDlg.show();
            int threadRet = fCancelDlg.getValue();
            fCancelDlg = null;
            if (threadRet == CancelDialog.NO_ERROR) {
                System.out.println("Connection exit (" + System.currentTimeMillis() + "): " + commandString);
                ret = true;
            } else if (threadRet == CancelDialog.CANCEL) {
                // On Cancel a carriage return goes to the modem and the thread is told to stop.
                // The thread may still be running when dial returns.
                fDataTransfer.writeToOutputStream((char) 13);
                waitThread.sendExitFlag();
            } else if (threadRet == CancelDialog.NEED_PIN) {
                // The PIN stays in remotePassword. remoteConfigRemoteModem sends it again later,
                // and writeModem masks it in console output.
                if ((remotePassword = getRemotePinCode()) != null) {
                    Thread.sleep(1000);
                    ret = testPassword(remotePassword);
                }
            } else {
                // TIMEOUT, ERROR and any other result go through the catch and end as false.
                throw new Exception();
            }

        } catch (Exception ex) {
            Log.println(Language.getString("modem.err.dialing", "Can not connect to remote modem."));
            fCancelDlg = null;
            ret = false;
        }
        return ret;

    }

    /**
     * Sends the password to the remote modem and waits for the connection
     *
     * @param password
     * @return <code>true</code> if the remote accepted the password
     */
    private boolean testPassword(String password) {
        fCancelDlg = new CancelDialog(Application.getName());
        fCancelDlg.setLabel(Language.getString("modem.waitCancel.CheckPassword", "Checking password..."));
        WaitingCheckPassword waitThread = new WaitingCheckPassword(fCancelDlg, password);
        waitThread.start();
        fCancelDlg.show();
        int threadRet = fCancelDlg.getValue();
        fCancelDlg = null;
        if (threadRet == CancelDialog.NO_ERROR) {
            return true;
        } else {
            Log.println(Language.getString("modem.err.wrongPassword", "Incorrect password remote configuration"));
            return false;
        }
    }




    /**
     * Write to modem and check if success(OK) or failed(ERROR)<br>
     * Neither a success nor a failed string means false
     * @param toWrite
     * @param appendCR<code>true</code>: send enter charactor to modem
     * @param success <code>String</code>Which string regard the sendings success
     * @param failed <code>String</code>Which string regard the sendings failed
     * @return <code>true</code>: a success string was received<br><code>false</code>: otherwise
     */
    private boolean writeModem(String toWrite, boolean appendCR, String[] success, String[] failed, boolean localModem, int timeout, boolean checkEcho) {
        int sizeSuccess = success == null ? 0 : success.length;
        int sizefailed = failed == null ? 0 : failed.length;
        // Success strings come first, then failures, so any index below sizeSuccess is a success.
        // For example, success {"CONNECT", "OK"} and failed {"NO CARRIER"} give indices 0 and 1
        // for success and 2 for failure.
        String[] newStrings = new String[sizeSuccess + sizefailed];
        for (int i = 0; i < sizeSuccess; i++) {
            newStrings[i] = success[i];
        }
        for (int i = 0; i < sizefailed; i++) {
            newStrings[sizeSuccess + i] = failed[i];
        }
        int ret = writeModem(toWrite, appendCR, newStrings, localModem, timeout, checkEcho);
        if (ret != -1 && ret < sizeSuccess) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @param toWrite
     * @param appendCR
     * @param knownStrings
     * @param localModem
     * @param timeout
     * @param checkEcho
     * @return
     *  - -1 no known string found
     *  - i:  index of known string
     */
    private int writeModem(String toWrite, boolean appendCR, String[] knownStrings, boolean localModem, int timeout, boolean checkEcho) {
        int ret = -1;
        try {
            // Clearing input first keeps earlier answers from matching this command's known
            // strings.
            fDataTransfer.reset();
            // the remote password must not show up in the console output
            boolean hidden = remotePassword != null && toWrite.equals(remotePassword);
            for (int i = 0; i < toWrite.length(); i++) {
                fDataTransfer.writeToOutputStream(toWrite.charAt(i));
                System.out.print("\nWrite to modem: " + (hidden ? '*' : toWrite.charAt(i)) + " " + System.currentTimeMillis());
                // With checkEcho, one byte is read back per character sent and only logged. A
                // timeout there gives -1 and is not checked.
                if (checkEcho) {
                    int readValue;
                    try {
                        readValue = readInternalByte();
                        System.out.print("; Byte: " + (hidden ? "*" : String.valueOf(readValue)));
                    } catch (Exception ex) {
                    }
                } else if (!localModem) {
                    // Without echo, characters to the remote modem are spaced by REMOTE_INTERVAL
                    // (200 ms).
                    try {
                        Thread.sleep(REMOTE_INTERVAL);
                    } catch (Exception e) {
                    }
                }
            }
            if (appendCR) {
                fDataTransfer.writeToOutputStream((char) 13);
            }
            // The timeout clock starts only after this 1 s pause. A call therefore lasts the send
            // time plus 1 s plus up to timeout ms.
            Thread.sleep(1000);

            StringBuffer feedBack = new StringBuffer();
            long start = System.currentTimeMillis();
            while (System.currentTimeMillis() - start < timeout) {

                int readValue = readInternalByte();

                // Timeouts and zero bytes are skipped. If nothing arrives, only the clock ends the
                // wait.
                if (readValue == -1 || readValue == 0) {
                    Thread.yield();
                    continue;
                }
                feedBack.append((char) readValue);
                // The answer is upper-cased before matching, so known strings must be upper case.
                // The first byte that completes any of them ends the wait.
                ret = myContains(feedBack.toString().toUpperCase(), knownStrings);
                if (ret != -1) {
                    break;
                }
            }
            System.out.println((hidden ? "****" : toWrite) + "(" + start + " - " + System.currentTimeMillis() + "): <<" + feedBack.toString() + ">>");
            feedBack = null;

        } catch (Exception e) {
            System.out.println("Write modem error.");
            // Any exception, including one from a write, yields -1, the same as no match.
            return -1;
        }

        return ret;
    }
    
    /**
     * Sends an AT command to the local modem
     * @return <code>true</code> if the modem answered OK
     */
    public boolean sendModemCommand(final String commandString) {
        // Only an "AT" or "at" prefix is accepted. Mixed case such as "At" returns false without
        // sending anything.
        if (!commandString.startsWith("AT") && !commandString.startsWith("at")) {
            return false;
        }

        fCancelDlg = new CancelDialog(Application.getName());
        fCancelDlg.setLabel(Language.getString("modem.waitCancel.ConfigLocal", "Config local Modem ..."));
        WaitingConfigLocal waitThread = new WaitingConfigLocal(fCancelDlg, commandString);
        waitThread.start();
        fCancelDlg.show();
        int threadRet = fCancelDlg.getValue();
        fCancelDlg = null;
        if (threadRet == CancelDialog.NO_ERROR) {
            return true;
        } else {
            Log.println(Language.getString("modem.err.localConfigFailed", "Failed to config local modem."));
            return false;
        }
    }

    /**
     * Configures the remote modem after the connection is established
     * @return <code>true</code> if the configuration succeeded
     */
    protected boolean remoteConfigRemoteModem() {
        fCancelDlg = new CancelDialog(Application.getName());
        fCancelDlg.setLabel(Language.getString("modem.waitCancel.ConfigRemote", "Config remote Modem ..."));
        WaitingConfigRemote waitThread = new WaitingConfigRemote(fCancelDlg);
        waitThread.start();
        fCancelDlg.show();
        int threadRet = fCancelDlg.getValue();
        fCancelDlg = null;
        if (threadRet == CancelDialog.NO_ERROR) {
            return true;
        } else {
            Log.println(Language.getString("modem.err.remoteConfigFailed", "Failed to config remote modem."));
            return false;
        }
    }

    
    
    /**
     * get the name of the selected address book entry
     * @return name of current remote modem
     */
    private String getRemoteModemName() {
        return getAddressInfo(Language.getString("dialog.options.connectionTab.addressBook.name", "Name"));
    }

    /**
     * get the phone number of the selected address book entry
     * 
     * @return phone number of current remote modem
     */
    private String getPhoneNumber() {
        return getAddressInfo(Language.getString("dialog.options.connectionTab.addressBook.Phone", "Phone number"));
    }

    private String getRemotePinCode() {
        try {
            String ret = getAddressInfo(Language.getString("dialog.options.connectionTab.addressBook.pinCode", "Pin Code"));
            // A PIN from the address book is used without asking; otherwise the user is prompted.
            // An empty value from either source becomes null, which dial treats as no PIN.
            if (ret == null || ret.length() == 0) {
                ret = PasswordPanel.getPassword();
            } else {
                Log.println(Language.getString("modem.log.getPasswordFromAddressBook", "Get password from address book."));
            }

            if (ret != null && ret.length() == 0) {
                ret = null;
            }

            return ret;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * according to ColumnName to get the info of current select address
     * @param columnName
     * @return the cell value, or null if nothing is selected or the column is unknown
     */
    private String getAddressInfo(String columnName) {
        int row = PortSelectionPanel.getAddressBook().getSelectedIndex();
        int column = PortSelectionPanel.getColumnIndex(columnName);
        // If either lookup gives -1 (nothing selected, or no column of that name), the result is
        // null.
        if (row == -1 || column == -1) {
            return null;
        }
        return PortSelectionPanel.getAddressBook().getData()[row][column];
    }


    /**
     * Display current modem status in STATUS_BAR
     *
     * @param status
     */
    protected void showConnectStatus(int status) {        
        try {
            // fModemStatus is set first, so it changes even if the status line cannot be reached;
            // such errors are ignored.
            fModemStatus = status;
            LogoComfortStatusLine statusLine = (LogoComfortStatusLine) ((LogoComfortStatusLine) Application.getInstance().getActiveApplicationSurface().getStatusLine());
            if (statusLine != null) {
                statusLine.setModemStatus(fModemStatus);
            }

        } catch (Exception e) {
        }
    }

    private int myContains(String feedBack, String[] objectStrings) {
        int ret = -1;
        if (feedBack == null || objectStrings==null) {
            return ret;
        }
        try {
            // There is no break, so the highest matching index wins. For example, "NO CARRIER" at
            // 2 beats "OK" at 1 when both are in the answer. Matching is case sensitive.
            for (int i = 0; i < objectStrings.length; i++) {
                if (feedBack.contains(objectStrings[i])) {
                    ret = i;
                }
            }
        } catch (Exception e) {
            ret = -1;
        }
        return ret;
    }

    /**
     * Modal waiting dialog with a Cancel button<br>
     * shown while a modem operation runs in a WaitThread
     */
    protected static class CancelDialog {

        /**
         * Cancel/Exit object
         */
        JDialog dialog = null;
        JButton button = null;
        static final int WAITING = -1;
        static final int NO_ERROR = 0;
        static final int CANCEL = 1;
        static final int ERROR = 2;
        // Remote Password needed
        static final int NEED_PIN = 3;
        // No response from Remote, time out
        static final int TIMEOUT = 4;
        // Result of the operation, WAITING until it finished
        int returnValue = WAITING;
        /**
         * Tips for Operation
         */
        JLabel fLabel = null;

        public CancelDialog(String title) {
            dialog = new JDialog((JFrame) Application.getInstance().getActiveApplicationSurface().getWindow(), title, true);
            JPanel panle = new JPanel(new GridBagLayout());

            fLabel = new JLabel();

            GridBagConstraints g = new GridBagConstraints();
            g.gridx = 0;
            g.gridy = 0;
            g.weightx = 1;
            g.fill = GridBagConstraints.NONE;
            g.anchor = GridBagConstraints.CENTER;
            panle.add(fLabel, g);

            panle.setPreferredSize(new java.awt.Dimension(300, 100));
            dialog.add(panle, BorderLayout.CENTER);


            button = new JButton(Language.getString("dialog.error.cancel", "Cancel"));
            dialog.add(button, BorderLayout.SOUTH);

            dialog.pack();
            dialog.setPreferredSize(new java.awt.Dimension(200, 100));
            button.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    System.out.println("cancel clicked");
                    exit(CANCEL);
                }
            });
        }

        /**
         * setVisible blocks here until exit() disposes the modal dialog. Callers therefore start
         * the WaitThread first and read the result afterwards with getValue().
         */
        public void show() {
            dialog.setLocationRelativeTo(dialog.getParent());
            dialog.setVisible(true);
        }

        public void exit(int retValue) {
            // The result is stored before dispose, so the blocked show() returns with it already
            // in place.
            returnValue = retValue;
            dialog.dispose();
        }

        public int getValue() {
            return returnValue;
        }

        public void setLabel(String str) {
            fLabel.setText(str);
        }
    }

    /**
     * ModemTools Password Panel
     */
    protected static class PasswordPanel {

        /**
         * Return value
         */
        protected static String ret;
        /**
         * TextField for password input
         */
        protected static java.awt.TextField password;
        /**
         * The dialog used for password input
         */
        protected static JDialog dialog;

        /**
         * Shows a modal dialog asking for the remote modem password.<br>
         * When the dialog is called, it will stay there until password is gained
         *
         * @return <code>String</code> password<br><code>null</code> if the dialog was closed.
         */
        public static String getPassword() {
            // ret is cleared first, so a value from an earlier call is not returned.
            ret = null;
            dialog = new JDialog((JFrame) Application.getInstance().getActiveApplicationSurface().getWindow(), Language.getString("modem.dlg.queryPasswordTitle", "Password"), true);

            JPanel pane = new JPanel();
            dialog.add(pane, BorderLayout.NORTH);

            JLabel label = new JLabel(Language.getString("modem.dlg.queryPassword", "Please input remote modem password"));
            pane.add(label);

            password = new java.awt.TextField(12);
            password.setEchoChar('*');
            password.setPreferredSize(new java.awt.Dimension(100, 20));

            password.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    ret = password.getText();
                    dialog.setVisible(false);
                    System.out.print("<event>");
                }
            });
            pane.add(password);

            JButton okButton = new JButton("OK");
            dialog.add(okButton, BorderLayout.SOUTH);
            okButton.addActionListener(new java.awt.event.ActionListener() {

                public void actionPerformed(java.awt.event.ActionEvent e) {
                    ret = password.getText();
                    dialog.setVisible(false);
                }
            });

            dialog.pack();
            dialog.setLocationRelativeTo(dialog.getParent());

            dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                @Override
                public void windowClosing(java.awt.event.WindowEvent e) {
                    ret = null;
                }
            });
            // This modal dialog blocks until Enter, OK or closing the window. Enter and OK return
            // the text as typed, possibly empty; closing returns null.
            dialog.setVisible(true);

            return ret;
        }
    }

    /**
     * Whatever you want to do, please inherit that Wait Thread Class
     * The result of the work is kept in returnValue
     * Don't call setVisible in another thread, will be a bug
     */
   protected static abstract class WaitThread extends Thread{

        /**
         * Indicate Cancel has been clicked TRUE,otherwise always false
         */
        volatile boolean fExitFlag = false;
        protected int returnValue = CancelDialog.WAITING;
        protected CancelDialog fCancelDialog;

        public WaitThread(CancelDialog dlg) {
            fCancelDialog = dlg;
        }

        /**
         * Send a exit signal, but the returnValue is only used for Clicking Cancel, other treat will exit at its retVal
         */
        public void sendExitFlag() {
            fExitFlag = true;
            // By the time this is called, the Cancel button has already closed the dialog with
            // CANCEL, so this value only matters inside the thread.
            returnValue = CancelDialog.CANCEL;
        }

        /**
         * Actually most of the thread work was implemented by subClass, so just implement its 'retVal'
         * Simply catch all the Exception, set it as Error
         * At the end the dialog is closed with the result, unless it was already closed
         */
        public void run() {
            // The dialog is closed only while it still shows WAITING. A Cancel already recorded by
            // the button therefore keeps CANCEL, and the thread's own result is dropped.
            try {
                runLongTimeJob();
            } catch (Exception e) {
                System.out.println("WaitThread error.");
                // Any exception from the job turns into ERROR, whatever the job had set before.
                returnValue = CancelDialog.ERROR;
            } finally {
                if (fCancelDialog != null) {
                    try {
                        if (fCancelDialog.getValue() == CancelDialog.WAITING) {
                            fCancelDialog.exit(returnValue);
                        }
                    } catch (Exception e) {
                    }
                }
            }

        }

        protected abstract void runLongTimeJob() throws Exception;
    }

   /**
    * Logs into the remote modem configuration and sets the port ('U8') and exits
    */
   protected class WaitingConfigRemote extends WaitThread{

        /**
         * The constructor
         * @param dlg
         */
        public WaitingConfigRemote(CancelDialog dlg) {
            super(dlg);

        }

        protected void runLongTimeJob() throws Exception {
            /*
             * - "****" and "REMOTE PASSWORD" or "OK"
             * - remotePassword and "CONNECT" or "OK"
             * - "AT *U8 &W" and "OK"
             * - "AT *E" and "OK"
             */
            returnValue = CancelDialog.NO_ERROR;

            fDataTransfer.reset();
            Thread.sleep(1200);
            // Index 0 ("REMOTE PASSWORD") leads into the password and port steps. Index 1 ("OK")
            // counts as success without those steps. -1 means ERROR.
            int ret = writeModem("****", false, new String[]{"REMOTE PASSWORD", "OK"}, false, MIN_TIMEOUT, false);
            if (ret == 0) {
                Thread.sleep(1000);
                // Sends the remotePassword field, set by dial when a PIN was needed. Because it
                // equals remotePassword, writeModem masks it in console output.
                if (!writeModem(remotePassword, true, new String[]{"CONNECT", "OK"}, new String[]{"NO CARRIER"}, false, MIN_TIMEOUT, true)) {
                    returnValue = CancelDialog.ERROR;
                }

                if (!writeModem(REMOTE_PORT_SETTING_COMMAND, true, new String[]{"OK"}, new String[]{"ERROR"}, false, MIN_TIMEOUT, true)) {
                    returnValue = CancelDialog.ERROR;
                }

                if (!writeModem("AT *E", true, new String[]{"OK"}, new String[]{"ERROR"}, false, MIN_TIMEOUT, true)) {
                    returnValue = CancelDialog.ERROR;
                }
            } else if (ret != 1) {
                returnValue = CancelDialog.ERROR;
            }
        }
    }
    /**
     * Remember the 15s timeout while waiting de remote check the pwd
     * Everything has already Checked, even timeout.
     *
     */
    protected class WaitingCheckPassword extends WaitThread{

        String fPassword;

        public WaitingCheckPassword(CancelDialog dlg, String password) {
            super(dlg);
            fPassword = password;
        }

        protected void runLongTimeJob() throws Exception {
            // Sends the remotePassword field, which dial has just set to the same value passed in
            // as fPassword; fPassword itself is not read.
            if (writeModem(remotePassword, true, new String[]{"CONNECT"}, new String[]{"NO CARRIER"}, false, MIN_TIMEOUT, true)) {
                returnValue = CancelDialog.NO_ERROR;
            } else {
                returnValue = CancelDialog.ERROR;
            }
        }
    }

    /**
     * Sends a configuration command to the local modem
     */
    protected class WaitingConfigLocal extends WaitThread{

        String fConfigString;

        public WaitingConfigLocal(CancelDialog dlg, String configString) {
            super(dlg);
            fConfigString = configString;
        }

        protected void runLongTimeJob() throws Exception {
            // A carriage return and a 1 s pause precede the command. Whatever it brings back is
            // cleared by the reset in writeModem.
            fDataTransfer.writeToOutputStream((char) 13);
            Thread.sleep(1000);
            // Local commands are sent back to back, without reading an echo, and get LOCAL_TIMEOUT
            // (5 s).
            if (writeModem(fConfigString, true, new String[]{"OK"}, new String[]{"ERROR"}, true, LOCAL_TIMEOUT, false)) {
                returnValue = CancelDialog.NO_ERROR;
            } else {
                returnValue = CancelDialog.ERROR;
            }
        }
    }

    /**
     * This takes long, so only wrapped it for return
     *
     */
    protected class WaitDialingThread extends WaitThread{

        protected String fCommandString;

        /**
         * Seconds elapsed since dialing started
         */
        protected int lifeCycle = 0;

        public WaitDialingThread(CancelDialog dlg, String command) {
            super(dlg);
            fCommandString = command;
        }

        /**
         * Dials and watches the modem answers until connected, failed, cancelled or timed out
         */
        protected void runLongTimeJob() throws Exception {

            fDataTransfer.writeToOutputStream((char) 13);
            Thread.sleep(1000);
            // Input is cleared after the wake-up carriage return and its 1 s pause, so an answer
            // to that return cannot match the dial results.
            fDataTransfer.reset();
            for (int i = 0; i < fCommandString.length(); i++) {
                fDataTransfer.writeToOutputStream(fCommandString.charAt(i));
            }

            fDataTransfer.writeToOutputStream((char) 13);
            long startTime = System.currentTimeMillis();
            long waitPasswordNotifyTime = 0;
            StringBuffer feedBack = new StringBuffer();
            boolean connected = false;
            // sendExitFlag from dial sets this after Cancel. The loop notices it at its next pass,
            // and the result then stays CANCEL.
            while (!fExitFlag) {
                // Past MAX_TIMEOUT + 2000 (122 s) the attempt ends with TIMEOUT. This check comes
                // before the one below so that the 1 s window below is bounded.
                if (System.currentTimeMillis() - startTime > MAX_TIMEOUT + 2000) {
                    returnValue = CancelDialog.TIMEOUT;
                    break;
                }
                // From 121 s to 122 s a carriage return goes out about every 200 ms, and no
                // answers are read.
                if (System.currentTimeMillis() - startTime > MAX_TIMEOUT + 1000) {
                    fDataTransfer.writeToOutputStream((char) 13);
                    Thread.sleep(200);
                    continue;
                }
                int readValue = readInternalByte();
                if (readValue != -1) {
                    feedBack.append((char) readValue);
                    String feedBackString = feedBack.toString().toUpperCase();
                    // The whole answer so far is searched, so a failure string anywhere ends
                    // dialing with ERROR, even after CONNECT.
                    if (feedBackString.contains("NO DIALTONE") ||
                            feedBackString.contains("BUSY") ||
                            feedBackString.contains("NO CARRIER") ||
                            feedBackString.contains("BLACKLISTED") ||
                            feedBackString.contains("NO ANSWER")) {
                        returnValue = CancelDialog.ERROR;
                        break;
                    }
                    // Once connected, only a "PASSWORD:" prompt is looked for. The 5 s wait below
                    // counts from the moment CONNECT was seen, not from the last byte.
                    if (connected) {
                        if (feedBackString.contains("PASSWORD:")) {
                            returnValue = CancelDialog.NEED_PIN;
                            break;
                        }
                    } else if (feedBackString.contains("CONNECT")) {
                        connected = true;
                        waitPasswordNotifyTime = System.currentTimeMillis();
                    }
                } else if (connected && System.currentTimeMillis() - waitPasswordNotifyTime > 5000) {
                    // no password prompt within 5s after CONNECT: no password needed
                    returnValue = CancelDialog.NO_ERROR;
                    break;
                }
                // Counts whole seconds since the start. It rises by at most one per pass, so it
                // only trails the clock if a pass takes longer than a second.
                if ((System.currentTimeMillis() - startTime) / 1000 > lifeCycle) {
                    lifeCycle++;
                }

                Thread.sleep(1);

            }
            System.out.println("Thread exit (" + System.currentTimeMillis() + "): " + returnValue + " , <<" + feedBack.toString() + ">>");
            feedBack = null;
        }
    }

    /**
     * Each byte becomes readable through read(byte[]) only 500 ms after a timer fetched it. The
     * timer polls every 50 ms, at most 128 bytes per tick.
     */
    public static class DelayInputStream extends InputStream {

        InputStream fInputStream = null;
        private static final int delayTime = 500;
        public ArrayBlockingQueue fQueue = null;
        static int flag = 0;
        static final int bufferSize = 8 * 1024;

        public DelayInputStream(InputStream is) {
            fInputStream = is;
            fQueue = new ArrayBlockingQueue(bufferSize);

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // flag is static, so it is shared by every DelayInputStream. A tick that finds
                    // it set, by this instance or another, does nothing until the next 50 ms tick.
                    if (flag == 0) {
                        flag = 1;
                        byte[] arr = new byte[128];
                        try {
                            // At the end of the stream count is -1, so nothing is queued.
                            int count = fInputStream.read(arr);
                            for (int i = 0; i < count; i++) {
                                // add throws once all 8192 entries are taken. The catch then ends
                                // this run, and the rest of arr is dropped.
                                fQueue.add(new DelayUnit(arr[i], delayTime));
                            }
                        } catch (Exception e) {
                            flag = 0;
                        }
                        flag = 0;
                    }
                }
            }, 0, 50);
        }

        @Override
        public int read() throws IOException {
            // Unlike read(byte[]), this takes the head of the queue without waiting for its delay.
            // When the queue is empty it reads the wrapped stream directly, bypassing both the
            // queue and the delay.
            if (fQueue.peek() != null) {
                DelayUnit e = (DelayUnit) fQueue.poll();
                // Maps a signed byte to 0..255: -1 gives 255, and 65 stays 65.
                return (e.getIntValue() + 256) & 0xFF;
            } else {
                return fInputStream.read();
            }
        }

        /**
         * If your read fixed block size, pls <strong>never</strong> use 'read()',
         * otherwise, TIME GAP
         * @param b
         * @return number of bytes read
         * @throws java.io.IOException
         */
        @Override
        public int read(byte[] b) throws IOException {
            int ret = 0;
            try {
                // Only bytes whose 500 ms delay has passed are handed out, so this can return 0
                // while bytes are still queued. It never returns -1, not even at the end of the
                // wrapped stream.
                for (int i = 0; i < b.length && fQueue.peek() != null && ((DelayUnit) fQueue.peek()).isDelayOK(); i++) {
                    DelayUnit e = (DelayUnit) fQueue.poll();
                    b[i] = (byte) ((e.getIntValue() + 256) & 0xFF);
                    ret++;
                }
            } catch (Exception e) {
                System.out.println("DelayInputStream read input error");
            }
            if (ret == 0 && fQueue.size() == bufferSize) {
                System.out.println("Read but no input from Stream: " + System.currentTimeMillis());
            }

            return ret;
        }
    }

    /**
     * Each byte from write(int) is passed on by a timer, checked every 50 ms, no earlier than 500
     * ms after it was written.
     */
    public static class DelayOutputStream extends OutputStream {

        OutputStream fOutputStream = null;
        ArrayBlockingQueue fQueue = null;
        private static final int delayTime = 500;
        static int flag = 0;

        public DelayOutputStream(OutputStream os) {
            // only run the outputStream Process in this Thread
            fOutputStream = os;
            fQueue = new ArrayBlockingQueue(4 * 1024);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // flag is static and shared with every other DelayOutputStream, so only one
                    // tick at a time drains a queue.
                    if (flag == 0) {
                        flag = 1;

                        try {
                            // Bytes leave in the order written, each no earlier than 500 ms after
                            // write(int), and each is flushed on its own.
                            while (fQueue.peek() != null && ((DelayUnit) fQueue.peek()).isDelayOK()) {
                                DelayUnit e = (DelayUnit) fQueue.poll();
                                fOutputStream.write(e.getIntValue());
                                fOutputStream.flush();
                            }
                        } catch (Exception e) {
                            flag = 0;
                        }

                        flag = 0;
                    }
                }
            }, 0, 50);
        }

        @Override
        public void write(int b) throws IOException {
            // add throws IllegalStateException, not IOException, once 4096 bytes are waiting.
            fQueue.add(new DelayUnit(b, delayTime));
        }

        /**
         * <strong>Never Ever</strong> implemented
         * Since there is time gap
         * @param b
         * @throws java.io.IOException
         */
        @Override
        public void write(byte[] b) throws IOException {
            // Only the bulk form is refused. write(byte[], int, int), inherited from OutputStream,
            // still passes each byte through write(int).
            throw new UnsupportedOperationException();
        }
    }

    /**
     * The Delay Unit for "read()", when "write(int)"
     * Actually, this Class only receiver one Data from outputStream
     */
    private static class DelayUnit {

        /**
         * The user set delay time in ms, compared to the current time
         */
        protected int fDelayTime;
        /**
         * Generally the Byte Value from inputStream, but here only integer for simple
         */
        protected int fValue;
        /**
         * Constructing TimeStamp
         */
        protected long fStartTime;

        public DelayUnit(int value, int delayTime) {
            fValue = value;
            fDelayTime = delayTime;
            fStartTime = System.currentTimeMillis();
        }

        /**
         * Tip: Only "true" means OK, "false" also means Working
         *
         * @return <code>true</code> if the delay has passed
         */
        public boolean isDelayOK() {
            // Strictly greater: with the 500 ms used here, a unit made at time t is ready from t +
            // 501 ms.
            return System.currentTimeMillis() - fStartTime > fDelayTime;
        }

        public int getIntValue() {
            return fValue;
        }
    }
}
