package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.Logger.ErrorInfo;

import java.util.List;

/**
 * This is the base class for a baseBlock that has a variable count of connectors.
 * The count depends on the device.
 */
public abstract class VariableConnectorBaseBlock extends BaseBlock
{

    static final long serialVersionUID = -2104684703767569714L;

    /**
     * Version of serialized data.
     * !!! don't set this value!  
     */
    @SuppressWarnings("unused")
	private int onDelayBlockSerializedDataVersion = 1;

    public VariableConnectorBaseBlock()
    {
        super();
    }

    public VariableConnectorBaseBlock(WiringDiagram wiringDiagram)
    {
        super(wiringDiagram);
    }

    /**
     * Initializes the block with a variable count of input connectors depending on the device.
     */
    protected void initInConnectors()
    {
        // A block without a wiring diagram gets no input connectors.
        int inConnectorCount = 0;
        WiringDiagram wd = getWiringDiagram();
        if (wd != null)
            inConnectorCount = wd.getHardware().supports("4BaseBlockInputs") ? 4 : 3;
        fInConnectors = new InBlockConnector[inConnectorCount];

        for (int i = 0; i < inConnectorCount; i++)
        {
            // Connectors are named "1" to "n" from their position.
            fInConnectors[i] = new BinaryInBlockConnector(this, getDefaultInConnectorValue(), Integer.toString(i + 1));
        }
    }

    public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent)
    {
        super.hardwareChanged(hardwareChangedEvent);

        int newConnectorCount = ((Hardware) hardwareChangedEvent.getNewValue()).supports("4BaseBlockInputs") ? 4 : 3;

        int connectorCount = getInConnectorCount();
        if (newConnectorCount != connectorCount)
        {
            BinaryInBlockConnector[] arr = null;
            if (newConnectorCount > connectorCount)
            {
                arr = new BinaryInBlockConnector[newConnectorCount];
                // The existing connectors are kept, and new ones are only appended.
                System.arraycopy(fInConnectors, 0, arr, 0, connectorCount);
                for (int i = connectorCount; i < arr.length; i++)
                {
                    arr[i] = new BinaryInBlockConnector(this, getDefaultInConnectorValue(), Integer.toString(i + 1));
                }
                fInConnectors = arr;
            }
            else
            {
                arr = new BinaryInBlockConnector[newConnectorCount];
                // Shrinking keeps the first newConnectorCount connectors and drops the rest.
                System.arraycopy(fInConnectors, 0, arr, 0, newConnectorCount);
            }
            fInConnectors = arr;
            // The event fires only when the count actually changed.
            fireBlockPropertyChangeEvent(new BlockPropertyChangeEvent(this, "inConnector"));
        }
    }

    /**
     * Returns the default value of an input connector.
     * @return true if and only if it has to be initialized with logical true. 
     */
    protected abstract boolean getDefaultInConnectorValue();

    public boolean isAvailable(Hardware hw, List errorList)
    {
        boolean result = true;

        // Only a linked fourth input needs hardware support. An unlinked fourth input does not
        // fail the check.
        if (getInConnectorCount() > 3)
        {
            if (getInConnector(3).getLinkedConnectorsCount() > 0)
            {
                result = hw.supports("4BaseBlockInputs");
                if (!result)
                {
                    errorList.add(new ErrorInfo(this, "error.convert.4inputs", hw));
                }
            }
        }

        // all checks passed
        return result && super.isAvailable(hw, errorList);
    }
}
