/*
 * Talks to a networked controller over HTTPS with Apache HttpClient: a challenge and login
 * handshake yields a session id, which is cached per IP address in a static map and sent on every
 * later request in a "Pseu-Cookie" header. Most public operations first run authentication(),
 * which reuses the cached session if it was active within the last 15 minutes and otherwise
 * repeats the handshake, asking for a password when the first login attempt is refused. writeBytes
 * and readBytes form a request/reply pair on /RPC, kept in order by the isTransFinished flag and
 * the object monitor. Other methods PUT or GET program files, data logs, e-mail groups, cloud
 * settings and certificates under /lsc paths, refreshing the session's last-active time on
 * success. closePort does not close at once but schedules a shared timer that closes and rebuilds
 * the client after 4 seconds unless a read or write cancels it first.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.comp.LSCPasswordPanel;
import DE.allevel.ad.logo.dialog.comp.ProgressHttpEntityWrapper;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.DeviceType;

import com.siemens.logo.security.LogoSecurityUtil;

import java.awt.Component;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CancellationException;

import javax.swing.JOptionPane;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * This DataTransfer is used for LSC devices.
 */
public class HttpDataTransfer84 extends AbstractHttpDataTransfer {

	private boolean isHttps;
	private String ipAddress;
	/**
	 * Port exactly as passed in, possibly -1; it is used only for display in toString and
	 * getRemoteAddress, while portNr holds the resolved port used in URLs.
	 */
	private int orginalPort;
	private int portNr;
	/**
	 * Password from the last accepted password dialog; it stays null until popSetPasswordPanel
	 * succeeds, and the first login attempt in authentication() sends no password at all.
	 */
	private String password = null;
	/**
	 * Static, so one pending close timer is shared by every instance; a read or write on any
	 * instance cancels a close scheduled by another.
	 */
	private static Timer closePortTimer = null;
	private static final int CLOSE_PORT_DELAY_TIME = 4000;

	private CloseableHttpClient httpClient;
	private HttpClientBuilder clientbuilder;
	/**
	 * True when no /RPC reply is waiting to be read: writeBytes waits while it is false and then
	 * sets it to false, and readBytes sets it back to true and wakes the waiting writers.
	 */
	private boolean isTransFinished = true;
	/**
	 * Body of the most recent /RPC reply, stored by writeBytes (even before the 403 check) and
	 * returned by readBytes.
	 */
	private byte[] responseContent;
	/**
	 * Static and keyed by IP address, so every instance talking to the same address shares one
	 * session; whether a key is present is what authentication() treats as being logged in.
	 */
	private static HashMap<String, UserSession84> referenceCacheMap = new HashMap<String, UserSession84>();
	/**
	 * Copy of the current session id; the request builders read the id from referenceCacheMap
	 * rather than from this field.
	 */
	private String loginSessionId = "";
	/**
	 * 15 * 60 * 1000 = 900000 ms; it serves both as the idle limit for a cached session and as the
	 * default connect and socket timeout set on the client builder.
	 */
	private static final int SESSION_CACHE_TIME = 15 * 60 * 1000;

	// both http and https use 8443 as default port number
	private static final int HTTP_PORT_84 = 8443;
	private static final int HTTPS_PORT_84 = 8443;
	/**
	 * Last progress value passed to the progress listener; the download and upload callbacks
	 * compare against it to drop repeated values.
	 */
	private int lastProgress;

	/**
	 * Opens a connection to the given IP address.
	 * 
	 * @param portNr
	 *            - -1 for default port use
	 */
	public static DataTransfer openConnection(String ipAdress, int portNr, boolean showError,
			CloseableHttpClient httpClient, HttpClientBuilder clientbuilder) throws ExceptionAlreadyHandledException {
		DataTransfer dt = null;
		// Construction failure is printed; a dialog appears only when the "ConfirmBeforeComm"
		// property (default true) and showError are both set, and ExceptionAlreadyHandledException
		// is thrown in every case so callers do not report the error a second time.
		try {
			dt = new HttpDataTransfer84(ipAdress, portNr, httpClient, clientbuilder);
		} catch (IOException e) {
			e.printStackTrace();

			if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm", true) && showError) {
				new LogoError(null, "error.com.noPort", "Can not open the interface.", new String[] { ipAdress }, JOptionPane.ERROR_MESSAGE, LogoError.OK)
						.display();
			}
			throw new ExceptionAlreadyHandledException();
		}
		dt.setShowErrorDialog(showError);
		return dt;
	}

	private HttpDataTransfer84(String ipAddress, int port, CloseableHttpClient httpClient,
			HttpClientBuilder clientbuilder) throws IOException {
		// we use https as default protocol
		this.isHttps = true;
		this.ipAddress = ipAddress;
		this.orginalPort = port;
		// Resolves -1 to the default port, e.g. -1 becomes 8443, while 80 stays 80.
		this.portNr = getDefaultPort(isHttps, port);
		this.clientbuilder = clientbuilder;
		RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(SESSION_CACHE_TIME)
				.setSocketTimeout(SESSION_CACHE_TIME).build();
		clientbuilder.setDefaultRequestConfig(requestConfig);
		this.httpClient = httpClient;
	}

	/**
	 * Both branches use the same 8443 default, so the protocol flag makes no difference to the
	 * result.
	 */
	private int getDefaultPort(boolean isHttps, int port) {
		if (isHttps) {
			return (port == -1) ? HTTPS_PORT_84 : port;
		} else {
			return (port == -1) ? HTTP_PORT_84 : port;
		}
	}

	/**
	 * Removing the map entry logs out every instance that shares this IP address, not just this
	 * one, because the map is static.
	 */
	private void clearLoginInfo() {
		loginSessionId = "";
		referenceCacheMap.remove(ipAddress);
	}

	private String getURLPrefix() {
		return (isHttps) ? "https://" : "http://";
	}

	/**
	 * A null from the panel means the dialog was cancelled, and the stored password is left
	 * unchanged; an empty string is accepted, and generateLoginHashHex then treats it like no
	 * password.
	 */
	private boolean popSetPasswordPanel() {
		String infoMsg = Language.getString("dialog.getPassword.label.access", "LSC access password: ", ipAddress);
		LSCPasswordPanel passwordPanel = new LSCPasswordPanel("panel.InputPassword.title", infoMsg, null);
		String pw = passwordPanel.getInputPassword();
		if (pw == null) {
			return false;
		}

		this.password = pw;
		return true;
	}

	@Override
	public void clearConnAuthorization() {
		clearLoginInfo();
	}

	/**
	 * Only CORRECT lets a caller go on; every other value leads the callers to an error dialog or
	 * an IOException.
	 */
	private enum AuthErrorCode {
		CORRECT, CHALLENGE_AUTH_FAILED, LOGIN_AUTH_FAILED, LOGIN_AUTH_PASSWORD_ERROR, UNKOWN_ERROR
	}

	private AuthErrorCode authentication() throws IOException {
		// With no cached session, lastActiveTime is 0, so the elapsed time always exceeds the
		// limit and the clear below runs harmlessly; a session last active 900001 ms ago is
		// dropped and a new handshake follows.
		UserSession84 session = referenceCacheMap.get(ipAddress);
		long lastActiveTime = (session == null) ? 0 : session.getLastActiveTime();
		if (System.currentTimeMillis() - lastActiveTime > SESSION_CACHE_TIME) {
			clearConnAuthorization();
		}

		// A cached session is reused without any network traffic; whether the device still accepts
		// it only shows up later, for example as a 403 in writeBytes.
		if (referenceCacheMap.containsKey(ipAddress)) {
			loginSessionId = referenceCacheMap.get(ipAddress).getloginSessionID();
			return AuthErrorCode.CORRECT;
		}

		clearConnAuthorization();

		// Each handshake needs a fresh challenge, whose temporary session id goes into the login
		// hash.
		AuthResult challengeResult = authChallenge();
		if (AuthErrorCode.CORRECT != challengeResult.getAuthErrorCode()) {
			// challenge failed, authentication failed
			return AuthErrorCode.CHALLENGE_AUTH_FAILED;
		}

		// The first login is tried without a password; only when the device answers with a
		// password error does the user get asked for one.
		AuthResult loginResult = authLogin(null, challengeResult.getSessionId());
		if (AuthErrorCode.LOGIN_AUTH_FAILED == loginResult.getAuthErrorCode()) {
			// login failed, authentication failed
			return AuthErrorCode.LOGIN_AUTH_FAILED;
		} else if (AuthErrorCode.CORRECT == loginResult.getAuthErrorCode()) {
			return AuthErrorCode.CORRECT;
		} else if (AuthErrorCode.LOGIN_AUTH_PASSWORD_ERROR == loginResult.getAuthErrorCode()) {
			return authenticationWithPassword();
		}

		// should not reach here
		return AuthErrorCode.UNKOWN_ERROR;
	}

	/**
	 * Cancelling the dialog schedules the delayed close and throws LogoPasswordException(20001);
	 * each wrong password shows an error and recurses, so the prompt repeats until a login
	 * succeeds, the user cancels, or the challenge or login fails in some other way.
	 */
	private AuthErrorCode authenticationWithPassword() throws IOException {
		if (!popSetPasswordPanel()) {
			closePort();
			throw new LogoPasswordException(20001);
		}

		// A new challenge is fetched for each password attempt, so every login hash is built from
		// the session id of its own challenge.
		AuthResult challengeResult = authChallenge();
		if (AuthErrorCode.CORRECT != challengeResult.getAuthErrorCode()) {
			// challenge failed, authentication failed
			return AuthErrorCode.CHALLENGE_AUTH_FAILED;
		}

		AuthResult loginResult = authLogin(password, challengeResult.getSessionId());
		if (AuthErrorCode.CORRECT == loginResult.getAuthErrorCode()) {
			return AuthErrorCode.CORRECT;
		}

		if (AuthErrorCode.LOGIN_AUTH_PASSWORD_ERROR == loginResult.getAuthErrorCode()) {
			new LogoError(null, "extra.transfer.http.authenticateFailed",
					"cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).display();
			return authenticationWithPassword();
		}

		return AuthErrorCode.LOGIN_AUTH_FAILED;
	}

	/**
	 * Expects status 200 and a body containing "ok"; the text after "ok:", trimmed, becomes the
	 * temporary session id, e.g. "ok: abc" gives "abc".
	 */
	private AuthResult authChallenge() throws IOException {
		HttpPost challengeHttpPost = buildChallengeHttpPost(ipAddress, portNr);

		HttpResponse challengeResponse = httpClient.execute(challengeHttpPost);

		try {
			if (challengeResponse.getStatusLine().getStatusCode() != 200) {
				return new AuthResult(AuthErrorCode.CHALLENGE_AUTH_FAILED, "");
			}

			HttpEntity responseEntity = challengeResponse.getEntity();
			String responseString = EntityUtils.toString(responseEntity, "UTF-8");
			if (responseEntity != null && responseString.contains("ok")) {
				int okIndex = responseString.indexOf("ok:");
				String tempSessionID = responseString.substring(okIndex + "ok:".length()).trim();
				return new AuthResult(AuthErrorCode.CORRECT, tempSessionID);
			}
			return new AuthResult(AuthErrorCode.CHALLENGE_AUTH_FAILED, "");
		} finally {
			// Consuming the entity in finally releases the connection even on the early failure
			// return.
			EntityUtils.consume(challengeResponse.getEntity());
		}
	}

	private HttpPost buildChallengeHttpPost(String ipAdress, int port) {
		StringBuilder challengeURLBuilder = new StringBuilder();
		challengeURLBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port)
				.append("/login/guest/challenge");
		return new HttpPost(challengeURLBuilder.substring(0));
	}

	/**
	 * A non-200 status or a missing body gives LOGIN_AUTH_FAILED, which ends authentication
	 * without a retry; a body containing "er", or lacking "ok", gives LOGIN_AUTH_PASSWORD_ERROR,
	 * which leads to the password prompt.
	 */
	private AuthResult authLogin(String password, String tempSessionId) throws IOException {
		HttpPost loginHttpPost = buildLoginHttpPost(ipAddress, portNr);
		String loginHashHex = generateLoginHashHex(password, tempSessionId);
		loginHttpPost.setEntity(new StringEntity(loginHashHex));
		HttpResponse loginResponse = httpClient.execute(loginHttpPost);
		try {
			HttpEntity responseEntity = loginResponse.getEntity();
			if (loginResponse.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				return new AuthResult(AuthErrorCode.LOGIN_AUTH_FAILED, "");
			}
			String responseString = EntityUtils.toString(responseEntity, "UTF-8");

			// login error code: "er", login success code: "ok"
			if (responseString.contains("er") || !responseString.contains("ok")) {
				return new AuthResult(AuthErrorCode.LOGIN_AUTH_PASSWORD_ERROR, "");
			}
			int okIndex = responseString.indexOf("ok:");
			loginSessionId = responseString.substring(okIndex + "ok:".length()).trim();

			// Caching the session here, with the current time as its last-active time, is what
			// lets later calls to authentication() skip the handshake.
			referenceCacheMap.put(ipAddress, new UserSession84(loginSessionId, System.currentTimeMillis()));
			return new AuthResult(AuthErrorCode.CORRECT, loginSessionId);
		} finally {
			EntityUtils.consume(loginResponse.getEntity());
		}
	}

	private HttpPost buildLoginHttpPost(String ipAdress, int port) {
		StringBuilder loginURLBuilder = new StringBuilder();
		loginURLBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port).append("/login/guest/login");
		return new HttpPost(loginURLBuilder.substring(0));
	}

	/**
	 * Builds the string "LSC User" + the lowercase hex hash of the password (or a fixed filler
	 * when there is no password) + the temporary session id, then hashes that whole string again
	 * and returns it as lowercase hex for the login body.
	 */
	private String generateLoginHashHex(String password, String tempSessionId) {
		StringBuilder loginBodyBuilder = new StringBuilder();
		loginBodyBuilder.append("LSC User");
		if (password != null && !password.isEmpty()) {
			byte[] passwordBytes = LogoSecurityUtil.calculateLSHA256Hash(password);
			String passwordHexString = Util.bytesToHexString(passwordBytes).toLowerCase();
			loginBodyBuilder.append(passwordHexString);
		} else {
			loginBodyBuilder.append("0000000000000000000000000000000000000000000000000000000000000000");
		}
		loginBodyBuilder.append(tempSessionId);

		byte[] hashcodeBytes = LogoSecurityUtil.calculateLSHA256Hash(loginBodyBuilder.substring(0));
		return Util.bytesToHexString(hashcodeBytes).toLowerCase();
	}

	/**
	 * Hardware is read only after verification succeeds; getHardware also registers this instance
	 * in DataTransferManager when the read works.
	 */
	@Override
	public boolean prepareDt() throws IOException {
		boolean ret = verifyPassword();
		if (ret) {
			// update Hardware
			getHardware();
		}
		return ret;
	}

	/**
	 * On failure it waits one second, drops the session, removes this instance from
	 * DataTransferManager.BM_DATATRANSFER so it is not reused, and shows an error before returning
	 * false.
	 */
	private boolean verifyPassword() throws IOException {
		boolean ret = true;
		AuthErrorCode result = authentication();
		if (AuthErrorCode.CORRECT != result) {
			ret = false;
			// delay
			try {
				Thread.sleep(1000);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			clearConnAuthorization();
			// this dt can't connected, remove it from cache map.
			// this dt can't be used in next connection using cache map.
			DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
			new LogoError(null, "extra.transfer.http.authenticateFailed",
					"cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).display();
			return false;
		}

		return ret;
	}

	/**
	 * Returns whatever the last writeBytes stored without waiting, so it must follow a writeBytes
	 * call; marking the exchange finished and calling notifyAll lets the next waiting writer go
	 * ahead.
	 */
	public synchronized byte[] readBytes() throws IOException {
		if (null != closePortTimer) {
			closePortTimer.cancel();
			closePortTimer = null;
		}
		isTransFinished = true;
		notifyAll();
		return responseContent;
	}

	/**
	 * Blocks until the previous reply has been taken by readBytes; an interrupt ends the wait and
	 * the write goes ahead anyway.
	 */
	public synchronized void writeBytes(byte[] bytes) throws IOException {
		if (null != closePortTimer) {
			closePortTimer.cancel();
			closePortTimer = null;
		}
		try {
			while (!isTransFinished) {
				wait();
			}
		} catch (InterruptedException ine) {
			System.out.println("break");
		}
		isTransFinished = false;
		try {
			// The IOException thrown on failure here is caught by the catch below and rethrown
			// wrapped in another IOException.
			AuthErrorCode ret = authentication();
			if (ret != AuthErrorCode.CORRECT) {
				DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
				new LogoError(null, "extra.transfer.http.authenticateFailed",
						"cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).displayInEDT();
				isTransFinished = true;
				throw new IOException("Authorize failed");
			}

			HttpPost rpcHttpPost = buildRPCHttpPost(ipAddress, portNr);
			RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(30 * 1000).setSocketTimeout(30 * 1000)
					.build();
			rpcHttpPost.setConfig(requestConfig);
			// Both branches of the conditional pass the same bytes, so the raw request goes out
			// unchanged.
			rpcHttpPost.setEntity(new ByteArrayEntity(isHttps ? bytes : bytes));
			HttpResponse httpResponse = httpClient.execute(rpcHttpPost);
			try {
				byte[] result = EntityUtils.toByteArray(httpResponse.getEntity());
				responseContent = isHttps ? result : result;
				// A 403 means the device rejected the session: the cache entry is dropped and the
				// client closed, so the next request needs rebuildConnection or the close timer to
				// replace the client first.
				if (httpResponse.getStatusLine().getStatusCode() == 403) {
					clearConnAuthorization();
					isTransFinished = true;
					if (null != httpClient) {
						httpClient.close();
					}
					throw new IOException("Token expired");
				}
				// Refreshing the last-active time makes the 15-minute window slide with each
				// successful exchange.
				referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			} finally {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			isTransFinished = true;
			notifyAll();
			throw new IOException(ex);
		}
	}

	/**
	 * Requires a cached session for this address, so it must run after a successful
	 * authentication(); the id is sent in the "Pseu-Cookie" header as "Session-Id=<id>".
	 */
	private HttpPost buildRPCHttpPost(String ipAdress, int port) {
		StringBuilder rpcURLBuilder = new StringBuilder();
		rpcURLBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port).append("/RPC");
		HttpPost rpcHttpPost = new HttpPost(rpcURLBuilder.substring(0));
		String loginSessionID = referenceCacheMap.get(ipAddress).getloginSessionID();

		rpcHttpPost.setHeader("Pseu-Cookie", "Session-Id=" + loginSessionID);
		return rpcHttpPost;
	}

	/**
	 * Replaces any earlier pending close; after 4000 ms the task closes the current client, clears
	 * the timer reference and builds a new client from the stored builder.
	 */
	private void closePortInTimer() {
		if (closePortTimer != null) {
			closePortTimer.cancel();
		}
		closePortTimer = new Timer();
		closePortTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (null != httpClient) {
					try {
						System.err.println("close port rebuild connection");
						httpClient.close();
						closePortTimer = null;
						rebuildHttpClient();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}, CLOSE_PORT_DELAY_TIME);
	}

	/**
	 * The new client picks up the default request config set on the builder in the constructor.
	 */
	private void rebuildHttpClient() {
		httpClient = clientbuilder.build();
	}

	/**
	 * Closes the current client and builds a new one at once, unlike closePort, which waits; a
	 * close failure is printed and turned into ExceptionAlreadyHandledException.
	 */
	public void rebuildConnection() throws ExceptionAlreadyHandledException {
		try {
			if (null != httpClient) {
				httpClient.close();
			}
			System.err.println("rebuild connection");
			rebuildHttpClient();
		} catch (IOException exp) {
			exp.printStackTrace();
			throw new ExceptionAlreadyHandledException();
		}
	}

	/**
	 * Only the address changes; a session cached under the old address is not moved, so the next
	 * authentication() does a fresh handshake for the new one.
	 */
	public void updateTargetIP(String newIp) {
		this.ipAddress = newIp;
	}

	/**
	 * The port is not closed at once but 4 seconds later, and a read or write in the meantime
	 * cancels the close.
	 */
	public void closePort() {
		closePortInTimer();
	}

	/**
	 * Returns a String representation of this DT port.
	 */
	public String toString() {
		return "URL:" + ipAddress + " : " + orginalPort;
	}

	/**
	 * Returns the address of the remote device.
	 */
	public String getRemoteAddress() {
		return ipAddress + " : " + orginalPort;
	}

	/***************************************************************************
	 * Model access
	 ***************************************************************************/

	/**
	 * Returns the hardware, reading it from the remote device if it is not
	 * known yet.
	 */
	public Hardware getHardware() {
		// Reads the hardware again while it is unknown; on failure it stores Unknown, so the next
		// call tries again rather than caching the failure.
		if (fRemoteHardware == null || fRemoteHardware instanceof Unknown) {
			try {
				fRemoteHardware = getRemoteHardware();
				// this dt can be connected, add it in cache map.
				// this dt can be used in next connection using cache map.
				DataTransferManager.BM_DATATRANSFER.put(ipAddress, this);
			} catch (ExceptionAlreadyHandledException e) {
				fRemoteHardware = new Unknown();
			}
		}
		return fRemoteHardware;
	}

	/**
	 * Returns the current device type.
	 */
	public DeviceType getDeviceType() throws ExceptionAlreadyHandledException {
		// A false from prepareDt is thrown as ExceptionAlreadyHandledException and caught by the
		// first catch below, which also drops the cached login.
		try {
			boolean ret = prepareDt();
			if (!ret) {
				throw new ExceptionAlreadyHandledException();
			}
			return super.getDeviceType();
		} catch (ExceptionAlreadyHandledException ex) {
			clearLoginInfo();
			throw new ExceptionAlreadyHandledException(ex.getMessage());
		} catch (CancellationException e) {
			throw new ExceptionAlreadyHandledException();
		} catch (IOException e) {
			throw new ExceptionAlreadyHandledException(e.getMessage());
		}
	}

	/**
	 * An Unknown hardware with ID -1 means the device could not be reached; any other Unknown is
	 * reported as needing a newer program version.
	 */
	public boolean isTransmissionPossible(Component component) {
		try {
			Hardware hw = getHardware();

			if (hw instanceof Unknown) {
				if (hw.getID() == -1) {
					new LogoError(Language.getString("extra.transfer.accessRemoteDevice",
							"Can't access the remote device.")).display();
					return false;
				}
				new LogoError(Language.getString("error.needNewerVersion", "You need a newer version of this program"))
						.display();
				return false;
			}

			// The hardware needs no state check before a transmission.
			if (!hw.supports("transmissionPossible"))
				return true;

			int deviceState = getDeviceState();

			// Device is running
			if (deviceState == TS_RUN || deviceState == TS_PARAM) {
				// A device in run or parameter state is stopped only if the user confirms, then
				// given 500 ms to change state; any exception along the way yields false.
				int rv = JOptionPane.showConfirmDialog(component,
						Language.getString("error.com.deviceInRun", "Change to STOP?"),
						Language.getString("hardware.family.name", "Device"), JOptionPane.YES_NO_OPTION);
				if (rv != JOptionPane.YES_OPTION)
					return false;

				stopLogo();
				Thread.sleep(500);
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Pairs the outcome of one handshake step with its session id, which is empty when the step
	 * failed.
	 */
	private static class AuthResult {
		private AuthErrorCode authErrorCode;
		private String sessionId;

		public AuthResult(AuthErrorCode authErrorCode, String sessionId) {
			super();
			this.authErrorCode = authErrorCode;
			this.sessionId = sessionId;
		}

		public AuthErrorCode getAuthErrorCode() {
			return authErrorCode;
		}

		public String getSessionId() {
			return sessionId;
		}
	}

	/**
	 * Tells whether a transmission is possible at this time or not.
	 * 
	 * @param applicationWindow
	 *            This may be the calling parent window.
	 */
	public boolean isTransmissionPossibleBatch(ApplicationSurface applicationWindow) {
		// Same checks as isTransmissionPossible but without any dialogs: an unknown device gives
		// false, and a running device is stopped without asking.
		try {
			Hardware hw = getHardware();

			if (hw instanceof Unknown) {
				if (hw.getID() == -1)
				{
					return false;
				}

				return false;
			}

			// The hardware needs no state check before a transmission.
			if (!hw.supports("transmissionPossible"))
				return true;

			int deviceState = getDeviceState();

			if (deviceState == TS_RUN || deviceState == TS_PARAM) {
				stopLogo();

				Thread.sleep(500); // give device time to change state
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public Global.DownloadErrorCode download(byte[] diagramBytes) throws IOException {
		// Authentication failure removes this instance from the manager map, shows an error and
		// throws before any upload starts.
		AuthErrorCode ret = authentication();
		if (ret != AuthErrorCode.CORRECT) {
			DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
			new LogoError(null, "extra.transfer.http.authenticateFailed",
					"cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).display();
			throw new IOException("Authorize failed");
		}
		Global.DownloadErrorCode result = Global.DownloadErrorCode.CORRECT;
		// execute download
		HttpPut downloadHttpPut = buildDownloadHttpPut(ipAddress, portNr);
		// Forwards a progress value only when it differs from the last one, so the listener sees
		// each step once.
		ProgressHttpEntityWrapper.ProgressCallback progressCallback = (progress) -> {
			if (progress != lastProgress) {
				getProgressListener().setValue(progress);
				lastProgress = progress;
			}
		};

		downloadHttpPut
				.setEntity(new ProgressHttpEntityWrapper(new ByteArrayEntity(diagramBytes), progressCallback));
		HttpResponse downloadResponse = httpClient.execute(downloadHttpPut);

		try {
			HttpEntity responseEntity = downloadResponse.getEntity();
			// Success requires status 201 and a response body; anything else is reported as
			// DOWNLOAD_FAILED rather than thrown.
			if (downloadResponse.getStatusLine().getStatusCode() != 201 || responseEntity == null) {
				result = Global.DownloadErrorCode.DOWNLOAD_FAILED;
			}
			// The session's last-active time is refreshed even when the download failed, since the
			// device still answered.
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
		} finally {
			EntityUtils.consume(downloadResponse.getEntity());
		}
		return result;
	}

	private HttpPut buildDownloadHttpPut(String ipAdress, int port) {
		return buildHttpPut(ipAdress, port, "/lsc/binfile");
	}

	private HttpPut buildHttpPut(String ipAdress, int port, String url) {
		StringBuilder downloadURLBuilder = new StringBuilder();
		downloadURLBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port).append(url);
		HttpPut httpPut = new HttpPut(downloadURLBuilder.substring(0));
		String loginSessionID = referenceCacheMap.get(ipAddress).getloginSessionID();
		httpPut.setHeader("Pseu-Cookie", "Session-Id=" + loginSessionID);
		return httpPut;
	}

	/**
	 * Does not call authentication() itself, so it relies on a session cached by an earlier call
	 * such as download.
	 */
	public Global.DownloadErrorCode loadDownloadedDiagram() throws IOException {
		boolean isCopy2SDCard = isCopyToSDCard();
		HttpPost loadHttpPost = buildLoadHttpPost(ipAddress, portNr);
		// The body "cpsd" is sent only when copying to the SD card was requested; otherwise the
		// POST has no body.
		if (isCopy2SDCard) {
			loadHttpPost.setEntity(new StringEntity("cpsd"));
		}
		HttpResponse loadResponse = httpClient.execute(loadHttpPost);
		try {
			HttpEntity responseEntity = loadResponse.getEntity();
			if (loadResponse.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				return Global.DownloadErrorCode.LOAD_RESP_FAILED;
			}
			String responseString = EntityUtils.toString(responseEntity, "UTF-8");
			// "warning:" is checked before "fail:load", so a reply containing both is reported as
			// COPY2SD_FAILED.
			if (responseString.contains("warning:")) {
				return Global.DownloadErrorCode.COPY2SD_FAILED;
			} else if (responseString.contains("fail:load")) {
				return Global.DownloadErrorCode.LOAD_FAILED;
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			return Global.DownloadErrorCode.CORRECT;
		} finally {
			EntityUtils.consume(loadResponse.getEntity());
		}
	}

	private HttpPost buildLoadHttpPost(String ipAdress, int port) {
		StringBuilder loadURLBuilder = new StringBuilder();
		loadURLBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port).append("/lsc/load");
		HttpPost loadHttpPost = new HttpPost(loadURLBuilder.substring(0));
		String loginSessionID = referenceCacheMap.get(ipAddress).getloginSessionID();
		loadHttpPost.setHeader("Pseu-Cookie", "Session-Id=" + loginSessionID);
		return loadHttpPost;
	}

	/**
	 * getBinFileSize runs its own authCheck, which hits the session just cached; the size it
	 * returns is passed to the progress wrapper while the body is read.
	 */
	public byte[] uploadDiagram() throws IOException, TransmissionFailedException {
		byte[] diagramBytes = null;
		AuthErrorCode ret = authentication();
		if (ret != AuthErrorCode.CORRECT) {
			DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
			new LogoError(null, "extra.transfer.http.authenticateFailed",
					"cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).display();
			throw new IOException("Authorize failed");
		}
		int projectSize = getBinFileSize();
		// execute upload
		HttpGet uploadHttpGet = buildUploadHttpGet(ipAddress, portNr);
		ProgressHttpEntityWrapper.ProgressCallback progressCallback = (progress) -> {
			if (progress != lastProgress) {
				getProgressListener().setValue(progress);
				lastProgress = progress;
			}
		};
		HttpResponse uploadResponse = httpClient.execute(uploadHttpGet);

		try {
			HttpEntity responseEntity = uploadResponse.getEntity();
			if (uploadResponse.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				// A non-200 status or missing body is always reported with code 302, whatever
				// status the device actually sent.
				throw new TransmissionFailedException(302);
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			diagramBytes = new ProgressHttpEntityWrapper(responseEntity, progressCallback).toBytesArray(projectSize);
		} finally {
			EntityUtils.consume(uploadResponse.getEntity());
		}
		return diagramBytes;
	}

	/**
	 * The URL is checked through URIBuilder; on a URISyntaxException the error is printed and null
	 * is returned.
	 */
	private HttpGet buildUploadHttpGet(String ipAdress, int port) {
		HttpGet uploadHttpGet = null;
		StringBuilder uploadURLBuilder = new StringBuilder();
		uploadURLBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port).append("/lsc/binfile");
		try {
			URIBuilder uriBuilder = new URIBuilder(uploadURLBuilder.substring(0));
			uploadHttpGet = new HttpGet(uriBuilder.build().toString());
			String loginSessionID = referenceCacheMap.get(ipAddress).getloginSessionID();

			uploadHttpGet.setHeader("Pseu-Cookie", "Session-Id=" + loginSessionID);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uploadHttpGet;
	}

	/**
	 * Fetches /lsc/binfile_size and converts the returned text bytes to an int with
	 * Util.stringBytes2Int.
	 */
	private int getBinFileSize() throws IOException, TransmissionFailedException {
		String url = "/lsc/binfile_size";
		byte[] sizeBytes = executeHttpGet(url);
		return Util.stringBytes2Int(sizeBytes);
	}

	private HttpGet buildHttpGet(String ipAdress, int port, String url) {
		HttpGet uploadHttpGet = null;
		StringBuilder uploadURLBuilder = new StringBuilder();
		uploadURLBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port).append(url);
		try {
			URIBuilder uriBuilder = new URIBuilder(uploadURLBuilder.substring(0));
			uploadHttpGet = new HttpGet(uriBuilder.build().toString());
			String loginSessionID = referenceCacheMap.get(ipAddress).getloginSessionID();

			uploadHttpGet.setHeader("Pseu-Cookie", "Session-Id=" + loginSessionID);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uploadHttpGet;
	}

	/**
	 * The path is appended to the base URL as given, so uploadDataLogFile puts the file name in
	 * without encoding it.
	 */
	public byte[] uploadDataLog(String url) throws IOException, TransmissionFailedException {
		byte[] diagramBytes = null;
		AuthErrorCode ret = authentication();
		if (ret != AuthErrorCode.CORRECT) {
			DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
			new LogoError(null, "extra.transfer.http.authenticateFailed",
					"cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).display();
			throw new IOException("Authorize failed");
		}
		// execute upload
		HttpGet uploadHttpGet = buildHttpGet(ipAddress, portNr, url);
		HttpResponse uploadResponse = httpClient.execute(uploadHttpGet);

		try {
			HttpEntity responseEntity = uploadResponse.getEntity();
			if (uploadResponse.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				throw new TransmissionFailedException(302);
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			diagramBytes = EntityUtils.toByteArray(responseEntity);
		} finally {
			EntityUtils.consume(uploadResponse.getEntity());
		}
		return diagramBytes;
	}

	public byte[] uploadDataLogNames() throws IOException, TransmissionFailedException {
		return uploadDataLog("/lsc/datalogs");
	}

	public byte[] uploadDataLogFile(String fileName) throws IOException, TransmissionFailedException {
		return uploadDataLog("/lsc/datalogs/" + fileName);
	}

	/**
	 * content.getBytes() uses the platform default charset; success means status 201 with a body
	 * and returns 201, while any other status is thrown as TransmissionFailedException carrying
	 * that status.
	 */
	public int updateEmailReceiverGroup(int index, String content) throws IOException, TransmissionFailedException {
		String url = "/lsc/email/groups/" + index;
		authCheck();

		HttpPut httpPut = buildHttpPut(ipAddress, portNr, url);
		httpPut.setEntity(new ByteArrayEntity(content.getBytes()));
		HttpResponse response = httpClient.execute(httpPut);
		int result = 201;

		try {
			HttpEntity responseEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 201 || responseEntity == null) {
				result = response.getStatusLine().getStatusCode();
				throw new TransmissionFailedException(response.getStatusLine().getStatusCode());
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
		} finally {
			EntityUtils.consume(response.getEntity());
		}
		return result;
	}

	/**
	 * The reply bytes are decoded with the platform default charset and trimmed; a non-200 status
	 * is thrown with its real code.
	 */
	public String getEmailReceiverGroup(int index) throws IOException, TransmissionFailedException {
		String url = "/lsc/email/groups/" + index;
		authCheck();

		HttpGet httpGet = buildHttpGet(ipAddress, portNr, url);
		HttpResponse response = httpClient.execute(httpGet);
		String content = "";

		try {
			HttpEntity responseEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				throw new TransmissionFailedException(response.getStatusLine().getStatusCode());
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			content = new String(EntityUtils.toByteArray(responseEntity)).trim();
		} finally {
			EntityUtils.consume(response.getEntity());
		}
		return content;
	}

	/**
	 * The shared pre-request guard: on failure it removes this instance from the manager map,
	 * shows an error and throws IOException("Authorize failed").
	 */
	private void authCheck() throws IOException {
		AuthErrorCode ret = authentication();
		if (ret != AuthErrorCode.CORRECT) {
			DataTransferManager.BM_DATATRANSFER.remove(ipAddress);
			new LogoError(null, "extra.transfer.http.authenticateFailed",
					"cannot pass http authentication.maybe password is incorrect", JOptionPane.ERROR_MESSAGE).display();
			throw new IOException("Authorize failed");
		}
	}

	/**
	 * Returns the raw /lsc/iotdata body; a non-200 status or missing body is thrown with the real
	 * status code.
	 */
	public byte[] getCloudDataTransferData() throws IOException, TransmissionFailedException {
		String url = "/lsc/iotdata";
		authCheck();

		HttpGet httpGet = buildHttpGet(ipAddress, portNr, url);
		HttpResponse response = httpClient.execute(httpGet);
		byte[] content;

		try {
			HttpEntity responseEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				throw new TransmissionFailedException(response.getStatusLine().getStatusCode());
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			content = EntityUtils.toByteArray(responseEntity);
		} finally {
			EntityUtils.consume(response.getEntity());
		}
		return content;
	}

	/**
	 * Mirrors getCloudDataTransferData with a PUT, where success requires status 201 and a
	 * response body.
	 */
	public int setCloudDataTransferData(byte[] content) throws IOException, TransmissionFailedException {
		String url = "/lsc/iotdata";
		authCheck();

		HttpPut httpPut = buildHttpPut(ipAddress, portNr, url);
		httpPut.setEntity(new ByteArrayEntity(content));
		HttpResponse response = httpClient.execute(httpPut);
		int result = 201;

		try {
			HttpEntity responseEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 201 || responseEntity == null) {
				result = response.getStatusLine().getStatusCode();
				throw new TransmissionFailedException(response.getStatusLine().getStatusCode());
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
		} finally {
			EntityUtils.consume(response.getEntity());
		}
		return result;
	}

	/**
	 * Uploads the server CA certificate to /lsc/cloud/ca through executHttpPut, returning 201 on
	 * success.
	 */
	public int downloadServerCAFile(byte[] certFileBytes) throws IOException, TransmissionFailedException {
		String url = "/lsc/cloud/ca";
		return executHttpPut(url, certFileBytes);
	}

	public int downloadDeviceCertFile(byte[] deviceCertFileBytes) throws IOException, TransmissionFailedException {
		String url = "/lsc/cloud/cert";
		return executHttpPut(url, deviceCertFileBytes);
	}

	public int downloadDeviceKeyFile(byte[] deviceKeyFileBytes) throws IOException, TransmissionFailedException {
		String url = "/lsc/cloud/key";
		return executHttpPut(url, deviceKeyFileBytes);
	}

	public int downloadCloudConnectionParameters(byte[] cloudConnParamsBytes)
			throws IOException, TransmissionFailedException {
		String url = "/lsc/cloud/conn_param";
		return executHttpPut(url, cloudConnParamsBytes);
	}

	/**
	 * Shared PUT helper: authenticates, sends the bytes, requires status 201 and a body, and
	 * refreshes the session time only on success.
	 */
	private int executHttpPut(String url, byte[] dataBytes) throws IOException, TransmissionFailedException {
		authCheck();

		HttpPut httpPut = buildHttpPut(ipAddress, portNr, url);
		httpPut.setEntity(new ByteArrayEntity(dataBytes));
		HttpResponse response = httpClient.execute(httpPut);
		int result = 201;
		try {
			HttpEntity responseEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 201 || responseEntity == null) {
				result = response.getStatusLine().getStatusCode();
				throw new TransmissionFailedException(response.getStatusLine().getStatusCode());
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
		} finally {
			EntityUtils.consume(response.getEntity());
		}
		return result;
	}

	public byte[] getCloudConnectionParameters() throws IOException, TransmissionFailedException {
		String url = "/lsc/cloud/conn_param";
		return executeHttpGet(url);
	}

	/**
	 * Shared GET helper: unlike executHttpPost, it reports any non-200 reply with code 302 rather
	 * than the real status.
	 */
	private byte[] executeHttpGet(String url) throws IOException, TransmissionFailedException {
		byte[] diagramBytes = null;
		authCheck();
		HttpGet uploadHttpGet = buildHttpGet(ipAddress, portNr, url);
		HttpResponse uploadResponse = httpClient.execute(uploadHttpGet);

		try {
			HttpEntity responseEntity = uploadResponse.getEntity();
			if (uploadResponse.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				throw new TransmissionFailedException(302);
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			diagramBytes = EntityUtils.toByteArray(responseEntity);
		} finally {
			EntityUtils.consume(uploadResponse.getEntity());
		}
		return diagramBytes;
	}

	private HttpPost buildHttpPost(String ipAdress, int port, String url) {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(getURLPrefix()).append(ipAdress).append(":").append(port).append(url);
		HttpPost httpPost = new HttpPost(urlBuilder.substring(0));
		String loginSessionID = referenceCacheMap.get(ipAddress).getloginSessionID();
		httpPost.setHeader("Pseu-Cookie", "Session-Id=" + loginSessionID);
		return httpPost;
	}

	/**
	 * Shared POST helper: requires status 200 and a body, and throws with the actual status code
	 * otherwise.
	 */
	private byte[] executHttpPost(String url, byte[] dataBytes) throws IOException, TransmissionFailedException {
		authCheck();

		HttpPost httpPost = buildHttpPost(ipAddress, portNr, url);
		httpPost.setEntity(new ByteArrayEntity(dataBytes));
		HttpResponse response = httpClient.execute(httpPost);
		byte[] diagramBytes = null;

		try {
			HttpEntity responseEntity = response.getEntity();
			if (response.getStatusLine().getStatusCode() != 200 || responseEntity == null) {
				throw new TransmissionFailedException(response.getStatusLine().getStatusCode());
			}
			referenceCacheMap.get(ipAddress).setLastActiveTime(System.currentTimeMillis());
			diagramBytes = EntityUtils.toByteArray(responseEntity);
		} finally {
			EntityUtils.consume(response.getEntity());
		}
		return diagramBytes;
	}

	/**
	 * The parameters are sent in the platform default charset; the whole reply, copied in full by
	 * copyOfRange, is returned as a Base64 string, and a transmission failure is rethrown
	 * unchanged.
	 */
	public String getCSR(String strCSRParameters) throws IOException, TransmissionFailedException {
		String url = "/lsc/cloud/new_csr";
		try {
			byte[] csrBytes = executHttpPost(url, strCSRParameters.getBytes());
			return Base64.getEncoder()
					.encodeToString(Arrays.copyOfRange(csrBytes, 0, csrBytes.length));
		} catch (TransmissionFailedException e) {
			throw e;
		}
	}

	/**
	 * Fetches the device certificate from /lsc/cloud/cert, the same path that
	 * downloadDeviceCertFile writes to.
	 */
	public byte[] uploadDeviceCertFile() throws IOException, TransmissionFailedException {
		String url = "/lsc/cloud/cert";
		return executeHttpGet(url);
	}

	public int downloadSMTPCertFile(byte[] deviceCertFileBytes) throws IOException, TransmissionFailedException {
		String url = "/lsc/email/ca";
		return executHttpPut(url, deviceCertFileBytes);
	}

	/**
	 * Fetches the root certificate from /lsc/logocert/root; the three methods below fetch the
	 * product, issuing and device certificates from the paths beside it.
	 */
	public byte[] uploadRootCertFile() throws IOException, TransmissionFailedException {
		String url = "/lsc/logocert/root";
		return executeHttpGet(url);
	}
	
	public byte[] uploadProductCertFile() throws IOException, TransmissionFailedException {
		String url = "/lsc/logocert/product";
		return executeHttpGet(url);
	}
	
	public byte[] uploadIssuingCertFile() throws IOException, TransmissionFailedException {
		String url = "/lsc/logocert/issuing";
		return executeHttpGet(url);
	}
	
	public byte[] uploadLogoDeviceCertFile() throws IOException, TransmissionFailedException {
		String url = "/lsc/logocert/device";
		return executeHttpGet(url);
	}
}
