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
	static final long serialVersionUID = 1;

	private int serializedDataVersion = 1;

	public MessageBlock() {

	}

	public MessageBlock(WiringDiagram diagram) {
		super(diagram);
	}

	/**
	 * Create a new Block as a deep copy of the old Block.<br>
	 * <br>
	 * This will copy all connections and all additional information of this
	 * Block. In contrast to the normal clone operation of java objects, this
	 * will not define the actual Block as a basis for the new Block or in other
	 * words: changes done to the new Block don't have any influence on the old
	 * Block<br>
	 * 
	 * @return The new Block
	 */
	public Block deepCopy() {
		// After the base copy, the message texts are copied into new objects so the copy shares no
		// text with the source. The copy keeps only one form: RTF or plain lines.
		Block copiedBlock = super.deepCopy();
		MessageParameter paramOld = (MessageParameter) getParameter();
		MessageParameter paramNew = (MessageParameter) copiedBlock.getParameter();

		if (paramOld.isRTF()) {
			// Only two RTF text slots are copied. Empty slots stay as the base copy left them.
			for (int i = 0; i < 2; i++) {
				MessageParameter.MessageText messageSource = paramOld.getMessageRTF(i);
				if (messageSource != null) {
					paramNew.getMessageRtfText()[i] = new MessageParameter.MessageText();
					paramNew.getMessageRTF(i).copyFrom(messageSource, paramNew);
				}
			}
			// In RTF mode the plain message is dropped from the copy.
			paramNew.setMessage(null);

		} else {
			MessageLine messageLinesSrc[] = paramOld.getMessage();
			MessageLine messageLinesDst[] = paramNew.getMessage();

			// Lines are copied index by index, so the source needs at least as many lines as the
			// destination.
			for (int i = 0; i < messageLinesDst.length; i++) {
				messageLinesDst[i].copyFrom(messageLinesSrc[i], false);
			}

			for (int i = 0; i < paramNew.getMessageRtfText().length; i++) {
				paramNew.getMessageRtfText()[i] = null;
			}
		}

		return copiedBlock;
	}

	/**
	 * Return the evaluated message parameter
	 */
	protected boolean calculateBinaryValue() {
		// The En input state on connector 0 is passed to the parameter, which decides the output.
		boolean result = getParameter().getValue(((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue());
		return result;
	}

	@Override
	protected int getDefaultOrder() {
		return 0x834;
	}

	@Override
	public int[] getMemoryResources(Hardware hardware) {
		int resources[] = super.getMemoryResources(hardware);
		// Each message block takes one unit of resource 12, the same index as getResourceIndex.
		resources[12] = 1;
		return resources;
	}

	@Override
	public int getResourceIndex() {
		return 12;
	}

	@Override
	protected void initInConnectors() {
		// Connector 0 must stay En, because calculateBinaryValue reads it by index.
		fInConnectors = new InBlockConnector[3];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");

		MessageParameter paraObj = new MessageParameter(this);
		fInConnectors[1] = new ParameterInBlockConnector(this, paraObj, "P");

		// Pseudo Parameter to display parameter
		fInConnectors[2] = new ParameterInBlockConnector(this, new PseudoParameter(this), "Par");
	}

	/**
	 * Each line is detached as a parameter listener so the deleted block stops receiving updates.
	 * Deletion always reports success.
	 */
	public boolean postDelete(WiringDiagram diagram) {
		MessageParameter messageParameter = (MessageParameter) getParameter();
		MessageLine messageLines[] = messageParameter.getMessage();
		for (int i = 0; i < messageLines.length; i++) {
			MessageLine actualLine = messageLines[i];
			actualLine.removeAsParameterListener();
		}

		return true;
	}

	public String preInsert(WiringDiagram diagram) {
		String result = super.preInsert(diagram);
		// While uploading, the loaded message number, priority and texts are kept unchanged.
		if (((Logo) diagram.getHardware()).isUploading())
			return result;

		// Initialize the MessageParameter
		MessageParameter messageParameter = (MessageParameter) getParameter();
		MessageManager manager = diagram.getMessageManager();

		if (diagram.getHardware().supports("NeedMessageNumber")) {
			// Select a free MessageNumber for this Block
			int messageNumber = manager.getFreeMessageNumber();
			// A negative number means none is free, and the insert is aborted by an exception.
			if (messageNumber >= 0) {
				messageParameter.setMsgNumber(messageNumber);
			} else {
				throw new IllegalArgumentException(getLocalizedName(true) + ": Can not find valid MessageNumber");
			}
		} else {
			// Hardware that does not need message numbers always gets 0.
			messageParameter.setMsgNumber(0);
		}

		Integer prio = messageParameter.getPriority();
		// A priority already used by another message is replaced by a free one. If none is free,
		// the insert fails.
		if (manager.isPriorityUsed(prio)) {
			int freePrio = manager.getFreePriority();
			if (freePrio >= 0) {
				messageParameter.setPriority(freePrio);
			} else {
				throw new IllegalArgumentException(getLocalizedName(true) + ": Can not find valid priority");
			}
		}

		setWiringDiagram(diagram);

		// Prepare Parameter to switch into RTF mode
		MessageManager messageManager = diagram.getMessageManager();
		int officialMsgGeneration = messageManager.getMessageGeneration();

		// From generation 2 on, each RTF text needs its own text ID, and plain messages are
		// converted to RTF using the charset of text 0. Older generations convert RTF back to
		// plain.
		if (officialMsgGeneration >= 2) {
			if (messageParameter.isRTF()) {
				for (int iMessage = 0; iMessage < messageParameter.getMessageRtfText().length; iMessage++) {
					MessageParameter.MessageText messageText = messageParameter.getMessageRtfText()[iMessage];
					if (messageText != null) {

						// The second text must not get the same ID as the
						// first one
						int iID = -1;
						if (iMessage == 1 && messageParameter.getMessageRtfText()[0] != null) {
							iID = diagram.getMessageManager().getFreeMessageTextIDExcept(messageParameter.getMessageRtfText()[0].getTextID());
						} else {
							iID = diagram.getMessageManager().getFreeMessageTextID();
						}

						// When no text ID is left, only this text is disabled and the insert goes
						// on.
						if (iID == -1) {
							messageParameter.disableTextRTF(iMessage);

						} else {
							messageText.setTextID(iID);
							messageParameter.transferContentsToCharset(iMessage, diagram.getMessageGlobalInfo().getSelectedCharSet(iMessage));
						}
					}
				}

			} else {
				messageParameter.syncPlainToRTFStyle(diagram.getMessageGlobalInfo().getSelectedCharSet(0));
			}

		} else {
			if (messageParameter.isRTF()) {
				messageParameter.syncRTFToPlainStyle();
			}
		}

		return result;
	}

	public void hardwareChangeFinished(HardwareChangedEvent event) {
		super.hardwareChangeFinished(event);
		MessageParameter parameter = (MessageParameter) getParameter();
		parameter.hardwareChangeFinished(event);
	}

	/**
	 * Override the isResourceAvailable to check if a Message Text ID is
	 * available for LOGOs that use it
	 */
	public boolean isResourceAvailable(WiringDiagram diagram) {

		boolean available = super.isResourceAvailable(diagram);

		// For generation 2 and later, at least one free text ID is also required, even if all
		// other resources fit.
		if (diagram.getMessageManager().getMessageGeneration() >= 2) {
			// Be sure that we have enough space for MessageText IDs
			if (diagram.getMessageManager().getFreeMessageTextID() == -1)
				available = false;
		}

		return available;
	}

	/**
	 * This method checks if there are enough resources to use a certain block
	 * layout.<br>
	 * 
	 * @param diagram
	 *            The actual wiring diagram of the LOGO! program
	 * @param errorList
	 *            List to fill with errors
	 * @return True if we have enough resources, false if not
	 */
	public boolean isResourceAvailable(WiringDiagram diagram, ArrayList errorList) {

		boolean available = super.isResourceAvailable(diagram, errorList);

		if (diagram.getMessageManager().getMessageGeneration() >= 2) {
			// Be sure that we have enough space for MessageText IDs
			if (diagram.getMessageManager().getFreeMessageTextID() == -1) {
				available = false;
				String resName = Language.getString("hardware.MessageText", "Resource"); //$NON-NLS-1$ //$NON-NLS-2$
				// The localized resource name is put in place of "%" in the "not available"
				// message.
				resName = Language.getString("error.notAvailable", "% not available", resName);
				errorList.add(new ErrorInfo(this, resName, diagram.getHardware()));
			}
		}

		return available;
	}
}
