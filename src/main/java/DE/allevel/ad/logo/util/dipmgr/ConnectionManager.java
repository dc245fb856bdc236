/*
 * Talks to a local helper process over a TCP socket on the loopback address to find a network
 * interface index by MAC address and to add an IP address to that interface. It can also write and
 * launch a batch script that starts the helper with elevated rights. The socket, reader and writer
 * are static, so every caller shares one connection. A request follows a fixed order: queryIfIndex
 * resets the connection and sends its command, addIPAddress writes on those same open streams, and
 * endRequest sends the end command and closes everything.
 */
package DE.allevel.ad.logo.util.dipmgr;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;

public class ConnectionManager {

	
	private static ConnectionManager instance;
	/**
	 * Shared by all callers; null means no connection is open, and releaseConnection sets it back
	 * to null.
	 */
	private static Socket socket;
	private static final int DEFAULT_PORT = 15557;
	private static BufferedReader br;
	private static BufferedWriter bw;
	/**
	 * Set on every getInstance call and read by prepareConnection and runScript, so getInstance
	 * has to run before either of them.
	 */
	private static int serverPort;
	
	private ConnectionManager() {
	}
	
	/**
	 * Reads the dynIPPort property again on every call, so a changed port applies to the next
	 * connection even though the instance is reused.
	 */
	public static ConnectionManager getInstance() {
		if (null == instance) {
			instance = new ConnectionManager();
		}
		serverPort = LogoProperties.instance().getIntProperty("dynIPPort", DEFAULT_PORT);
		return instance;
	}
	
	/**
	 * Connects recursively, with count holding the failed attempts so far; each failure sleeps 200
	 * ms and retries. Starting from 0, the tenth failure raises count to 10, which shows an error
	 * dialog and throws IOException, so about two seconds of waiting in total. Returns true only
	 * if the first line from the server is "ready", in any case.
	 */
	public boolean prepareConnection(int count) throws IOException {
		if (count >= 10) {
			new LogoError(Language.getString("native.error.addipfailInWin","Can't add ip due to IP pool stub error.")).display();
			throw new IOException();
		}
		if (socket == null) {
			try {
				socket = new Socket("127.0.0.1", serverPort);
			}  catch (IOException e) {
				try {
					// An interruption is ignored and the retry goes ahead anyway.
					Thread.sleep(200);
				} catch (InterruptedException e2) {
				}
				socket = null;
				count ++;
				return prepareConnection(count);
			}
		}
		// When a socket is already open, new reader and writer objects wrap its existing streams
		// instead of reconnecting.
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		br = new BufferedReader(new InputStreamReader(is));
		bw = new BufferedWriter(new OutputStreamWriter(os));
		
		// If the server closes the stream before it sends a line, readLine returns null and
		// equalsIgnoreCase throws NullPointerException.
		return br.readLine().equalsIgnoreCase("ready");
	}
	
	/**
	 * Always closes the current connection first, so the next exchange starts on a new socket with
	 * a new greeting line.
	 */
	public boolean resetConnection() throws IOException {
		releaseConnection();
		return prepareConnection(0);
	}
	
	/**
	 * Closes the writer, then the reader, then the socket, and nulls each one, so a second call
	 * finds nothing to close.
	 */
	public void releaseConnection() throws IOException {
		if (bw != null) {
			bw.close();
			bw = null;
		}
		if (br != null) {
			br.close();
			br = null;
		}
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}
	
	/**
	 * Sends two lines, the command and then the MAC address. Returns -1 when the connection is not
	 * ready, when the reply starts with "error" in any case, or on IOException; otherwise it
	 * returns the reply parsed as an int. A reply that is neither an error nor an integer throws
	 * NumberFormatException to the caller. The connection stays open for a following addIPAddress.
	 */
	public int queryIfIndex(String macAddr) {
		int ret = -1;
		String command = "findindexbymac\n";
		try {
			boolean conReady = resetConnection();
			if (conReady) {
				bw.write(command);
				bw.write(macAddr + "\n");
				bw.flush();
				String resp = br.readLine();//It would be blocked by the socket...
				if (!resp.toLowerCase().startsWith("error")) {
					ret = Integer.parseInt(resp);
				}
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	public String[] addIPAddress(int ifIndex, String targetIP, String targetMsk) {
		// A null or empty mask falls back to a /24 netmask.
		if (targetMsk == null || targetMsk.equals("")) {
			targetMsk ="255.255.255.0"; 
		}
		
		String[] resp = new String[2];
		String command = "addip\n";
		StringBuilder data = new StringBuilder();
		data.append(ifIndex);
		data.append("|");
		data.append(targetIP);
		data.append("|");
		data.append(targetMsk);
		data.append("\n");
		
		try {			
				bw.write(command);
				bw.write(data.toString());
				bw.flush();
				String retData = br.readLine();//It would be blocked by the socket...
				// A reply with no pipe makes index 1 throw ArrayIndexOutOfBoundsException.
				resp[0] = retData.split("\\|")[0];
				resp[1] = retData.split("\\|")[1];
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/**
	 * When endok arrives, releaseConnection runs twice, and the second call finds every field
	 * already null and does nothing.
	 */
	public void endRequest() {
		String command = "end\n";
		try {			
			bw.write(command);
			bw.flush();
			String resp = br.readLine();//It would be blocked by the socket...
			if (resp.equalsIgnoreCase("endok")) {
				releaseConnection();
			}
	} catch (IOException e) {
		e.printStackTrace();
	} finally {
		// disconnect even if "endok" was not received
		try {		
		releaseConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

	
	public void startService() {
			runScript();
	}
	
	/**
	 * Writes the launcher script into the user app home and runs it with the server port as its
	 * only argument. It reads the script's output only until a line contains "server started", in
	 * any case, or the output ends; it does not wait for the process to exit. If writing the
	 * script fails, the error is printed and the script is still run.
	 */
	private void runScript() {
		String userAppHome = LogoProperties.getUserAppHome();
		File scriptFile = new File(userAppHome,"runIPServer.bat");
		BufferedReader script_br = null;
		try{
			writeScript(scriptFile);
		}catch(IOException ex){
			ex.printStackTrace();
		}				
		String[] cmds = new String[2];		
		cmds[0] = scriptFile.getAbsolutePath();
		cmds[1] = "" + serverPort;
		String line;
		try{
			Process p = Runtime.getRuntime().exec(cmds);

			script_br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			while ((line = script_br.readLine()) != null){
				if (line.toLowerCase().contains("server started")) {
					break;
				}		
			}
		}catch(IOException ex){
			ex.printStackTrace();
		}finally{
			if(script_br != null){
				try{
					script_br.close();
				}catch(IOException ex){
					ex.printStackTrace();
				}      				
			}
		}	
	}
	
	/**
	 * Rebuilds runIPServer.bat from scratch. The batch sets the jar path under the working
	 * directory and the java.exe of the running JRE, then writes a temporary VBScript. That
	 * VBScript calls ShellExecute with the runas verb to start java -jar with the batch's first
	 * argument, and the batch runs it with cscript. The display_console property, 0 by default,
	 * becomes ShellExecute's window-show argument.
	 */
	private void writeScript(File scriptFile) throws IOException{
		scriptFile.delete();
		boolean created = scriptFile.createNewFile();
		// createNewFile returns false while the file still exists, for example when the delete
		// failed, and that stops the write.
		if(!created) throw new IOException();		
		String COMFORTHOME = System.getProperty("user.dir");
		BufferedWriter bw_script = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(scriptFile)));    		
		bw_script.write("SET COMFORTJAR=" + COMFORTHOME + "\\lib\\ComfortIPUtil.jar\r\n");
		String jredir = System.getProperty("java.home");
		String displayConsole = LogoProperties.instance().getProperty("display_console","0");
		bw_script.write("SET JAVAEXE=" );
		bw_script.write(jredir + "\\bin\\java.exe\r\n");
		bw_script.write("@echo SET objShell = CreateObject(\"Shell.Application\") > %temp%\\sudo.tmp.vbs\r\n");
		bw_script.write("SET args=\" -jar \"\"%COMFORTJAR%\"\" %1\"\r\n");
		bw_script.write("@echo args=%args% >> %temp%\\sudo.tmp.vbs\r\n");
		bw_script.write("@echo objShell.ShellExecute \"\"\"%JAVAEXE%\"\"\", args, \"\", \"runas\", ");
		bw_script.write(displayConsole);
		bw_script.write(" >> %temp%\\sudo.tmp.vbs\r\n");
		bw_script.write("@cscript %temp%\\sudo.tmp.vbs\r\n");
		bw_script.flush();
		bw_script.close();
	}


	
}
