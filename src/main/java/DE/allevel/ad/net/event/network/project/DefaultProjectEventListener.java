/*
 * Listens for network events about the currently open network project and unregisters the
 * associated network resource once that project is closed. The filter passes only ProjectEvents
 * whose source project is the NetworkProject singleton instance, and processNetworkEvent then
 * sends PROJECT_CLOSED to onProjectClosed. Subclasses change behaviour through the two protected
 * hooks, because the public entry points are final.
 */
package DE.allevel.ad.net.event.network.project;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.INetworkEvent;
import DE.allevel.ad.net.event.network.INetworkEventFilter;
import DE.allevel.ad.net.event.network.INetworkEventListener;

public class DefaultProjectEventListener implements INetworkEventListener{

	INetworkResource resource = null;
	
	public DefaultProjectEventListener(INetworkResource src){
		resource = src;
	}

	
	protected boolean onProjectClosed(ProjectEvent evt) {
		resource.unRegisterNetworkEventListener();		
		return true;
	}
	
	protected boolean acceptProjectEvent(ProjectEvent evt) {
		NetworkProject project = evt.getSource().getProject();
		return  NetworkProject.getInstance() == project; 
	}	
	@Override
	final public INetworkEventFilter getNetworkEventFilter() {
		return new INetworkEventFilter() {
			@Override
			public boolean acceptEvent(INetworkEvent evt) {
				if (!(evt instanceof ProjectEvent)){
					return false;
				}
				return acceptProjectEvent((ProjectEvent) evt);
			}
		};
	}

	@Override
	final public boolean processNetworkEvent(INetworkEvent evt) {
		if (!(evt instanceof ProjectEvent)){
			return false;
		}
		
		ProjectEvent vEvt = (ProjectEvent)evt;
		switch (evt.getEventType()){
		case PROJECT_CLOSED:
			return onProjectClosed(vEvt);			
		}
		// Any event type other than PROJECT_CLOSED, and any event that is not a ProjectEvent,
		// yields false.
		return false;
	}

}
