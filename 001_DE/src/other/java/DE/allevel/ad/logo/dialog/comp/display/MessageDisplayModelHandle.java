package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;

/**
 * Listener logic for an AbstractDisplayModel it does not extend. Change events are fired on the
 * wrapped model. Besides parameter items, it also follows bar elements and the simulation
 * parameters of I/O name and analog input blocks.
 */
public abstract class MessageDisplayModelHandle implements ParameterSetListener, ParameterUpdateListener{

// ***** Member Variables ********************************************

    /** The current display model which this class handles. */
    protected AbstractDisplayModel fDisplayModel;

    public MessageDisplayModelHandle(AbstractDisplayModel model){
        fDisplayModel = model;
    }


// ***** Methods *****************************************************

    /**
     * @return the Table of special characters which can be used
     * for the current Displaymodel.
     */
    public Hashtable getSpecialCharactersTable(){
        // A static table, the same for every model.
        return MessageParameter.getSpecialCharactersTable();
    }

    /**
     * The size is read on every call, so the loops always see the wrapped model's current
     * dimension.
     */
    protected Dimension getDisplayDimension(){
        return fDisplayModel.getDisplayDimension();
    }


// ***** Interface ParameterSetListener ******************************

    /**
     * Updates the DisplayModels Message Parameter with the parsed
     * Message Parameter containing the inserted Elements.
     *
     * @param msgParam The MessageParameter
     */
    public abstract void setMessageParameter(MessageParameter msgParam);

     /**
     * Is called if a parameter was changed.
     * <p>
     * This Listener just makes sure the Display Model again fires
     * a ModelChanged event.
     */
    public void parameterUpdated(ParameterUpdateEvent pue) {
        Point position = null;
        ParameterItem parameterItem = null;
        DisplayElement disp = null;
        // Every cell is scanned. Each cell holding an item of the updated parameter fires its own
        // event, covering the item's size from that cell.
        for (int x = 0; x < getDisplayDimension().width; x++) {
            for (int y = 0; y < getDisplayDimension().height; y++) {
                disp = fDisplayModel.getElementAt(new Point(x,y));
                if (disp instanceof ParameterItem && ((ParameterItem)disp).getParameter() == pue.getSource()) {
                    position = new Point(x,y);
                    parameterItem = (ParameterItem)disp;
                    DisplayModelEvent displayModelEvent = null;
                    if (parameterItem != null) {
                        displayModelEvent = new DisplayModelEvent(this,
                                new Rectangle(position, new Dimension(parameterItem.getWidth(),parameterItem.getHeight())),
                                0);
                    } else {
                        displayModelEvent = new DisplayModelEvent(this);
                    }
                    fDisplayModel.fireModelChangedEvent(displayModelEvent);
                } else if (disp instanceof BarDisplayElement) {
                    // nothing happens when the source of the parameter update does not match the source of this element
                    if (((BarDisplayElement)disp).getParameterItem().getParameter() == pue.getSource()){
                        DisplayModelEvent displayModelEvent = new DisplayModelEvent(this);
                        fDisplayModel.fireModelChangedEvent(displayModelEvent);
                    }
                }
            }
        }
    }


     /**
     * Is called if a parameter was set.
     * <p>
     * Takes over a MessageParameter and fires a ModelChanged event.
     */
    public void parameterSet(Parameter parameter, String newParameterText) {
            // Set events from other parameters, such as the simulation parameters registered
            // below, only trigger a whole-model event.
            if (parameter instanceof MessageParameter) {
                setMessageParameter((MessageParameter) parameter);
            }
            fDisplayModel.fireModelChangedEvent();
    }


    /**
     * removeAsParameterUpdateListener visits the same cells. Call it before the elements or size
     * change, or registrations are left behind.
     */
    public void addAsParameterUpdateListener() {
        DisplayElement disp = null;
        for (int x = 0; x < getDisplayDimension().width; x++) {
            for (int y = 0; y < getDisplayDimension().height; y++) {
            disp = fDisplayModel.getElementAt(new Point(x,y));
            BlockParameter param = getBlockParameter(disp);
            if (param != null){
                param.addParameterUpdateListener(this);
                }
                // I/O name and analog input elements are refreshed when their block's simulation
                // parameter is set.
                Parameter paramSim = getIOSimulationParameter(disp);
                if (paramSim!=null){
                    paramSim.addParameterSetListener(this);
                }
            }
        }
    }

    /**
     * This must run while the elements are still the ones registered by
     * addAsParameterUpdateListener.
     */
    public void removeAsParameterUpdateListener() {
        DisplayElement disp = null;
        for (int x = 0; x < getDisplayDimension().width; x++) {
            for (int y = 0; y < getDisplayDimension().height; y++) {
            disp = fDisplayModel.getElementAt(new Point(x,y));
            BlockParameter param = getBlockParameter(disp);
                if (param != null){
                    param.removeParameterUpdateListener(this);
                }
                Parameter paramSim = getIOSimulationParameter(disp);
                if (paramSim != null){
                    paramSim.removeParameterSetListener(this);
                }
            }
        }
    }

    public void addAsParameterSetListener(MessageParameter msgParam) {
        msgParam.addParameterSetListener(this);
    }


    public void removeAsParameterSetListener(MessageParameter msgParam) {
        msgParam.removeParameterSetListener(this);
    }

// ***** Helper Methods **********************************************

    private BlockParameter getBlockParameter(DisplayElement disp){
        if( disp instanceof ParameterItem){
            return ((ParameterItem)disp).getParameter();
        }else if(disp instanceof BarDisplayElement){
            return ((BarDisplayElement)disp).getParameterItem().getParameter();
        }
        return null;
    }

    /**
     * returns the simulation parameter of the block of an I/O name or
     * analog input element.
     * @param disp DisplayElement
     * @return Parameter, or null for other elements
     */
    private Parameter getIOSimulationParameter(DisplayElement disp){
        // The element's block must not be null.
        if( disp instanceof IONameDisplayElement){
            return ((IONameDisplayElement)disp).getBlock().getSimulationParameter();
        }else if(disp instanceof AIDisplayElement){
            return ((AIDisplayElement)disp).getBlock().getSimulationParameter();
        }
        return null;
    }

}
