/*
 * Models a block with an enable input "En", a message parameter "P" and a pseudo parameter "Par".
 * Its binary output is the message parameter evaluated on the enable input. The message parameter
 * holds either plain message lines or rich-text (RTF) texts, and a copy keeps only the form the
 * source uses. Before insertion into a wiring diagram the block draws a message number, a free
 * priority and text IDs from the diagram's MessageManager; this is skipped while the hardware is
 * uploading. Resource checks also fail when message generation is 2 or higher and no free text ID
 * is left.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.PseudoParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.MessageLine;

import java.util.ArrayList;

public class MessageBlock extends SpecialBlock {
	static final long serialVersionUID = 1L;

	/** Versionsnummer für gespeicherte Daten */
	private int serializedDataVersion = 1; 

	public MessageBlock() {
	}

	public MessageBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}
	
	/**
	 * Starts from the superclass copy, then replaces the parameter contents. In RTF mode each
	 * source text slot that is non-null gets a fresh MessageText copied against the clone's
	 * parameter, and the plain lines are set to null. Otherwise every plain line is copied into
	 * the clone's existing lines and all RTF slots are set to null.
	 */
	public Block deepCopy() {
		Block clonedBlock = super.deepCopy();
		MessageParameter srcParam = (MessageParameter) getParameter();
		MessageParameter cloneParam = (MessageParameter) clonedBlock.getParameter();
		
		if (srcParam.isRTF()) {
			for (int j = 0; j < 2; j++) {
				MessageParameter.MessageText srcText = srcParam.getMessageRTF(j);
				if (srcText != null) {
					cloneParam.getMessageRtfText()[j] = new MessageParameter.MessageText();
					cloneParam.getMessageRTF(j).copyFrom(srcText, cloneParam);
				}
			}
			cloneParam.setMessage(null);
		}
		else {
			MessageLine[] srcLines = srcParam.getMessage();	
			MessageLine[] cloneLines = cloneParam.getMessage();
			// Iterates over the clone's lines, so the source must have at least as many lines as
			// the clone.
			for (int i = 0; i < cloneLines.length; i++) {
				cloneLines[i].copyFrom(srcLines[i], false);
			}
			for (int i = 0; i < cloneParam.getMessageRtfText().length; i++) {
				cloneParam.getMessageRtfText()[i]  = null;
			}
		}

		return clonedBlock;
	}
	
	/**
	 * Index 0 is the En connector; its binary value is passed through the message parameter to
	 * produce the output.
	 */
	protected boolean calculateBinaryValue() {
		return getParameter().getValue(
		    ((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue());
	}

	protected int getDefaultOrder() {
		return 2100;
	}

	public int[] getMemoryResources(Hardware hardware) {
		int[] result = super.getMemoryResources(hardware);
		// Index 12 is also what getResourceIndex reports, so each message block claims one unit of
		// that resource.
		result[12] = 1;
		return result;
	}

	public int getResourceIndex() {
		return 12;
	}

	protected void initInConnectors() {
		// Index 0 must stay the binary input, because calculateBinaryValue casts connector 0 to
		// BinaryInBlockConnector.
		fInConnectors = new InBlockConnector[3];
		fInConnectors[0] = new BinaryInBlockConnector(this,false,"En");
		MessageParameter paraObj = new MessageParameter(this);
		fInConnectors[1] = new ParameterInBlockConnector(this,
														 paraObj,
		                                                 "P");
		fInConnectors[2] = new ParameterInBlockConnector(this,
														 new PseudoParameter(this),
		                                                 "Par");
	}
	
	/**
	 * Unregisters every plain message line as a parameter listener; returns true in every case.
	 */
	public boolean postDelete(WiringDiagram wd) {
		MessageParameter messageParameter = (MessageParameter) getParameter();
		MessageLine[] messageLines = messageParameter.getMessage();
		
		for (int i = 0; i < messageLines.length; i++) {
			messageLines[i].removeAsParameterListener();
		}
		
		return true;
	}


	
	/**
	 * Wird vor dem Einfügen in die Liste aller Blöcke aufgerufen.
	 * 
	 * hier: Einfügen in den Nachrichtenmanager
	 */
	public String preInsert(WiringDiagram wd) {
		String ret = super.preInsert(wd);

		if (((Logo) wd.getHardware()).isUploading()) {
			// während des Einlesens werden die Nachrichten noch nicht zugewiesen
			return ret;
		}
		
		MessageParameter msgParam = (MessageParameter)getParameter();
		//    Nachrichtennummer benötigt ?                   =>  freie zuweisen
		//    keine freie Nachrichtennummer verfügbar ?      =>  Exception
		MessageManager msgManager = wd.getMessageManager();
		// A negative number from the manager means none is free, and insertion aborts with an
		// exception. Hardware without the NeedMessageNumber feature always gets 0.
		if (wd.getHardware().supports("NeedMessageNumber")) {
			int newNumber = msgManager.getFreeMessageNumber();
			if (newNumber < 0) {
				throw new IllegalArgumentException(getLocalizedName(true)+": Can not find valid MessageNumber");
			}
			msgParam.setMsgNumber(newNumber);
		} else {
			msgParam.setMsgNumber(0);
		}
		
		//    Priorität belegt ?                             =>  andere Freie zuweisen
		//    keine freie Priorität verfügbar ?              =>  Exception
		Integer oldPrio = msgParam.getPriority();
		// The priority is kept if unused, otherwise replaced. For example, if another block
		// already uses priority 3, this one takes getFreePriority's value instead, or fails if
		// that is negative.
		if (msgManager.isPriorityUsed(oldPrio)) {
			int freePriority = msgManager.getFreePriority();
			if (freePriority < 0) {
				throw new IllegalArgumentException(getLocalizedName(true)+": Can not find valid priority");
			}
			msgParam.setPriority(freePriority);
		}
		
		
		//RTF: freie Text-IDs vergeben bzw. zwischen RTF und Klartext synchronisieren
		setWiringDiagram(wd);

		// Generation 2 and above works with text IDs: plain messages are converted to RTF style
		// with the charset of slot 0, and RTF messages get a new ID per slot. Lower generations
		// fold RTF back into plain style.
		if (wd.getMessageManager().getMessageGeneration() >= 2) {
			if (!msgParam.isRTF()) {
				msgParam.syncPlainToRTFStyle(wd.getMessageGlobalInfo().getSelectedCharSet(0));
			}
			else {
				for (int i = 0; i < msgParam.getMessageRtfText().length; i++) {
					MessageParameter.MessageText orgText = msgParam.getMessageRtfText()[i];
					if (orgText != null) {
						int textID = -1;

						// When slot 0 exists, slot 1 asks for a free ID other than slot 0's, so
						// the two slots never share an ID.
						if (i == 1 && msgParam.getMessageRtfText()[0] != null) {
							textID = wd.getMessageManager().getFreeMessageTextIDExcept(msgParam.getMessageRtfText()[0].getTextID());
						} else {
							textID = wd.getMessageManager().getFreeMessageTextID();
						}
						// -1 means no free ID. That slot is disabled rather than failing the
						// insert, unlike the number and priority cases above.
						if (textID == -1) {
							msgParam.disableTextRTF(i);
						}
						else {
							orgText.setTextID(textID);
							msgParam.transferContentsToCharset(i, wd.getMessageGlobalInfo().getSelectedCharSet(i));
						}
					}
				}
			}
		}
		else {
			if (msgParam.isRTF()) {
				msgParam.syncRTFToPlainStyle();
			}
		}
		return ret;
	}

	public void hardwareChangeFinished(HardwareChangedEvent hardwareChangedEvent) {
		super.hardwareChangeFinished(hardwareChangedEvent);
		((MessageParameter)getParameter()).hardwareChangeFinished(hardwareChangedEvent);
	}

	/**
	 * Both overloads add the same text-ID condition on top of the superclass check. This one only
	 * reports the result; the other also appends a localized ErrorInfo.
	 */
	public boolean isResourceAvailable(WiringDiagram wd) {
		boolean result = super.isResourceAvailable(wd);
		if (wd.getMessageManager().getMessageGeneration() >= 2 && wd.getMessageManager().getFreeMessageTextID() == -1) {
			result = false;
		}
		return result;
	}

	public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList) {
		boolean result = super.isResourceAvailable(wd, errorList);
		if (wd.getMessageManager().getMessageGeneration() >= 2 && wd.getMessageManager().getFreeMessageTextID() == -1) {
			result = false;
			String s = Language.getString("hardware.MessageText", "Resource");
			s = Language.getString("error.notAvailable", "% not available", s);
			errorList.add(new ErrorInfo(this, s, wd.getHardware()));
		}
		return result;
	}

};
