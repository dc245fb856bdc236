package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;

import java.awt.Dimension;

/**
 * Base class for message display models which follow
 * the changes of a MessageParameter.
 */
public abstract class MessageDisplayModelHandle implements ParameterSetListener
{

  /**
   * Reference to display model
   */
  protected AbstractDisplayModel fDisplayModel;


  /**
   * Constructor of MessageDisplayModelHandle
   */
  public MessageDisplayModelHandle(AbstractDisplayModel model)
  {
    super();
    fDisplayModel = model;
  }


  /**
   * Returns display dimension of current display model instance
   *
   * @return Dimension
   */
  protected Dimension getDisplayDimension()
  {
    return fDisplayModel.getDisplayDimension();
  }


  /**
   * This method writes a Message-String resp. the DisplayElements
   * of a Message into (this) TableModel instance.
   * <br>
   * Info: Each MessageParameterDisplayModel
   * needs an own implementation of this method.
   *
   * @param msg as MessageParameter
   */
  public abstract void setMessageParameter(MessageParameter msg);


  /**
   * Reinitializes the model with the changed message parameter
   * by calling <code>setMessageParameter(msg)</code>.
   * Other parameters are ignored.
   *
   * @param parameter     New parameter
   * @param paramaterText The text of the parameter.
   */
  public void parameterSet(Parameter parameter, String paramaterText)
  {
    // Every set event of a message parameter rebuilds this model completely. Events of other
    // parameter types are ignored.
    if (parameter instanceof MessageParameter)
    {
      // initializing the new MessageParameterDisplayModel
      setMessageParameter((MessageParameter) parameter);
    }
  }


  /**
   * Adds this instance as ParameterSetListener to
   * MessageParameter instance
   *
   * @param msg The message src.
   */
  public void addAsParameterSetListener(MessageParameter msg)
  {
    // Until it is removed again, every change to msg triggers setMessageParameter on this handle.
    msg.addParameterSetListener(this);
  }


  /**
   * Removes this instance as ParameterSetListener from
   * MessageParameter instance
   *
   * @param msg The message src.
   */
  public void removeAsParameterSetListener(MessageParameter msg)
  {
    msg.removeParameterSetListener(this);
  }
} // end of class MessageDisplayModelHandle
