/*
 * Opens a TCP connection to a device on port 10001 and supplies its streams to the DataTransfer
 * base class through the shared fInputStream and fOutputStream fields. openConnection builds the
 * socket, registers it in cPort and then runs reConnect. rebuildConnection repeats those steps on
 * the stored address. Reads time out after 15 ms and are reported as zero bytes, and
 * uploadDataLogData copies data-log packets into a file. LOGOServer is a standalone local server
 * that answers on the same port for testing.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpSocketDataTransfer extends DataTransfer
{
	/**
	 * Null once closePort has run; closePort checks it so that a second call does nothing, and
	 * rebuildConnection replaces it with a new socket.
	 */
	Socket fSocket = null;

	/**
	 * Read timeout in milliseconds passed to setSoTimeout; a read that waits longer ends with
	 * SocketTimeoutException.
	 */
	public static final int TCP_TIMEOUT = 15;

	public static final int DATALOG_PACKET_SIZE = 500;

	/**
	 * Address of the connected device, kept so that rebuildConnection can connect to it again
	 * after closing the socket.
	 */
	private InetAddress fCurrentAddress;

	/**
	 * Timeout handed to writeCommandByte in uploadDataLogData; waitUntilDeviceReady lowers it to
	 * 1001 for the length of its call.
	 */
	private int standardTimeOut = 5001;
	
	/**
	 * Resolves the address text, connects, and runs reConnect unless ignoreDevice is set. Every
	 * failure ends in ExceptionAlreadyHandledException. A dialog is shown here only for a connect
	 * failure, and only when showError is set.
	 */
	public static DataTransfer openConnection(String IPAddress, boolean showError, boolean ignoreDevice) 
	throws ExceptionAlreadyHandledException
	{
		DataTransfer dt = null;
		
		try
		{
		    InetAddress destinationIP = InetAddress.getByName(IPAddress);
		    dt =  new TcpSocketDataTransfer(destinationIP, 10001);
		        
		} 
		catch (java.io.IOException e)
		{

            if (showError)
            {
            	String[] arr=new String[1];
            	arr[0]=IPAddress;
            	new LogoError(null, "error.com.noPort", "Can not open the interface.", arr, 0, 0).display();
            }

            // Thrown in both cases, so the caller gets the same exception whether or not a dialog
            // appeared.
            throw new ExceptionAlreadyHandledException();
		}
		
        dt.setShowErrorDialog(showError);

		try
		{
		    if(!ignoreDevice) dt.reConnect();
			
		    
		} catch (Exception e) 
		{
			// The constructor set cPort to the new object, so this closes the socket that was just
			// opened before giving up.
			if (cPort != null)
				cPort.closePort();
			throw new ExceptionAlreadyHandledException();
		}
		return dt;
	}

	protected TcpSocketDataTransfer(InetAddress destinationIP, int socketNr) throws IOException 
	{
	    fCurrentAddress = destinationIP;
		fSocket = new Socket();
		
		// The connection attempt waits at most 5000 ms; a refusal or timeout throws IOException,
		// which openConnection turns into its error path.
		fSocket.connect(new InetSocketAddress(destinationIP, socketNr), 5000);
		fSocket.setTcpNoDelay(false);
		fSocket.setSoTimeout(TCP_TIMEOUT);
		
		fInputStream = fSocket.getInputStream();
		fOutputStream = fSocket.getOutputStream();
		// Registers this object as the shared current port that openConnection and
		// rebuildConnection close on failure.
		cPort = this;
	
	}
	/**
	 * Sends the end marker first when fEnableLOGOServer is set, then pauses 100 ms so the peer can
	 * read it before the streams close. Any exception during closing is ignored, and fSocket is
	 * cleared in every case.
	 */
	public void closePort() {
		if (fSocket != null) 
		{
			try
			{
				if(fEnableLOGOServer)
				{
					sendTestString("end");
					Thread.sleep(100);
				}
				fInputStream.close();
				fOutputStream.close();
				fSocket.close();  
				
				if (fDebugGeneral)			
					System.out.println("fport closed: " + this);
			
			}
			catch (Exception e) 
			{}
			finally
			{
			    fSocket = null;
			}
		}
	}

	
	private void sendTestString(String text)
	{
		try
		{
			// The writer is flushed but not closed, because closing a PrintWriter also closes the
			// socket's output stream underneath it.
			PrintWriter out = new PrintWriter(fOutputStream);
			out.print(text);
			out.flush();			
		}
		catch(Exception e)
		{System.out.println("failed to write.");}
	}
	public String toString() 
	{
		return "Socket Port 10001";
	}
	
	protected void resetInternalWait() 
	{
		resetInternal(); 
	}
	
	protected int getReadByteRetryTimes()
	{
		return 3;
	}
	
	/**
	 * Returns the count from InputStream.read, -1 at end of stream, or 0 when the 15 ms timeout
	 * expires; other IOExceptions reach the caller.
	 */
	protected int readInputStream(byte[] buffer) throws IOException
	{
    	try
	    {
	        return fInputStream.read(buffer);
	    }
	    catch(SocketTimeoutException te)
	    {
	        // a read timeout means no data is available yet
	        return 0;
	    }
	    catch(IOException e)
	    {
	        throw e;
	    }
	}
	
	protected int maxBytesInOneTelegram()
	{
	    return 512;
	}
	
	protected boolean isCheckPointOfWritingBytes(int index)
	{
	    // True at 200, 400, 600 and so on; index 0 is excluded, so the first byte is never a
	    // checkpoint.
	    boolean ret = (index > 0) && (index % 200 == 0);
	    return ret;
	}
	
	/**
	 * Private and never reassigned here, so every closePort sends the end marker.
	 */
	private static boolean fEnableLOGOServer = true;

	// Local test server on port 10001; closes the client once "end" is received.
	public static class LOGOServer
	{
		/**
		 * Accepts one client at a time and serves it until that client sends text containing end,
		 * then waits for the next client.
		 */
		public static void main(String []args) throws IOException
		{
			ServerSocket server = new ServerSocket(10001);
			byte[] buffer = new byte[8*1024];
			
			while(true)
			{
				Socket client = server.accept();
				client.setSoTimeout(15);
				while(true)
				{
					// index restarts at 0 on each pass, so each batch of available bytes is judged
					// on its own.
					int index = 0;
					try
					{
						int curCount = 0;
						// Reads one byte at a time for as long as bytes are available; the 15 ms
						// timeout keeps a single read from blocking for long.
						while(client.getInputStream().available() > 0)		
						{
							System.out.println("From "+System.currentTimeMillis());
							curCount = client.getInputStream().read(buffer, index, 1);		
							if(curCount > 0) index += curCount;								
						}	
						if(index > 0)
						System.out.println(" to "+System.currentTimeMillis()+" "+index);
					}
					catch(IOException e){}
					
					if(index > 0)
					{
						// A batch ending in the two bytes 0x14, 0x6A gets 5226 zero bytes followed
						// by 0x64; any other batch gets the single byte 0x15.
						if(index > 1 && buffer[index - 2] == 0x14 && buffer[index - 1] == 0x6A)
						{
							for(int i = 0; i < 5226; i++)
								client.getOutputStream().write(0 );
							
							client.getOutputStream().write(0x64);
						}else
						{
							client.getOutputStream().write(0x15);
						}
						
						client.getOutputStream().flush();
						
						StringBuffer received = new StringBuffer();
						for(int i = 0; i < index; i++)
						{
							String hex = Integer.toHexString(buffer[i] & 0xff).toUpperCase();
							if(hex.length() == 1) hex = "0" + hex;
							
							// + binds tighter than &, so this is (b + 256) & 0xff, the unsigned
							// value: byte -1 gives 255 & 0xff = 255, and 'e' (101) gives 357 &
							// 0xff = 101.
							received.append((char)(buffer[i] + 256 & 0xff));
							
						}
						if(received.toString().contains("end"))
						{
							System.out.println("Recieve end string.");
							client.close();
							break;
						}
					}
					
					try
					{
						Thread.sleep(0);
					}
					catch(Exception e)
					{
						
					}
				}
			}
		}
	}
	
	/**
	 * Closes the current socket and opens a new one to the stored address with the constructor's
	 * settings. It then runs reConnect with error dialogs enabled, and any failure becomes
	 * ExceptionAlreadyHandledException.
	 */
	public void rebuildConnection() throws ExceptionAlreadyHandledException
	{
		try
		{
			closePort();
			
			fSocket = new Socket();
			
			fSocket.connect(new InetSocketAddress(fCurrentAddress, 10001), 5000);
			fSocket.setTcpNoDelay(false);
			fSocket.setSoTimeout(TCP_TIMEOUT);
			
			fInputStream = fSocket.getInputStream();
			fOutputStream = fSocket.getOutputStream();
			cPort = this;
		
		}		
		catch(java.io.IOException e)
		{
            String[] arr=new String[1];
            String address = fCurrentAddress.toString();
        	arr[0]=address.substring(1, address.length());
        	new LogoError(null, "error.com.noPort", "Can not open the interface.", arr, 0, 0).display();
            
    		throw new ExceptionAlreadyHandledException();
	    }
	    
		// Dialogs are turned on here whatever setting was given to openConnection.
		setShowErrorDialog(true);

		try
		{
		    reConnect();
		    
		} catch (Exception e) 
		{
			if (cPort != null)
				cPort.closePort();
			throw new ExceptionAlreadyHandledException();
		}
	}
	
	public String getRemoteAddress()
	{
		return fSocket.getInetAddress().getHostAddress();
	}
	
	/**
	 * Sends state command 37 and reads a source byte that picks the path: 0 sends command 16640, 1
	 * returns at once, and 2 reads packets into the file. It returns the source byte, or -1 on any
	 * packet error. The file is created or emptied before the source is known, so it exists even
	 * when no data is read.
	 */
	public int uploadDataLogData(File dataLogFile) throws TransmissionFailedException
	{
		int ret = -1;
		OutputStream fileStream = null;
        OutputStreamWriter fileWriter = null;
        
		try
		{
			fileStream = new FileOutputStream(dataLogFile);
            fileWriter = new OutputStreamWriter(fileStream); 
			    
		    int dataLogSource = -1;
		    
		    if (sendStateCommand(37))
		    {
		        dataLogSource = readInternalByte();
		        
		        ret = dataLogSource;
		        
		        if (dataLogSource == 0)
		        {
		            writeCommandByte(16640, 0, getStandardTimeOut());
		        }
		        else if (dataLogSource == 1)
		        {
		            return ret;
		        }
		        else if (dataLogSource == 2)
		        {
		            int packageSize;
		            int i;
		            short checksum;
		            short fileChecksum;
		            char[] dataFromDevice = null;
		            
		            // Four bytes after the source byte are read and discarded before the first
		            // packet request.
		            readInternalByte();
		            readInternalByte();
		            readInternalByte();
		            readInternalByte();

		            // packets are read until one is shorter than DATALOG_PACKET_SIZE
		            while (true)
		            {
		                // Byte 6 requests the next packet. Each packet header is the start byte
		                // 85, two bytes of 37 and a status byte that must be 0.
		                writeToOutputStream(6);
		                int startByte = readInternalByte();
		                int command1 = readInternalByte();
		                int command2 = readInternalByte();
		                int status = readInternalByte();
		                if (startByte != 85 || command1 != 37 || command2 != 37)
		                {
		                	new LogoError(Language.getString("extra.transfer.datalogTelegramErr","Data log telegram error.")).display();
		                	
		                    return -1;
		                }
		                if (status != 0)
		                {
		                	new LogoError(Language.getString("extra.transfer.datalogBMErr","Error occurs on BM.")).display();
				            
		                    return -1;
		                }
		                
		                // The size is little-endian: low byte 0xF4 (244) and high byte 0x01 give
		                // 244 + 256 = 500.
		                packageSize = readInternalByte() + (readInternalByte() << 8);
		                
		                if (packageSize < 0 || packageSize > DATALOG_PACKET_SIZE)
		                {
		                	new LogoError(Language.getString("extra.transfer.datalogTelegramErr","Data log telegram error.")).display();
		                	
		                    return -1;
		                }
		                
		                checksum = 0;
		                dataFromDevice = new char[DATALOG_PACKET_SIZE];
		                for (i = 0; i < packageSize; ++i)
		                {
		                    dataFromDevice[i] = (char)readInternalByte();
		                     
		                    // The sum is kept in a short, so it wraps at 16 bits: 500 bytes of
		                    // 0xFF sum to 127500, which is held as -3572.
		                    checksum += dataFromDevice[i];
		                }


		                // Read little-endian and cast to short so that it wraps the same way:
		                // bytes 0x0C, 0xF2 give 0xF20C = 61964, which becomes -3572 and matches
		                // the sum above.
		                fileChecksum = (short)(readInternalByte() + (readInternalByte() << 8));
		                   
		                // The byte after the checksum is read and discarded.
		                readInternalByte();
		                
		                if (fileChecksum != checksum)
		                {
		                	new LogoError(Language.getString("extra.transfer.datalogChecksumErr","Checksum error.")).display();
				            
		                    return -1;
		                }

		                // Each byte is written as a char, which the writer encodes with the
		                // platform default charset.
		                fileWriter.write(dataFromDevice, 0, packageSize);
		                   
		                fileWriter.flush();
		                
		                // A packet of exactly 500 bytes means more packets follow. A shorter one,
		                // including an empty one, is the last and is acknowledged with one more 6.
		                if (packageSize != DATALOG_PACKET_SIZE)
		                {
				            writeToOutputStream(6);
				            break;
		                }
		            }
	            }
		    }
		} catch (Exception e)
		{
		    // Any exception returns -1 for source 2, since the file may hold only part of the log.
		    // Otherwise it returns the source byte if it was already read, or -1.
		    e.printStackTrace();
		    
		    return ret == 2 ? -1 : ret;
		}
		finally
		{
			try
			{
				if (fileWriter != null)
					fileWriter.close();
				if (fileStream != null)
					fileStream.close();
			}
			catch (IOException e){}
			
			fileWriter = null;
	        fileStream = null;
		}
		
		
		return ret;
	}
	
	
	
	public int getStandardTimeOut()
	{
		return this.standardTimeOut;
	}
	
	public void setStandardTimeOut(int standardTimeOut)
	{
		this.standardTimeOut = standardTimeOut;
	}
	
	public void waitUntilDeviceReady(int maxRetry, int supportedState, boolean showProgressListener)
	{
		// Uses the shorter 1001 timeout while the base class waits for the device, then sets the
		// field back to 5001, its initial value.
		setStandardTimeOut(1001);
		super.waitUntilDeviceReady(maxRetry, supportedState, showProgressListener);
		setStandardTimeOut(5001);
	}
	
}
