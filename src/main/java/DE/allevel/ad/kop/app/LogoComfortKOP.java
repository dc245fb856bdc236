/*
 * Adapts the LogoComfort editor to ladder diagrams (shown to the user as "LAD"): it supplies a KOP
 * drawing view and drawing, menu manager, editor info, block tool actions built from
 * KopProgrammingLanguage, and an action factory that has KOP action classes registered in it.
 * Uploads and imports are compiled with CompilerFupToKop into a WiringDiagramKop, set on the
 * editor and then laid out by LayoutProducerKop. Downloads and the info display work on the
 * diagram returned by getFup() of the current drawing's wiring diagram. Their error and warning
 * tables pass through transferErrorAndWarningInfo, which swaps each listed block for the KOP block
 * with the same opcode and number. fHardware, set in createDrawing, decides which block tools
 * createBlockToolActions builds.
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
import DE.allevel.ad.logo.util.ZoomScaleUtil;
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

/**
 * Editor for ladder diagrams built on LogoComfort; most members override factory or workflow
 * methods of the base editor to plug in KOP types and KOP-specific actions.
 */
public class LogoComfortKOP extends LogoComfort
{


	public LogoComfortKOP()
	{
		super();

	}

	/**
	 * Creates the DrawingViews for the application 
	 * 
	 * @return DrawingView
	 */
	protected StandardDrawingView createDrawingView()
	{
		Dimension d = getDrawingViewSize();
		LogoDrawingView view = new LogoDrawingViewKOP(this, d.width, d.height);
		CSH.setHelpIDString(view, "window.DrawingView");
        // The grid info must be set on the view before the LineGridPainter is created, because the
        // painter is built from view.getGridInfo(); reversing these steps would hand the painter
        // whatever grid info the view held before.
        GridInfo gridInfo = new GridInfo(view);
        view.setGridInfo(gridInfo);
		view.setAutoscrolls(false);
		view.addBackground(new PageLinePainter());
		view.addBackground(new LineGridPainter(view.getGridInfo()));
		view.setBorder(null);
		return view;
	}
    
    /**
       *
       * @return BlockToolAction[] array of BlockToolAction for available blocks
       */
      protected BlockToolAction[] createBlockToolActions() {
        // With no hardware the result is an empty array rather than null, so addTools can loop
        // over getBlockToolActions() without a null check.
        BlockToolAction blockToolActions[] = null;
        BlockGroup rootBlockGroup = null;

        if (fHardware != null) {
          // One toolbar action is made per top-level group of the root block group available for
          // the current hardware; the tree tool below covers the whole root group.
          rootBlockGroup = KopProgrammingLanguage.getInstance().getAvailableBlockGroups(fHardware);

          blockToolActions = new BlockToolAction[rootBlockGroup.getElementCount()];
          for (int i = 0; i < rootBlockGroup.getElementCount(); i++) {
            BlockGroup blockGroup = (BlockGroup) rootBlockGroup.getElementAt(i);
            Tool tool = new ImageBlockTool(blockGroup);

            // Each action is requested under its own key made from the index, e.g. the group at
            // index 2 uses "BlockToolAction2", so the groups never share one action object.
            BlockToolAction bta = (BlockToolAction) getActionManager().getActionFactory().getAction("BlockToolAction", "BlockToolAction" + i);

            bta.setIcon(blockGroup.getIconName());
            // The label is looked up under "block." plus the group name, with the plain group name
            // as fallback text, e.g. group "X" uses key "block.X".
            bta.setTextKey("block." + blockGroup.getName());
            bta.setDefaultText(blockGroup.getName());
            bta.setTool(tool);

            blockToolActions[i] = bta;
          }

          // The tree tool and its JTree are rebuilt each time this runs, and the mouse listener
          // below is attached to that new tree.
          fTreeImageBlockTool = new TreeImageBlockTool(rootBlockGroup, false);
          JTree blockTree = fTreeImageBlockTool.getBlockTree();
          blockTree.addMouseListener(new MouseAdapter() {
            // setTool is called only when the tree tool is not already active, so repeated clicks
            // in the tree do not set the same tool again.
            public void mousePressed(MouseEvent e) {
              // activate the tree tool as soon as the block tree is clicked
            	if (LogoComfortKOP.this.fTool != LogoComfortKOP.this.fTreeImageBlockTool)
          {
            	  LogoComfortKOP.this.setTool(LogoComfortKOP.this.fTreeImageBlockTool, Language.getString("tool.catalog", "Catalog"), new SimulationToolAction());
          }
            }

          });
        } else {
          blockToolActions = new BlockToolAction[0];
        }
        return (blockToolActions);
      }


	/**
	 * Subclasses have to override this method if they
	 * need information about the editor
	 */
	public EditorInfo getEditorInfo()
	{
		// A new KopEditorInfo is returned on every call.
		return new KopEditorInfo();
	}


	/**
	 * Initializes application.
	 * @param application  Application
	 */
	public void init(Application application)
	{
		open();
		fApplication = application;

		getMenuManager().getMenuBar(application.getMenuActionGroup());
		fStandardToolBar = getMenuManager().getToolBar(application.getToolbarActionGroup());        
        // getComponentCount() is read on every pass, so each fixed position is checked against the
        // toolbar's current size; with 12 components, only positions 5 and 10 get a separator.
        for (int i = 0; i < fStandardToolBar.getComponentCount(); i++)
        {
            if (i == 5 || i == 10 || i == 13 || i == 16 || i == 19 || i == 22)
            {
                ((HideableToolBar) fStandardToolBar).addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_HEIGHT),
                        ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.TOOLBAR_SEPARATOR_WIDTH), i);
            }
        }
	}

	 /** 
	* Creates, if neccessary, and returnes
	* the respective subclass of MenuManager for this Application
	* @return MenuManager
	*/
	public MenuManager getMenuManager()
	{
		// A manager of any other type, such as one left by the superclass, is replaced, so the
		// menus and toolbars are always built by a KopMenuManager; after that the same instance is
		// reused.
		if (fMenuManager == null || !(fMenuManager instanceof KopMenuManager))
		{
			fMenuManager = new KopMenuManager(this);
		}
		return fMenuManager;
	}
	
	/**
    * Setzt das Drawing mit gleichzeitiger Transformation in KOP 
    * @param dt aktueller Datenkommunikationskanal
    */
    public boolean upload(ProgressListener progressListener, DataTransfer dt)
    {
        // A null diagram means the upload produced nothing usable; false is returned and the
        // editor's diagram is left as it was.
        WiringDiagram wiringDiagramFup = uploadWiringDiagram(progressListener, dt);
        if (wiringDiagramFup == null)
        {
            return false;
        }
        
        // Diagrams with a UDF block are set as uploaded, with no conversion and no layout step.
        if (wiringDiagramFup.hasUDFBlock())
        {
            setWiringDiagram(wiringDiagramFup);
            return true;
        }
	    
	    CompilerFupToKop compilerFupToKop = new CompilerFupToKop();
        WiringDiagramKop wiringDiagramKop = null;
	    
        try
        {
            // If compilation fails, the error is shown and false is returned before
            // setWiringDiagram, so the current diagram is kept.
            wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
        }
        catch (CompilerException e)
        {
	      JOptionPane.showMessageDialog(getApplicationSurface(), e.getMessage(), Language.getString("file.convertToKop", "Convert to LAD"), JOptionPane.ERROR_MESSAGE);
          return false;
        }
		
		// The compiled diagram is set before the layout runs, so the view handed to
		// LayoutProducerKop holds the compiled blocks it is asked to place.
		setWiringDiagram(wiringDiagramKop);
        
		LayoutProducerKop layoutProducer = new LayoutProducerKop(getView(), wiringDiagramKop.getBlocks());		
		layoutProducer.layout();
	    
	    return true;
	  }
	
	
	
	protected LogoDrawingKOP createDrawing()
	{
		LogoDrawingKOP logoDrawingKOP = new LogoDrawingKOP();
		// The hardware of the new drawing's diagram becomes the editor's hardware;
		// createBlockToolActions reads it through fHardware to choose the available blocks.
		setHardware(logoDrawingKOP.getWiringDiagram().getHardware());
		return logoDrawingKOP;   
	}
	

	/**
	 * checks wiringDiagram before download to device
	 * @return false if cancel requested
	 */
	public boolean checkDrawing()
	{
    	// The drawing's wiring diagram is cast to WiringDiagramKop, so this check assumes a KOP
    	// drawing; with no unconnected contacts, no dialog appears and true is returned.
    	if (!((WiringDiagramKop)((LogoDrawing)drawing()).getWiringDiagram()).getNotConnectedContacts().isEmpty())
    	{
    		String message = Language.getString("msg.unconnectedContacts", "The wiring diagram contains unconnected Contacts.\nDo you wish to connect them with the power rail?");
    		int rw = JOptionPane.showConfirmDialog(getWindow(), message, Language.getString("edit.connectContactsWithPowerRail", "Connect contacts with power rail"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    	
    		if (rw == JOptionPane.CANCEL_OPTION)
    		{
    			return false;
    		}
    		// On a yes answer, the connect-with-power-rail action runs through the action manager
    		// before the caller continues.
    		if (rw == JOptionPane.YES_OPTION)
    		{
    			LogoAction connectAction = getActionFactory().getAction("DE.allevel.ad.kop.app.ConnectWithPowerRailAction");					
    			getActionManager().invokeAction(connectAction);
    		}
    	}    	
    	return true;
	}


	/**
	 * downlaod current drawing to device
	 * @param dt DataTransfer to be used for alternative commcannel
	 */	
	public void download(DataTransfer dt)
	{
	    checkDrawing();
		// Everything sent to the device, including errors, warnings and network settings, comes
		// from the diagram returned by getFup().
		WiringDiagram wd = ((LogoDrawing)drawing()).getWiringDiagram().getFup();
		
		showStatus(Log.printStartSequence(Language.getString("msg.com.downloadTo", "PC-->LOGO!", Language.getString("hardware.family.name", "Device"))));
		
		// display warnings
		displayDict( transferErrorAndWarningInfo(wd.getWarnings()) );

		ProgressIndicator progressListener = new ProgressIndicator(getApplicationSurface().getWindow());

		progressListener.setTitle(Language.getString("msg.com.downloadTo", "PC --> Device", Language.getString("hardware.family.name", "Device")));
		progressListener.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));

		// A non-empty error table aborts the download: the message is shown here, and
		// ExceptionAlreadyHandledException skips the generic error handling, so only the finally
		// block still runs.
		Hashtable ht = transferErrorAndWarningInfo(wd.getErrors());

		try
		{
			// displays occured errors and aborts
			if (ht.size() != 0)
			{
				// download failed
				showStatus(Language.getString("error.com.downloadFailed", "Download failed"));
				displayDict(ht);
				String error = Language.getString("error.com.downloadFailed", "Download failed");
				String msg = error + Language.getString("msg.seeMsgWindow", "\nDetails: See MessageWindow");
				new LogoError(getApplicationSurface().getWindow(), msg, msg, JOptionPane.ERROR_MESSAGE).display();
				
				Log.println(error);
				throw new ExceptionAlreadyHandledException();
			}

			// no error
			// initilization of DataTransfer
			if (dt==null)
			{
				// A transfer is created from the diagram's IP address and subnet mask only when
				// the caller passed none; either way, the finally block closes it.
				dt = DataTransferManager.getDataTransfer(true, true, wd.getNetworkInfo().getIPAddress(),
                                                               wd.getNetworkInfo().getSubnetMask());
			}            

			if (!dt.isTransmissionPossible(getApplicationSurface()))
			{
				// This abort shows no further message; the exception type leaves any message to
				// the check itself.
				throw new ExceptionAlreadyHandledException();
			}

			// copy the program to the SD card if requested
			if((dt.isCopyToSDCard()) && (!dt.downloadToSDCard()))
			{
				new LogoError(fApplicationWindow.getWindow(), "extra.transfer.toSDCard.failed", "Failed to download program to SD card.", JOptionPane.ERROR_MESSAGE).display();
				throw new ExceptionAlreadyHandledException();
			}
			
			// optional delay in milliseconds before the device state is read
		    int tmpDelay = LogoProperties.instance().getIntProperty("FW_RUNSTOP_READ_DELAY", -1);

			// The property defaults to -1, and only positive values cause a pause, e.g. 500 waits
			// half a second before the device state is read.
			if (tmpDelay != -1 && tmpDelay > 0)
			{
				Thread.sleep(tmpDelay);	
			}
			
			// The editing-state check runs only on hardware that supports "transmissionPossible";
			// other devices skip it.
			if (wd.getHardware().supports("transmissionPossible"))
			{
			    // device is in editing state
			    if (dt.getDeviceState() == DataTransfer.TS_EDITING)
			    {
	                new LogoError(null, "changeDeviceState.downloadineditingstate", "Can't download in editing mode.").display();
	                throw new ExceptionAlreadyHandledException();
			    }
			}

			progressListener.setMinimum(0);
			// The progress range runs from 0 to the number of download bytes reported by the
			// transfer's hardware.
			progressListener.setMaximum(dt.getHardware().getNumberOfDownloadTransferBytes());
			progressListener.setValue(0);
			dt.addProgressListener(progressListener);
			progressListener.setVisible(true);
			
			// The actual transfer is done by the view, using the prepared transfer and its
			// progress listener.
			view().download(dt);

			if (Global.fun)
			{
				SoundProxy.getInstance().getClip("TransferOk.au").play();
			}

			showStatus(Language.getString("error.com.downloadOk", "Download successful"));
		
			Log.println("log.downloadOk", "*** Download succesful");

			// changeMode dialog
			if (wd.getHardware().supports("transmissionPossible"))
			{

				// After the download, the connection is rebuilt if it no longer permits
				// transmission, so the device state can still be read.
				if (!dt.isTransmissionPossible(getApplicationSurface()))
				{
					dt.rebuildConnection();
				}

				int deviceState = dt.getDeviceState();

				// device is in STOP mode
				if (deviceState == DataTransfer.TS_STOP)
				{
					int rv = JOptionPane.showConfirmDialog(null, Language.getString("onlineTestControl.changeToRunQuestion",
					    "The device is in STOP mode.\nChange to RUN?"), Language.getString("hardware.family.name", "Device"),
					    JOptionPane.YES_NO_OPTION);

					if (rv == JOptionPane.YES_OPTION)
					{
						dt.startLogo();
					}
				}

			}
			
			Log4Test.writeMessageDebugInfo("LogoComfortKOP->download end");
			
		}
		catch (ExceptionAlreadyHandledException e)
		{
			// Ignore
		}
		catch (Exception e)
		{
			e.printStackTrace();
			
			progressListener.setVisible(false);
			String s = Language.getString("error.com.downloadFailed", "Download failed");

			// A ProgramException's user text takes priority; a TransmissionFailedException with
			// error code 246 is reported with the "can't switch to run mode" text; anything else
			// gets the generic failure text.
			if (e instanceof ProgramException && ((ProgramException)e).getUser() != null)
			{
				s = ((ProgramException)e).getUser();
			}
			else if (e instanceof TransmissionFailedException 
			        && ((TransmissionFailedException)e).getError() == 246)
			{
                s = Language.getString("changeDeviceState.ineditingstate", "Can't switch to run mode.");
            }

			showStatus(s);
			Log.println(s);
			
			final LogoError error = new LogoError(getApplicationSurface().getWindow(), s);
			// The dialog is queued with invokeLater, so the finally block closes the port and
			// disposes the progress indicator before the error is displayed.
			SwingUtilities.invokeLater(new Runnable()
		    {
		      public void run()
		      {
		        error.display();
		      }
		    });
		}
		finally
		{
			// The port is closed here even when the caller supplied the transfer; setting dt to
			// null only clears the local parameter.
			if (dt != null)
			{
				dt.closePort();
				dt = null;
			}
			progressListener.dispose();
		}
	
	}

	/**
	 * @return ActionFactory with actions
	 */
	public ActionFactory getActionFactory()
	{
		// The factory is created once, on first request, and the KOP actions are registered in it
		// at that moment; later calls return the same instance.
		if (fActionFactory == null)
		{
			fActionFactory = new ActionFactory(this);
			initializeActionFactory(fActionFactory);
		}
		return fActionFactory;
	}

	/**
	 * displays hardwarecapacity, warnings and error messages
	 */	
	public void displayInfoWiringDiagram()
	{
		// displays occupied ressources
		try
		{
			// A failure while listing used resources is only printed, so the suitable hardware,
			// errors and warnings are still displayed.
			displayUsedRessources();
		}
		catch (Exception exp)
		{
			exp.printStackTrace();
		}

		Log.println("");
		// displays list of suitable devices
		displaySuitableHardware();

		WiringDiagram wd = ((LogoDrawing)drawing()).getWiringDiagram().getFup();
		Dictionary errors = transferErrorAndWarningInfo(wd.getErrors());
		Dictionary warnings = transferErrorAndWarningInfo(wd.getWarnings());

		// displays LAD errors and warnings, if there are any
		if (!errors.isEmpty() || !warnings.isEmpty())
		{
			Log.println("");
			Log.println(Language.getString("editor.documentName.kopEditor", "LAD") + ":");
		}
		displayDict(errors);
		displayDict(warnings);
	}

	/**
	* Imports the file, converts the result to LAD and transfers the comments
	* @param aFile file to import
	*/
   protected boolean readFromImport(String aFile,ProgressListener pListener) throws IOException
   {
	   // The superclass import loads the file into the current drawing; its failure is passed on
	   // as false.
	   if (!super.readFromImport(aFile,pListener))
	   {
		   return false;
	   }
	   
	   // The imported drawing is kept in a local before initDrawing and setWiringDiagram, because
	   // drawing() is read again afterwards for the KOP drawing and transferComments needs both.
	   LogoDrawing fupDrawing = (LogoDrawing) drawing();
	   WiringDiagram wiringDiagramFup = fupDrawing.getWiringDiagram();
	   
	   CompilerFupToKop compilerFupToKop = new CompilerFupToKop();
       WiringDiagramKop wiringDiagramKop = null;
	   
       try
       {
           wiringDiagramKop = compilerFupToKop.compile(wiringDiagramFup);
       }
       catch (CompilerException compilerException)
       {
   		// On a compile error, false is returned before initDrawing, so the imported, unconverted
   		// diagram stays in the drawing.
   		JOptionPane.showMessageDialog(getWindow(), compilerException.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
           return false;
       }
		
	   initDrawing();

	   setWiringDiagram(wiringDiagramKop);
       
	   LayoutProducerKop layoutProducer = new LayoutProducerKop(view(), wiringDiagramKop.getBlocks());		
	   layoutProducer.layout();

	   LogoDrawing kopDrawing = (LogoDrawing) drawing();
	   
	   compilerFupToKop.transferComments( kopDrawing, fupDrawing );

	   return true;
   }

	protected void initializeActionFactory(ActionFactory actionFactory)
	{
		// Each call pairs a KOP action class with the key of the matching base action, e.g.
		// KopPasteAction with "PasteAction". The return values are discarded, so the calls are
		// made only for their effect on the factory.
		ActionFactory myFactory = actionFactory;
		myFactory.getAction("DE.allevel.ad.kop.app.KopDeleteFiguresAction", "DeleteFiguresAction");
		myFactory.getAction("DE.allevel.ad.kop.app.KopSimulationToolAction", "SimulationToolAction");
		myFactory.getAction("DE.allevel.ad.kop.app.KopOnlineTestToolAction", "OnlineTestToolAction");
		myFactory.getAction("DE.allevel.ad.kop.app.KopPasteAction", "PasteAction");
		myFactory.getAction("DE.allevel.ad.kop.app.KopInsertBlockAction", "InsertBlockAction");
	}
    

    public View loadDocument(File file, ProgressListener pl) {
        // The open-KOP flag is true only while the superclass loads the document, and is reset
        // before returning.
        Application.getInstance().setOpenKopDiagram(true);
        
        View view = super.loadDocument(file, pl);
        // Contacts are registered as listeners only when loading produced a view and a wiring
        // diagram; the cast assumes that diagram is a WiringDiagramKop.
        if (null != view && ((LogoDrawing)drawing()).getWiringDiagram() != null
    	        )
        {
            WiringDiagramKop kop = (WiringDiagramKop) ((LogoDrawing)drawing()).getWiringDiagram();
            kop.registerContactsAsBlockNameChangedListener();
    	}
        Application.getInstance().setOpenKopDiagram(false);
        return view;
    }

    protected void addTools(JToolBar palette)
	{
        ActionFactory actionFactory = getActionManager().getActionFactory();
        // The palette must be a RolloverButtonToolBar; the actions are added in groups with a
        // scaled separator between them.
        RolloverButtonToolBar toolbar = (RolloverButtonToolBar)palette;
        		
        // 1. Block - Tools
        toolbar.add((LogoToggleAction) actionFactory.getAction("SelectionToolAction"));
		toolbar.add((LogoToggleAction) actionFactory.getAction("ConnectionToolAction"));
        toolbar.add((LogoToggleAction) actionFactory.getAction("CutConnectToolAction"));
        toolbar.add((LogoToggleAction) actionFactory.getAction("ConnectedTextToolAction"));
        
		toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        
        // 2. Block - AlignTools
        toolbar.add(actionFactory.getAction("AlignBlocksAutomaticallyAction"));
        toolbar.add(actionFactory.getAction("AlignVerticalAction"));
        toolbar.add(actionFactory.getAction("AlignHorizontalAction"));
        
        toolbar.add(actionFactory.getAction("SpaceHorizontalAction"));
        toolbar.add(actionFactory.getAction("SpaceVerticalAction"));
        
		toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));
        
        // 3. Block - block tools
        // dynamically retrieves the blocks from the hardware
        BlockToolAction blockToolActions[] = getBlockToolActions();
        for (int i = 0; i < blockToolActions.length; i++)
        {
            toolbar.add(blockToolActions[i]);
        }
        
        // 4. Block - Tools for TabedPaneActions
		toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

        // The view-splitting actions come from the active MDI manager's factory, not from this
        // editor's factory.
        ActionFactory tabbedPaneActionFactory = Application.getInstance().getActiveMDIManager().getActionFactory();
        
        toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction")); 
		toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction"));
        toolbar.add(tabbedPaneActionFactory.getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction"));
        
		toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

        // 5. Block - Zoom Tools for DrawingEditor
		toolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomInAction"));
		toolbar.add(actionFactory.getAction("DE.allevel.ad.pdraw.action.ZoomOutAction"));
        
		toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

        // 6. Block - others
        toolbar.add(actionFactory.getAction("MarkerAction"));
        toolbar.add(actionFactory.getAction("ShowDrawingDimensionAction"));
        
        toolbar.add(actionFactory.getAction("DE.allevel.ad.kop.app.ConvertToFupAction"));
		
		toolbar.addSeparator(ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_HEIGHT),
				ZoomScaleUtil.getScaleIntValue(ZoomScaleUtil.ZoomScaleValueType.EDITOR_TOOLBAR_SEPARATOR_WIDTH));

		// 7. Block - simulation tool
		toolbar.add((LogoToggleAction) actionFactory.getAction("SimulationToolAction"));

        // 8. Block - onlineTest tool
        toolbar.add((LogoToggleAction) actionFactory.getAction("OnlineTestToolAction"));
    }

    /**
     * Enable / disable ONLINE TEST menu item and tool 
     * @param newHardware
     */
    protected void setOnlineTestActivated(Hardware newHardware)
    {
        // The online-test action is enabled only when the new hardware supports "onlineTest".
        getActionFactory().getAction("OnlineTestToolAction").setActivated(newHardware.supports("onlineTest"));
    }
    
    /**
     * An empty table is returned as the same object. Otherwise, the result holds the key that
     * keys() yields first, with its block vector rebuilt against the KOP diagram.
     */
    private Hashtable transferErrorAndWarningInfo (Hashtable ht)
    {
        if (ht.size() > 0)
        {
            String key = ht.keys().nextElement().toString();
            
            WiringDiagramKop wdKop = (WiringDiagramKop) ((LogoDrawingKOP)drawing()).getWiringDiagram();
            Hashtable<String, Vector<Block>> newErrors = new Hashtable<String, Vector<Block>>();
            
            Vector<Block> blockVector = (Vector<Block>) ht.get(key);
            Vector<Block> blockVectorKop = new Vector<Block>(blockVector.size());
            for (Iterator iterator = blockVector.iterator(); iterator.hasNext();)
            {
                Block block = (Block) iterator.next();
                // Each block is replaced by the KOP block with the same opcode and number, e.g. a
                // block with number 3 maps to wdKop.getBlock(opcode, 3); the count and order of
                // the entries are kept.
                Block blockKop = wdKop.getBlock(block.getOpcode(), block.getNumber());
                blockVectorKop.add(blockKop);
            }
            newErrors.put(key, blockVectorKop);
            
            return newErrors;
        }
        return ht;
    }    
}
