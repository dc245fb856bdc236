package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.util.Global;

/**
 * realize the target operation for ForceBinaryOutputDisableAction ( target = true )
 */
public class ForceBinaryOutputToTrueAction extends ForceBinaryOutputDisableAction
{
    //---------------------------------------------------------------------------------------
    /**
     * default constructor
     */
    public ForceBinaryOutputToTrueAction ()
    {
        // The shown code stores the same resource key as both NAME and textKey.
        putValue (NAME, "force.binaryOutputToTrueAction");
        putValue ("textKey", "force.binaryOutputToTrueAction");
        // The entry is drawn in the simulation's high colour, the same state this action forces
        // the output to.
        putValue ("foreground", Global.SIMULATION_COLOR_HIGH);
    }

    //---------------------------------------------------------------------------------------
    //------doIt--------------------------------------------------------------------doIt------
    //---------------------------------------------------------------------------------------
    /**
     * override super implementation
     */
    @Override
    public boolean doIt()
    {
        // super class implementation does the actual work
        return setOutput (true);
    }
}
