package DE.allevel.ad.logo.app.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.Action;

/**
 * A ToggleActionGroup is an ActionGroup whith some special behavior implemented
 * when added Actions change their state. When an added action gets selected,
 * the previously selected Action (assuming that there was one) will be
 * deselected.
 */

public class ToggleActionGroup extends ActionGroup implements
        PropertyChangeListener {

    /**
     * The action that last reported becoming selected; null until the first selection.
     */
    private LogoToggleAction fCurrentSelectedToggleAction;

    /**
     * Adds an action at the specified position. In addition to the behavior of
     * {@link ActionGroup#addActionAt(LogoAction, int)} this method adds a <tt>
     * PropertyChangeListener</tt> to the <tt>Action</tt>, so that the Action
     * can be deselected when an other Action is selected.
     * @param action an Action to be added
     * @param index an index at which the LogoAction is to be added
     * @throws IllegalArgumentException if the passed action is not an
     *             LogoToggleAction
     */
    @Override
    public void addActionAt(LogoAction action, int index) {

        // propertyChange casts every event source to LogoToggleAction, so other action types are
        // refused here.
        if (!(action instanceof LogoToggleAction)) {
            throw new IllegalArgumentException("Onlay"
                    + " LogoToggleActions can be added to "
                    + "a ToggleActionGroup!");
        }
        super.addActionAt(action, index);
        action.addPropertyChangeListener(this);
    }

    /**
     * Implements the behavior of deselecting the currently selected
     * LogoToggleAction when an other Action is selected.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        // Only a change to selected = TRUE is handled; deselection events leave the remembered
        // action unchanged.
        if (evt.getPropertyName() == "selected"
                && evt.getNewValue().equals(Boolean.TRUE)) {
            // The source check keeps an action that is selected again from deselecting itself. The
            // setSelected(false) call below fires another event, but its new value is FALSE, so
            // the first test ignores it.
            if (fCurrentSelectedToggleAction != null
                    && fCurrentSelectedToggleAction.isSelected()
                    && fCurrentSelectedToggleAction != evt.getSource()) {
                fCurrentSelectedToggleAction.setSelected(false);
            }
            fCurrentSelectedToggleAction = (LogoToggleAction) evt.getSource();
        }
    }

    /**
     * Removes the LogoAction and unregisters the
     * <tt>PropertyChangeListener</tt>
     */
    @Override
    public void removeAction(LogoAction action) {

        super.removeAction(action);
        action.removePropertyChangeListener(this);
    }

    /**
     * Removes all LogoActions and unregister the <tt>PropertyChangeListener
     * </tt>
     */
    @Override
    public void removeAllActions() {

        // unregister while the actions are still in the group
        for (Iterator i = getActions().iterator(); i.hasNext();) {
            Action action = (Action) i.next();
            action.removePropertyChangeListener(this);
        }
        super.removeAllActions();
    }
}
