package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.dialog.comp.AbstractInterfacePanel;
import DE.allevel.ad.logo.dialog.comp.IndependentInterfacePanel;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.net.NetworkDrawingEditor;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Base action. Execution goes through the owner's action manager, not a direct doIt() call. The
 * action is enabled only while both activated and enabledInCurrentContext are true.
 */
public abstract class LogoAction extends AbstractAction 
{
	public static final String TEXT_KEY = "textKey"; // key for message properties
	public static final String DEFAULT_TEXT="defaultText";
	public static final String FOREGROUND_COLOR="foreground";  
	protected boolean rescuedEnabledState = true;
	protected String fConnectType;
	protected String fConnectTarget;
	protected String fConnectMsk;
	protected List disabledContextVector = null;
	protected boolean enabledInCurrentContext = true;
	protected boolean activated = true;
	protected AbstractLogoDrawingView drawingView;
	protected ActionOwner fOwner;
	protected Vector fPropertyChangeListeners = new Vector();

	public LogoAction() 
	{
		super();
		putValue(Action.SMALL_ICON, Global.getIcon("Placeholder.gif"));
		setEnabled( true );
	}
	
	public void actionPerformed(ActionEvent arg1) 
	{		
		// setOwner must have been called first; with a null owner this throws
		// NullPointerException.
		getOwner().getActionManager().invokeAction( this );
	}

	

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) 
	{
		// A listener already registered is not added twice.
		if ( !fPropertyChangeListeners.contains(listener) ) 
		{
			fPropertyChangeListeners.add(listener);
		}
	}
	
	
	/**
	 * Deactivates this action if the given context class is contained
	 * in the vector of disabling contexts, activates it otherwise.
	 * Does nothing if no disabling contexts are set.
	 */
	public void changeContext(Class contextClass)
	{
		// With no disabling contexts, the current context flag keeps its last value.
		if(disabledContextVector == null)
		{
			return; // nothing to do
		}
		if(containedInDisabledContextVector(contextClass))
		{
			setActivatedInCurrentContext(false);
		}
		else
		{
			setActivatedInCurrentContext(true);
		}
	}
	
	
	/**
	 * Deactivates this action if the given controller ID is contained
	 * in the vector of disabling contexts, activates it otherwise.
	 * Does nothing if no disabling contexts are set.
	 * @param		controllerID the controller as a String
	 */
	public void changeContext(String controllerID)
	{
		if(disabledContextVector == null)
		{
			return; // nothing to do
		}
		if(containedInDisabledContextVector(controllerID))
		{
			setActivatedInCurrentContext(false);
		}
		else
		{
			setActivatedInCurrentContext(true);
		}
	}
	
	
	private boolean containedInDisabledContextVector(String controllerID)
	{
		// Matching uses equals, so controller IDs compare by string content.
		return disabledContextVector.contains(controllerID);	
	}
	
	
	/**
	 * variant of containedInDisabledContextVector, by which not only the
	 * pure class is checked but also all of its superclasses.
	 */
	private boolean containedInDisabledContextVector(Class contextClass)
	{
		Class tmpClass = contextClass;
		
		// Walks up the superclass chain, so a subclass of a listed class is disabled too. Reaching
		// Object counts as not contained, even if Object itself is listed.
		while(!(disabledContextVector.contains(tmpClass)) && (tmpClass != Object.class))
		{
			tmpClass = tmpClass.getSuperclass();
		}
		return (tmpClass != Object.class);	
	}
	
	
	/**
	 * Returns true if executing this action destroys the undo history.
	 * Subclasses may override; by default false.
	 */
	public boolean destroysUndo()
	{
		return false;
	}
	
	
	public abstract boolean doIt();


	protected void firePropertyChange(	String propertyName, 
										Object oldValue, 
										Object newValue ) 
	{
		// Iterates over a copy, so a listener may add or remove listeners during notification
		// without a ConcurrentModificationException.
		Iterator i = ( (Vector)fPropertyChangeListeners.clone() ).iterator();
		PropertyChangeEvent pce = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		while ( i.hasNext() ) 
		{
			( (PropertyChangeListener) i.next() ).propertyChange(pce);
		}
	}


	public AbstractLogoDrawingView getDrawingView(){
		// The cached view is refreshed only for drawing-editor owners. Otherwise the last cached
		// value is returned, which may be null.
		if(getOwner() instanceof AbstractLogoDrawingEditor)
			drawingView = ((AbstractLogoDrawingEditor)getOwner()).view();
		return drawingView;
	}

	public ActionOwner getOwner() 
	{
		return fOwner;
	}
	
	
	public ImageIcon getPlaceholder()
	{
		return Global.getIcon("Placeholder.gif");
	}

	
	/**
	 * Returns true if a wait cursor should be shown while the action runs.
	 * @return	boolean specifying if a wait cursor is needed
	 */
	public boolean needsWaitCursor() 
	{
		return false;
	}
	
	
	/**
	 * Hook called after the action; empty here, to be overridden by subclasses.
	 * @param		actionExecuted, telling if the action really was done
	 *					or just prepared
	 */
	public void postAction(boolean actionExecuted){}

	
	/**
	 * prepareAction should be invoked before doIt() is started.
	 * It may ask for user input and gather the information the action needs.
	 *
	 * @return	<code>true</code>,	if the preparation has been successful
	 *								so that the doIt() routine can start
	 *			<code>false</code>,	otherwise
	 */
	public boolean prepareAction()
	{
		return true;
	}
	
	
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) 
	{
		fPropertyChangeListeners.remove(listener);
	}
	
	
	public void setActivated(boolean newState) 
	{
		activated = newState;
		
		// Both flags must be true to enable. Each setter changes only its own flag.
		if ( activated && enabledInCurrentContext )
		{
			setEnabled( true );
		}
		else 
		{
			setEnabled(false);
		}		
	}
	
	
	public void setActivatedInCurrentContext(boolean newState)
	{
		enabledInCurrentContext = newState;
		
		if((enabledInCurrentContext) && activated)
		{
			setEnabled(true);
		}
		else
		{
			setEnabled(false);
		}		
	}
	
	
	public void setOwner(ActionOwner owner) 
	{
		this.fOwner = owner;
	}	
	
	
	/**
	 * resets the context vector by deleting its entries.
	 */
	public void clearContext()
	{
		// Clearing does not re-enable the action. It only makes later changeContext calls do
		// nothing.
		disabledContextVector = null;
	}
	
	
	protected DataTransfer checkConnection() 
	{
		// The dialog is preset from the owner's socket parameters. Any dialog result other than 1
		// returns null.
		AbstractInterfacePanel interfacePanel = new IndependentInterfacePanel ( false, getSocketParams());		
		SplittedDlg dlg = SplittedDlg.create( Application.getInstance().getWindow(), interfacePanel, 11 );
		dlg.setPreferredSize( new Dimension ( 672, 576 ) );
		dlg.show();
		
		if ( dlg.getControlPanel().getResult() != 1 ) 
		{
			return null;
		}
		// The chosen connection data is stored before the attempt, so it is kept even when
		// connecting fails.
		fConnectType = interfacePanel.getConnectionType();
		fConnectTarget = interfacePanel.getConnectionAddress();
		fConnectMsk = interfacePanel.getConnectionMaskAddr();		
				
		DataTransfer dt = null;
		
		try
		{
			// The transfer is opened only to probe the connection and its port is closed again. If
			// getDataTransfer throws, null is returned.
			dt = DataTransferManager.getDataTransfer(fConnectTarget, fConnectMsk, fConnectType);
			dt.closePort();
		}
		catch ( ExceptionAlreadyHandledException e)
		{
			e.printStackTrace();
		}
		
		return dt;			
	}
	
	
	/**
	 * Returns null for owners that are neither LogoComfort nor NetworkDrawingEditor.
	 */
	private SocketParams getSocketParams() 
	{
		SocketParams socketParams = null;
		
		if ( fOwner instanceof LogoComfort )
		{
			socketParams = getDiagramSocketParams( (LogoComfort)fOwner);
		}
		else if ( fOwner instanceof NetworkDrawingEditor )
		{
			socketParams = getDeviceSocketParams((NetworkDrawingEditor)fOwner);		
		}
		return socketParams;
	}
	
	
	private SocketParams getDiagramSocketParams( LogoComfort diagram) 
	{
		NetworkConfiguration netConfig = ((LogoDrawing)diagram.drawing()).getWiringDiagram().getNetworkInfo();
		
		String ip = netConfig.getIPAddress();
		String mask = netConfig.getSubnetMask();
		String gateWay = netConfig.getGateWay();	
		
		return new SocketParams( ip, mask, gateWay );
	}
	
	
	private SocketParams getDeviceSocketParams(NetworkDrawingEditor networkEditor) 
	{
		String ip = null;
		String mask = null;
		List<IEthernetDevice> selectedDevices = networkEditor.getView().getSelectedEthernetDevices();
		
		// Only the first selected device is used. With none selected, ip and mask stay null; the
		// gateway is always null.
		if ( selectedDevices != null && !selectedDevices.isEmpty() )
		{
			IEthernetDevice device = selectedDevices.get(0);
			
			ip = device.getIpAddress();
			mask = device.getMskAddress();			
		}		
		return new SocketParams ( ip, mask, null );				
	}
	
}
