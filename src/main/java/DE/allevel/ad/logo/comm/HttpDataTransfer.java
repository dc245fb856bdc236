/*
 * Talks to a remote module's web server over HTTP, first running a two-step challenge and login
 * exchange and then sending encrypted request packets. openConnection builds the object, and its
 * constructor only checks that the login page answers. prepareDt or getHardware then call
 * getAuthorization, which draws new random key halves, posts a challenge, reads a login reference
 * and server key, and posts a password token to get a user reference. After that, writeBytes and
 * readBytes work as strict pairs: each write opens a new POST connection carrying the user
 * reference, and the matching read decrypts the response and closes the connection. The key bytes,
 * references and fConnection are shared instance state, so authentication has to succeed before
 * any packet traffic.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.InputPasswordPanel;
import DE.allevel.ad.logo.dialog.LogoProgressBar;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoMath;
import DE.allevel.ad.logo.util.LogoProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import javax.swing.JOptionPane;

/**
 * HTTP communication with the webserver of a LOGO 8 module. Before any data
 * is exchanged, an authentication process with the password is done between
 * client and webserver. Requests and responses are encrypted.
 */
public class HttpDataTransfer extends TcpLogo8DataTransfer {

    /**
     * An authentication process is divided in two parts, depends on
     * communication status
     */
    private static int Auth_First = 0;
    /**
     * These values select processType for buildHttpConnection and jointUrlPath, which pick the
     * Security-Hint header and the URL path from them; Process is used for every packet request
     * after login.
     */
    private static int Auth_Second = 1;

    /**
     * Constants for identifying the request URL construction schemes.
     */
    private static int Process = 2;

    /**
     * Name for http authentication.
     */
    private static String User_Name = "LSC User";

    /**
     * Password used for http authentication.
     */
    private String password = null;

    /**
     * For encryption process, first and second private key
     */
    private long private_key1_1 = 0L, private_key1_2 = 0L, private_key2_1 = 0L, private_key2_2 = 0L;

    /**
     * Random source for the private keys
     */
    private static final SecureRandom KEY_RANDOM = new SecureRandom();

    /**
     * Private keys as bytes
     */
    private byte[] bytesFromPrivateKey1 = new byte[8];
    /**
     * Holds the bytes of private_key2_1 then private_key2_2, most significant first, filled by
     * clearLoginInfo; together with bytesFromPrivateKey1 it is the key pair for triSymEncrypt and
     * triSymDecrypt on every message after the challenge.
     */
    private byte[] bytesFromPrivateKey2 = new byte[8];

    /**
     * Server key get from LOGO Module
     */
    private long server_key = 0L;

    /**
     * Login reference and user reference obtained from LOGO Module
     */
    private long login_reference = 0L;
    /**
     * login_reference is sent as Security-Hint only in the second authentication step,
     * user_reference on every packet request; clearLoginInfo resets both to 0.
     */
    private long user_reference = 0L;

    /**
     * Variables of HTTP communication
     */
    private URL fURL;
    /**
     * Replaced on every request, and set to null by closePort; readBytes reads from the connection
     * left by the preceding writeBytes.
     */
    private HttpURLConnection fConnection;

    /**
     * Ip address and port number of logo module
     */
    private String ipAddress;
    /**
     * Kept so that each authentication step and each packet can rebuild its URL.
     */
    private int portNr;

    /**
     * Is transmission finished
     */
    private boolean isTransFinished = true;

    /**
     * Constructs a data transfer object using the given IP address and port
     * number of logo module.
     * 
     * @param ipAdress
     * @param portNr
     *            port number, 8080 is used if not positive
     * @param showError
     *            controls whether to show the error dialog
     * @param ignoreDevice
     * @return DataTransfer
     * @exception ExceptionAlreadyHandledException
     */
    public static DataTransfer openConnection(String ipAdress, int portNr, boolean showError, boolean ignoreDevice) throws ExceptionAlreadyHandledException {
        DataTransfer dt = null;
        // Example: portNr 0 or -1 gives Global.HTTP_PORT, while 8081 stays 8081.
        int dstPort = portNr <= 0 ? Global.HTTP_PORT : portNr;
        try {
            // The constructor already contacts the server, so an unreachable host or a status
            // other than 200 ends up here as IOException.
            dt = new HttpDataTransfer(ipAdress, dstPort);
        }
        catch (IOException e) {
            // The dialog appears only when the ConfirmBeforeComm property (default true) and
            // showError are both set; the exception is thrown either way, telling callers the
            // failure needs no further report.
            if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true) && showError) {
                String[] arr = new String[1];
                arr[0] = ipAdress;
                // error: can not open the interface.
                new LogoError(null, "error.com.noPort", "Can not open the interface.", arr, JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
            }
            throw new ExceptionAlreadyHandledException();
        }
        // Only reached with a constructed object, because every failure path above throws.
        dt.setShowErrorDialog(showError);
        return dt;
    }

    /**
     * Constructs a data transfer object using the given IP address and port
     * number.
     * 
     * @param ipAddress
     * @param port
     * @exception IOException
     */
    public HttpDataTransfer(String ipAddress, int port) throws IOException {
        super();
        this.ipAddress = ipAddress;
        this.portNr = port;
        // Only fetches the login page with 10 second timeouts; no authentication happens at
        // construction.
        verifyConnection(ipAddress, portNr);
    }

    /**
     * Verify the connection to LOGO module
     * 
     * @throws IOException
     */
    private void verifyConnection(String ipAddress, int port) throws IOException {
        fURL = new URL("http://" + ipAddress + ":" + port + "/logo_login.shtm");
        fConnection = (HttpURLConnection) fURL.openConnection();
        fConnection.setConnectTimeout(10000);
        fConnection.setReadTimeout(10000);
        fConnection.connect();

        // getResponseCode waits for the reply; any status but 200 turns into IOException and fails
        // the constructor.
        int resCode = fConnection.getResponseCode();
        if (resCode != 200) {
            throw new IOException("connect exception");
        }

    }

    /**
     * Establish a connection which can communicate with LOGO Module
     * 
     * @throws ExceptionAlreadyHandledException
     * 
     * @see DE.allevel.ad.logo.comm.TcpLogo8DataTransfer#rebuildConnection()
     */
    @Override
    public void rebuildConnection() throws ExceptionAlreadyHandledException {
        // prepareDt shows its own error dialog on a rejected login, so failure is signalled as an
        // already handled exception.
        if (!prepareDt())
            throw new ExceptionAlreadyHandledException();
    }

    /**
     * Go through authentication
     */
    public boolean prepareDt() {
        // getHardware runs only after a successful login; while fRemoteHardware is still null it
        // authenticates once more before reading the hardware.
        boolean ret = this.getAuthorization4Exception();
        if (ret)
            getHardware();

        return ret;
    }

    /**
     * Getting authorization with exception,if we cannot communicate with remote
     * module correctly
     * 
     * @return
     */
    private boolean getAuthorization4Exception() {
        boolean havePassedAuth;

        try {
            // With false, a stored password is tried first; getAuthorization itself prompts once
            // more if the login step is rejected.
            havePassedAuth = getAuthorization(false);

            // can not pass the authentication,error: cannot pass http
            // authentication.maybe password is incorrect
            if (!havePassedAuth) {
                // Removes this address from DataTransferManager's map so this object stays
                // unregistered after a failed login.
                DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
                new LogoError(null, "extra.transfer.http.authenticateFailed", "cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).display();
            }

        }
        catch (IOException e) {
            havePassedAuth = false;
            DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
        }

        return havePassedAuth;
    }

    /**
     * HTTP Authentication process is devided in two parts: get login reference
     * and the other is get user reference. All the information about user data
     * are stored in the instance fields of HTTPConnection.
     * 
     * @param needClearPassword
     * 
     * @throws IOException
     *             If exception during communication
     * @return boolean
     */
    private boolean getAuthorization(boolean needClearPassword) throws IOException {
        // Every attempt, the recursive retry included, starts with new random key halves and
        // zeroed references.
        clearLoginInfo();

        // Step one posts to /Ajax with Security-Hint p.
        buildHttpConnection(ipAddress, portNr, Auth_First);

        boolean haveInputPassword = false;
        if (password == null) {
            if (!popSetPasswordPanel()) {
                // dialog was canceled
                throw new CancellationException();
            }
            // Records that the user just typed a password, which stops the retry below from
            // prompting a second time.
            haveInputPassword = true;
        }
        else if (needClearPassword) {
            // Re-input password, as the login process is failed maybe because
            // of the wrong password this time.
            this.password = null;
            if (!this.popSetPasswordPanel())
                throw new CancellationException();
            haveInputPassword = true;
        }

        fOutputStream = fConnection.getOutputStream();
        // The challenge carries all four key halves as decimal numbers and is encrypted with
        // asyEncrypt rather than with the symmetric keys it announces.
        byte[] tempBytes = ("UAMCHAL:3,4," + private_key1_1 + "," + private_key1_2 + "," + private_key2_1 + "," + private_key2_2).getBytes();
        fOutputStream.write(LogoMath.base64_encode(LogoMath.asyEncrypt(tempBytes)).getBytes());

        // Waiting for the reply runs behind a progress bar; a null stream means that wait failed.
        openInputStream();
        if (fInputStream == null) {
            throw new IOException("no response stream");
        }

        int contentLength = fConnection.getContentLength();
        byte[] firstBytes = new byte[contentLength];
        fInputStream.readNBytes(firstBytes, 0, contentLength);
        // The status is checked only after the body has been read.
        if (fConnection.getResponseCode() != 200) {
            closePort();

            return false;
        }

        // The reply is decrypted with the key pair just sent, and trailing zero bytes are dropped
        // before the text is split.
        byte[] bcdBytes = LogoMath.base64_decode(new String(firstBytes));
        String responseStr = new String(LogoMath.delRearNilElement(LogoMath.triSymDecrypt(bcdBytes, bytesFromPrivateKey1, bytesFromPrivateKey2)));

        // Expected form is status,login_reference,server_key; a short reply, a status other than
        // 700 or a non-numeric field ends the attempt without a retry.
        String[] parameters = responseStr.split(",");
        if (parameters == null || parameters.length < 3) {
            closePort();

            return false;
        }

        try {
            if (LogoMath.parseString2Long(parameters[0]) != 700L) {
                closePort();

                return false;
            }

            login_reference = LogoMath.parseString2Long(parameters[1]);
            server_key = LogoMath.parseString2Long(parameters[2]);
        }
        catch (NumberFormatException e) {
            closePort();

            return false;
        }
        // Example: password abc and server_key 12345 give abc+12345; any token longer than 32
        // characters is cut to 32 before hashing.
        String passWordToken = this.password + "+" + server_key;

        if (passWordToken.length() > 32) {
            passWordToken = passWordToken.substring(0, 32);
        }
        long lPassWordToken = LogoMath.getHashValue(passWordToken) ^ server_key;
        // Ties the login message to the key halves sent in the challenge by xoring all four with
        // the server key.
        long lServerToken = (private_key1_1 ^ private_key1_2 ^ private_key2_1 ^ private_key2_2) ^ server_key;

        String unEncryptedStr = "UAMLOGIN:" + User_Name + "," + lPassWordToken + "," + lServerToken;

        // Step two posts to /Ajax with Security-Hint set to login_reference, and its body is
        // encrypted with the symmetric key pair.
        buildHttpConnection(ipAddress, portNr, Auth_Second);

        fOutputStream = fConnection.getOutputStream();
        fOutputStream.write(LogoMath.base64_encode(LogoMath.triSymEncrypt(unEncryptedStr.getBytes(), bytesFromPrivateKey1, bytesFromPrivateKey2)).getBytes());

        // Unlike step one, this read blocks without a progress bar.
        fInputStream = fConnection.getInputStream();

        contentLength = fConnection.getContentLength();
        byte[] secondBytes = new byte[contentLength];
        fInputStream.readNBytes(secondBytes, 0, contentLength);

        if (fConnection.getResponseCode() != 200) {
            closePort();

            return false;
        }

        bcdBytes = LogoMath.base64_decode(new String(secondBytes));
        responseStr = new String(LogoMath.delRearNilElement(LogoMath.triSymDecrypt(bcdBytes, bytesFromPrivateKey1, bytesFromPrivateKey2)));

        // A short or non-700 reply here counts as a rejected password: with a stored password the
        // method recurses once with needClearPassword true, which clears it and prompts; after a
        // prompted attempt it returns false.
        parameters = responseStr.split(",");
        if (parameters == null || parameters.length < 2) {
            closePort();

            if (!haveInputPassword) {
                return getAuthorization(true);
            }
            else {
                return false;
            }
        }

        try {
            if (LogoMath.parseString2Long(parameters[0]) != 700) {
                closePort();

                if (!haveInputPassword) {
                    return getAuthorization(true);
                }
                else {
                    return false;
                }
            }

            // From here on every packet request sends this value.
            user_reference = LogoMath.parseString2Long(parameters[1]);
        }
        catch (NumberFormatException e) {
            closePort();

            return false;
        }

        return true;
    }

    /**
     * Calls getInputStream inside a Callable run by a LogoProgressBar so the blocking wait is
     * visible to the user; the stream comes back through getResult, and any exception there leaves
     * fInputStream null. The bar is disposed both by the callable and in finally.
     */
    private void openInputStream() {
        final LogoProgressBar waitBar = new LogoProgressBar(Application.getInstance().getApplicationSurface(), true);

        Callable<Object> callable = new Callable<Object>() {
            public InputStream call() throws Exception {
                InputStream inputStream = fConnection.getInputStream();
                waitBar.dispose();
                return inputStream;
            }
        };
        waitBar.display(callable);
        try {
            fInputStream = (InputStream) waitBar.getResult();
        }
        catch (Exception exp) {
            // $JL-EXC$
            fInputStream = null;
            return;
        }
        finally {
            if (waitBar != null) {
                waitBar.dispose();
            }
        }
    }

    /**
     * Sets the password to access web site. User can enter a new password and
     * confirm it.
     * 
     * @return true if have entered a new password,and false if the dialog has
     *         been cancelled.
     */
    private boolean popSetPasswordPanel() {
        // Shows a modal dialog holding an InputPasswordPanel bound to this transfer; returns true
        // only when OK was pressed.
        InputPasswordPanel panel = new InputPasswordPanel(this);
        SplittedDlg dlg = SplittedDlg.create(null, panel, ControlPanel.OK_CANCEL);
        dlg.show();
        return (dlg.getControlPanel().getResult() == ControlPanel.OK);
    }

    /**
     * Controls the establishment of http connection. The request header
     * depends on the step of the authentication process.
     * 
     * @throws IOException
     *             If establish the connection is failed
     */
    private void buildHttpConnection(String ipAdress, int port, int processType) throws IOException {
        // Authentication steps and packets all use POST with input and output enabled; only a
        // connect timeout is set, no read timeout.
        fURL = new URL(jointUrlPath(ipAdress, port, processType));
        fConnection = (HttpURLConnection) fURL.openConnection();
        fConnection.setDoOutput(true);
        fConnection.setDoInput(true);
        fConnection.setConnectTimeout(10000);
        fConnection.setRequestMethod("POST");

        if (processType == HttpDataTransfer.Auth_First) {
            fConnection.setRequestProperty("Security-Hint", "p");
        }
        else if (processType == HttpDataTransfer.Auth_Second) {
            fConnection.setRequestProperty("Security-Hint", login_reference + "");
        }
        else {
            fConnection.setRequestProperty("Security-Hint", user_reference + "");
        }

        fConnection.connect();
    }

    /**
     * Joint request URL path for HTTP connection, which will be used to request
     * webpage
     * 
     * @param ipAdress
     * @return the String of joint URL path
     */
    private String jointUrlPath(String ipAdress, int port, int processType) {
        StringBuffer sb = new StringBuffer();

        if (processType == HttpDataTransfer.Auth_First
                || processType == HttpDataTransfer.Auth_Second) {
            sb.append("http://").append(ipAdress).append(':').append(port <= 0 ? 80 : port).append("/Ajax");
        }
        else {
            sb.append("http://").append(ipAdress).append(':').append(port <= 0 ? 80 : port).append("/RPC");
        }

        return sb.toString();
    }

    /**
     * This method closes the port to physical device.
     */
    @Override
    public void closePort() {
        // A null fConnection means the connection is already closed; each write and read pair
        // opens a new one.
        if (fConnection == null)
            return;

        try {
            fInputStream.close();
            fOutputStream.close();

            fConnection.disconnect();

            if (fDebugGeneral)
                System.out.println("URL connection closed: " + this);
        }
        catch (Exception e) {
            // $JL-EXC$
        }
        finally {
            // Runs even when closing threw, so the object always counts as closed afterwards.
            fConnection = null;
        }
    }

    /**
     * Drops the login data, so the next transfer authenticates again.
     */
    public void clearConnAuthorization() {
        // Resets only the key material and references; the stored password is kept, so the next
        // authentication does not prompt.
        clearLoginInfo();
    }

    /**
     * clear the login data
     */
    private void clearLoginInfo() {
        // Each half is an unsigned 32-bit value, since masking nextInt with 0xFFFFFFFFL gives 0 to
        // 4294967295.
        private_key1_1 = KEY_RANDOM.nextInt() & 0xFFFFFFFFL;
        private_key1_2 = KEY_RANDOM.nextInt() & 0xFFFFFFFFL;
        for (int i = 0; i < 4; i++) {
            // Writes the half most significant byte first; the byte cast keeps only the low 8 bits
            // after the shift. Example: 0x12345678 gives 12 34 56 78 in bytes 0 to 3.
            bytesFromPrivateKey1[i] = (byte) (int) ((private_key1_1 & (0xFF000000 >> (i * 8))) >> (24 - i * 8));

        }
        for (int i = 0; i < 4; i++) {
            // The second half fills bytes 4 to 7 in the same order.
            bytesFromPrivateKey1[i + 4] = (byte) (int) ((private_key1_2 & (0xFF000000 >> (i * 8))) >> (24 - i * 8));
        }
        private_key2_1 = KEY_RANDOM.nextInt() & 0xFFFFFFFFL;
        private_key2_2 = KEY_RANDOM.nextInt() & 0xFFFFFFFFL;

        for (int i = 0; i < 4; i++) {
            bytesFromPrivateKey2[i] = (byte) (int) ((private_key2_1 & (0xFF000000 >> (i * 8))) >> (24 - i * 8));

        }
        for (int i = 0; i < 4; i++) {
            bytesFromPrivateKey2[i + 4] = (byte) (int) ((private_key2_2 & (0xFF000000 >> (i * 8))) >> (24 - i * 8));
        }
        // Zeroed so that no reference from an earlier session is sent in a new one.
        server_key = 0;
        login_reference = 0;
        user_reference = 0;

    }

    /**
     * Returns the URL as String.
     * 
     * @return a String description of this Object
     */
    @Override
    public String toString() {
        // fURL is set by the constructor, so it is never null here.
        return "URL:" + fURL.toString();
    }

    /**
     * Returns a String describing the remote address
     * 
     * @return String
     */
    @Override
    public String getRemoteAddress() {
        return ipAddress + " : " + portNr;
    }

    /**
     * Set the password which will be used for authentication
     * 
     * @param passWord
     */
    public void setPassWord(String passWord) {
        // The value is not checked; the next authentication uses it as it stands.
        this.password = passWord;
    }

    /**
     * Writes an array of bytes to logo8 use TripleSymmetricEncryption to
     * Encrypt the message
     * 
     * @see DE.allevel.ad.logo.comm.TcpLogo8DataTransfer#writeBytes(byte[])
     * @param bytes
     */
    @Override
    public synchronized void writeBytes(byte[] bytes) throws IOException {
        // Make sure write and read operations for each packet are in serial
        // manner: wait until the response of the previous request was read.
        try {
            // Waits until readBytes of the previous request sets isTransFinished; an
            // InterruptedException ends the wait and the write goes ahead.
            while (!isTransFinished) {
                wait();
            }
        }
        catch (InterruptedException ine) {
            // $JL-EXC$
        }
        // Marks a request as in flight until readBytes or a failed write clears the flag.
        isTransFinished = false;
        try {
            // Every packet opens a new /RPC POST with Security-Hint set to user_reference.
            buildHttpConnection(ipAddress, portNr, Process);
            fOutputStream = fConnection.getOutputStream();
            // Unlike the authentication messages, packet bodies are sent as raw encrypted bytes
            // with no base64 layer.
            fOutputStream.write(LogoMath.triSymEncrypt(bytes, bytesFromPrivateKey1, bytesFromPrivateKey2));
        }
        catch (IOException e) {
            // On failure the flag is reset and waiters are woken, so the next writer is not kept
            // waiting for a read that never comes.
            isTransFinished = true;
            notifyAll();
            throw e;
        }

    }

    @Override
    public synchronized byte[] readBytes() throws IOException {
        // Woken writers can only continue after this synchronized method returns, so this response
        // is read before the next request is built.
        notifyAll();
        this.isTransFinished = true;

        // A 403 status is treated as a failed transfer.
        if (fConnection.getResponseCode() == 403) {
            throw new IOException();
        }
        fInputStream = fConnection.getInputStream();

        int contentLength = fConnection.getContentLength();
        byte[] responseBytes = new byte[contentLength];
        // The whole body of contentLength bytes must arrive, or the read fails.
        if (fInputStream.readNBytes(responseBytes, 0, contentLength) < contentLength) {
            throw new IOException("incomplete response");
        }

        // Closing here lets the next writeBytes build a fresh connection.
        closePort();

        // The response body is raw encrypted bytes, decrypted with the same key pair used for the
        // request.
        return LogoMath.triSymDecrypt(responseBytes, bytesFromPrivateKey1, bytesFromPrivateKey2);
    }
    
    /**
     * Gets the hardware information from the remote module after passing the
     * authentication.
     * 
     * @see DE.allevel.ad.logo.comm.DataTransfer#getHardware()
     * @return fRemoteHardware
     * @see DE.allevel.ad.logo.model.hardware.Unknown
     */
    @Override
    public Hardware getHardware() {
        // To avoid popup the password setting dialog anytime when several type
        // of information are read
        // via the same connection, only the first reading operation fills in
        // the remote device info to DataTransfer object.
        if (fRemoteHardware == null) {
            // Authenticates again; on success the hardware is read through the parent class and
            // this transfer is registered in DataTransferManager under its address.
            try {
                boolean ret = getAuthorization4Exception();
                if (ret) {
                    fRemoteHardware = super.getRemoteHardware();

                    DataTransferManager.BM_DATATRANSFER.put(ipAddress, this);
                }
                else {
                    // A failure stores Unknown, which is cached like a real result, so later calls
                    // return it without another login.
                    fRemoteHardware = new Unknown();
                }
            }
            catch (ExceptionAlreadyHandledException e) {
                fRemoteHardware = new Unknown();
            }
        }
        return fRemoteHardware;
    }

}
