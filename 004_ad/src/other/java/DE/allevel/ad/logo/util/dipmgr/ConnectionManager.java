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

/* 该类是一个单件模式类，负责维护与批处理脚本运行的服务进程的socket连接，以向其发送IP增删请求。
 * 依赖与批处理脚本，负责启动脚本并调用脚本。
 * 关键在于通过runas调用新的java子进程，并通过prepareConnection方法建立与之通信的socket
 */
public class ConnectionManager {
	//单件
	private static ConnectionManager instance;
	//socket
	private static Socket socket;
	//默认端口
	private static final int DEFAULT_PORT = 15557;
	//输入输出
	private static BufferedReader br;
	private static BufferedWriter bw;
	/**
	 * Until getInstance has run, this stays 0. It is re-read from the "dynIPPort" property, or
	 * defaults to 15557, on every getInstance call.
	 */
	private static int serverPort;
	
	private ConnectionManager(){}
	/**
	 * 单件模式取实例
	 * @return 获得实例
	 */
	public static ConnectionManager getInstance(){
		if(null == instance){
			instance = new ConnectionManager();
		}
		//初始化端口
		serverPort = LogoProperties.instance().getIntProperty("dynIPPort",
				DEFAULT_PORT);
		return instance;
	}
	
	/* 获得可以用输入输出流。
	 * 尝试连接服务器，如果服务进程未运行，可以成功捕获异常，一直到连接到服务器，并获得输入输出流
	 * 循环通过Thread.sleep(200L)让恢复调用者（本线程）的控制权，让批处理脚本有机会执行并启用服务。
	 * 最多循环10次，每次间隔200ms
	 * */
	public boolean prepareConnection(int loopCount) throws IOException{
		// The retry counter is passed through recursion. Starting from 0 this allows ten connect
		// attempts 200 ms apart, about 2 s in all, before the error dialog appears and the
		// IOException is thrown.
		if(loopCount >= 10){
			new LogoError(Language.getString("native.error.addipfailInWin",
					"Can't add ip due to IP pool stub error.")).display();
			throw new IOException();
		}
		//socket变量为空，没有建立连接
		if(null == socket){
			try{
				// This fails while the helper has not started listening yet, which leads to the
				// sleep-and-retry path.
				socket = new Socket("127.0.0.1", serverPort);
			} catch (IOException e) {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e1) {
				}
				socket = null;
				loopCount++;
				return prepareConnection(loopCount);
			}
		}
		// When a socket already exists, the connect step is skipped and new reader and writer
		// objects wrap that socket's streams.
		InputStream is = socket.getInputStream();
		OutputStream os = socket.getOutputStream();
		br = new BufferedReader(new InputStreamReader(is));
		bw = new BufferedWriter(new OutputStreamWriter(os));
		//准备完毕
		String tmp = br.readLine();
		// This is the handshake: the helper's first line must be "ready", compared without regard
		// to case, for the connection to count as usable.
		return tmp.equalsIgnoreCase("ready");
	}
	/**
	 * 在ConnectionManager中重连（比如在某种异常发生时）
	 * @return 是否重新prepare成功
	 * @throws IOException 
	 */
	public boolean resetConnection() throws IOException{
		// Any earlier socket and streams are closed first, so each call ends with a brand-new
		// connection.
		releaseConnection();
		//重新获取连接
		return prepareConnection(0);
	}
	/**
	 * 在ConnectionManager中释放连接
	 * @throws IOException 
	 */
	public void releaseConnection() throws IOException{
		// Each field is set to null after it is closed, so calling this again, or in endRequest's
		// finally block, does nothing more.
		if(null != bw){
			bw.close();
			bw = null;
		}
    	if(null != br){
    		br.close();
    		br = null;
    	}
    	if(null != socket){
    		socket.close();
    		socket = null;
    	}
	}
	
	/**
	 * 查询指定index
	 * @param adapterDesc
	 */
	public int queryIfIndex(String adapterDesc){
		int ret = -1;
		// The request is two lines: the command, then the adapter description. A reply starting
		// with "error" maps to -1, and any other reply is parsed as the index. The result is also
		// -1 when the handshake fails or an IOException occurs.
		String command = "findindex\n";
		try {
			boolean conReady = resetConnection();
			if(conReady){
				bw.write(command);
				bw.write(adapterDesc + "\n");
				bw.flush();
				String resp = br.readLine();
				if(resp.toLowerCase().startsWith("error"))
					ret = -1;
				else
					ret = Integer.parseInt(resp);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * addAdapterAddress调用到需要增加IP地址的时候，与服务进程socket，将控制权交给服务进程
	 * @param ifIndex、addr、mask 要新增的IP地址相关信息
	 * @return 服务进程应答中以"|"分隔的两部分
	 */
	public String[] addIPAddress(int ifIndex, String targetIP, String targetMsk){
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
			String retData = br.readLine();
			resp[0] = retData.split("\\|")[0];
			resp[1] = retData.split("\\|")[1];
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	/* 
	 * 如果批处理进程工作完毕，则重置（或关闭）进程每次向其发送命令后都应该重置
	 */
	/**
	 * 结束服务，断开连接
	 */
	public void endRequest(){
		String command = "end\n";
		try{
			bw.write(command);
			bw.flush();
			String resp = br.readLine();
			// The finally block releases the connection again, so the connection is closed
			// whatever the reply and even after an IOException.
			if(resp.equalsIgnoreCase("endok")){//正常完成，释放连接
				releaseConnection();
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try {
				releaseConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/* 
	 * 以下方法用来启动一个子进程来运行批处理脚本
	 * 通过socket发送指令和其交互，从而完成网卡设置工作
	 * */
	/**
	 * 设置服务进程。
	 * 运行批处理脚本，由其调用jar包启动服务
	 */
	public void startService(){
		runScript();
	}
	/**
	 * 启动子进程调用批脚本，批脚本通过runas启动java服务进程
	 */
	private void runScript(){
		// The script is placed in the working directory and rewritten on every start.
		File scriptFile = new File(System.getProperty("user.dir"), "runIPServer.bat");
		BufferedReader script_br = null;
		try {
			writeScript(scriptFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] cmds = new String[2];
		cmds[0] = scriptFile.getAbsolutePath();
		// The port becomes the script's %1, which the script forwards to the helper jar as its
		// argument.
		cmds[1] = serverPort + "";
		try{
			Process p = Runtime.getRuntime().exec(cmds);
			script_br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			while((line = script_br.readLine()) != null){//会阻塞在这里，直到服务启动或输出结束
				// Reading stops at the first line containing "server started", compared in lower
				// case, or at the end of the output.
				if(line.toLowerCase().contains("server started")){
					break;
				}
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(script_br != null){
				try {
					script_br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 写启动IP增删服务程序的批命令
	 * @param scriptFile 批命令的文件
	 * @throws IOException 
	 */
	private void writeScript(File scriptFile) throws IOException{
		// The old file is removed so that createNewFile can succeed. If creation still fails,
		// runScript only prints the exception and goes on to execute the path.
		scriptFile.delete();
		boolean created = scriptFile.createNewFile();
		if(!created){
			throw new IOException();
		}
		BufferedWriter bw_script = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(scriptFile)));
		//SET COMFORTHOME=%~dp0
		bw_script.write("SET COMFORTHOME=%~dp0\r\n");
		
		//SET COMFORTJAR=%COMFORTHOME%\lib\ComfortIPUtil.jar
		bw_script.write("SET COMFORTJAR=%COMFORTHOME%\\lib\\ComfortIPUtil.jar\r\n");
		
		// The script starts the helper with the same Java installation that runs this program.
		String jredir = System.getProperty("java.home");//这里是绝对路径。
		String displayConsole = LogoProperties.instance().getProperty("display_console", "0");
		//SET JAVAEXE=C:\Program Files\Java\jre7\bin\java.exe
		bw_script.write("SET JAVAEXE=");
		bw_script.write(jredir + "\\bin\\java.exe\r\n");
		
		//通过临时vbs脚本以runas方式（管理员权限）启动java子进程
		bw_script.write("@echo SET objShell = CreateObject(\"Shell.Application\") > %temp%\\sudo.tmp.vbs\r\n");
		// The doubled quotes keep the jar path quoted inside the generated VBScript string, and %1
		// passes on the port.
		bw_script.write("SET args=\" -jar \"\"%COMFORTJAR%\"\" %1\"\r\n");
		bw_script.write("@echo args=%args% >> %temp%\\sudo.tmp.vbs\r\n");
		bw_script.write("@echo objShell.ShellExecute \"\"\"%JAVAEXE%\"\"\", args, \"\", \"runas\", ");
		bw_script.write(displayConsole);//0表示不显示，1表示显示
		bw_script.write(" >> %temp%\\sudo.tmp.vbs\r\n");
		//用cscript运行vbs脚本
		bw_script.write("@cscript %temp%\\sudo.tmp.vbs\r\n");
		bw_script.flush();
		bw_script.close();
	}
}
