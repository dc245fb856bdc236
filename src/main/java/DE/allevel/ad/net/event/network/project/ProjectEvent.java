/*
 * Network event whose source is a NetworkProject, wrapped in a ProjectResource so it fits the
 * INetworkResource source that AbsNetworkEvent expects. getSource narrows the stored source back
 * to ProjectResource, and listeners read the project through getProject.
 */
package DE.allevel.ad.net.event.network.project;

import DE.allevel.ad.logo.model.INetworkResource;
import DE.allevel.ad.net.NetworkProject;
import DE.allevel.ad.net.event.AbsNetworkEvent;
import DE.allevel.ad.net.event.network.NetworkEventType;

public class ProjectEvent extends AbsNetworkEvent{
	public ProjectEvent(NetworkProject sourceView, NetworkEventType eventType) {
		super( new ProjectResource(sourceView), eventType);
	}

	@Override
	public ProjectResource getSource() {
		return (ProjectResource) super.getSource();
	}
	
	protected static class ProjectResource implements INetworkResource{
		
		private NetworkProject srcProject = null;

		private ProjectResource(NetworkProject project) {
			srcProject = project;
		}

		@Override
		public void registerNetworkEventListener() {
			
		}

		@Override
		public void unRegisterNetworkEventListener() {
			
		}

		public NetworkProject getProject() {
			
			return srcProject;
		}

		@Override
		public int getNetworkResourceType() {
			//project resource type
			return 4;
		}
		
	}
}
