package DE.allevel.ad.logo.app.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.Action;

//
// ActionGroup, in der jeweils nur eine LogoToggleAction ausgewählt sein kann.
//
public class ToggleActionGroup extends ActionGroup implements PropertyChangeListener
{
	// Die zuletzt ausgewählte LogoToggleAction.
	private LogoToggleAction fCurrentSelectedToggleAction;

	/**
	 * Innerhalb einer ToggleActionGroup koennen nur (@link DE.allevel.ad.logo.app.action.LogoToggleAction)
	 * hinzugefuegt werden. Wenn der Parameter action keine Instanz von LogoToggleAction ist, dann wird
	 * eine IllegalArgumentException geworfen.
	 */
	public void addActionAt(LogoAction action, int index)
	{
		// Rejected before anything is added, so the group stays unchanged on error.
		if( !(action instanceof LogoToggleAction))
		{
			throw new IllegalArgumentException("Onlay LogoToggleActions can be added to a ToggleActionGroup!"); //$NON-NLS-1$
		}
		else
		{
			super.addActionAt(action, index);
			// The group listens to each member so that selecting one can deselect the previous
			// one.
			action.addPropertyChangeListener(this);
		}
	}

	public void propertyChange( PropertyChangeEvent evt )
	{
		// Only selections are handled. Deselections are ignored, so the group never forces an
		// action to stay selected.
		if( evt.getPropertyName() == LogoToggleAction.SELECTED_PROPERTY
			&& evt.getNewValue().equals(new Boolean(true)))
		{
			// Skips the case where the just-selected action is already the remembered one.
			if( fCurrentSelectedToggleAction != null
				&& fCurrentSelectedToggleAction.isSelected()
				&& fCurrentSelectedToggleAction != evt.getSource() )
			{
				// This fires an event with new value false, which the check above ignores, so
				// there is no recursion.
				fCurrentSelectedToggleAction.setSelected(false);
			}

			// Merken.
			fCurrentSelectedToggleAction = (LogoToggleAction)evt.getSource() ;
		}
	}
	public void removeAction(LogoAction action)
	{
		super.removeAction(action);
		// After this, the removed action no longer affects the group's selection.
		action.removePropertyChangeListener(this);
	}

	public void removeAllActions()
	{
		Iterator i = getActions().iterator();
		while(i.hasNext())
		{
			Action action = (Action)i.next();
			action.removePropertyChangeListener(this);
		}
		super.removeAllActions();
	}
}
