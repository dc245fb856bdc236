package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.dialog.comp.DataTableWindow;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;

/**
 *         Watch data table action
 */
public class WatchDataTableAction extends LogoToggleAction
{
    /**
     * Created on the first doIt call and reused on later calls, also after the window has been
     * closed.
     */
    private DataTableWindow fDataTableWindow ;
    
    private Editor fEditor ;

    public WatchDataTableAction()
    {
        putValue( Action.NAME, "Data Table..." ) ;
        putValue( "textKey", "tool.dataTable" ) ;
        putValue( Action.SMALL_ICON, ImageScaleUtil.getInstance().getScaleIcon("DataTable.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_SIMULATION_TOOLBAR) );
        
        @SuppressWarnings("unused")
		Application application = Application.getInstance();
    }


    @SuppressWarnings("unchecked")
	public boolean doIt()
    {
    	// The close listener reads this field, so it uses the editor from the latest call, not the
    	// editor that created the window.
    	fEditor = Application.getInstance().getActiveMDIManager().
								getActiveTopLevelView().getEditor();
    	
		// create the data table window if not created yet:
		if ( fDataTableWindow == null )
		{
			 fDataTableWindow = DataTableWindow.createDataTableWindow(fEditor) ;
			 // add windows listener for details windows
			// to get notified if the window will be closed
			 fDataTableWindow.addWindowListener(new WindowAdapter() {
				 // Closing keeps the action, the backend and the table in step. Only when an
				 // online test tool is active and a transfer exists is cyclic data reset with {0}.
				 public void windowClosed(WindowEvent e){
					 setSelected(false); // reset menubar selection
					 fDataTableWindow.stopSimulation(); // stop simulation on backend side
					 fDataTableWindow.setIsTableEnabled(false);
					 
					 // discontinuous data transmissions send to stop cyclic data (if online test is active)
					 if ((( LogoComfort )fEditor).tool() 
	    					instanceof OnlineTestTool && fDataTableWindow.getDataTransfer() != null ) {
	    				
	    				 // send reset cyclic data to stop cyclic update
	    				 fDataTableWindow.getDataTransfer().sendDataTableRequest(false, new int[] {0});

	    			}
				 }
			});
		}
		
		// Table enablement follows the selection on every call, before the backend is started or
		// stopped.
		fDataTableWindow.setIsTableEnabled(isSelected());
        if( isSelected() )
        {
        	//start backend side
        	fDataTableWindow.startSimulation();
        	// if online test is active, start data table transmission
        	if ((( LogoComfort )fEditor).tool() instanceof OnlineTestTool ) {
	        	
        		// Tool and data transfer must be set before the request below is sent. The close
        		// listener also relies on getDataTransfer.
        		fDataTableWindow.setTool( (( LogoComfort )fEditor).tool() );
	        	// get data transmission
	        	fDataTableWindow.setDataTransfer(
	        			((OnlineTestTool)(( LogoComfort )fEditor).tool())
	        			.getDataTransfer());
	        	
	        	OnlineTestInterpreter interpreter = 
        			(( OnlineTestInterpreter ) fDataTableWindow.getInterpreter());
	        	
	        	// start data transmission if data avail.
	        	int[] readRequestData = fDataTableWindow.getReadRequestData();
	        	// Only arrays longer than three entries are sent. Shorter ones, including an empty
	        	// array, send nothing.
	        	if (readRequestData.length>3) {
	        		
	        		// The interpreter records the requested data before the request goes out.
	        		interpreter.setReadRequestedData(readRequestData); 
	        		fDataTableWindow.getDataTransfer().sendDataTableRequest(false, readRequestData);
	        	} 
        	}
        	
        }
        else
        {
        	// stop backend side
        	fDataTableWindow.stopSimulation();
        }

        return true;
    }
    
    /**
     * Returns null until doIt has run once.
     */
    public DataTableWindow getDataTableWindow(){
    	
    	return fDataTableWindow;
    }
}
