/*
 * Opens a serial port at 9600 baud, 8 data bits, 1 stop bit and even parity, and adapts the base
 * transfer's read timeouts, retry counts and block reads while a modem is connected. The static
 * openConnection and getPortByName create the instances and turn failures into error or repeat
 * dialogs, then throw ExceptionAlreadyHandledException. The shared cPort holds the transfer that
 * was opened most recently: constructing a new one closes it first, and closing clears it. On
 * macOS closing is deferred: closePort writes a byte, and the output-buffer-empty listener then
 * closes the streams and the port.
 */
package DE.allevel.ad.logo.comm;

import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.util.Enumeration;
import java.util.TooManyListenersException;

public class SerialPortDataTransfer extends DataTransfer {
    
    /**
     * Input buffer size in bytes requested for every port this class opens.
     */
    private static final int TELEGRAM_BUFFER_SIZE = 8192;
    
    SerialPort fPort = null;    
    
    /**
     * Milliseconds added to each read timeout while a modem is connected.
     */
    final int MODEM_TIMEOUT  = 5000;
    
    /**
     * When true, setStreams wraps the port streams in the Modem delay streams; no code in this
     * class assigns it.
     */
    private boolean fTestDelay = false;
    
    public static boolean fTestModem = false;

    private String fPortName;
    
    /**
     * Set by close4Mac and checked in closeRXTXPort, so an output-empty event only closes the port
     * after a close was requested.
     */
    private boolean needClose = false;

    /**
     * Opens a connection on the given port, or reuses the modem data transfer
     * if a modem is connected.
     * @param portName
     * @param showError
     * @param ignoreDevice if true the device is not reconnected
     * @return the data transfer
     * @throws ExceptionAlreadyHandledException 
     */
    public static DataTransfer openConnection(String portName, boolean showError, boolean ignoreDevice)
    		throws ExceptionAlreadyHandledException {
        DataTransfer dt = null;
        
        // A connected modem's transfer is reused instead of opening the named port.
        if (Modem.isModemConnected()){
            dt = Modem.getInstance().getDataTransfer();
            dt.addProgressListener(null);
            dt.setHardware(null);
        }
        
        if (dt == null) {
            // allowRetry is false, so a missing port shows the no-port dialog when showError is
            // set, and this method then throws.
            dt = getPortByName(portName, showError,false);    
        }
        dt.setShowErrorDialog(showError);
        try{
            if (!ignoreDevice){
                dt.reConnect();
            }
        }catch(Exception e){
            // The port held in cPort is closed before any dialog or retry, so a retry can open it
            // again.
            if (cPort != null){
                cPort.closePort();
            }
            
            // With ConfirmBeforeComm (default true) the failure always ends in
            // ExceptionAlreadyHandledException, with the dialog only if showError is set;
            // otherwise the user is asked to repeat, and a yes retries through the two-argument
            // openConnection.
            if (LogoProperties.instance().getBooleanProperty("ConfirmBeforeComm",true)){
                if (showError){
                    String[] arr = {portName};
                    new LogoError(null,"error.com.noPort","Can not open the interface.",arr,0,0).display();
                    throw new ExceptionAlreadyHandledException();
                }else{
                    throw new ExceptionAlreadyHandledException();
                }
            }else{
                if (!LogoError.checkRepeatTransmission(new TransmissionFailedException(244))){
                    throw new ExceptionAlreadyHandledException();                    
                }else{
                    dt = openConnection(showError,ignoreDevice);
                }
            }
        }
        
        return dt;
    }

    /**
     * @param portName
     * @param showError show an error or a repeat dialog if the port can not be opened
     * @param allowRetry ask for repeat transmission instead of showing an error
     * @return the data transfer for the port
     * @throws ExceptionAlreadyHandledException if the port is not available
     */
    public static DataTransfer getPortByName(String portName, boolean showError, boolean allowRetry) 
    		throws ExceptionAlreadyHandledException {
        DataTransfer dt = null;
        
        try{
            dt = new SerialPortDataTransfer(portName);
        }catch(PortNotAvailableException pnae){
            if (showError){
                // The answer to the repeat prompt is not used; the method throws in every failure
                // case, so it never returns null.
                if (allowRetry){
                    LogoError.checkRepeatTransmission(new TransmissionFailedException(176));
                }else{
                    String[] arr = new String[1];
                    arr[0] = portName;
                    new LogoError(null,"error.com.noPort","Can not open the interface.",arr,0,0).display();
                }
            }
            throw new ExceptionAlreadyHandledException();
        }
        return dt;
    }
   

    protected SerialPortDataTransfer(String portName) 
    		throws PortNotAvailableException {
        super();
        CommPortIdentifier comIdent = null;
        CommPortIdentifier pIdent = null;
        fPortName = portName;
        Enumeration k = CommPortIdentifier.getPortIdentifiers();
        // Any earlier open transfer is closed before the lookup, which releases its port before
        // this one is opened.
        if (cPort != null){
            if (cPort != null){
                System.err.println("Close opened port.");
               cPort.closePort();
            }
        }
        
        // Names must match exactly; the first match wins.
        while (k.hasMoreElements()) {
            pIdent = (CommPortIdentifier) k.nextElement();
            if (pIdent.getName().equals(portName)) {
                comIdent = pIdent;
                break;
            }
        }
        if (comIdent == null) {
            throw new PortNotAvailableException();
        }
        try {
            // The port name also serves as the owner name; open waits up to 1000 ms if another
            // owner holds the port.
            fPort = (SerialPort) comIdent.open(portName, 1000);
            fPort.setSerialPortParams(
                    9600,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_EVEN);
            if (Global.isMacOS())
            {
            	try {
					// The listener is what finishes a deferred close on macOS; if a listener is
					// already registered, the add fails silently.
					fPort.addEventListener(new SerialPortEventListener4MAC());
				} catch (TooManyListenersException e) {}
            	fPort.notifyOnOutputEmpty(true);
            }
            // With no receive threshold and a 15 ms receive timeout, a read returns once data has
            // arrived or after about 15 ms.
            fPort.disableReceiveThreshold();
            fPort.enableReceiveTimeout(15);
            fPort.setInputBufferSize(TELEGRAM_BUFFER_SIZE);
            setStreams();
            fPort.setRTS(true);
            fPort.setDTR(true);
            if (fDebugGeneral)
            {
                System.out.println("fPort opened: " + portName);

            }
        } catch (Exception e) {
            fPort = null;
            fInputStream = null;
            fOutputStream = null;
            throw new PortNotAvailableException();
        }
        // cPort is set only after the port opened successfully.
        cPort = this;
    }
    
    private void setStreams() throws IOException {
            if (!fTestDelay )
            {
                fInputStream = fPort.getInputStream();
                fOutputStream = fPort.getOutputStream();
            } else {
                fInputStream = new Modem.DelayInputStream(fPort.getInputStream());
                fOutputStream = new Modem.DelayOutputStream(fPort.getOutputStream());
            }
    }
        


        @Override
        public void closePort(){
        	if (Global.isMacOS())
        	{
        		close4Mac();
        	}
        	else
        	{
        		close4UnMAC();
        	}
        }
        
        private void close4UnMAC()
        {
            // The modem's own transfer is never closed here; another instance that is closed while
            // a modem is connected is only logged, then closed as usual.
            if (Modem.isModemConnected()){
                if (Modem.getInstance().getDataTransfer() == this ){
                    return;	// don't close data transfer if modem based
                }
                // we should never ever come here.
                System.err.println("Assert false, forget disconnect");
            }

            // When fPort is already null, a non-null cPort points to another open instance; that
            // case is only logged.
            if (fPort != null){
                if(fDebugGeneral){
                    System.out.println("fport closed: " + portName());
                }
                fPort.close();
                fPort = null;
                cPort = null;
            }else{
                if (cPort != null){
                    System.err.println("DataTransfer: Singleton violation");
                }
            }
        	
        }
        
        // The port is closed later by the listener once the output buffer is empty
        private void close4Mac()
        {
            // The byte written gives the driver output to drain, which raises OUTPUT_BUFFER_EMPTY;
            // the 5 s sleep gives the listener time to close the port before this method returns.
            if (fPort != null){
    			send("0");
    			needClose = true;
    			try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
        }
        
        private String portName(){
            if (fPort != null){
                return fPort.getName();
            }
            // An empty name is returned once the port is closed; it is only used in the debug
            // output.
            return "";
        }
        
        /**
         * Add time for modem transfer
         * @param estimatedTimeout
         * @return modified timeout
         */
        @Override
        protected int getTimeoutRead(int estimatedTimeout){
            // Example: an estimate of 2000 ms becomes 7000 ms with a modem connected and stays
            // 2000 ms without one.
            int timeout = estimatedTimeout;
            if (Modem.isModemConnected()){
                timeout = timeout + MODEM_TIMEOUT;
            }
            return timeout;
        }

        @Override
        protected void resetInternalWait(){
            // With a modem connected, a 1 s pause comes before resetInternal; resetInternal runs
            // in every case.
            if (Modem.isModemConnected()){
				try {
                    if (fDebugGeneral){
                        System.out.println("Wait for a while to empty buffer");
                    }
					Thread.sleep(1000);
				} catch (Exception e) {
				}
            }
            resetInternal();
        }

        /**
         * @return 5 retries via modem, otherwise 10
         */
        @Override
        protected int getReadByteRetryTimes(){
            return  Modem.isModemConnected()?5:10;
        }

        @Override
        protected int[] readBytes(int adr, int count) throws TransmissionFailedException{
            // Modem reads go through blocks that have their own retry handling; direct reads use
            // the base implementation unchanged.
            if (Modem.isModemConnected()){
                return readBytesViaModem(adr,count);
            }else{
                return super.readBytes(adr, count);
            }
        }

        protected int[] readBytesViaModem(int adr, int count) throws TransmissionFailedException{
            int retValue[] = new int[count];
            final int BLOCK_LEN = 1024; // read block size
            for (int i = 0; i < count; i += BLOCK_LEN) {
                // Example: with count 2500 the blocks are 1024 bytes at adr, 1024 at adr+1024 and
                // 452 at adr+2048, each copied to the same offset in the result.
                int thisTimeCount = Math.min(BLOCK_LEN, count - i);
                int tmp[] = readBytesViaModem1(adr + i, thisTimeCount);
                System.arraycopy(tmp, 0, retValue, i, thisTimeCount);
            }
            return retValue;
        }

     private int[] readBytesViaModem1(int adr, int count) throws TransmissionFailedException{
        int tmp[];
        int retryTime = 0;
        // Error 3 is retried at most 5 times, so there are at most 6 reads; any other error, or a
        // sixth error 3, is rethrown. A retry also happens when the hardware is not a Logo.
        do{
            try{
                tmp = super.readBytes(adr, count);
                return tmp;
            }catch(TransmissionFailedException tfe){
                // try to clear password
                if ((tfe.getError() == 3) && (retryTime < 5)){
                    if (getHardware() instanceof Logo){
                        ( (Logo) getHardware()).clearPasswordOnLogo(this);
                    }
                    retryTime++;
                }else{
                    throw tfe;
                }
            }
        }while(true);
  }

     
    @Override
	public String toString() {
    	return Language.getString("msg.com.TransferVia","Transfer via ")+fPort.getName();
    }

    /**
     * Example: the index values 16 and 32 are checkpoints, while 0 and 17 are not.
     */
    @Override
    protected boolean isCheckPointOfWritingBytes(int index){
        // We currently check every 16 bytes
        return ((index > 0) && ((index & 0xf) == 0));
    }
    
    /**
     * Closes the port and opens it again. Shows an error if the port is not available.
     * @throws ExceptionAlreadyHandledException
     */
    @Override
    public void rebuildConnection() throws ExceptionAlreadyHandledException{
        
        try{
            // A modem-based connection is left untouched and not reopened.
            if (Modem.isModemConnected()){
                return ;
            }        
            //Close old port
            closePort();

            // The same lookup and port setup as the constructor follows, but cPort is not closed
            // first; on macOS the closePort above only returns after its 5 s wait.
            CommPortIdentifier comIdent = null;
            CommPortIdentifier pIdent = null;
            Enumeration k = CommPortIdentifier.getPortIdentifiers();
        
            while (k.hasMoreElements()) {
                pIdent = (CommPortIdentifier) k.nextElement();
                if (pIdent.getName().equals(fPortName)) {
                    comIdent = pIdent;
                    break;
                }
            }
            if (comIdent == null) {
                throw new PortNotAvailableException();
            }
            try {
                fPort = (SerialPort) comIdent.open(fPortName, 1000);
                fPort.setSerialPortParams(
                        9600,
                        SerialPort.DATABITS_8,
                        SerialPort.STOPBITS_1,
                        SerialPort.PARITY_EVEN);
                fPort.disableReceiveThreshold();
                fPort.enableReceiveTimeout(15);
                fPort.setInputBufferSize(TELEGRAM_BUFFER_SIZE);
                
                if (Global.isMacOS())
                {
                	try {
    					fPort.addEventListener(new SerialPortEventListener4MAC());
    				} catch (TooManyListenersException e) {}
                	fPort.notifyOnOutputEmpty(true);
                }

                setStreams();
                fPort.setRTS(true);
                fPort.setDTR(true);
                if (fDebugGeneral)
                {
                    System.out.println("fPort opened: " + fPortName);

                }
            } catch (Exception e) {
                fPort = null;
                fInputStream = null;
                fOutputStream = null;
                throw new PortNotAvailableException();
            }
            cPort = this;
        }catch(PortNotAvailableException pnae){
            String[] arr = new String[1];
            arr[0] = fPortName;
            new LogoError(null,"error.com.noPort","Can not open the interface.",arr,0,0).display();
        }
        
    }

    @Override
    public String getRemoteAddress() {
        return fPortName;
    }
    
    
    /**
     * Runs on the serial event thread. Streams are closed before the port, and cPort is cleared.
     * If a stream close throws, the flags stay set and the next output-empty event tries again.
     */
    private void closeRXTXPort()
    {
    	try {
			if (needClose)
			{
				if (fPort != null)
				{
				    fInputStream.close();
				    fOutputStream.close();
					fPort.close();
				}
				fPort=null;
				cPort=null;
				needClose=false;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	
    }
    
    private void send(String str)
    {
    	// Writes the string in the platform default charset; errors are printed, not thrown, and
    	// nothing is written while the output stream is null.
    	if (fOutputStream != null)
    	{
    		try {
				fOutputStream.write(str.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    }
    
    private class SerialPortEventListener4MAC implements SerialPortEventListener
    {
    	public void serialEvent(SerialPortEvent event)
        {
        	switch(event.getEventType())
        	{
        		// Only output-empty events are handled; all other event types are ignored.
        		case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
           			closeRXTXPort();
        			break;
        	}
        }

    }


}
