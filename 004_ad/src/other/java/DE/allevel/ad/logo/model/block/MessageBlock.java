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

/**
 * Special block for messages in a wiring diagram.
 */

public class MessageBlock extends SpecialBlock {

    static final long serialVersionUID = 1L;

    /**
     * Version of the serialized data of this block.
     */
    private int serializedDataVersion = 1;

    /**
     * Constructor for an uninitialized block.
     */
    public MessageBlock() {
    }

    /**
     * Constructor for an uninitialized block, to be added to a wiring diagram.
     * 
     * @param wiringDiagram
     *            the wiring diagram this block is to be added to.
     */
    public MessageBlock(WiringDiagram wiringDiagram) {
        super(wiringDiagram);
    }

    /**
    * Clones this block. The clone has the same parameter as this block.
     * 
     * @see Block#deepCopy()
     */
    @Override
    public Block deepCopy() {
        // super.deepCopy() leaves the clone's texts tied to the source. Below they are replaced so
        // that editing one block's texts does not affect the other.
        Block clonedBlock = super.deepCopy();
        MessageParameter srcParam = (MessageParameter) getParameter();
        MessageParameter cloneParam = (MessageParameter) clonedBlock.getParameter();
        // avoid linking the source's message texts
        if (srcParam.isRTF()) {
            // Only the two RTF slots are copied. Each copy is a new MessageText owned by
            // cloneParam. A slot that is null in the source is left untouched in the clone.
            for (int j = 0; j < 2; j++) {
                MessageParameter.MessageText srcText = srcParam.getMessageRTF(j);
                if (srcText != null) {
                    cloneParam.getMessageRTFs()[j] = new MessageParameter.MessageText();
                    cloneParam.getMessageRTF(j).copyFrom(srcText, cloneParam);
                }
            }
            // An RTF message keeps no plain lines, so the plain message of the clone is cleared.
            cloneParam.setMessage(null);
        } else {
            MessageLine[] srcLines = srcParam.getMessage();
            MessageLine[] cloneLines = cloneParam.getMessage();
            // Line contents are copied into the clone's existing lines. The clone must not have
            // more lines than the source, or the source index runs out of range.
            for (int i = 0; i < cloneLines.length; i++) {
                cloneLines[i].copyFrom(srcLines[i], false);
            }
            // A plain-text clone keeps no RTF texts.
            for (int i = 0; i < cloneParam.getMessageRTFs().length; i++) {
                cloneParam.getMessageRTFs()[i] = null;
            }
        }
        return clonedBlock;
    }

    /**
     * @see Block#calculateBinaryValue()
     * @return <code>true</code>, if the block's parameter was satisfied,
     *         <code>false</code> otherwise.
     */
    @Override
    protected boolean calculateBinaryValue() {
        // The parameter decides the output from the En input alone.
        return getParameter().getValue(((BinaryInBlockConnector) fInConnectors[0]).calculateBinaryValue());
    }

    /**
     * Returns the default order of all message blocks.
     * 
     * This information is needed when sorting all blocks within a wiring
     * diagram sourcecode.
     * 
     * @return default order of message blocks.
     */
    @Override
    protected int getDefaultOrder() {
        return 2100;
    }

    /**
     * Message blocks always use a single resource at their resource index.
     * 
     * @see Block#getMemoryResources(Hardware)
     */
    @Override
    public int[] getMemoryResources(Hardware hardware) {
        int[] result = super.getMemoryResources(hardware);
        // Slot 12 equals getResourceIndex(). It is set to 1 on top of whatever the superclass
        // counts.
        result[12] = 1;
        return result;
    }

    /**
     * Returns the index of sources of message blocks within resource arrays. 
     * 
     * @see Block#getResourceIndex()
     */
    @Override
    public int getResourceIndex() {
        return 12;
    }

    /**
     * Creates the three inputs of a message block.
     * 
     * This method is used in the super class constructor and should not be
     * called by subclasses.
     * 
     * @see Block#initInConnectors()
     */
    @Override
    protected void initInConnectors() {
        fInConnectors = new InBlockConnector[3];
        fInConnectors[0] = new BinaryInBlockConnector(this, false, "En");
        // The message parameter lives on connector 1 ("P"); connector 2 only holds a
        // PseudoParameter.
        MessageParameter paraObj = new MessageParameter(this);
        fInConnectors[1] = new ParameterInBlockConnector(this, paraObj, "P");
        fInConnectors[2] = new ParameterInBlockConnector(this, new PseudoParameter(this), "Par");
    }

    /**
     * Removes the message lines as parameter listeners.
     */
    @Override
    public boolean postDelete(WiringDiagram wd) {
        MessageParameter messageParameter = (MessageParameter) this.getParameter();
        MessageLine[] messageLines = messageParameter.getMessage();
        for (int i = 0; i < messageLines.length; i++) {
            // Each line is detached from its parameter listeners so deleted lines stop receiving
            // parameter events. This always returns true.
            messageLines[i].removeAsParameterListener();
        }
        return true;
    }

    /**
     * Assigns a valid message number and priority before the message is inserted into the diagram.
     */
    @Override
    public String preInsert(WiringDiagram wd) {
        // super.preInsert() runs first, and its result is returned unchanged on every path. The
        // hardware must be a Logo, or the cast fails. During an upload the number, priority and
        // texts are kept as loaded.
        String ret = super.preInsert(wd);
        if (((Logo) wd.getHardware()).isUploading()) {
            return ret;
        }
        MessageParameter msgParam = (MessageParameter) getParameter();
        MessageManager msgManager = wd.getMessageManager();
        // Hardware without "NeedMessageNumber" always gets number 0. Otherwise a negative free
        // number means none is left, and insertion fails with the block's localized name in the
        // message.
        if (wd.getHardware().supports("NeedMessageNumber")) {
            int newNumber = msgManager.getFreeMessageNumber();
            if (newNumber < 0) {
                throw new IllegalArgumentException(getLocalizedName(true) + ": Can not find valid MessageNumber");
            }
            msgParam.setMsgNumber(newNumber);
        } else {
            msgParam.setMsgNumber(0);
        }
        Integer oldPrio = msgParam.getPriority();
        // The priority is replaced only if another message already uses it. A free priority below
        // 0 means none is left.
        if (msgManager.isPriorityUsed(oldPrio)) {
            int freePriority = msgManager.getFreePriority();
            if (freePriority < 0) {
                throw new IllegalArgumentException(getLocalizedName(true) + ": Can not find valid priority");
            }
            msgParam.setPriority(freePriority);
        }
        setWiringDiagram(wd);
        int generation = wd.getMessageManager().getMessageGeneration();
        // Generation 2 and later use RTF texts. Plain text is converted using the charset selected
        // for slot 0.
        if (generation >= 2) {
            if (!msgParam.isRTF()) {
                msgParam.syncPlainToRTFStyle(wd.getMessageGlobalInfo().getSelectedCharSet(0));
            } else {
                for (int i = 0; i < msgParam.getMessageRTFs().length; i++) {
                    MessageParameter.MessageText orgText = msgParam.getMessageRTFs()[i];

                    if (orgText != null) {
                        // search th textID not IDOne if exists
                        int textID = -1;
                        // The second text excludes the first text's ID, so the two texts of one
                        // message never get the same ID.
                        if (i == 1 && msgParam.getMessageRTFs()[0] != null) {
                            textID = wd.getMessageManager().getFreeMessageTextIDExcept(msgParam.getMessageRTFs()[0].getTextID());
                        } else {
                            textID = wd.getMessageManager().getFreeMessageTextID();
                        }

                        // Running out of IDs disables only this text, and insertion still goes on.
                        if (textID == -1) {
                            // no free text ID: disable this text
                            msgParam.disableTextRTF(i);
                        } else {
                            orgText.setTextID(textID);
                            // Each text is moved to the charset selected for its own slot i.
                            msgParam.transferContentsToCharset(i, wd.getMessageGlobalInfo().getSelectedCharSet(i));
                        }
                    }
                }
            }
        } else {
            // Older generations accept only plain text, so RTF content is flattened.
            if (msgParam.isRTF()) {
                msgParam.syncRTFToPlainStyle();
            }
        }
        return ret;
    }

    @Override
    public void hardwareChangeFinished(HardwareChangedEvent hardwareChangedEvent) {
        // The block handles the change first, then its parameter.
        super.hardwareChangeFinished(hardwareChangedEvent);
        ((MessageParameter) getParameter()).hardwareChangeFinished(hardwareChangedEvent);
    }

    @Override
    public boolean isResourceAvailable(WiringDiagram wd) {
        boolean result = super.isResourceAvailable(wd);
        // From generation 2 on, inserting also needs at least one free message text ID.
        if (wd.getMessageManager().getMessageGeneration() >= 2 &&  wd.getMessageManager().getFreeMessageTextID() == -1) {           
            result = false;
        }
        return result;
    }

    @Override
    public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList) {
        boolean result = super.isResourceAvailable(wd, errorList);
        if (wd.getMessageManager().getMessageGeneration() >= 2 &&  wd.getMessageManager().getFreeMessageTextID() == -1) {           
            result = false;
            // The localized resource name is filled into the "% not available" text. The error is
            // added after any errors the superclass reported.
            String s = Language.getString("hardware.MessageText","Resource");
            s = Language.getString("error.notAvailable","% not available", s);
            errorList.add(new ErrorInfo(this, s, wd.getHardware()));
        }
        return result;
    }
}
