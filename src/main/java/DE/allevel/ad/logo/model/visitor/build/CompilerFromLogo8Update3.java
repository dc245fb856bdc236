package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageMemoryRTF;
import DE.allevel.ad.logo.util.Util;

public class CompilerFromLogo8Update3 extends CompilerFromLogo8Update1 {
	
    /**
     * Takes the password entered by the user and always clears it afterwards.
     * @param wd the wiring diagram to fill
     */
    @Override
    protected void readPassword(WiringDiagram wd) { 	
        // The finally block clears the stored password even if setting it fails. A null or empty
        // input leaves the diagram's password unchanged.
        try {
        	String password = ((Logo8Update2)fHardware).getUserInputPassword();
        	if (password != null && !password.equals("")) {
                wd.getDrawingProperties().setPassword(password);
            }
        } finally {
            ((Logo8Update2)fHardware).clearUserInputPassword();
        }
    }
    
    /**
     * Reads the additional info and the DNS/S7 settings.
     * @param wd the wiring diagram to fill
     */
    @Override
    protected void readAdditionalInfo(WiringDiagram wd) {
        super.readAdditionalInfo(wd);
        
        //read DNS S7 data
        readDNSS7Info(wd);
    }
    
    protected void readDNSS7Info(WiringDiagram wd)
    {
    	// The layout is a DNS flag byte, a DNS IP double word, one unused byte, then the access
    	// flag word.
    	Memory dnsS7Memory = fHardware.getMemory("DNS S7 Memory");
    	dnsS7Memory.setPosition(0);
    	
    	//01 the DNS function info
    	int dnsFlag = dnsS7Memory.nextByte();
    	// Only a flag value of exactly 1 enables DNS.
    	int dnsIP = dnsS7Memory.nextDoubleWord();
    	
    	//02 the S7 access switch
    	dnsS7Memory.nextByte();
    	int s7ModbusFlag =  dnsS7Memory.nextWord();
    	
    	//03 set the value to drawingProperties
    	wd.getDrawingProperties().setDNSEnable(dnsFlag == 1 ? true : false);
    	String strDnsIp = IPV4Utils.getInstance().formatToString(dnsIP);
    	wd.getDrawingProperties().setDNSIPAddress(strDnsIp);
    	
    	// Bit 0 of the word enables S7 access, and bit 1 enables Modbus access.
    	int intS7 = Util.getBit(s7ModbusFlag, 0);
    	int intModbus = Util.getBit(s7ModbusFlag, 1);
    	
    	wd.getDrawingProperties().setS7Access(intS7 == 1? true : false);
    	wd.getDrawingProperties().setModbusAccess(intModbus == 1? true : false);
    }

	@Override
	public void putMessageGlobalSetting(MessageParameter param) {
    	MessageGlobalInfo msgGlobalInfo = fWiringDiagram.getMessageGlobalInfo();
    	MessageMemoryRTF msgMemory = getMessageMemoryRTF(); 
    	// Global message settings are taken once per diagram, and later calls change nothing.
    	if(!msgGlobalInfo.fGlobalSettingFinished) {
    		// M27
    		msgGlobalInfo.setSelectedCharSets(msgMemory.getCharacterSets()[0], 0);
    		msgGlobalInfo.setSelectedCharSets(msgMemory.getCharacterSets()[1], 1);
    		// The current set ID is always stored, but it becomes the MSG0 set only when it is
    		// below M27_CHARACTER_SET.
    		msgGlobalInfo.setCurCharSetIDWithM27(msgMemory.getCharacterSetCur());
    		
    		// set char set MSG0
    		if(msgMemory.getCharacterSetCur() < MessageGlobalInfo.M27_CHARACTER_SET)
    			msgGlobalInfo.setCurCharSet(msgMemory.getCharacterSetCur());

    		// msg time
    		msgGlobalInfo.setTickerInterval(msgMemory.getTickerInterval());
    		msgGlobalInfo.setAnalogRefreshInterval(msgMemory.getAnalogRefreshInterval());
       		// 6 lines
       		param.getMessageGlobalInfo().setLineSetting(6);
    		msgGlobalInfo.fGlobalSettingFinished = true;
    	}
    }
}
