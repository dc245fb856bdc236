/*
 * Adapts the shared LOGO editor to ladder diagrams (KOP/LAD), while the device, compiler and error
 * data still work on the function block diagram (FBD). On upload or import the FBD is compiled
 * into a WiringDiagramKop with CompilerFupToKop, set as the current diagram and laid out by
 * LayoutProducerKop. On download, and when showing diagram info, the FBD is taken back with
 * getFup(), and its error and warning tables are mapped onto the matching KOP blocks before they
 * are shown. The class also builds the KOP drawing, view, menus, toolbars and action factory, and
 * keeps the block catalog tree and the toolbar block buttons in line with the current hardware.
 */
package DE.allevel.ad.kop.app;

import CH.ifa.draw.framework.Tool;
import CH.ifa.draw.standard.StandardDrawingView;

import DE.allevel.ad.kop.model.KopProgrammingLanguage;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerException;
import DE.allevel.ad.kop.model.kopfupcompiler.CompilerFupToKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.EditorInfo;
import DE.allevel.ad.logo.app.MenuManager;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.action.LogoToggleAction;
import DE.allevel.ad.logo.app.comp.HideableToolBar;
import DE.allevel.ad.logo.app.comp.RolloverButtonToolBar;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.DataTransferManager;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockGroup;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Log4Test;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.SoundProxy;
import DE.allevel.ad.pdraw.action.BlockToolAction;
import DE.allevel.ad.pdraw.action.SimulationToolAction;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.ImageBlockTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.pdraw.standard.TreeImageBlockTool;
import DE.allevel.ad.pdraw.util.GridInfo;
import DE.allevel.ad.pdraw.util.LineGridPainter;
import DE.allevel.ad.pdraw.util.PageLinePainter;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

public class LogoComfortKOP extends LogoComfort {

	/**
	 * Create the drawing view for this application.
	 */
	protected StandardDrawingView createDrawingView() {
		// The view is sized from the application's drawing view size, gets a page-line painter and
		// a grid painter as backgrounds, and has no border, so the grid alone marks its edge.
		Dimension d = getDrawingViewSize();
		
		LogoDrawingView view = new LogoDrawingViewKOP(this, d.width, d.height);
		
		// Set Help ID
		CSH.setHelpIDString(view, "window.DrawingView");	
		
		GridInfo gridInfo = new GridInfo(view);
	
		view.setGridInfo(gridInfo);
		
		view.setAutoscrolls(false);
		
		view.addBackground(new PageLinePainter());
		view.addBackground(new LineGridPainter(view.getGridInfo()));
		
		view.setBorder(null);		
		
		return view;
	}
	
	
	/**
	 * create the BlockToolActions for the current hardware:
	 *  * only one Tool is needed, but we need a ToolAction
	 *    for every ToolButton
	 */
	protected BlockToolAction[] createBlockToolActions() {
		// Builds one BlockToolAction per child group of the hardware's root block group, each with
		// its own ImageBlockTool, named "BlockToolAction0", "BlockToolAction1" and so on by index.
		// With no hardware set, it returns an empty array and no catalog tree is built.
		BlockToolAction[] blockToolActions = null;
		BlockGroup rootBlockGroup = null;
		if (fHardware != null) {
			rootBlockGroup = 
				KopProgrammingLanguage.getInstance().getAvailableBlockGroups(fHardware);
	
			blockToolActions = new BlockToolAction[rootBlockGroup.getElementCount()];
			for (int i = 0; i < rootBlockGroup.getElementCount(); i++) {
				BlockGroup blockGroup = (BlockGroup)rootBlockGroup.getElementAt(i);	
				Tool tool = new ImageBlockTool(blockGroup);
				
				BlockToolAction bta = 
					(BlockToolAction)getActionManager().getActionFactory()
									.getAction("BlockToolAction", "BlockToolAction"+i);
				bta.setIcon(blockGroup.getIconName());
				bta.setTextKey("block."+blockGroup.getName());
				bta.setDefaultText(blockGroup.getName());
				bta.setTool(tool);
				
				blockToolActions[i] = bta;
			}
			
			// The catalog tree tool covers the whole root group, so it is made once here next to
			// the per-group toolbar actions.
			fTreeImageBlockTool = new TreeImageBlockTool(rootBlockGroup, false);
			// set the catalog tool when the mouse is pressed on the tree
			JTree blockTree = fTreeImageBlockTool.getBlockTree();
			blockTree.addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					// Switching only when another tool is active keeps repeated clicks in the tree
					// from setting up the catalog tool again.
					if (fTool != fTreeImageBlockTool)
						setTool(fTreeImageBlockTool,
							Language.getString("tool.catalog", "Catalog"),
							new SimulationToolAction());
				}
			});
		} else {
			blockToolActions = new BlockToolAction[0];
		}
		return blockToolActions;
	}

	
	public EditorInfo getEditorInfo(){
		return new KopEditorInfo();
	}
	
	
	
	public void init(Application application) {
		open();
		// open() runs first, then the application is stored before the menu bar and toolbar are
		// built from its action groups.
		fApplication = application;
		getMenuManager().getMenuBar(application.getMenuActionGroup());
		// create the toolBar
		fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());
		// Separators go in at fixed component positions 5, 10, 13, 16, 19 and 22, which match the
		// order of buttons in the application's toolbar action group.
		for (int i=0; i<fStandardToolBar.getComponentCount(); i++) {
			if (i ==5 || i==10 || i==13 || i==16 || i==19 || i==22) {
				// put separators
				((HideableToolBar)fStandardToolBar).addSeparator(20, 4, i);
			}
		}
		
	}
    
	public MenuManager getMenuManager() {
		// A manager created earlier by the superclass is replaced, so this editor always works
		// with a KopMenuManager.
		if ((fMenuManager == null) || !(fMenuManager instanceof KopMenuManager)) {
			fMenuManager = new KopMenuManager(this);
		}

		return fMenuManager;
	}

	/**
	 * Returns false when nothing was uploaded or the FBD could not be compiled to LAD; in both
	 * cases the current diagram is left as it was.
	 */
	public boolean upload(ProgressListener progressListener, DataTransfer dt) {
		WiringDiagram wiringDiagramFup = uploadWiringDiagram(progressListener, dt);
		if (wiringDiagramFup == null)
			return false;
		
		// just show FBD if it contains a UDF block:
		if (wiringDiagramFup.hasUDFBlock()) {
			setWiringDiagram(wiringDiagramFup);
			return true;
		}
			
		CompilerFupToKop compilerFupToKop = new CompilerFupToKop();
		WiringDiagramKop wiringDiagramKop = null;
		try {
			wiringDiagramKop =
				compilerFupToKop.compile(wiringDiagramFup);
		} catch (CompilerException e) {
			JOptionPane.showMessageDialog(
				getApplicationSurface(),
				e.getMessage(),
				Language.getString("file.convertToKop", "Convert to LAD"),
				JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		// set the created KOP-WiringDiagram
		setWiringDiagram(wiringDiagramKop);
		
		// set the layout of the WiringDiagram
		LayoutProducerKop layoutProducer =
			new LayoutProducerKop(getView(), wiringDiagramKop.getBlocks());
		layoutProducer.layout();
		return true;
	}
	
	protected LogoDrawingKOP createDrawing() {
		LogoDrawingKOP logoDrawingKOP = new LogoDrawingKOP();
		// The hardware comes from the fresh drawing's diagram, which LogoDrawingKOP creates on
		// first access as an empty WiringDiagramKop.
		setHardware(logoDrawingKOP.getWiringDiagram().getHardware());
		return logoDrawingKOP;
	}
	
	/**
	 * Check the drawing before the start of the simulation 
	 */
	public boolean checkDrawing() {
		// check unconnected contacts
		if (!((WiringDiagramKop)((LogoDrawing)drawing()).
				getWiringDiagram()).getNotConnectedContacts().isEmpty()) {
			String message =
				Language.getString(
					"msg.unconnectedContacts",
					"The wiring diagram contains unconnected Contacts.\nDo you wish to connect them with the power rail?");
			int rw =
				JOptionPane.showConfirmDialog(
					getWindow(),
					message,
					Language.getString(
						"edit.connectContactsWithPowerRail",
						"Connect contacts with power rail"),
						JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (rw == JOptionPane.CANCEL_OPTION)
				return false;
			if (rw == JOptionPane.YES_OPTION) {
				// connect contacts with power rail
				LogoAction 
					connectAction = getActionFactory().getAction(
								"DE.allevel.ad.kop.app.ConnectWithPowerRailAction");
				getActionManager().invokeAction(connectAction);
			}
		}
		return true;
	}

	public void download(DataTransfer dt) {
		// check unconnected contacts, call it before getting
		// the wiring diagram (could be changed)
		checkDrawing();
		
		// return the FBD so the fup_compiler can process it
		WiringDiagram wd = ((LogoDrawing)drawing()).getWiringDiagram().getFup();
		
		showStatus(Log.printStartSequence(Language.getString("msg.com.downloadTo", 
									"PC-->LOGO!", 
									Language.getString("hardware.family.name", "Device"))));
		
		// Warnings are mapped to KOP blocks and shown before the transfer; errors are mapped next
		// and stop the download if any exist.
		Hashtable ht = transferErrorAndWarningInfo(wd.getWarnings());
		
		displayDict(ht);
		
		ProgressIndicator progressListener = new ProgressIndicator(getApplicationSurface().getWindow());
		progressListener.setTitle(
			Language.getString("msg.com.downloadTo", "PC --> Device",
			Language.getString("hardware.family.name", "Device")));
		progressListener.setNote(
			Language.getString("msg.datatransfer", "Tranfering data..."));
		
		ht = transferErrorAndWarningInfo(wd.getErrors());
		
		try {
			// An error table that is not empty ends here: the status, message window and an error
			// dialog are all filled before ExceptionAlreadyHandledException skips the generic
			// handler.
			if (ht.size() != 0) {
				showStatus(Language.getString("error.com.downloadFailed", "Download failed"));
				displayDict(ht);
				
				String error =
					Language.getString("error.com.downloadFailed", "Download failed");
				String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");
				new LogoError (getApplicationSurface().getWindow(), msg, msg, JOptionPane.ERROR_MESSAGE).display();
				
				Log.println (error);
				throw new ExceptionAlreadyHandledException();
			}
			
			if (dt == null) {
				// Without a given transfer, one is created from the diagram's network info (IP
				// address and subnet mask).
				dt = DataTransferManager.getDataTransfer(true, 
						true, 
						wd.getNetworkInfo().getIPAddress(), 
						wd.getNetworkInfo().getSubnetMask());
			}
		
			if (!dt.isTransmissionPossible(getApplicationSurface()))
				throw new ExceptionAlreadyHandledException();
		
			if (dt.isCopyToSDCard() &&
				!dt.downloadToSDCard()) {
	            
	        	new LogoError (fApplicationWindow.getWindow(), 
	         		"extra.transfer.toSDCard.failed", 
					"Failed to download program to SD card.",
					JOptionPane.ERROR_MESSAGE).display();         
	        	
	         	throw new ExceptionAlreadyHandledException();	
	        }
					 	
			// Optional delay, configurable with LogoProperties.
			int tmpDelay = LogoProperties.instance().getIntProperty("FW_RUNSTOP_READ_DELAY", -1);
			if (tmpDelay != -1 && tmpDelay > 0) {
				Thread.sleep(tmpDelay);	
			}
			
			// device state 3: editing mode
			if (wd.getHardware().supports("transmissionPossible")
				&& dt.getDeviceState() == 3) {
				
				new LogoError(null, "changeDeviceState.downloadineditingstate", 
						
						"Can't download in editing mode.").display();

				throw new ExceptionAlreadyHandledException();
			}
			
			// The progress range runs from 0 to the number of bytes this hardware transfers on
			// download, so the listener attached to the transfer can report bytes sent.
			progressListener.setMinimum(0);
			progressListener.setMaximum(dt.getHardware().getNumberOfDownloadTransferBytes());
			progressListener.setValue(0);
			
			dt.addProgressListener(progressListener);
			progressListener.setVisible(true);
			
			// The view writes the program through the transfer; any exception from here on reaches
			// the generic handler below.
			view().download(dt);
			if(Global.fun) {
				SoundProxy.getInstance().getClip("TransferOk.au").play();
			}
			showStatus(Language.getString("error.com.downloadOk", "Download successful"));
			Log.println ("log.downloadOk", "*** Download succesful");
			
			// After the download the connection is rebuilt when transmission is no longer
			// possible, then a device in STOP is offered a switch to RUN.
			if (wd.getHardware().supports("transmissionPossible")) {
				
					// state of DEVICE
	                if (!dt.isTransmissionPossible(getApplicationSurface())) {
	                    dt.rebuildConnection();
	                }
	                // state of DEVICE (2: STOP mode)
	                int deviceState = dt.getDeviceState();
	                if (deviceState == 2) {
	                    int rv = JOptionPane.showConfirmDialog(
	                             null,
	                             Language.getString("onlineTestControl.changeToRunQuestion",
	                                                "The device is in STOP mode.\nChange to RUN?"),
	                             Language.getString("hardware.family.name", "Device"),
	                             JOptionPane.YES_NO_OPTION);
	
	                    if (rv == JOptionPane.YES_OPTION) {
	                        dt.startLogo();
	                    }
	                }						
			}
			Log4Test.writelog("LogoComfortKOP->download end");
		} catch (ExceptionAlreadyHandledException eahe) {
			return;
		} catch (Exception e) {
			e.printStackTrace();
			progressListener.setVisible(false);
			String s = Language.getString("error.com.downloadFailed", "Download failed");

			if (e instanceof ProgramException && ((ProgramException)e).getUser() != null) {
				s = ((ProgramException)e).getUser();
			} else

				if ((e instanceof TransmissionFailedException) &&
					(((TransmissionFailedException)e).getError() == 246)) { 
					s = Language.getString("changeDeviceState.ineditingstate", "Can't switch to run mode.");
				}
			
			showStatus(s);
			Log.println (s);

			final LogoError error = new LogoError(getApplicationSurface().getWindow(), s);
			
			// The error dialog is shown later on the event thread, after the finally block has
			// closed the port and disposed of the progress window.
			SwingUtilities.invokeLater(new Runnable() {
			   public void run() {error.display();}
		} );
			
		} finally
		{
			// Runs on every exit, including the early returns for handled errors, so the port is
			// closed and the progress window disposed in each case.
			if ( dt != null )
			{
				dt.closePort();
				dt = null;				
			}

			progressListener.dispose();
		}
	}
	
	public ActionFactory getActionFactory() {
	    // Created on first call; initializeActionFactory runs once at that time to register the
	    // KOP-specific actions.
	    if (fActionFactory == null) {
	        fActionFactory = new ActionFactory(this);
			initializeActionFactory(fActionFactory);
	    }
	
	    return fActionFactory;
	}
	/**
	 * display information about wiring diagram
	 */
	public void displayInfoWiringDiagram() {
	  	
	   	// A failure while listing used resources is printed and the rest of the report still runs.
	   	try {
	   		displayUsedRessources();
	   	} catch (Exception exp) {
	   		exp.printStackTrace();
	   	}
	    
	  	Log.println("");
	    
	  	displaySuitableHardware();
	  	
	  	// the FBD holds the errors and warnings
	    WiringDiagram wd = ((LogoDrawing)drawing()).getWiringDiagram().getFup();
	
	    // Errors and warnings come from the FBD and are mapped to KOP blocks; the "LAD:" heading
	    // is written only when at least one of the two has entries.
	    Dictionary errors = transferErrorAndWarningInfo(wd.getErrors());
	    Dictionary warnings = transferErrorAndWarningInfo(wd.getWarnings());
	    
	    if ((!errors.isEmpty()) || (!warnings.isEmpty())) {
	    	Log.println("");
	    	Log.println(Language.getString("editor.documentName.kopEditor", "LAD")
	    					+":");
	    }
	  	
	  	displayDict(errors);
	  	displayDict(warnings);
	}

	/**
	 * The superclass reads the file into an FBD drawing; that drawing is kept here because
	 * initDrawing() later replaces it and its comments are needed afterwards. A compile error
	 * shows a dialog and returns false, leaving the FBD drawing in place.
	 */
	protected boolean readFromImport(String file, ProgressListener progressListener)
	throws IOException
	{
		if (!super.readFromImport(file, progressListener))
			return false;

		// Save FUP-Drawing (including comments)	
		LogoDrawing fupDrawing = (LogoDrawing)drawing();
			
		// This is the original FUP-WiringDiagram
		WiringDiagram wiringDiagramFup = fupDrawing.getWiringDiagram();

		// convert wiring diagram from FBD --> KOP
		CompilerFupToKop compilerFupToKop = new CompilerFupToKop();

		WiringDiagramKop wiringDiagramKop = null;

		try {
			wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
		} catch (CompilerException compilerException) {
			JOptionPane.showMessageDialog (
				getWindow(),
				compilerException.getMessage(),
				"Error",
				JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// initialize the drawing
		initDrawing();
		
		// set the created KOP-WiringDiagram
		setWiringDiagram(wiringDiagramKop);

		// set the layout of the WiringDiagram
		LayoutProducerKop layoutProducer =
			new LayoutProducerKop(view(), wiringDiagramKop.getBlocks());
		layoutProducer.layout();

		// restore comments
		LogoDrawing kopDrawing = (LogoDrawing)drawing();		
		// Comments are copied from the old FBD drawing to the new KOP drawing only after layout,
		// when the KOP figures exist.
		compilerFupToKop.transferComments(kopDrawing, fupDrawing);
				
		return true;
	}
	
	/**
	 * Initializes the ActionFactory, custom actions for this editor can be
	 * created during the init phase
	 */
	 
	protected void initializeActionFactory(ActionFactory actionFactory) {
		// Each KOP action class is requested under the generic name the rest of the editor uses,
		// such as "SimulationToolAction" in addTools and "OnlineTestToolAction" in
		// setOnlineTestActivated.
		actionFactory.getAction("DE.allevel.ad.kop.app.KopDeleteFiguresAction","DeleteFiguresAction");
		actionFactory.getAction("DE.allevel.ad.kop.app.KopSimulationToolAction","SimulationToolAction");
		actionFactory.getAction("DE.allevel.ad.kop.app.KopOnlineTestToolAction","OnlineTestToolAction");
	    actionFactory.getAction("DE.allevel.ad.kop.app.KopPasteAction", "PasteAction");
	    actionFactory.getAction("DE.allevel.ad.kop.app.KopInsertBlockAction", "InsertBlockAction");
	}
	
	public View loadDocument(File file, ProgressListener progressListener) {
		View view = super.loadDocument(file, progressListener);
		// After a load the diagram is taken to be a WiringDiagramKop; its contacts are registered
		// so they follow block name changes.
		if (view != null && ((LogoDrawing)drawing()).getWiringDiagram() != null) {
			WiringDiagramKop kop = (WiringDiagramKop)((LogoDrawing)drawing()).getWiringDiagram();
			// register contacts as block name change listeners
			kop.registerContactsAsBlockNameChangedListener();
		}
		return view;
	}
	
	/**
	 * @see LogoComfort
	 */
	protected void addTools(JToolBar palette) {
			// Tool groups come in this order: selection and connection tools, alignment, the
			// hardware's block buttons, view splitting from the active MDI manager's factory,
			// zoom, markers and conversion to FBD, then simulation and online test.
			ActionFactory actionFactory = getActionManager().getActionFactory();
		
			RolloverButtonToolBar toolbar = (RolloverButtonToolBar)palette;
		    toolbar.add( (LogoToggleAction) actionFactory.getAction("SelectionToolAction"));
		    toolbar.add( (LogoToggleAction) actionFactory.getAction("ConnectionToolAction"));
		    toolbar.add( (LogoToggleAction) actionFactory.getAction("CutConnectToolAction"));
		    toolbar.add( (LogoToggleAction) actionFactory.getAction("ConnectedTextToolAction"));
	
		    toolbar.addSeparator(18,6);
		    
		    toolbar.add( actionFactory.getAction("AlignBlocksAutomaticallyAction"));
		    toolbar.add( actionFactory.getAction("AlignVerticalAction"));
	    	toolbar.add( actionFactory.getAction("AlignHorizontalAction"));
		    toolbar.add( actionFactory.getAction("SpaceHorizontalAction"));
		    toolbar.add( actionFactory.getAction("SpaceVerticalAction"));
		    
		    toolbar.addSeparator(18,6);
		    
		    BlockToolAction[] blockToolActions = getBlockToolActions();
		    for (int i=0; i<blockToolActions.length; i++){
		        toolbar.add(blockToolActions[i]);
		    }
		    
			toolbar.addSeparator(18,6);
			ActionFactory tabbedPaneActionFactory = Application.getInstance().getActiveMDIManager().getActionFactory();
			toolbar.add( tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction"));			
			toolbar.add( tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction"));
			toolbar.add( tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction"));
		    
		    toolbar.addSeparator(18,6);
		    
		    toolbar.add( actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomInAction"));
		    toolbar.add( actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomOutAction"));
	
			toolbar.addSeparator(18,6);
	
		    toolbar.add( actionFactory.getAction("MarkerAction"));
		    toolbar.add( actionFactory.getAction("ShowDrawingDimensionAction"));
			toolbar.add( actionFactory.getAction("DE.allevel.ad.kop.app.ConvertToFupAction"));		    
		    
		    toolbar.addSeparator(18,6);
		    toolbar.add( (LogoToggleAction) actionFactory.getAction("SimulationToolAction"));
			toolbar.add( (LogoToggleAction) actionFactory.getAction("OnlineTestToolAction"));
	}

	/**
	 * newHardware must not be null; the online test tool is enabled only when the hardware
	 * supports "onlineTest".
	 */
	protected void setOnlineTestActivated(Hardware newHardware)	{
		// enable or disable the action
		getActionFactory().getAction("OnlineTestToolAction").setActivated(
				newHardware.supports("onlineTest")	
			);		
	}
	
	// Transfer information about errors and warnings:
	// Replace Blocks from fup with blocks from kop,
	// so information is used for kop.getErrors()
	private Hashtable transferErrorAndWarningInfo(Hashtable ht) {
		if (ht.size() > 0) {
			String key = ht.keys().nextElement().toString();
			 
			WiringDiagramKop wdKop = (WiringDiagramKop)((LogoDrawingKOP)drawing()).getWiringDiagram();
			
			Hashtable newErrors = new Hashtable();			
			Vector blockVector = (Vector)ht.get(key);
			Vector blockVectorKop = new Vector(blockVector.size());
			for (Iterator iter = blockVector.iterator(); iter.hasNext(); ) {
				Block block = (Block)iter.next();
				Block blockKop = wdKop.getBlock(block.getOpcode(), block.getNumber());
				blockVectorKop.add(blockKop);
			}
			newErrors.put(key, blockVectorKop);
			return newErrors;
		}
		return ht;
	}
}
