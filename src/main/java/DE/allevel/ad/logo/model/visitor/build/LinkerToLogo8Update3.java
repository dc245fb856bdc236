/*
 * Writes the message global settings (character sets, current set, ticker and analog refresh
 * intervals, line setting) into the shared "Message RTF" memory, only on the first call for that
 * memory.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.util.MessageGlobalInfo;
import DE.allevel.ad.logo.util.MessageMemoryRTF;

public class LinkerToLogo8Update3 extends LinkerToLogo8Update1 {
	/**
	 * Constructor
	 *
	 * @param hw The hardware for linker
	 */
	public LinkerToLogo8Update3(Hardware hw) {
		super(hw);
	}

	@Override
	public void putMessageGlobalSetting(MessageParameter messageParameter)
    throws ArrayIndexOutOfBoundsException
  {
    MessageMemoryRTF messageMemory = (MessageMemoryRTF)((Logo)this.fHardware).getMemory("Message RTF");


    // The flag on the shared memory is set at the end, so later message parameters skip the whole
    // block.
    if (!messageMemory.fGlobalSettingFinished) {
      MessageGlobalInfo messageGlobalInfo = messageParameter.getBlock().getWiringDiagram().getMessageGlobalInfo();

      int[] charSet = new int[2];
      charSet[0] = messageGlobalInfo.getSelectedCharSet(0);
      charSet[1] = messageGlobalInfo.getSelectedCharSet(1);
      messageMemory.setCharacterSets(charSet[0], charSet[1]);
      
      // The M27 ID is written when it is at or above M27_CHARACTER_SET; below that, the plain
      // current ID is written.
      if(messageGlobalInfo.getCurCharSetIDWithM27() < MessageGlobalInfo.M27_CHARACTER_SET) {
    	  messageMemory.setCharacterSetCur(messageGlobalInfo.getCurCharSetID());
      }else {
    	  messageMemory.setCharacterSetCur(messageGlobalInfo.getCurCharSetIDWithM27());
      }
      
      
      messageMemory.setTickerInterval(messageGlobalInfo.getTickerInterval());
      messageMemory.setAnalogRefreshInterval(messageGlobalInfo.getAnalogRefreshInterval());
      messageMemory.setMessageline(messageParameter.getBlock().getWiringDiagram().getMessageGlobalInfo().getLineSetting());
      messageMemory.fGlobalSettingFinished = true;
    }
  }
	

	
}
