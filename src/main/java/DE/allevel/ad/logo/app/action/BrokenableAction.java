package DE.allevel.ad.logo.app.action;

/**
 * Undoable action that can be marked as broken.
 */
public abstract class BrokenableAction extends UndoableAction
{
    private static final long serialVersionUID = 2445846226046715396L;
    /**
     * Once set by broken(), this class never clears the flag.
     */
    private boolean broken = false;

    public void broken()
    {
        broken = true;
    }

    public boolean isBroken()
    {
        return broken;
    }

}
