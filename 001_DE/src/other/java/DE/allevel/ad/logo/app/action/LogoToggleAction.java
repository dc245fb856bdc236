package DE.allevel.ad.logo.app.action;

import java.awt.event.ActionEvent;

/**
 * Eine LogoAction, die zwei Zustände annehmen kann.
 */
public abstract class LogoToggleAction extends LogoAction
{
    // Textersatz fuer Beschreibung auf der Standardschnittstelle:
    public static final String TEXT_KEY =  "textKey"; //$NON-NLS-1$

    /**
     * ToggleActionGroup listens for this property name to keep one selection.
     */
    public static final String SELECTED_PROPERTY = "selected"; //$NON-NLS-1$
    // Der Zustand der Action.
    protected boolean selected;

    /**
     * Clears the placeholder icon set by LogoAction's constructor.
     */
    public LogoToggleAction()
    {
        // In konstruktor ist noch kein Bild da...
        putValue(SMALL_ICON, null);
    }

	/**
	Schaltet den Zustand um und führt die Aktion aus.
	Ist die Ausführung nicht erfolgreich, wird der Zustand zurückgesetzt.
	*/
	public void actionPerformed(ActionEvent e)
	{
	    // The state is flipped before invoking, so doIt sees the new state. On failure it is
	    // flipped back, which fires a second change event.
	    setSelected(!isSelected());

	    if (getOwner().getActionManager().invokeAction(this) == false)
		{
		    // Wenn nicht erfolgreich, Zustand wieder einstellen:
		    setSelected(!isSelected());
		}
	}

	public boolean destroysUndo()
	{
		return false;
	}

	/** Der Zustand der Action.
	*/
	public boolean isSelected()
	{
		return selected;
	}

	public boolean prepareAction()
	{
		return true;
	}

    /** Setzt den Zustand und meldet die Änderung an die Listener
	 *  über die Property SELECTED_PROPERTY.
	 *
	 * @param newValue Der neue Zustand
	 */
	public synchronized void setSelected(boolean newValue)
	{
		// Fires even when the value is unchanged, so listeners are notified on every call.
		boolean oldValue = selected;

		selected = newValue;
		firePropertyChange( SELECTED_PROPERTY, new Boolean( oldValue ),
							new Boolean(selected) );
	}
}
