/*
 * Runs an online test of the open wiring diagram against a connected device and overlays live
 * block values on the drawing view. activate opens a data transfer to the device, rejects it if
 * the device type or hardware class does not match, and then installs the test toolbar, an
 * OnlineWatchPainter foreground and a zoom listener. Hovering a block puts the shared watch button
 * next to it, and clicking that button adds a CurrentParameterComponentFigure overlay and hands
 * the updated watched-block list to the interpreter. Interpreter state changes turn visualisation
 * on or off and can close the ports or end the test. deactivate undoes all of this; one instance
 * is shared through getInstance and is rebound to the current editor by initialize.
 */
package DE.allevel.ad.pdraw.simulation;

import CH.ifa.draw.figures.TextFigure;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.CompositeFigure;
import CH.ifa.draw.standard.OnlineWatchPainter;
import CH.ifa.draw.standard.SelectAreaTracker;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.AbstractTabbedPaneMDIManager;
import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.ActionManager;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.OnlineTestTDEIpPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockOnlineObserveEvent;
import DE.allevel.ad.logo.model.BlockOnlineObserveListener;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.NetworkConfiguration;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.ParameterItemList;
import DE.allevel.ad.logo.model.ParameterUpdateEvent;
import DE.allevel.ad.logo.model.ParameterUpdateListener;
import DE.allevel.ad.logo.model.Time2ProtectionParameter;
import DE.allevel.ad.logo.model.TimeProtectionParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.hardware.Unknown;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.StateMachine;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.SocketParams;
import DE.allevel.ad.net.model.device.DeviceType;
import DE.allevel.ad.pdraw.action.HideShowAction;
import DE.allevel.ad.pdraw.action.SelectionToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.app.ModemManager;
import DE.allevel.ad.pdraw.figures.ArrowImageFigure;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.ButtonFigure;
import DE.allevel.ad.pdraw.figures.ISimulationValueMonitor;
import DE.allevel.ad.pdraw.figures.LocationUpdateListener;
import DE.allevel.ad.pdraw.standard.LogoAbstractTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFParameterItem;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class OnlineTestTool extends LogoAbstractTool implements RunningTool {
    
    /**
     * Repositions every registered location listener after a zoom change by passing each one its
     * own current reference point, so the overlays and the watch button follow the block figures
     * at the new scale.
     */
    private class ZoomChangedHandler implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			// Only events whose property name is the zoom property are handled; any other property
			// change from the zoom manager is ignored.
			if (evt.getPropertyName()=="zoom" && getLocationUpdateListeners()!=null){
				Iterator listenerIterator = getLocationUpdateListeners().iterator();
				 while(listenerIterator.hasNext()) {
					 LocationUpdateListener paramcomp=(LocationUpdateListener)listenerIterator.next();
					  // getOriginalReference asks the block figure for its current text position,
					  // which already reflects the new zoom, so onLocationUpdated moves the
					  // listener by the difference from its last stored origin.
					  paramcomp.onLocationUpdated(paramcomp.getOriginalReference());
				 }
				
			}
		}
	
    }
    /**
     * Holds the overlays and the watch button that must be repositioned on zoom; it is created
     * lazily by getLocationUpdateListeners and emptied by deactivate.
     */
    private Set locationUpdateListeners;
    private Set currentParameterComponents;
    /**
     * The one watch button shared by all blocks; setWatchUnwatchIcon moves it to whichever block
     * was hovered last, and addWatchedBlockFigure takes it out of the painter.
     */
    private ButtonFigure fWatchButtonFigure;
    
    /**
     * The editor and diagram this singleton currently works on; initialize replaces both when the
     * tool is reused for another editor.
     */
    private  LogoComfort fEditor;
    protected  WiringDiagram fWiringDiagram;
    
	/**
	 * Overlay made of a text and a close button, placed at the block's current-parameter text
	 * position; it refreshes its text on parameter updates and moves with the block on location
	 * updates, and removeAsParameterUpdateListener must be called before it is discarded.
	 */
	public class CurrentParameterComponentFigure extends CompositeFigure
										implements ParameterUpdateListener, LocationUpdateListener,
										 ISimulationValueMonitor {
		private static final long serialVersionUID = -7072723844024537970L;
		
		private BlockFigure fBlockFigure;
        private TextFigure textFigure;
		private ButtonFigure buttonFigure;
		/**
		 * Stores the last origin applied to the children; onLocationUpdated moves them by the
		 * difference from it, so it must always match where the children actually are.
		 */
		private Rectangle fDisplayBox = new Rectangle();
	    /**
	     * Created on the first parameter update and reused for every later one; it reads the text
	     * of the parameter carried by that first event at the moment it runs.
	     */
	    private Runnable fParamUpdateThread;

		public CurrentParameterComponentFigure(BlockFigure figure) {
			super();
			
			fBlockFigure = figure;
			textFigure = new TextFigure();
			// The button's name is "close", but mouseDown identifies a close click by hit-testing
			// this button's area, not by its name.
			buttonFigure = new ButtonFigure("Close_Online_Test.png", "close");
			buttonFigure.setToolTip(Language.getString("onlineTestControl.watchButtonStop"));
			
			// Needs fBlockFigure set first, since getBlock reads it.
			// removeAsParameterUpdateListener undoes both registrations.
			getBlock().getParameter().addParameterUpdateListener( this);
			figure.addLocationUpdateListener( this);
			// moveBy is relative, so the children reach the text position only because they were
			// just created; calling this again on the same overlay would shift them a second time.
			setZoomDependedLocation();
			
			add( textFigure);
			add( buttonFigure);
		}

		public void setZoomDependedLocation() {
			Point p=fBlockFigure.getCurrentParmeterTextPosition();

			fDisplayBox.x=p.x;
			fDisplayBox.y=p.y;

			textFigure.moveBy(  fDisplayBox.x,   fDisplayBox.y);
			// The button sits RASTER_2 to the right of the text origin and 5 pixels lower, which
			// matches the width of RASTER_2 plus the button width that displayBox reports.
			buttonFigure.moveBy( fDisplayBox.x+LayoutUtils.RASTER_2,  fDisplayBox.y+5);
        }
		
		/**
		 * Only the stored origin changes; the text and button are not moved, so the next
		 * onLocationUpdated measures its delta from this new origin.
		 */
		public void setLocation( Point p) {
			 fDisplayBox.x=p.x;
			 fDisplayBox.y=p.y;
		}
		public void parameterUpdated(ParameterUpdateEvent pue) {
			
			// The Runnable is built only once; later events reuse it rather than allocating a new
			// one.
			if(fParamUpdateThread == null)
			{ 
			fParamUpdateThread =  new Runnable() {
				
			public void run() {
				textFigure.setText(pue.getParameter().getCurrentParameterText());				
			}};
			}
		// The text change is posted to the Swing event thread, while forceUpdate runs right away
		// on the calling thread, possibly before the new text has been set.
		SwingUtilities.invokeLater(fParamUpdateThread);
		
		forceUpdate();
		}

		/**
		 * Sets the origin and grows the box to include the corner, but displayBox rebuilds the box
		 * from the children on every call, so this only matters until the next displayBox call.
		 */
		public void basicDisplayBox(Point origin, Point corner) {
			 fDisplayBox.x=origin.x;
			 fDisplayBox.y=origin.y;
			 fDisplayBox.add(corner);
		}
		
		public Rectangle displayBox() {
			Rectangle textBox =textFigure.textDisplayBox();
			Rectangle imageBox=buttonFigure.displayBox();
			// Example: a text box at (100, 40) with height 12 and a button 16 wide gives
			// Rectangle(100, 40, RASTER_2 + 16, 12); the height comes from the text alone.
			fDisplayBox=new Rectangle( textBox.x, textBox.y, LayoutUtils.RASTER_2+imageBox.width, textBox.height);
			return fDisplayBox;
		}
		
        /**
         * Returns null rather than an empty Vector, so callers that ask an overlay for its handles
         * must handle null.
         */
        public Vector handles() {
			return null;
        }

		/**
		 * Nothing is read or written; overlays are rebuilt from the watched blocks during each
		 * online test and are never stored with the drawing.
		 */
		public void read(StorableInput dr) throws IOException {
        }
       
        public void write(StorableOutput dw) {
        }
        
		public Block getBlock() {
			return fBlockFigure.getBlock();
		}
		

		/**
		 * Fills the last known box with the view background before drawing the children, so a
		 * shorter new value does not leave characters of the old one visible.
		 */
		public void drawingMonitoringValue( Graphics g) {
			g.setColor(fEditor.getView().getBackground());
			g.fillRect( fDisplayBox.x, fDisplayBox.y, fDisplayBox.width, fDisplayBox.height);
	        super.draw(g);
		}

		/**
		 * Undoes both registrations made in the constructor; the parameter check lets blocks
		 * without a parameter still be detached from their figure.
		 */
		public void removeAsParameterUpdateListener() {
			BlockParameter blockParameter = getBlock().getParameter();
			if (blockParameter != null) {
				blockParameter.removeParameterUpdateListener(this);
			}
			fBlockFigure.removeLocationUpdateListener(this);
		}

		public void setText(String text) {
            textFigure.setText(text);  
        }
		

        /* (non-Javadoc)
         * @see DE.allevel.ad.pdraw.figures.LocationUpdateListener#onLocationUpdated(java.awt.Point)
         */
        public void onLocationUpdated(Point p) {
            // Moves both children by the offset from the stored origin, then stores the new
            // origin; for example, going from (100, 40) to (120, 50) moves each child by (20, 10).
            textFigure.moveBy( p.x-fDisplayBox.x, p.y-fDisplayBox.y);
			buttonFigure.moveBy( p.x-fDisplayBox.x, p.y-fDisplayBox.y);
			fDisplayBox.x=p.x;
			fDisplayBox.y=p.y;            
        }
        
        /**
         * Reads the block's text position afresh, so after a zoom it returns the scaled position
         * that ZoomChangedHandler passes back into onLocationUpdated.
         */
        public Point getOriginalReference() {
            return fBlockFigure.getCurrentParmeterTextPosition();
        }

		/**
		 * @return Returns the button figure
		 */
		public ButtonFigure getButtonFigure() {
			return buttonFigure;
		}
	}
    
    /**
     * Area-selection tracker started by mouseDown on empty space; mouseDrag forwards to it and
     * mouseUp finishes and clears it.
     */
    private Tool fInteractor = null;	
    
    /**
     * Shared instance created by the first getInstance call; the static setDrawingModified also
     * relies on it.
     */
    private static OnlineTestTool instance;
    
    private PropertyChangeListener fZoomValueChangedListener;
    private SimulationManager fSimulationManager;
    private OnlineTestInterpreter fInterpreter;
    private InterpreterStateChangedListener fInterpreterStateChangedListener;
    
    /**
     * Connection to the device, opened in activate and closed and set to null by deactivate,
     * finalStateReached or the WrongProgram state; deactivate's terminate loop also checks it.
     */
    private DataTransfer fDataTransfer;

    /**
     * Returns false without a message when the block is already watched or the hardware has no
     * memory table, and with a message when the count or byte limit would be exceeded; only on
     * success are the overlay, the listener and the watched-list entry added.
     */
    public boolean addWatchedBlockFigure(BlockFigure blockFigure){
        Block block = blockFigure.getBlock();
        
        // check whether already observed
        if (fWatchedBlocks.contains(block)) {
            return false;
        }
        
        Hardware hw = fWiringDiagram.getHardware();
        // now check the max watched block count
        MemoryUsageTable blockActualParameterMemory = (MemoryUsageTable) hw.getProperty("blockActualParameterMemory");
        int totalParaMem = 0;
        
        // Without the hardware's memory table no byte limit can be computed, so watching is
        // refused.
        if (blockActualParameterMemory == null) {
            return false; // prevent remaining code from throwing a null pointer exception
        }

        // Sums the memory of every watched block's class plus the new one; for example, watched
        // blocks costing 4 and 6 and a new block costing 8 give 18, which is then compared with
        // maxWatchedBytesCount.
        Iterator i = fWatchedBlocks.iterator();
        while (i.hasNext()) {
            Block watchedBlock = (Block) i.next();
            totalParaMem += blockActualParameterMemory.getMemoryUsage(watchedBlock.getClass());
        }
        totalParaMem += blockActualParameterMemory.getMemoryUsage(block.getClass());
            
        int maxWatchedBlocksCount = hw.getIntProperty("maxWatchedBlocksCount");
        // Example: with maxWatchedBlocksCount 8 and 8 entries already listed, 9 > 8 rejects the
        // block; a UDF block is listed as its root source blocks, so it can take more than one
        // entry.
        if (getWatchedBlocks().size() + 1 > maxWatchedBlocksCount) {
            JOptionPane.showMessageDialog(fEditor.getWindow(), 
                    Language.getString("onlineTestControl.maxWatchedBlocks", "A maximum number of % blocks can be watched.",maxWatchedBlocksCount),
                    Language.getString("pdraw.app.createTools.onlineTest", "Online test"), 
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        
        // now check the max watched bytes
        int maxWatchedBytesCount = hw.getIntProperty("maxWatchedBytesCount");
        if (totalParaMem > maxWatchedBytesCount) {
            JOptionPane.showMessageDialog(fEditor.getWindow(), 
                    Language.getString("onlineTestControl.maxWatchedBytes", "A maximum number of % bytes can be transferred during online test.",maxWatchedBytesCount),
                    Language.getString("pdraw.app.createTools.onlineTest", "Online test"), 
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        CurrentParameterComponentFigure currentParameterComponent= null;
       
        // The overlay registers itself with the block's parameter and figure in its constructor,
        // so from here on it must be undone through removeAsParameterUpdateListener.
        currentParameterComponent = new CurrentParameterComponentFigure( blockFigure);

        
        painter.add( currentParameterComponent);
        // The watch button is removed because setWatchUnwatchIcon never offers it for blocks that
        // are already watched.
        painter.remove(getWatchButtonFigure());
        getLocationUpdateListeners().add(currentParameterComponent);
        // addWatchedBlock also pushes the new list to the interpreter and notifies observers.
        addWatchedBlock( block);
        fEditor.getView().repaint();
        return true;
    }

    /**
     * Optional second connection to an address that the device reports; it is null when none is
     * reported, the user cancels or opening fails, and it is closed wherever fDataTransfer is
     * closed.
     */
    private DataTransfer tdeDataTransfer = null;
    private JComponent fOnlineTestToolbar;
    /**
     * Created lazily by getWatchedBlocks; code that may run before any block is watched should use
     * that getter or isBlockWatched.
     */
    private java.util.List fWatchedBlocks;
    /**
     * Last block figure that was given the watch button; a click on the watch button watches this
     * block, and mouseDown handles overlay close clicks only while it is set.
     */
    private BlockFigure fLastBlockFigure;
    private DrawingView fView;
    private OnlineTestControl fOnlineTestControl;
    /**
     * Observers of watch and unwatch events; deactivate empties this list.
     */
    private java.util.List fObserveStateListeners = new ArrayList();
    /**
     * Builds the interpreter, its state listener and the simulation manager, then assembles the
     * non-floating toolbar from the input bar (switched to online mode and disabled), the output
     * bar and the control toolbar; only getInstance calls it.
     */
    protected OnlineTestTool( LogoComfort editor ) {
    	super();
    	
    	LogoDrawing logoDrawing = (LogoDrawing) editor.drawing();
        
        fWiringDiagram = logoDrawing.getWiringDiagram();
        fEditor = editor;
        fInterpreter = new OnlineTestInterpreter(logoDrawing );
        fInterpreterStateChangedListener = new InterpreterStateChangedListener();
        fInterpreter.getStateMachine().addStateChangedListener(fInterpreterStateChangedListener);
        fSimulationManager = new SimulationManager(fEditor, fInterpreter);
        
        fOnlineTestToolbar = new JToolBar();
        fOnlineTestToolbar.setLayout(new ToolBarLayout(JToolBar.HORIZONTAL));
        ((JToolBar)fOnlineTestToolbar).setFloatable(false);
        
        InputSimulationBar inputSimulationBar = fSimulationManager.getInputBlockBar();
        inputSimulationBar.setOnlineTestMode( true);
        inputSimulationBar.setEnabled(false);
        fOnlineTestToolbar.add( inputSimulationBar);
        fOnlineTestToolbar.add( fSimulationManager.getOutputBlockBar());
        fOnlineTestControl = new OnlineTestControl(fSimulationManager);
        fOnlineTestToolbar.add( fOnlineTestControl.getToolbar());
        
        fZoomValueChangedListener = new ZoomChangedHandler();
        
        // Ties the toolbar to the context-help id so help opens on the online test topic.
        CSH.setHelpIDString(fOnlineTestToolbar, "toolbar.onlinetest");
    }
    
	/**
	 * Opens the device connection, then accepts it only when the device type is BM and the
	 * hardware class matches the diagram; on any failure it deactivates and falls back to the
	 * selection tool, otherwise it installs the toolbar, painter and listeners.
	 */
	public void activate(DrawingView view){
    	super.activate(view);
    	view.clearSelection();
    	// modem port freigeben
        fView = view;
    	// Connections left over from an earlier activation are closed only when the editor's
    	// active tool is not this tool.
    	if( fDataTransfer != null && fEditor.tool() != this) {
    		fDataTransfer.closePort();
    		fDataTransfer = null;
        }
        if( tdeDataTransfer != null && fEditor.tool() != this) {
            tdeDataTransfer.closePort();
            tdeDataTransfer = null;
        }

    	// errFlag marks a failed connection attempt, and isCanceled records that the failure came
    	// from a user cancel so that no error dialog is shown.
    	boolean isCanceled = false;
        boolean errFlag = false;
    	NetworkConfiguration nc = ((LogoDrawing)fView.drawing()).getWiringDiagram().getNetworkInfo();
       
        // dialog zur modemeinrichtung öffnen und port holen
        if( fEditor.tool() == this ) {
		    // A connection is opened only when this is the editor's active tool and none is open
		    // yet.
		    if( fDataTransfer == null ) {
		    	if( Application.getInstance().isProjectModel() ) {
		    		try {
                        // In project mode the configured network address is tried first without an
                        // error message; if that throws, getDataTransfer is called with no
                        // address.
                        fDataTransfer = DataTransferManager.getDataTransferWithoutError( nc.getIPAddress(), nc.getSubnetMask(), "Socket");
                    } catch (ExceptionAlreadyHandledException e) {
                        try {
                            fDataTransfer = DataTransferManager.getDataTransfer( true, false, null, null);
                        } catch (ExceptionAlreadyHandledException e1) {
                            errFlag = true;
                            // A cancel is recognized only by the text "User Canceled" in the
                            // exception message.
                            if(e1.getMessage().contains("User Canceled"))
                                    isCanceled = true;
                            e1.printStackTrace();
                        }
                    }
		    	} else {
		    	    
		    	    // Outside project mode the configured address is passed to getDataTransfer
		    	    // directly; any exception counts as a failure and is not rethrown.
		    	    try{
		    	    	fDataTransfer = DataTransferManager.getDataTransfer( true, false, nc.getIPAddress(), nc.getSubnetMask());
                    }
		    	    catch( Exception exp){
		    	        errFlag = true;
		    	        if( exp instanceof ExceptionAlreadyHandledException &&
                           exp.getMessage().contains( "User Canceled")){
                            isCanceled = true;
		    	        }
		    	    }
		    	}
		    }
	    }
        // A connection whose hardware is Unknown counts as a failure and goes to the error branch.
        if(fDataTransfer != null && !errFlag && !(fDataTransfer.getHardware() instanceof Unknown) ) {
            // The second connection is looked up before the device checks; if a check fails,
            // deactivate closes it again.
            tdeDataTransfer = getTDEDataTransfer(fDataTransfer);
        	// verify that the connected device is a BM
            try{
            	DeviceType deviceType;
        	   deviceType = fDataTransfer.getDeviceType();
        	   if(DeviceType.BM != deviceType) {
                   deactivate(view);
                   switchToSelectionTool();
                   new LogoError(null, "ethernet.ethernetConfigurePanel.wrongBMDevice", "The target device is not a LOGO! BM.", JOptionPane.WARNING_MESSAGE, LogoError.OK).display();
                   
                   return;
               }
            }
            catch( ExceptionAlreadyHandledException e){
                // A failure to read the device type is only printed, and activation goes on to the
                // hardware check.
                e.printStackTrace();
            }

            // Hardware classes are compared exactly, so a subclass on either side also counts as a
            // mismatch.
            if( fWiringDiagram.getHardware().getClass() != fDataTransfer.getHardware().getClass() ) {
                deactivate(view);
                switchToSelectionTool();
                
                JOptionPane.showMessageDialog(
                        			fEditor.getView().getViewComponent(),
                        			Language.getString( "onlineTestControl.wrongHardware",
                                                        "The program in the software differs from the program on the device!"),
                					Language.getString("pdraw.app.createTools.onlineTest", "Online test"),
                					JOptionPane.INFORMATION_MESSAGE);
                    
                return;
            }
	    	// Both connections go to the interpreter before simulation mode starts, so that the
	    	// interpreter has them once visualisation is switched on.
	    	fInterpreter.setDataTransfer(fDataTransfer);
            fInterpreter.setTdeDataTransfer(tdeDataTransfer);
	    	setComponentInApplication(view);
	    	
	    	fSimulationManager.setSimulationMode(true);
	    	fSimulationManager.setVisualisationEnabled(true);

	    	// deactivate sets the painter to null, so each new activation gets a fresh painter
	    	// with no leftover figures.
	    	if (painter == null) {
	    		painter = new OnlineWatchPainter();
	    	}
            
	    	((LogoDrawingView) view).addForeground(painter);

            ((LogoDrawingView) view).getZoomManager().addPropertyChangeListener(fZoomValueChangedListener);

            ModemManager.activeConnectModemActionState(true);
	    	
            fOnlineTestControl.init(fDataTransfer.getHardware());
            // update the title of the view
            AbstractTabbedPaneMDIManager mdiManager = (AbstractTabbedPaneMDIManager) Application.getInstance().getActiveMDIManager();
            // The argument 1 marks the view title as being under online test; deactivate resets it
            // with 0.
            mdiManager.updateSimulatedViewTitle((LogoDrawingView) view, 1);
    	} else{
    		// undo the activate process
    		deactivate(view);
    		//Selection Tool activieren
            switchToSelectionTool();
            // Failure path: activation is undone and the selection tool restored; the error dialog
            // is skipped only when the user cancelled.
            if(!isCanceled) {
                new LogoError(Application.getInstance().getApplicationSurface(), "onlineTestTool.error.datatransfer", 
                    "Online test failed becasue it can not connect to BM", JOptionPane.ERROR_MESSAGE, LogoError.OK).display();
            }
            
    	}
    	
    }

    /**
     * Returns a connection to the reported address only for a TcpLogo8DataTransfer; one reported
     * address is used directly, several open a chooser dialog, and an empty list, a cancel or a
     * failed transfer give null.
     */
    private DataTransfer getTDEDataTransfer( DataTransfer bmDataTransfer) {
        List tdeIps = null;
        DataTransfer tdeDataTransfer = null;
       
        try {
            if( bmDataTransfer != null && bmDataTransfer instanceof TcpLogo8DataTransfer)
                tdeIps = ((TcpLogo8DataTransfer)bmDataTransfer).getTdeIps();
        } catch (TransmissionFailedException e1) {
            e1.printStackTrace();
        }
        
        if( tdeIps != null && tdeIps.size() > 0 )
        {
            SocketParams selectedTDEIp = null;
            if( tdeIps.size() == 1 )
                selectedTDEIp = (SocketParams)tdeIps.get(0);
            else {
                OnlineTestTDEIpPanel panel = new OnlineTestTDEIpPanel( tdeIps );
                SplittedDlg dialog = SplittedDlg.create( Application.getInstance().getWindow(), panel, ControlPanel.OK_CANCEL);
                dialog.show();
                // Any result other than OK leaves selectedTDEIp null, so no second connection is
                // opened.
                if( dialog.getControlPanel().getResult() == ControlPanel.OK )
                {
                    selectedTDEIp = panel.getSelectedTDESocketParam();
                }
            }
            try {
                // The second connection uses the same interface type as the first one.
                if( selectedTDEIp != null )
                    tdeDataTransfer = DataTransferManager.getDataTransferWithoutError( selectedTDEIp.getIP(), selectedTDEIp.getMask(), bmDataTransfer.getInterfaceType());
            } catch( ExceptionAlreadyHandledException e)
            {
                e.printStackTrace();
            }
        }
        return tdeDataTransfer;
    }

    /**
     * Switches tools by selecting the selection tool's toggle action and running it, so the
     * action's selected state matches the active tool.
     */
    private void switchToSelectionTool() {
        LogoToggleAction selectionToolAction = (LogoToggleAction)fEditor.getActionManager().getActionFactory().getAction("SelectionToolAction");
        selectionToolAction.setSelected( true);
        selectionToolAction.doIt();
    }

    public void deactivate(DrawingView view){
    	super.deactivate(view);

        // The title is reset only if the view has an MDI manager.
        AbstractTabbedPaneMDIManager mdiManager = (AbstractTabbedPaneMDIManager) Util.getMDIManager(view);
        if (mdiManager != null) {
            mdiManager.updateSimulatedViewTitle((LogoDrawingView) view, 0);
        }
        
        // Observers are dropped first, so the removal events fired later by clearWatchedBlocks
        // reach no listeners.
        this.fObserveStateListeners.clear();
        
        // ports freigeben
	    while(fInterpreter.getStateMachine().isRunning() && fDataTransfer != null) {
	    	// Sends "terminate" every 100 ms until the state machine stops or fDataTransfer
	    	// becomes null, which finalStateReached does; there is no time limit.
	    	fInterpreter.getStateMachine().addInput("terminate");
	        
	    	try {
	    	    Thread.sleep(100);
	    	} catch (InterruptedException e) {
	    	    // Ignore
	    	}
	    }
      
		// Each overlay is detached from its parameter and block figure before the painter is
		// discarded, otherwise they would keep getting updates.
		if (painter != null) {
			Iterator paintedFigures = painter.getFigures().iterator();
			while (paintedFigures.hasNext()) {
				Object paintedFigure = paintedFigures.next();
				if (paintedFigure instanceof CurrentParameterComponentFigure) {
					((CurrentParameterComponentFigure) paintedFigure).removeAsParameterUpdateListener();
				}
			}
			painter.getFigures().clear();
			painter = null;
		}

	    // Empties the zoom listeners; the watch button's registration on block figures made in
	    // setWatchUnwatchIcon is not undone here.
	    getLocationUpdateListeners().clear();

	    // removeWatchedBlock clears each block's current parameter text and pushes the list, now
	    // shorter, to the interpreter.
	    clearWatchedBlocks();

	    // Deactivate simulation
	    if(fSimulationManager != null) {
            fSimulationManager.setSimulationMode(false);
        }
        
	    if (fDataTransfer != null) {
            fDataTransfer.closePort();
            fDataTransfer = null;
        }
	    
	    if (tdeDataTransfer != null) {
	        tdeDataTransfer.closePort();
	        tdeDataTransfer = null;
	    }
	    fOnlineTestToolbar.setVisible(false);
	    // The toolbar's parent panel is taken out of the view panel, so editorActivated or
	    // setComponentInApplication must add it again.
	    if( fOnlineTestToolbar.getParent() != null )
	        Application.getInstance().getWindowManager().getViewPanel().remove( fOnlineTestToolbar.getParent() );
	    ((LogoDrawingView) view).getZoomManager().removePropertyChangeListener(fZoomValueChangedListener);

        ModemManager.activeConnectModemActionState(false);
    }
    
    protected void clearWatchedBlocks(){
	    // The list is copied because removeWatchedBlock changes the watched list while it is being
	    // walked.
	    List watchedBlockList = new ArrayList( getWatchedBlocks());
	    for( int i=0; i < watchedBlockList.size(); i++)
	    {
	    	Block block =(Block)watchedBlockList.get(i);
	    	removeWatchedBlock(block);
	    }
    }
    
    /**
     * Stops the interpreter when the editor closes and waits until its state machine is no longer
     * running.
     */
    public void editorEnded( Editor editor) {
    	super.editorEnded(editor);
    	
    	fInterpreter.getStateMachine().addInput("terminate"); //$NON-NLS-1$
       
        fSimulationManager.setSimulationMode(false);

        long startWaitingTime = System.currentTimeMillis();
        // For the first second the loop runs without sleeping; after that each pass prints a
        // message and sleeps 50 ms, and the wait has no upper bound.
        while(fInterpreter.getStateMachine().isRunning()){
        	if((System.currentTimeMillis() - startWaitingTime) > 1000){
        		System.err.println("OnlineTestTool: editorEnded. StateMachine can not exit"); //$NON-NLS-1$
        		try {
        		    Thread.sleep(50);
        		} catch (InterruptedException e) {
        		    // Ignore
        		}        		
        	}
        }
    }

    /**
     * Places the toolbar in the "OnlineTest" panel at the "South" position and revalidates the
     * surface so it appears at once.
     */
    protected void setComponentInApplication( DrawingView view) {
    	
        ApplicationSurface applicationSurface = fEditor.getApplicationSurface( );
        JComponent c = Application.getInstance().getWindowManager().initToolbarPanel( "OnlineTest", "South" );
        c.add( fOnlineTestToolbar);
    	applicationSurface.revalidate();
    }
    
    public void editorActivated( Editor editor ) {
        super.editorActivated(editor);
        // Adds the toolbar back because editorDeactivated removed its parent panel from the view.
        JComponent c = Application.getInstance().getWindowManager().initToolbarPanel( "OnlineTest", "South" );
        c.add( fOnlineTestToolbar);
        fOnlineTestToolbar.setVisible(true);
        // The data table window is informed only for hardware that supports the network feature
        // and only if that window exists.
        if( fWiringDiagram.getHardware().supports("supportNetwork") && fSimulationManager.getDataTableWindow() != null )
            fSimulationManager.getDataTableWindow().setEditorActivated(true);
    }
    
    /**
     * Hides the toolbar and takes its panel out while another editor is active; editorActivated
     * reverses both steps.
     */
    public void editorDeactivated( Editor editor ) {
        super.editorDeactivated(editor);
        fOnlineTestToolbar.setVisible(false);
        if( fOnlineTestToolbar.getParent() != null )
            Application.getInstance().getWindowManager().getViewPanel().remove( fOnlineTestToolbar.getParent() );
        if( fWiringDiagram.getHardware().supports("supportNetwork") && fSimulationManager.getDataTableWindow() != null )
            fSimulationManager.getDataTableWindow().setEditorActivated(false);
    }
    
    /**
     * Hovering a block offers the watch button for it; hovering a painter figure or empty space
     * changes nothing.
     */
    public void mouseMove(java.awt.event.MouseEvent evt, int x, int y, DrawingView view) {
    	super.mouseMove(evt, x,  y,  view);
    	
		Figure figure = findFigureInDrawingAndPainters(x, y, view);

		if (figure instanceof BlockFigure) {
	        setWatchUnwatchIcon( (BlockFigure)figure);
		}
    }
    
    /**
     * Handles selection first, then in order an arrow-figure toggle, a watch-button click and an
     * overlay close click, and finally forwards the event to an area tracker if one was started.
     */
    public void mouseDown(MouseEvent e, int x, int y, DrawingView view) {
    	super.mouseDown(e, x, y, view);
    	// Do not pass the click to drawing, but pass it to parent

        Figure f = findFigureInDrawingAndPainters(x, y, view);
    	
    	// A click on empty space clears the selection unless Ctrl is held and starts an area
    	// selection that mouseDrag and mouseUp feed.
    	if (f == null) {
    	    if (!e.isControlDown()) {
    	        view.clearSelection();
    	    }
    	    fInteractor = new SelectAreaTracker();
    	}
    	else{
    	    if (!e.isControlDown()) {
    	        view.clearSelection();
    	    }

    	    // Only block figures can be selected; other figures under the cursor only clear the
    	    // selection.
    	    if( f instanceof BlockFigure) {
    	        view.toggleSelection( f );
    	    }
        }
    	
        
    	
    	Figure insideFigure = view.drawing().findFigureInside(e.getX(), e.getY());
    	
    	// Runs the hide/show action for the clicked arrow and then fires a location update on the
    	// last block, so its watch button and overlay follow the changed layout.
    	if (insideFigure instanceof ArrowImageFigure) {
			ActionManager actionManager = ((Editor) view.editor()).getActionManager();
			HideShowAction hideShowAction = (HideShowAction) actionManager.getActionFactory().getAction("HideShowAction");
			hideShowAction.setArrowImageBeforeClick((ArrowImageFigure) insideFigure);
			actionManager.invokeAction(hideShowAction);
			if(fLastBlockFigure != null)
			    fLastBlockFigure.fireLocationUpdate();
		}
    	
        if( f instanceof ButtonFigure) {
            
            ButtonFigure bf = (ButtonFigure)f;
            // The watch button is recognized by its name "watch" and always watches the last
            // hovered block.
            if( fLastBlockFigure != null && "watch".equals(bf.getName()))
                addWatchedBlockFigure(fLastBlockFigure);
        }

        if( f instanceof CurrentParameterComponentFigure) {
			ButtonFigure bf = ((CurrentParameterComponentFigure)f).getButtonFigure();
            // Only a click inside the overlay's close button counts; the overlay is taken out of
            // the painter, detached from its parameter and block figure, removed from the zoom
            // listeners, and its block is unwatched.
            if( fLastBlockFigure != null && bf.containsPoint(x,y)) {	
				CurrentParameterComponentFigure container = (CurrentParameterComponentFigure)bf.container();
				painter.remove( container);
				container.removeAsParameterUpdateListener();
				getLocationUpdateListeners().remove( container);
				removeWatchedBlock( container.getBlock());
            }
        }
	        
    	if (fInteractor != null) {
    		fInteractor.mouseDown(e, x, y, view);
    	}
    }

	/**
	 * Figures in the drawing take priority; the painter's figures are searched only when no
	 * drawing figure is at the point, and the first match in set order wins.
	 */
	protected Figure findFigureInDrawingAndPainters(int x, int y, DrawingView view) {
		Figure figure = view.drawing().findFigure(x, y);
		if (figure == null) {
			// Without an active painter only the drawing lookup counts, so null is returned when
			// it found nothing.
			if (painter == null) {
				return figure;
			}

			Set figures = painter.getFigures();
			Iterator iterator = figures.iterator();
			Figure f;
			while (iterator.hasNext()) {
				f = (Figure) iterator.next();
				if (f.containsPoint(x, y)) {
					figure = f;
					break;
				}
			}
		}
		return figure;
	}
    
    /**
     * Drags only drive an area selection that mouseDown started.
     */
    public void mouseDrag(MouseEvent e, int x, int y, DrawingView view) {
    	super.mouseDrag(e, x, y, view);
    	// Do not pass the click to drawing, but pass it to parent

    	if (fInteractor != null) {
    		fInteractor.mouseDrag(e, x, y, view);
    	}
    }

    public void mouseUp(MouseEvent e, int x, int y, DrawingView view) {
    	super.mouseUp(e, x, y, view);

    	// Finishing the area selection clears the tracker, so the next click starts over.
    	if (fInteractor != null) {
    		fInteractor.mouseUp(e, x, y, view);
    		fInteractor = null;
    	}
    }

	/**
	 * Created on first use and then reused; its name "watch" is what mouseDown checks.
	 */
	public ButtonFigure getWatchButtonFigure() {
		if (fWatchButtonFigure == null) {
			fWatchButtonFigure = new ButtonFigure("Watch.gif", "watch");
			fWatchButtonFigure.setToolTip(Language.getString("onlineTestControl.watchButtonStart"));
		}
		return fWatchButtonFigure;
	}
    
    /**
     * Offers the watch button only for unwatched blocks with a parameter that either has public
     * items in parameter item list type 1 or is a time protection parameter; for a UDF block, each
     * item's root source parameter is checked instead.
     */
    protected void setWatchUnwatchIcon(BlockFigure blockFigure) {
    	Block block = blockFigure.getBlock();
		BlockParameter blockParameter = block.getParameter();

		if (!getWatchedBlocks().contains(block) && blockParameter != null) {
			ParameterItemList actualParameterList = blockParameter
				.getParameterItems().getParameterItemListOfType(1);
		
			boolean enableWatchButton = false;
			if (actualParameterList.getPublicParameterItemList().size() > 0) {
				enableWatchButton = true;
			} else {
		        if (blockParameter instanceof UDFBlockParameter) {
		            ParameterItemList list = ((UDFBlockParameter) blockParameter).getParameterItems();
		            for (int i = 0; i < list.size(); i++) {
		                UDFParameterItem udfparmitem = (UDFParameterItem) list.get(i);
		                // blockParameter is reused here for the inner parameters, so after the
		                // loop it no longer refers to the UDF block's own parameter.
		                blockParameter = udfparmitem.getRootSourceParameterItem().getParameter();
		                if (blockParameter instanceof TimeProtectionParameter
		                		|| blockParameter instanceof Time2ProtectionParameter) {
		                    enableWatchButton = true;
		                    break;
		                }
		            }
		        } else {
		            if (blockParameter instanceof TimeProtectionParameter
		            		|| blockParameter instanceof Time2ProtectionParameter) {
		                enableWatchButton = true;
		            }
		        }				
			}			
			
			// Show the watch button if the block has public actual values
			// or a time protection parameter
			if (enableWatchButton) {
				// The shared button is moved to the block's text position, tied to the block,
				// added to the painter and registered for location and zoom updates, and the block
				// becomes fLastBlockFigure for the watch click.
				ButtonFigure watchButton = getWatchButtonFigure();
		
				Point p = blockFigure.getCurrentParmeterTextPosition();
				watchButton.setLocation(p);
				
				watchButton.setBlockFigure(blockFigure);
				painter.add(watchButton);
				
				blockFigure.addLocationUpdateListener(watchButton);
				getLocationUpdateListeners().add(watchButton);
				fLastBlockFigure = blockFigure;
			}
		}
	}
    
    /**
     * Created on first access with room for 10 entries; the list grows beyond that as needed.
     */
    public java.util.List getWatchedBlocks(){
        if (fWatchedBlocks == null){
            fWatchedBlocks = new ArrayList( 10);
        }
        return fWatchedBlocks;
    }

    /**
     * Never returns null: the set is created on first access.
     */
    public Set getLocationUpdateListeners(){
	    if( locationUpdateListeners == null)
	        locationUpdateListeners = new HashSet();
	    return locationUpdateListeners;
	}
    
    /**
     * A UDF block is recorded as its root source blocks, each at most once, rather than as itself;
     * any other block is added directly, so duplicates must be rejected by the caller.
     */
    private void addWatchedBlock( Block block) {
        if( block instanceof UDFBlock)
        {
            ParameterItemList actualParameterList = block.getParameter().getParameterItems().getParameterItemListOfType(1);
            Iterator items = actualParameterList.iterator();
            while( items.hasNext() )
            {
                ParameterItem item = (ParameterItem)items.next();
                
               if(!getWatchedBlocks().contains(((UDFParameterItem)item).getRootSourceParameterItem().getParameter().getBlock())) {
            	   getWatchedBlocks().add(((UDFParameterItem)item).getRootSourceParameterItem().getParameter().getBlock());
               }
                
            }
        }
        else
        	getWatchedBlocks().add( block);
        // A PID block is also flagged as observed by the online test, and removeWatchedBlock
        // clears the flag.
        if( block instanceof PIDBlock)
            ((PIDBlock)block).setOnlineTestObserved(true);
        
        // The interpreter always receives the whole list, not just the change.
        fInterpreter.setRequestedBlocks(getWatchedBlocks());
       
        // The event carries the block that was passed in, even when a UDF block was stored as its
        // source blocks.
        fireBlockOnlineObserveEvent( new BlockOnlineObserveEvent( this, block, true));
    }
    
    /**
     * Mirrors addWatchedBlock: a UDF block's root source blocks are removed, the list is pushed to
     * the interpreter, and the current parameter text is cleared so that no stale value is shown.
     */
    private void removeWatchedBlock( Block block) {
        if( block instanceof UDFBlock)
        {
            ParameterItemList actualParameterList = block.getParameter().getParameterItems().getParameterItemListOfType(1);
            Iterator items = actualParameterList.iterator();
            while( items.hasNext() )
            {
                ParameterItem item = (ParameterItem)items.next();
               
               if(getWatchedBlocks().contains(((UDFParameterItem)item).getRootSourceParameterItem().getParameter().getBlock())) {
            	   getWatchedBlocks().remove(((UDFParameterItem)item).getRootSourceParameterItem().getParameter().getBlock());
                }
                
            }
        }
        else
        	getWatchedBlocks().remove( block);
        if( block instanceof PIDBlock)
            ((PIDBlock)block).setOnlineTestObserved(false);
        
        fInterpreter.setRequestedBlocks(getWatchedBlocks());
        
        // Blocks without a parameter have no text to clear.
        if (block.getParameter() != null) {
        	block.getParameter().setCurrentParameterText("");
        }
        
        fireBlockOnlineObserveEvent( new BlockOnlineObserveEvent( this, block, false));
    }
    


    /**
     * The first call builds the tool for the given editor; later calls keep the same instance and
     * rebind it through initialize.
     */
    public static OnlineTestTool getInstance(LogoComfort editor) {
        if( instance == null ) {
            instance = new OnlineTestTool(editor);
        }
        else {
            instance.initialize( editor);
        }
        return instance;        
        
    }
    
    

    public void initialize( LogoComfort editor) {
    	// Message sizes are refreshed on every call, even when the editor and diagram have not
    	// changed.
    	fInterpreter.getMessageDataCenter().updateMessageSize();
    	fInterpreter.getTdeMessageDataCenter().updateMessageSize();
    	
    	LogoDrawing logoDrawing = (LogoDrawing) editor.drawing();
    	// Same editor and same diagram: nothing else needs to be rebound.
    	if ( fEditor == editor &&
    			fWiringDiagram == logoDrawing.getWiringDiagram()) {
    		return;
        }
    	
    	// Runs before fEditor is replaced, so the previous editor is the one switched away from
    	// this tool.
    	setCurrentEditorToSelectionTool();
    	fInterpreterStateChangedListener.setVisualisationEnabled( true);
    	fWiringDiagram = logoDrawing.getWiringDiagram();
        fEditor = editor;
        
       
        // The interpreter and simulation manager are rebound to the new diagram and editor, so
        // later activations talk about the right model.
        fInterpreter.setWiringDiagram( fWiringDiagram);
        fSimulationManager.setEditor(fEditor);
        fSimulationManager.setWiringDiagram(fWiringDiagram);
    }

    /**
     * Switches the current editor to the selection tool only if it has a view and this tool is
     * active; returns whether it switched.
     */
    private boolean setCurrentEditorToSelectionTool() {
        if (fEditor != null && fEditor.getView() != null && fEditor.tool() == this) {
            ActionFactory actionFactory = fEditor.getActionFactory();
            SelectionToolAction selectionToolAction =
                (SelectionToolAction)actionFactory.getAction("SelectionToolAction");
            fEditor.setTool( selectionToolAction.getSelectionTool(), 
                    Language.getString("pdraw.app.createTools.selection", "selection tool"), selectionToolAction);
            return true;
        }
        return false;
    }
    /**
     * Safe to call before any block was watched, because it does not create the list.
     */
    public boolean isBlockWatched( Block b) {
        if( fWatchedBlocks == null)  
            return false;
        return fWatchedBlocks.contains( b);
    }
    
    /**
     * Turns interpreter state changes into visualisation switches, port closing, dialogs and
     * teardown.
     */
    private class InterpreterStateChangedListener implements StateMachine.StateChangedListener{

        /**
         * Visualisation flag of the previous state, used to detect the change from on to off that
         * resets inputs and outputs.
         */
        private boolean fVisualisationEnabled;
        public void setVisualisationEnabled( boolean newValue) {
            this.fVisualisationEnabled = newValue;
        }

        /**
         * When the interpreter ends, visualisation stops and both connections are closed;
         * CommunicationError also shows an error dialog.
         */
        public void finalStateReached(StateMachine stateMachine, StateMachine.State state) {
            fSimulationManager.setVisualisationEnabled(false);

            if (fDataTransfer != null) {
                fDataTransfer.closePort();
                fDataTransfer = null;
            }
            
            if (tdeDataTransfer != null) {
                tdeDataTransfer.closePort();
                tdeDataTransfer = null;
            }
            
            if( state == state.getState(OnlineTestProtocolHandler.CommunicationError.class)){
                JOptionPane.showMessageDialog(
                        (LogoDrawingView) fView,
                        "Fehler bei der Kommunkation mit dem Gerät",
                    	"Online test",
                    	JOptionPane.ERROR_MESSAGE);
            }
            
        }

        public void stateChanged(StateMachine stateMachine, StateMachine.State state) {
            // Visualisation stays on only in the ConnectedTesting, OnlineTestInterrupted and
            // DeviceTimeout states.
            boolean visualisationEnabled = (state == state.getState(OnlineTestProtocolHandler.ConnectedTesting.class) ||
                    state == state.getState(OnlineTestProtocolHandler.OnlineTestInterrupted.class) ||
                    state == state.getState(OnlineTestProtocolHandler.DeviceTimeout.class));
            fSimulationManager.setVisualisationEnabled(visualisationEnabled);
            
            // A program mismatch closes both connections, tells the user, ends the test and
            // returns to the selection tool.
            if(state == stateMachine.getState(OnlineTestProtocolHandler.WrongProgram.class)){
            	if (fDataTransfer != null) {
    	            fDataTransfer.closePort();
                    fDataTransfer = null;
	            }
	            if( tdeDataTransfer != null) {
    	            tdeDataTransfer.closePort();
                    tdeDataTransfer = null;
	            }
            	JOptionPane.showMessageDialog(
		    			 fEditor.getView().getViewComponent(),
		    			 Language.getString("onlineTestControl.wrongProgram","The program in the software differs from the program on the device!"),
						 Language.getString("pdraw.app.createTools.onlineTest", "Online test"),
						JOptionPane.INFORMATION_MESSAGE);
		    	   
		    	 deactivate(fEditor.getView());
		    	 //Selection Tool activieren
                switchToSelectionTool();
			}
            
            // Inputs and outputs are reset only when visualisation goes from on to off, not on
            // every state that has it off.
            if( fVisualisationEnabled && !visualisationEnabled) {
               fSimulationManager.resetInputs();
               fSimulationManager.resetOutputs();
            }
            
            // The device-stopped message is posted to the Swing event thread and shown there.
            if(state == stateMachine.getState(OnlineTestProtocolHandler.DeviceStopped.class)){
               SwingUtilities.invokeLater(new Thread(){
                   public void run(){
                           JOptionPane.showMessageDialog(
                   	    			 fEditor.getView().getViewComponent(),
                   	    			 Language.getString("onlineTestControl.deviceStopped","The device was stopped."),
                   					 Language.getString("pdraw.app.createTools.onlineTest", "Online test"),
                   					JOptionPane.INFORMATION_MESSAGE);
                           
                   }                   
                   } );
            }
            
            // A WrongHardware state only shows a message; ports and the tool are left as they are.
            if(state == stateMachine.getState(OnlineTestProtocolHandler.WrongHardware.class)){
		    	JOptionPane.showMessageDialog(
		    			 fEditor.getView().getViewComponent(),
		    			 Language.getString("onlineTestControl.noConnection","Onlinetest not supported by the connected device."),
						 Language.getString("pdraw.app.createTools.onlineTest", "Online test"),
						JOptionPane.INFORMATION_MESSAGE);
		    	                               
            }

            // Stored last so that the next call compares against this state.
            fVisualisationEnabled = visualisationEnabled;
            
        }
    }

    //----------------------------------------------------------------------------------------------------------------------
    private class WatchedBlocksTableModel extends AbstractTableModel {
        /**
         * Three columns of the watched-block list, read live: the block number string, the block
         * itself and its current parameter text.
         */
        private final String[] fHeaderStrings = {"Nr","Funktion","Aktualwert"};
        public String getColumnName(int column) {
            return fHeaderStrings[column];
        }
       
        public int getRowCount() {
            return getWatchedBlocks().size();
        }
      
        public int getColumnCount() {
            return 3;
        }
       
        public Object getValueAt(int rowIndex, int columnIndex) {
            Object value=null;
            
            // Rows follow getWatchedBlocks directly, so a row index is valid only while that list
            // is unchanged.
            Block block= (Block)getWatchedBlocks().get(rowIndex);
            
            switch(columnIndex) {
	            case 0: value=block.getNumberString();
	            			break;
	            case 1: value=block;
	            		break;
	            // Assumes every watched block has a parameter.
	            case 2: value=block.getParameter().getCurrentParameterText();
	            		break;
	            // Not reached while getColumnCount returns 3.
	            default:
	            	value="nichts";
	            	break;
            }
            return value;
        }
    }

    /**
     * activation flag to communicate message area with bm
     */
    private static boolean fEnableMessageOnlineTest = false;
    /**
     * Foreground painter holding the watch button and the overlays; it exists only between
     * activate and deactivate, so code that runs outside an online test must handle null.
     */
    private OnlineWatchPainter painter;
    

    /**
     * returns if the message block online test is active
     * @return if true the blocks onlinetest class supports messages
     */
    public static boolean isMsgOnlineTestEnabled() {
        return fEnableMessageOnlineTest;
    }
    /**
     * enables for msg block onlinetest
     * @param enabled is true the msg block supports online test
     */
    public static void setMsgOnlineTestEnabled(boolean enabled) {
        fEnableMessageOnlineTest = enabled;
    }
    
    /**
     * Requires getInstance to have run first and the current editor to have a view, otherwise it
     * dereferences null.
     */
    public static void setDrawingModified() {
        instance.fEditor.getView().getModel().setModified(true);
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.pdraw.simulation.RunningTool#getInterpreter()
     */
    public OnlineTestInterpreter getInterpreter() {
        return fInterpreter;
    }

    /* (non-Javadoc)
     * @see DE.allevel.ad.pdraw.simulation.RunningTool#getActionOwner()
     */
    public ActionOwner getActionOwner() {
        return fOnlineTestControl;
    }

    public SimulationManager getSimulationManager() {
        return fSimulationManager;
    }

    /**
     * @return Returns the fDataTransfer.
     */
    public DataTransfer getDataTransfer() {
        return fDataTransfer;
    }
    
    /**
     * @return Returns the fWiringDiagram.
     */
    public WiringDiagram getWiringDiagram() {
        return fWiringDiagram;
    }
    
    public OnlineWatchPainter getPainter() {
		return painter;
	}
    
    public void setPainter( OnlineWatchPainter painter) {
        this.painter = painter;
    }
    
    /* (non-Javadoc)
     * @see DE.allevel.ad.pdraw.simulation.RunningTool#getEditor()
     */
    public Editor getEditor() {
        return fEditor;
    }
	
	/**
	 * A listener is added at most once.
	 */
	public void addOnlineObserveStateListener( BlockOnlineObserveListener listener) {
        if( !fObserveStateListeners.contains( listener))
            fObserveStateListeners.add( listener);
    }
    
    public void removeOnlineObserveStateListener( BlockOnlineObserveListener listener) {
        fObserveStateListeners.remove( listener);
    }
   
    public void fireBlockOnlineObserveEvent( BlockOnlineObserveEvent evt) {
        // Listeners must not add or remove observers from inside blockObserveStateUpdate, because
        // changing the ArrayList during this for-each throws ConcurrentModificationException.
        for( Object obj : fObserveStateListeners)
            ((BlockOnlineObserveListener)obj).blockObserveStateUpdate( evt);
    }
}
