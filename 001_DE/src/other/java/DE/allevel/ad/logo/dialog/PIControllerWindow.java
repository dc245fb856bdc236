package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockOnlineObserveEvent;
import DE.allevel.ad.logo.model.BlockOnlineObserveListener;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * View the analog input and setpoint in a trend view panel
 */
public class PIControllerWindow extends JDialog {
    
    private static final long serialVersionUID = 1L;

    /** Tabbed pane */
    private JTabbedPane ivjJTabbedPane = null;

    /** 
     * Controls whether windows can be shown right away.
     * This is necessary because it will take parent modes into account.
     */
    protected boolean currentVisibility = false;
    
    // the editor this dialog belongs to
    private Editor fEditor;
    
    // indicating whether this dialog is used for online test
    private boolean fIsOnlineTest = false;
    
    // list of windows that are put out of tabbed pane because they don't contain viewed pi controllers
    // These windows will be placed back the tab pane when their pi controllers are activated
    private ArrayList fHidenWindows = null;

    // An optional PIDViewDialog to update
    private PIControllerWindow fPVDialog;

    //create Timer to determine reading period
    private Timer getValueTimer;

    // maps each pi trendview panel to the PIBlock it shows
    private HashMap trendViewAndBlock = new HashMap();

    /**
     * Creates a new pi controller dialog.
     * 
     * @param owner Owner of the dialog. 
     */
    protected PIControllerWindow(final JFrame owner) {
        super(owner);
        initialize();
    }

    /**
     * Creates a new pi controller dialog.
     * 
     * @param owner Owner of the dialog. 
     */
    protected PIControllerWindow(final JDialog owner) {
        super(owner);
        initialize();
    }
    
    /**
     * Creates a new trend view dialog depending on the given parent editor's window.
     * 
     * @param parentEditor Editor whose window is used as parent for the dialog.
     * @return The created trend view dialog.
     */
    public static PIControllerWindow createPIControllerWindow(final Editor parentEditor) {
        PIControllerWindow controller = null;
        
        // Check the parent's type.
        final Window parent = parentEditor.getApplicationSurface().getWindow();
        if(parent instanceof JDialog) {
            controller = new PIControllerWindow((JDialog) parent);
        } else if(parent instanceof JFrame) {
            controller = new PIControllerWindow((JFrame) parent);
        } else {
            throw new IllegalArgumentException("Parent of a PIControllerWindow must be a JDialog or JFrame.");
        }

        controller.setEditor(parentEditor);
        
        controller.setTitle(Language.getString("block.PIController.title", "PI Trend View"));
        
        return controller;
    }
    
    /**
     * This method returns whether the dialog is used in an online test (monitoring).
     *
     * @return TRUE if dialog is used in an online test, otherwise FALSE.
     */   
    public boolean isOnlineTest() {
    	return fIsOnlineTest;
    }
    
    /**
     * This method sets whether the dialog is used in an online test (monitoring)
     * so that only the observed pi controllers will be viewed.
     *
     * @param isOnlineTest TRUE if dialog is used in an online test, otherwise FALSE.
     */   
    public void setOnlineTest(boolean isOnlineTest) {
    	fIsOnlineTest = isOnlineTest;
    }

    /**
     * This method clears tabbedpanle
     */
    protected void clearTabbedPane() {
        // Hidden panels stay in the hidden list; only the shown tabs are removed.
        getJTabbedPane().removeAll();
    }
    
    /**
     * This method updates the tabbed pane: shows or hides trend view panels
     * and samples the shown ones
     */
    protected void updateTabbedPane() {
        // put those hiden trend view panel whose information is available back into
        // the tab panel
        for (int i = 0; i < getHidenWindows().size(); i++) {
            LogoTrendViewPanel aTrendViewPanel = (LogoTrendViewPanel) getHidenWindows().get(i);
            
            if ( isBlockInfoAvailable(aTrendViewPanel)) {
                // this panel can be seen now
                getJTabbedPane().add(getPIBlockNumberString((Block) trendViewAndBlock.get(aTrendViewPanel)), aTrendViewPanel);
                // Removing shifts the next panel into index i, so i is stepped back to avoid
                // skipping it.
                getHidenWindows().remove(i); // since one is to one
                i--;
                // The overridden setVisible only shows the dialog when a tab exists, which is now
                // true.
                setVisible(true);
            }
        }
        
        // Counted after re-adding, so panels that just became visible are sampled in this same
        // cycle.
        int tabNum = getJTabbedPane().getComponentCount();
        // add sequences to each trendview panel
        for (int i = 0; i < tabNum; i++) {
            LogoTrendViewPanel aTrendViewPanel =
                (LogoTrendViewPanel) getJTabbedPane().getComponentAt(i);

            if ( isBlockInfoAvailable(aTrendViewPanel)) 
                aTrendViewPanel.getBaseTrendViewPanel().nextCycle();
        }
        
        // Hide the panels for which the Blocks don't exist
        for (int i = 0; i < tabNum; i++) {
            LogoTrendViewPanel aTrendViewPanel =
                (LogoTrendViewPanel) getJTabbedPane().getComponentAt(i);
            // Removing a tab shifts later tabs left, so i and tabNum are both stepped back to stay
            // on the next tab and within range.
            if ( !isBlockInfoAvailable(aTrendViewPanel) ) {
                getJTabbedPane().remove(aTrendViewPanel);
                // History is cleared so a panel that comes back later starts with an empty trend.
                aTrendViewPanel.getBaseTrendViewPanel().clearHistory();
                // put it to hiden window list
                getHidenWindows().add(aTrendViewPanel);
                // Hides the dialog as soon as the last tab is gone.
                setVisible(getJTabbedPane().getTabCount()>0);
                // update the position of this trend view panel
                i--;
                tabNum--;
            }
        }
        
        // Shows the dialog again if there are tabs; the override still keeps it hidden while the
        // editor is inactive.
        if ( !isVisible()) 
            setVisible(tabNum>0);
    }
    
    /**
     * This method stops the simulation and clean blocks
     */
    public void endSimulation() {
        clearTabbedPane();
        cancelTimer();
    }
    
    /**
     * This method fills the Tabbed pane.
     */
    protected void fillTabbedPane() {
        JTabbedPane tabbedPane = getJTabbedPane();
        // Removes tabs from a previous start so panels are not added twice.
        tabbedPane.removeAll();

        // Assumes the editor is a LogoComfort whose drawing is a LogoDrawing; any other type fails
        // with ClassCastException.
        WiringDiagram wiring = ((LogoDrawing)((LogoComfort)fEditor).drawing()).getWiringDiagram();
        // reset the list of hiden windows
  		if (fHidenWindows != null)
  			fHidenWindows.clear();
  		else
  			fHidenWindows = new ArrayList(16);
	    
        int piBlocknumber = 0;
        Enumeration enu = wiring.getBlocks().elements();
        Block aBlock = null;
        while (enu.hasMoreElements()) {
           	aBlock = (Block) enu.nextElement();
        	if (aBlock instanceof PIDBlock) {
        		// In an online test, unobserved PI blocks still get a panel, kept hidden until
        		// updateTabbedPane finds them observed.
        		if (isOnlineTest() && !((PIDBlock)aBlock).isOnlineTestObserved()) {
        			getHidenWindows().add(getTrendViewPanel(aBlock));
        			continue;        			
        		}
                tabbedPane.addTab(getPIBlockNumberString(aBlock), null, getTrendViewPanel(aBlock), aBlock.getNumberString());
            	piBlocknumber++;
        	}
        }
        
        // Control the size of PMWPIControllerWindow
        setSize(490, (int) (310 + (piBlocknumber -1)* 1.46));

        invalidate();
        // Add the JTabbedPane to the dialog's content pane.
        add(tabbedPane);
    }
    
    private String getPIBlockNumberString(Block pi) {
        StringBuffer pidBlockString;
        pidBlockString = new StringBuffer(pi.getNumberPrefix());
        // A number of zero or less yields the prefix alone.
        if (pi.getNumber() > 0)
        {
            // Pads with two zeros, then keeps as many trailing digits as the largest allowed block
            // number has. For example, number 5 with max resource 16 gives "005", and the last 2
            // characters give "05". The padding only covers a max number with at most two more
            // digits than the block number.
            String string = "00" + String.valueOf(pi.getNumber());
        	if (pi.getHardware() != null) {
				int blockMaxNumber = pi.getHardware().getMaxResource(0);
				pidBlockString.append(string.substring(string.length()
						- String.valueOf(blockMaxNumber).length()));
			} else {
        		// Without hardware the "00" is dropped again, so the number appears unpadded.
        		pidBlockString.append(string.substring(2));
			}
        }
        
        return pidBlockString.toString();
    }

    // return the list that records hide windows
    protected ArrayList getHidenWindows() {
        if (fHidenWindows == null)
            fHidenWindows = new ArrayList(16);
        
        return fHidenWindows;
    }
    
    /**
     * This method creates a trend view panel for the given pi block
     *
     * @return an instance of LogoTrendViewPanel.
     */
    private LogoTrendViewPanel getTrendViewPanel(Block aBlock) {
        TrendPanelModel solo = new TrendPanelModel(10, 10, 6);
        TrendViewPanel view = null;
        
        TrendModel trendPV =
            new TrendModel(
                solo,
                new PISampler(aBlock, "PV", fIsOnlineTest),
                "PV",
                Color.blue);
        TrendModel trendSP =
            new TrendModel(
                solo,
                new PISampler(aBlock, "SP", fIsOnlineTest),
                "SP",
                Color.green);
        TrendModel trendAQ =
            new TrendModel(
                solo,
                new PISampler(aBlock, "AQ", fIsOnlineTest),
                "AQ",
                Color.red);
        
        // PV and SP share the right-side group, while AQ stands alone on the left side.
        GroupTrendModel groupRight = new GroupTrendModel(solo);
        groupRight.addTrendModel(trendPV);
        groupRight.addTrendModel(trendSP);

        view = new TrendViewPanel(solo);
        view.setTrendModelAt("left_side", trendAQ);
        view.setTrendModelAt("right_side", groupRight);

        LogoTrendViewPanel lview = new LogoTrendViewPanel((PIDBlock) aBlock, view);

        // isBlockInfoAvailable and the tab titles look panels up in this map, so every panel must
        // be created here.
        trendViewAndBlock.put(lview, aBlock);
        
        return lview;
    }

    /**
     * Returns the JTabblePane containing all pi trend view panels.
     *
     * @return an instance of JTabbedPane.
     */
    protected JTabbedPane getJTabbedPane() {
        if (ivjJTabbedPane == null) {
            ivjJTabbedPane = new JTabbedPane();
            ivjJTabbedPane.setName("JTabbedPane");
        }
        return ivjJTabbedPane;
    }
  
    /**
     * This method initialize UI component
     *
     */
    private void initialize() {
        // The dialog shall close when pressing the "x".
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBounds(100, 150, 485, 340);

        // Add an anonymous WindowListener instance, to handle window close events.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The timer is cancelled before the tabs are cleared so no tick runs over panels
                // being removed.
                cancelTimer();
                clearTabbedPane();
                if(fPVDialog != null)
                {
                    fPVDialog.clearTabbedPane();
                    fPVDialog.dispose();
                    fPVDialog = null;
                }
                
            }
        });

        // Set the dialog properties.
        setModal(false);
        setResizable(false);
    }
    
    /**
     * Shows / hides this dialog depending on the activation state.
     * However, a dialog is only shown if the requesting state is already the current state.
     * 
     * @param activated
     */
    public void setEditorActivated(final boolean activated) {
        // Calls the base setVisible so currentVisibility keeps the last requested state.
        // Reactivating the editor then restores exactly what was last asked for.
        super.setVisible(activated && currentVisibility);
    }
    
    /** 
     * Shows the dialog only if it has trend view panels and the editor is activated
     */
    public void setVisible(boolean newVisibility) {
        boolean actVisible = newVisibility;
        
        // If there are no shown trend view panel then 
        // pi controller window should not be shown
        if (getJTabbedPane().getTabCount() <= 0)
            actVisible = false;
        
        // The dialog is shown only with at least one tab and an active editor. fEditor must be set
        // first; createPIControllerWindow does this.
        super.setVisible(actVisible && fEditor.isActivated());
        // Records the requested state even while the editor is inactive, for setEditorActivated.
        currentVisibility = actVisible;
    }

    /*
     * Dispose dialog
     */
    public void dispose() {
        // Cleared so a later setEditorActivated(true) does not show the disposed dialog again.
        currentVisibility = false;
        super.dispose();
    }

     /**
      * This method initialize pi trend panels and start updating trend views.
     */
    public void startSimulation() {
        // initialize pi controller list
        fillTabbedPane();

        // folllowing actions will always be taken as starting simulation
        if (getJTabbedPane().getComponentCount()+getHidenWindows().size()>0) {
            // start observing pi controller list
            initTimer(); // to sample data for PI controller list                
        }
    }

	protected Editor getEditor() {
		return fEditor;
	}
	
	protected void setEditor(Editor editor) {
		fEditor = editor;
	}

    /**
     * Create and start a timer.
     */
    private void initTimer() {
        // Cancels a timer left from an earlier start so two timers never sample at once.
        if (getValueTimer != null)
            getValueTimer.cancel();
                
        // note: both pidviewdialogs will use this timer
        getValueTimer = new Timer();
        // First run after 500 ms, then every 1000 ms. java.util.Timer runs the task on its own
        // thread, so each update is handed to the Swing event thread. The index error is caught
        // there.
        getValueTimer.schedule(new TimerTask() {
            public void run() {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // A tick queued before cancelTimer must not refill the cleared pane.
                        if (getValueTimer == null)
                            return;
                        try {
                            updateTabbedPane();
                            // A second dialog, if present, has no timer started here and is
                            // updated on this tick.
                            if ( fPVDialog != null )
                                fPVDialog.updateTabbedPane();
                        } catch(ArrayIndexOutOfBoundsException e) {
                            System.err.println("Trendview panel error");
                        }
                    }
                });
            }
        }, 500, 1000);
    }

    /**
     * Cancel the timer used for amalog input and set point sampling
     */
    private void cancelTimer() {
        if (getValueTimer != null) {
            getValueTimer.cancel();
            getValueTimer = null;
        }
    }
    
    /** 
     * indicate whether trendview panel should be shown
     */
    private boolean isBlockInfoAvailable(LogoTrendViewPanel aTrendViewPanel) {
        // Outside an online test every panel counts as available. In an online test a panel counts
        // only while its block is observed.
        return !fIsOnlineTest || ((PIDBlock) trendViewAndBlock.get(aTrendViewPanel)).isOnlineTestObserved();            
    }
    
    private class PISampler implements TrendModel.SampleStrategy {
        private String trendName;
        private PIDBlock block;
        private boolean isOnlineTest;

        public PISampler(Block block, String trendname, boolean isOnlineTest) {
            this.block = (PIDBlock) block;
            this.trendName = trendname;
            this.isOnlineTest = isOnlineTest;
        }
        
        /**
         * A trend name other than AQ, PV or SP yields 0.
         */
        public double getOneSample() {
            double v = 0d;
            
            if (trendName.equalsIgnoreCase("AQ")) 
                    v = block.getTrendviewAQ(isOnlineTest);
            else if (trendName.equalsIgnoreCase("PV"))
                    v = block.getTrendviewPV(isOnlineTest);
            else if (trendName.equalsIgnoreCase("SP"))
                    v = block.getTrendviewSP(isOnlineTest);
            return v;
        }
    }

    private class LogoTrendViewPanel
        extends JPanel {
        private JButton jbSetRate = null;

        private JCheckBox jcbPV = new JCheckBox("PV");
        private JCheckBox jcbSP = new JCheckBox("SP");
        private JCheckBox jcbAQ = new JCheckBox("AQ");

        private EditableNumericSpinner rateSpinner = null;

        private TrendViewPanel viewPanel;
        private PIDBlock block;

        public LogoTrendViewPanel(PIDBlock block, TrendViewPanel view) {
            this.block = block;
            viewPanel = view;
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            add(view);
            add(getTimeBasePanel());

            jcbPV.setSelected(true);
            jcbSP.setSelected(true);
            jcbAQ.setSelected(true);
            
            ActionListener btnClik = new LegendButtonListener();
            jcbPV.addActionListener(btnClik);
            jcbSP.addActionListener(btnClik);
            jcbAQ.addActionListener(btnClik);
            
            // Only in an online test: ticking SP while the setpoint is unavailable adds the block
            // referenced by the setpoint to the watch list.
            if ( fIsOnlineTest ) {
                jcbSP.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // if select the setpoint check box and setpoint is not available,
                        //should add the interconnected block to the watch list
                        if ( e.getSource() == jcbSP ) {
                            if ( jcbSP.isSelected() ) {
                                PIDBlock block =
                                    LogoTrendViewPanel.this.block;
                                //if it is not observed
                                if ( !block.isSPAvailable(fIsOnlineTest) ) {
                                    try {
                                        //get the block and related Figure
                                        LogoDrawingView lView = getLogoDrawingView();
										if (lView != null && lView.getModel() instanceof LogoDrawing) {
                                    		// Null when the setpoint is not a reference.
                                    		Block observedBlock = getSPReferencedBlock();
                                    		BlockFigure observedFigure = ((LogoDrawing)lView.getModel()).getBlockFigure(observedBlock);
                                    		//add the interconnect figure to the watch list
                                    		((OnlineTestTool)lView.tool()).addWatchedBlockFigure(observedFigure);
                                    		//check whether really added
                                    		jcbSP.setSelected(block.isSPAvailable(fIsOnlineTest));
										}
                                    } catch(Exception ex) {
                                        // Any failure while adding the watch leaves SP unticked.
                                        jcbSP.setSelected(false);
                                    }
                                }
                            }
                        }                        
                    }                    
                });

                //if it is setpoint referenced to other's
                if ( ((PIDParameter)this.block.getParameter()).getSetpoint().isReference() ) {
                    // Registered on the view active when this panel is built, and only for a
                    // referenced setpoint.
                    View activeView = Application.getInstance().getMdiManager().getActiveTopLevelView();
                    if ( activeView instanceof LogoDrawingView)
                        ((OnlineTestTool)((LogoDrawingView)activeView).tool()).addOnlineObserveStateListener(new PIDRefOnlineObserveListener());
                }
                
                //the SP is not observed before the simulation, thus don't add it to the trendview
                if ( !block.isSPAvailable(fIsOnlineTest) ) {
                    // SP starts hidden and unticked when its value is not observed at simulation
                    // start.
                    view.setVisible("SP", false);
                    jcbSP.setSelected(false);
                }
            }
        }

		private LogoDrawingView getLogoDrawingView() {
			View activeView = Application.getInstance().getMdiManager().getActiveTopLevelView();
			if ( activeView instanceof LogoDrawingView) {
                return (LogoDrawingView) activeView;
			}
			else {
				return null;
			}
		}
        
		private Block getSPReferencedBlock() {
			if (((PIDParameter)this.block.getParameter()).getSetpoint().isReference()) {
				return ((PIDParameter)this.block.getParameter()).getSetpoint().getReferenceToBlock();
				
			}
			else {
				return null;
			}
		}
        
        private JPanel getTimeBasePanel() {
            JPanel setPanel = new JPanel();
            setPanel.setLayout(new BoxLayout(setPanel, BoxLayout.X_AXIS));
            setPanel.setBorder(BorderFactory.createEmptyBorder(0,25,0,25));
            
            BorderJPanel timePanel = new BorderJPanel();
            timePanel.setTitle(
                Language.getString(
                    "dialog.PITrendView.samplePeriod",
                    "Sample Period(Second)"));
            timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));

            rateSpinner = new EditableNumericSpinner();
            rateSpinner.setMin(1);
            rateSpinner.setMax(300);
            rateSpinner.setError(rateSpinner.createDefaultError());
            timePanel.add(rateSpinner);
            timePanel.add(Box.createHorizontalStrut(10));

            jbSetRate =
                new JButton(
                    Language.getString(
                        "dialog.PITrendView.setPeriod",
                        "Set Period"));
            jbSetRate.setMnemonic('S');
            jbSetRate.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Values outside 1..300 are rejected and the period stays unchanged.
                    if (!rateSpinner.checkValue(true)) {
                        return;
                    }

                    rateSpinner.checkChanged();
                    int value = rateSpinner.getValue();
                    // The sample period is set only when it actually changes.
                    if ( viewPanel.getSampleProd() != value )
                        viewPanel.setSampleProd(value);
                }
            });
            timePanel.add(jbSetRate);

            setPanel.add(timePanel);
            setPanel.add(Box.createHorizontalStrut(50));
            BorderJPanel legendPanel = new BorderJPanel();
            setPanel.add(legendPanel);
                  
            legendPanel.setTitle(Language.getString("dialog.PITrendView.legend", "Legend"));
            legendPanel.setLayout(new BoxLayout(legendPanel, BoxLayout.X_AXIS));

            legendPanel.add(jcbPV);
            legendPanel.add(Box.createHorizontalStrut(20));
            legendPanel.add(jcbSP);
            legendPanel.add(Box.createHorizontalStrut(20));
            legendPanel.add(jcbAQ);

            return setPanel;
        }
        
        public TrendViewPanel getBaseTrendViewPanel() {
            return viewPanel;
        }
        
        private class LegendButtonListener
            implements ActionListener {
            /**
             * shows or hides the trend named by the check box
             */
            public void actionPerformed(ActionEvent e) {
                JCheckBox o = (JCheckBox) e.getSource();

                // The check boxes set no action command, so it defaults to their text ("PV", "SP",
                // "AQ"). These match the trend names used in getTrendViewPanel.
                String alignmentName = e.getActionCommand();
                
                if ( o.isSelected() ) {//need to recover the panel line
                    viewPanel.setVisible(alignmentName,true);
                } else {
                    viewPanel.setVisible(alignmentName,false);
                }
            }
        }
        
        /**
         * Hides the setpoint trend when the block referenced by the setpoint
         * is no longer observed.
         */
        private class PIDRefOnlineObserveListener implements BlockOnlineObserveListener {
            private final String spTrend = "SP";

            public void blockObserveStateUpdate(BlockOnlineObserveEvent evt) {
            	//only the block referenced by the setpoint is considered
                if ( ((PIDParameter)block.getParameter()).getSetpoint().isReference()
                	&& evt.getBlock() == ((PIDParameter)block.getParameter()).getSetpoint().getReferenceToBlock()) {
                	//for unobserve
                	if (!evt.isBlockObserved()) {
                		viewPanel.setVisible(spTrend, false);
                		jcbSP.setSelected(false);                	
                	}            		
                }
            }
        }
    }
}
