/*
 * Models a block whose output is computed by its MessageParameter from the enable input, and whose
 * message lines are linked to the diagram's message manager. preInsert checks the parameter's
 * priority against the manager and registers each message line as a parameter listener. postDelete
 * unregisters those lines again, so the two callbacks form a pair. deepCopy extends the inherited
 * copy by copying the content of each message line. Hardware change notices reach the parameter
 * after the superclass has handled them.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareChangedEvent;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.MessageManager;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.PseudoParameter;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.MessageLine;

/**
 * A Message Block.
 */
public class MessageBlock extends SpecialBlock
{
  static final long serialVersionUID = 1L;

  private int serializedDataVersion = 1;

  public MessageBlock()
  {
    super();
  }

  public MessageBlock(WiringDiagram wiringDiagram)
  {
    super(wiringDiagram);
  }


  public Block deepCopy()
  {
    Block clonedBlock;
    MessageParameter srcParam;
    MessageParameter cloneParam;
    MessageLine[] srcLines;
    MessageLine[] cloneLines;

    clonedBlock = super.deepCopy();

    // The casts here and in the other methods assume getParameter returns a MessageParameter.
    srcParam = (MessageParameter) getParameter();
    cloneParam = (MessageParameter) clonedBlock.getParameter();

    srcLines = srcParam.getMessage();
    cloneLines = cloneParam.getMessage();

    // Loops over the clone's lines and reads the source at the same index, so the source array
    // must be at least as long as the clone's. Each clone line takes its content from the matching
    // source line.
    for (int i = 0; i < cloneLines.length; i++)
    {
      cloneLines[i].copyFrom(srcLines[i], false);
    }

    return clonedBlock;
  }

  protected boolean calculateBinaryValue()
  {
    // The enable input on connector 0 is evaluated first, and the parameter turns that boolean
    // into the block's output.
    return getParameter().getValue(((BinaryInBlockConnector) fInConnectors[0])
        .calculateBinaryValue());
  }

  protected int getDefaultOrder()
  {
    return 2100;
  }

  public int[] getMemoryResources(Hardware hardware)
  {
    int[] result;

    result = super.getMemoryResources(hardware);
    // Sets slot 12 of the inherited resource array to 1, the same index that getResourceIndex
    // reports.
    result[12] = 1;

    return result;
  }

  public int getResourceIndex()
  {
    return 12;
  }

  protected void initInConnectors()
  {
    BinaryInBlockConnector binaryInConnector;
    ParameterInBlockConnector parameterConnector;
    PseudoParameter pseudoPara;
    MessageParameter paraObj;

    // Connector 0 is the binary input read by calculateBinaryValue, connector 1 carries the
    // MessageParameter, and connector 2 carries a PseudoParameter.
    fInConnectors = new InBlockConnector[3];

    binaryInConnector = new BinaryInBlockConnector(this, false, "En");
    fInConnectors[0] = binaryInConnector;

    paraObj = new MessageParameter(this);
    parameterConnector = new ParameterInBlockConnector(this, paraObj, "P");
    fInConnectors[1] = parameterConnector;

    pseudoPara = new PseudoParameter(this);
    parameterConnector = new ParameterInBlockConnector(this, pseudoPara,
        "Par");
    fInConnectors[2] = parameterConnector;
  }

  /**
   * Callback method called after the block is deleted from a
   * WiringDiagram.
   */
  public boolean postDelete(WiringDiagram wd)
  {
    MessageParameter messageParameter;
    MessageLine[] messageLines;

    messageParameter = (MessageParameter) getParameter();
    messageLines = messageParameter.getMessage();
    // Undoes the addAsParameterListener calls made in preInsert. The method returns true whatever
    // the lines contain.
    for (int i = 0; i < messageLines.length; i++)
    {
      messageLines[i].removeAsParameterListener();
    }

    return true;
  }

  /**
   * Callback method called before the block is inserted to a
   * WiringDiagram.
   */
  public String preInsert(WiringDiagram wd)
  {
    MessageParameter msgParam;
    MessageManager msgManager;
    MessageLine[] messageLines;
    boolean empty;
    Integer oldPrio;

    // The superclass result is discarded; only this method's own notice is returned.
    super.preInsert(wd);

    msgParam = (MessageParameter) getParameter();
    msgManager = wd.getMessageManager();
    oldPrio = msgParam.getPriority();
    // A priority already in use is replaced with a free one and a notice is returned. For example,
    // with priority 3 taken and 5 free, the notice holds the block name, the priority label, "3
    // --> 5" and the text-deleted note.
    if (msgManager.isPriorityUsed(oldPrio))
    {
      msgParam.setPriority(msgManager.getFreePriority());
      return getLocalizedName(true)
          + ": "
          + Language.getString("dialog.parameter.message.priority",
              "Priotity:") + oldPrio + " --> "
          + msgParam.getPriority() + " | "
          + Language.getString("msg.textDeleted", "Text deleted");
    }
    else
    {
      messageLines = msgParam.getMessage();
      empty = true;
      for (int i = 0; i < messageLines.length; i++)
      {
        // Uses &= rather than a short-circuit test, so every line is still registered as a
        // listener after a non-empty one is found. With zero lines, empty stays true and the
        // notice is returned.
        empty &= messageLines[i].isEmpty();
        messageLines[i].addAsParameterListener();
      }
      if (empty)
      {
        return getLocalizedName(true) + ": "
            + Language.getString("msg.textDeleted", "Text deleted");
      }
    }
    // Null means the insertion raised nothing to report.
    return null;

  }

  /**
   * Callback method called when the hardware has changed.
   */
  public void hardwareChangeFinished(
      HardwareChangedEvent hardwareChangedEvent)
  {
    // The superclass is updated before the parameter.
    super.hardwareChangeFinished(hardwareChangedEvent);
    ((MessageParameter) getParameter())
        .hardwareChangeFinished(hardwareChangedEvent);
  }

}
