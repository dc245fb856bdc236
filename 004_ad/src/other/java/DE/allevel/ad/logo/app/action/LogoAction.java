/*
 * Abstract base for the application's Swing actions, with subclasses supplying doIt and overriding
 * the default hooks prepareAction, postAction, needsWaitCursor and destroysUndo. actionPerformed
 * does not run doIt itself; it hands the action to the owner's action manager, so setOwner must be
 * called before the action fires. The enabled state comes from two flags, activated and
 * enabledInCurrentContext, and is true only when both are. changeContext clears
 * enabledInCurrentContext when the given controller ID or class is listed in
 * disabledContextVector. Property change listeners are held in a separate list from
 * AbstractAction's own.
 */
package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.ConnectionTransferPanel;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

public abstract class LogoAction extends AbstractAction
{
	//general keys for Action state
 public static final String	TEXT_KEY = "textKey";
 public static final String	DEFAULT_TEXT = "defaultText";
 public static final String	FOREGROUND_COLOR = "foreground";
 
 protected	boolean			rescuedEnabledState	=	true;
 
 //used while establish a connection task
 protected	String  fConnectType;
 protected	String	fConnectTarget;
 protected	String	fConnectMsk;
 
 /**
  * Holds controller ID strings or classes in which the action is disabled; while null, both
  * changeContext overloads leave the enabled state untouched.
  */
 protected	List       disabledContextVector = null;
 protected  boolean     enabledInCurrentContext = true;
 protected  boolean     activated = true;

 protected	LogoDrawingView 		drawingView;
 protected	ActionOwner	fOwner;
 /**
  * Kept free of duplicates by addPropertyChangeListener; firePropertyChange sends events only to
  * these listeners.
  */
 protected	Vector		fPropertyChangeListeners =	new Vector();

public LogoAction()
{
	super();
		
	// Default icon for every action; subclass constructors overwrite SMALL_ICON with their own.
	putValue(SMALL_ICON, Global.getIcon("Placeholder.gif"));
	setEnabled(true);
}	


public void actionPerformed(ActionEvent arg1)
{
		// Fails if no owner has been set.
		getOwner().getActionManager().invokeAction(this);
}

public synchronized void addPropertyChangeListener(PropertyChangeListener x)
{
	if (!fPropertyChangeListeners.contains(x))
		fPropertyChangeListeners.add(x);
}

public void changeContext(Class contextClass)
{
    // A null list keeps whatever enabled state the last context change or setActivated produced.
    if (disabledContextVector == null)
        return;
    
    if (containedInDisabledContextVector(contextClass))
        setActivatedInCurrentContext(false);
    else
        setActivatedInCurrentContext(true);
}

public void changeContext(String controllerID)
{
    if (disabledContextVector == null)
        return;
    
    if (containedInDisabledContextVector(controllerID))
        setActivatedInCurrentContext(false);
    else
        setActivatedInCurrentContext(true);
}

private boolean containedInDisabledContextVector(String controllerID)
{
    return disabledContextVector.contains(controllerID); 
}

private boolean containedInDisabledContextVector(Class contextClass)
{
    Class tmpClass = contextClass;
    
    // Walks up the superclass chain until a listed class is found or Object is reached. Example:
    // the list holds B and C extends B; C is not listed, so the loop steps to B, finds it, and
    // returns true because B is not Object. A listed Object never counts as a match.
    while(!disabledContextVector.contains(tmpClass) && 
                        tmpClass != Object.class)
                    tmpClass = tmpClass.getSuperclass();
    
    return (tmpClass != Object.class);
}

public boolean destroysUndo()
{
	return false;
}

public abstract boolean doIt();

protected void firePropertyChange(String aPropertyName, Object aOldValue, Object aNewValue)
{
	// Iterates over a clone, so a listener may add or remove listeners during the event without
	// disturbing this loop.
	Iterator	i	=	((Vector)fPropertyChangeListeners.clone()).iterator();
	//firing NOT on the Event dispatcher Thread!!!
	PropertyChangeEvent	pce	=	new PropertyChangeEvent(this, aPropertyName, aOldValue, aNewValue);

	while	(i.hasNext())
		((PropertyChangeListener)i.next()).propertyChange(pce);
}
 

/**
 * Returns the drawingView.
 * @return LogoDrawingView
 */
public LogoDrawingView getDrawingView()
{
	// When the owner is a LogoComfort, the cached view is refreshed from it on every call;
	// otherwise the last cached value, possibly null, is returned.
	if (getOwner() instanceof LogoComfort)
		drawingView	=	(LogoDrawingView)((LogoComfort)getOwner()).view();
	return drawingView;
}


/**
 * Returns the fOwner.
 * @return ActionOwner
 */
public ActionOwner getOwner() {
	return fOwner;
}

public ImageIcon getPlaceholder()
{ 
	return Global.getIcon("Placeholder.gif");
}

public boolean needsWaitCursor()
{
	return false;
}
public void postAction(boolean actionExecuted) {
}


/**
 * Action preparations.
 * @return boolean valid Action
 */
public boolean prepareAction()
{
	return true;
}


public synchronized void removePropertyChangeListener(PropertyChangeListener x) {
	fPropertyChangeListeners.remove(x);
}

public void setActivated(boolean value)
{
    activated = value;
    
    // Deactivating always disables; reactivating re-enables only if the current context also
    // allows it.
    if (activated && enabledInCurrentContext)
    	setEnabled(true);
    else
    	setEnabled(false);
}

public void setActivatedInCurrentContext(boolean value)
{
    enabledInCurrentContext = value;
    
    // Same combination as setActivated, seen from the context side: a context that allows the
    // action cannot enable it while it is deactivated.
    if (enabledInCurrentContext && activated)
    	setEnabled(true);
    else
    	setEnabled(false);
}

/**
 * Sets the fOwner.
 * @param fOwner The fOwner to set
 */
public void setOwner(ActionOwner fOwner) {
	this.fOwner = fOwner;
}

public void clearContext()
{
    // Afterwards changeContext returns early, so the current enabled state is frozen until the
    // list is set again.
    disabledContextVector = null;
}

protected DataTransfer checkConnection()
{
    final boolean useDiagImport = false;
    DataTransfer dt = null;
    ConnectionTransferPanel interfacePanel = new ConnectionTransferPanel(false, useDiagImport, false);

    // The dialog's control panel result decides the outcome: any value other than 1 returns null
    // and leaves the connect fields unchanged.
    SplittedDlg dlg = SplittedDlg.create(Application.getInstance().getWindow(), interfacePanel, 11);           
    dlg.setPreferredSize(new Dimension(672, 576));
    dlg.show();
    if (dlg.getControlPanel().getResult() != 1)
        return null;
    
    fConnectType = interfacePanel.getConnectionTypeString();
    fConnectTarget = interfacePanel.getConnectionAddress();
    fConnectMsk = interfacePanel.getConnectionMaskAddr();     

    try
    {
        // The transfer is obtained and its port closed straight away, so the caller gets a closed
        // transfer. If ExceptionAlreadyHandledException is thrown, the stack trace is printed and
        // null is returned.
        dt = DataTransferManager.getDataTransfer(this.fConnectTarget, this.fConnectMsk, this.fConnectType);
        dt.closePort();
    }         
  	catch (ExceptionAlreadyHandledException e) { e.printStackTrace(); }

    return dt;
}

/**
 * Returns null unless the owner is a LogoComfort whose drawing is a LogoDrawing; in that case it
 * returns that drawing's wiring diagram.
 */
public WiringDiagram getWiringDiagram(){
		WiringDiagram wiringDiagram = null;
		Object logoComfort = null;
		LogoDrawing logoDrawing = null;
		if(getOwner() != null){
				if(getOwner() instanceof LogoComfort){
						logoComfort = getOwner();
						if(((LogoComfort)logoComfort).drawing()!= null && ((LogoComfort)logoComfort).drawing() instanceof LogoDrawing){
								logoDrawing = (LogoDrawing)((LogoComfort)logoComfort).drawing();
						}
				}
		}
		if(logoDrawing != null){
				wiringDiagram = logoDrawing.getWiringDiagram();
		}
		return wiringDiagram;
}
}
