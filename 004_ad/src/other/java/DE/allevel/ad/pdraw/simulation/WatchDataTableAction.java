/*
 * Shows or hides a data table window tied to this toggle action's selection. The first doIt builds
 * one DataTableWindow for the active editor and adds a close listener; later calls reuse it.
 * Selecting enables the table and starts its simulation, and when the editor's tool is an
 * OnlineTestTool it also hands the window the tool's data transfer and sends the read request;
 * deselecting or closing stops the simulation.
 */
package DE.allevel.ad.pdraw.simulation;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.dialog.comp.DataTableWindow;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;

/**
 * Shows the data table maintanced with <code>DataTableWindow</code>.
 */
public class WatchDataTableAction extends LogoToggleAction {

    /**
     * Null until the first doIt, then kept for the life of the action.
     */
    private DataTableWindow fDataTableWindow = null;
    private Editor fEditor = null;

    public WatchDataTableAction() {
        putValue(Action.NAME, "Data Table...");
        putValue("textKey", "tool.dataTable");
        putValue(Action.SMALL_ICON, Global.getIcon("DataTable.png"));
        Application.getInstance();
    }

    /**
     * Shows the dialog for editing the table data
     */
    public boolean doIt() {
        fEditor = Application.getInstance().getActiveApplicationSurface().getEditor();

        if (fDataTableWindow == null) {
            fDataTableWindow = DataTableWindow.createDataTableWindow(fEditor);

            // The listener reads fEditor when the window closes, so it checks the tool of the
            // editor from the latest doIt. Closing also deselects the action so its state matches
            // the hidden window.
            fDataTableWindow.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent e) {
                    setSelected(false);
                    fDataTableWindow.stopSimulation();
                    fDataTableWindow.setIsTableEnabled(false);
					if (((LogoComfort)fEditor).tool() instanceof OnlineTestTool) {
						if (fDataTableWindow.getDataTransfer() != null) {
					          fDataTableWindow.getDataTransfer().sendDataTableRequest(false, new int[] {0} );
					        }					    
					}
                }
            }

            );

        }
		
		
        fDataTableWindow.setIsTableEnabled(isSelected());
        if (isSelected()) {
            fDataTableWindow.startSimulation();
			
			if (((LogoComfort)fEditor).tool() instanceof OnlineTestTool) {
				//starting online readData request
				fDataTableWindow.setTool(((LogoComfort)fEditor).tool());
			    fDataTableWindow.setDataTransfer(((OnlineTestTool)((LogoComfort)fEditor).tool()).getDataTransfer());    				  
				OnlineTestInterpreter interpreter = (OnlineTestInterpreter)fDataTableWindow.getInterpreter();
				int[] readRequestData = fDataTableWindow.getReadRequestData();
				// Arrays of three ints or fewer send no request and leave the interpreter's
				// requested data unchanged.
				if (readRequestData.length > 3) {
					interpreter.setReadRequestedData(readRequestData);
					fDataTableWindow.getDataTransfer().sendDataTableRequest(false, readRequestData );
				}
		    }
        } else {
            fDataTableWindow.stopSimulation();
        }

        return true;
    }

    public DataTableWindow getDataTableWindow() {
        return fDataTableWindow;
    }
}
