/*
 * A non-modal dialog that plots PV, SP and AQ trends over time for the PID blocks of the editor's
 * wiring diagram, one tab per block. startSimulation rebuilds the tabs from the diagram and starts
 * a java.util.Timer. Each timer tick is handed to the Swing event thread, where updateTabbedPane
 * moves panels between the tab pane and a hidden list depending on whether their block is
 * observed, and then advances every shown chart by one cycle. A map from each trend panel to its
 * block is shared by these steps. endSimulation or closing the window cancels the timer and clears
 * the tabs.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockOnlineObserveEvent;
import DE.allevel.ad.logo.model.BlockOnlineObserveListener;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.Color;
import java.awt.Dimension;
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

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The owner must be the editor's JDialog or JFrame, so instances are made through
 * createPIControllerWindow rather than through the protected constructors.
 */
public class PIControllerWindow extends JDialog {
    private static final long serialVersionUID = 1L;

	private javax.swing.JTabbedPane ivjJTabbedPane = null;

	/**
	 * Holds the visibility last asked for, after the empty-tab check, kept apart from real
	 * visibility so setEditorActivated can show the dialog again when the editor is reactivated.
	 */
	protected boolean currentVisibility = false;

	private Editor fEditor;

	/**
	 * Read when panels and samplers are built, so changing it afterwards does not alter existing
	 * samplers; isBlockInfoAvailable reads the current value on every call.
	 */
	private boolean fIsOnlineTest = false;
	
	/**
	 * Panels whose block is not observed during online test; they stay out of the tab pane but are
	 * kept so they can return once observation starts.
	 */
	private ArrayList fHidenWindows = null;
	
	/**
	 * When non-null, it is updated on every tick together with this window and is disposed when
	 * this window closes.
	 */
	private PIControllerWindow fPVDialog;

	/**
	 * Null whenever no sampling runs; queued ticks check for null so they do nothing after
	 * cancelTimer.
	 */
	private Timer getValueTimer;
	
	/**
	 * Maps each LogoTrendViewPanel to its Block; isBlockInfoAvailable and the tab titles look
	 * blocks up here, so every panel must be put in before it is tested.
	 */
	private HashMap trendViewAndBlock = new HashMap();
	
	protected PIControllerWindow(JFrame parent) {
		super(parent);
		initialize();
	}

	protected PIControllerWindow(JDialog parent) {
		super(parent);
		initialize();
	}

	/**
	 * Picks the constructor matching the type of the editor's window and throws
	 * IllegalArgumentException for any other window type; the editor is set before returning
	 * because setVisible reads its activation state.
	 */
	public static PIControllerWindow createPIControllerWindow(Editor editor) {
		
		PIControllerWindow piControllerWindow = null;
		Window parentWindow = editor.getApplicationSurface().getWindow();
		if (parentWindow instanceof JDialog) {
			piControllerWindow = new PIControllerWindow((JDialog) parentWindow);
		} else if (parentWindow instanceof JFrame) {
			piControllerWindow = new PIControllerWindow((JFrame) parentWindow);
		} else {
			throw new IllegalArgumentException("Parent of a PIControllerWindow must be a JDialog or JFrame.");
		}
		
		piControllerWindow.setEditor(editor);
		
		piControllerWindow.setTitle(Language.getString("block.PIController.title","PI Trend View"));  
		
		return piControllerWindow;
	}
	
	public boolean isOnlineTest() {
		return fIsOnlineTest;
	}
	
	public void setOnlineTest(boolean isOnlineTest) {
		fIsOnlineTest = isOnlineTest;
	}

	protected void clearTabbedPane() {
		getJTabbedPane().removeAll();
	}

	/**
	 * Runs on each timer tick in three passes: hidden panels whose block became available are
	 * moved into tabs, every available tab advances its chart by one cycle, then tabs whose block
	 * is no longer available are moved back to the hidden list; outside online test every block
	 * counts as available, so panels only advance.
	 */
	protected void updateTabbedPane() {
		
		for( int i = 0; i < getHidenWindows().size(); i ++ ) {
			JPanel viewPanel = (JPanel) getHidenWindows().get(i);
			if( isBlockInfoAvailable((LogoTrendViewPanel) viewPanel)) {
				getJTabbedPane().add(getPIBlockNumberString((Block)trendViewAndBlock.get(viewPanel)), viewPanel);
				getHidenWindows().remove(i);
				// Removing shifts the next element down to index i, so i steps back to avoid
				// skipping it.
				i --;
				setVisible(true);
			}
		}
		
		// Counted after the first pass, so panels that just came back from the hidden list also
		// advance in this tick.
		int tabCount = getJTabbedPane().getComponentCount();
		for( int i = 0; i <  tabCount; i ++ ) {
			LogoTrendViewPanel viewPanel = (LogoTrendViewPanel) getJTabbedPane().getComponentAt(i);
			if( isBlockInfoAvailable(viewPanel)) {
				viewPanel.getBaseTrendViewPanel().nextCycle();
			}
		}
		
		for( int i = 0; i < tabCount; i ++ ) {
			LogoTrendViewPanel viewPanel = (LogoTrendViewPanel) getJTabbedPane().getComponentAt(i);
			if( !isBlockInfoAvailable(viewPanel)) {
				getJTabbedPane().remove(viewPanel);
				// Old samples are dropped, so a panel that returns later starts with an empty
				// chart.
				viewPanel.getBaseTrendViewPanel().clearHistory();
				
				getHidenWindows().add(viewPanel);
				setVisible(getJTabbedPane().getTabCount() > 0);
				// Both the index and the count step back after a removal; for tabs A, B, C with B
				// unobserved at i = 1, B is removed, i becomes 1 again next round and checks C,
				// and tabCount becomes 2.
				i --;
				tabCount--;
			}
		}
		
		// Even without any moves, the dialog is shown on a tick when it holds tabs, and setVisible
		// still requires the editor to be active.
		if( !isVisible())
			setVisible( tabCount > 0 );
	}
	
	public void endSimulation() {
		clearTabbedPane();
		cancelTimer();
	}

	/**
	 * Rebuilds all panels from scratch, so earlier chart history is lost; the editor must be a
	 * LogoComfort whose drawing is a LogoDrawing, else the casts throw ClassCastException.
	 */
	protected void fillTabbedPane()
	{
		javax.swing.JTabbedPane tabPane = getJTabbedPane();
		tabPane.removeAll();

		WiringDiagram wiringDiagram = ((LogoDrawing) ((LogoComfort) fEditor).drawing())
				.getWiringDiagram();

		// Panels left from an earlier run are dropped from the hidden list before it is refilled.
		if( fHidenWindows != null)
			fHidenWindows.clear();
		else 
			fHidenWindows = new ArrayList(16);
		
		Enumeration blocks = wiringDiagram.getBlocks().elements();
		Block aBlock = null;
		int piBlocknumber = 0;
		while (blocks.hasMoreElements()) {
			aBlock = (Block) blocks.nextElement();
			if (aBlock instanceof PIDBlock) {
				if (isOnlineTest() && !((PIDBlock) aBlock).isOnlineTestObserved()) {
					getHidenWindows().add(getTrendViewPanel(aBlock));
					continue;
				}
				
				// The tab title is the zero-padded block number and the tooltip is the block's own
				// number string.
				tabPane.addTab(getPIBlockNumberString(aBlock), null, getTrendViewPanel(aBlock), aBlock.getNumberString());
				piBlocknumber++;
			}
		}

		invalidate();
		add(tabPane);
	}
	
	/**
	 * Zero-pads the block number to the digit count of the hardware's block limit; for number 12
	 * with a limit of 200, "0012" keeps its last 3 characters, giving prefix plus "012", while
	 * without hardware the "00" is cut off and number 0 or below yields the prefix alone.
	 */
	private String getPIBlockNumberString( Block pi ) {
		StringBuffer buffer = new StringBuffer(pi.getNumberPrefix());
		if (pi.getNumber() > 0) {
			String string = "00" + Integer.toString(pi.getNumber());
			if( pi.getHardware() != null) {
				int maxBlocks = pi.getHardware().getMaxResource(LogoConstants.RES_BLOCK_COUNT);
				buffer.append(string.substring(string.length() - Integer.toString(maxBlocks).length()));
			} else {
				buffer.append(string.substring(2));
			}
		}
		return buffer.toString();
	}
	
	protected ArrayList getHidenWindows() {
		if( fHidenWindows == null )
			fHidenWindows = new ArrayList(16);
		return fHidenWindows;
	}

	/**
	 * The three trends share one TrendPanelModel; AQ goes on the left side alone and PV with SP as
	 * a group on the right side. The names "PV", "SP" and "AQ" must match the legend check box
	 * labels, since those labels select the trend.
	 */
	private LogoTrendViewPanel getTrendViewPanel(Block aBlock) {
		TrendPanelModel panelModel = new TrendPanelModel(10, 10, 6);

		TrendModel pvTrend = new TrendModel(panelModel, new PISampler(aBlock,
				"PV", fIsOnlineTest), "PV", Color.blue);
		TrendModel spTrend = new TrendModel(panelModel, new PISampler(aBlock,
				"SP", fIsOnlineTest), "SP", Color.green);
		TrendModel aqTrend = new TrendModel(panelModel, new PISampler(aBlock,
				"AQ", fIsOnlineTest), "AQ", Color.red);

		GroupTrendModel pvSpTrend = new GroupTrendModel(panelModel);
		pvSpTrend.addTrendModel(pvTrend);
		pvSpTrend.addTrendModel(spTrend);

		TrendViewPanel panel = new TrendViewPanel(panelModel, "",
				RasterConstants.RASTER_SIZE * 20, RasterConstants.RASTER_SIZE * 10);
		panel.setTrendModelAt("left_side", aqTrend);
		panel.setTrendModelAt("right_side", pvSpTrend);
		
		LogoTrendViewPanel viewPanel = new LogoTrendViewPanel((PIDBlock) aBlock, panel);
		trendViewAndBlock.put(viewPanel, aBlock);
		return viewPanel;
	}

	protected javax.swing.JTabbedPane getJTabbedPane() {
		if (ivjJTabbedPane == null) {
			ivjJTabbedPane = new javax.swing.JTabbedPane();
			ivjJTabbedPane.setName("JTabbedPane");
		}
		return ivjJTabbedPane;
	}

	/**
	 * Closing disposes the dialog, and the listener first stops the timer and clears the tabs so
	 * no tick touches a window that is gone.
	 */
	private void initialize() {
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setSize((int) (RasterConstants.RASTER_SIZE * 20.5), RasterConstants.RASTER_SIZE * 15);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {

						cancelTimer();
						clearTabbedPane();
						if( fPVDialog != null) {
							
							fPVDialog.clearTabbedPane();
							fPVDialog.dispose();
							fPVDialog = null;
						}
				}
			
		});

		setModal(false);
		setResizable(false);
	}

	/**
	 * Hides the dialog while the editor is inactive and restores the last requested visibility on
	 * reactivation, leaving currentVisibility unchanged.
	 */
	public void setEditorActivated(boolean editorActivated) {
		super.setVisible(editorActivated && currentVisibility);
	}

	/**
	 * A request to show is turned into false when there are no tabs; the dialog appears only while
	 * the editor is active, so fEditor must be set first.
	 */
	public void setVisible(boolean visibility) {
		boolean actVisible = visibility;

		if (getJTabbedPane().getTabCount() <= 0) {
			actVisible = false;
		}
		
		super.setVisible(actVisible && fEditor.isActivated());
		currentVisibility = actVisible;
	}

	public void dispose() {
		// Cleared so a later setEditorActivated(true) does not show the disposed dialog.
		currentVisibility = false;
		super.dispose();
	}

	public void startSimulation() {
		fillTabbedPane();
		
		// Hidden panels count too, because their blocks may become observed during the run and
		// join the tabs.
		if( getJTabbedPane().getComponentCount() + getHidenWindows().size() > 0) {
			
			initTimer();
		}
	}

	protected Editor getEditor() {
		return fEditor;
	}

	protected void setEditor(Editor editor) {
		fEditor = editor;
	}

	private void initTimer() {
		if( Global.debug )
			System.out.println("Init Timer");

		// A running timer is cancelled first so two timers never tick at once.
		if( getValueTimer != null)
			getValueTimer.cancel();
		getValueTimer = new Timer();
		// The task runs on the Timer's own thread and hands each update to the Swing event thread.
		// The first update comes after 500 ms, then one runs every 1000 ms.
		getValueTimer.schedule( new TimerTask() {
			public void run() { 
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// A tick queued before cancelTimer must not refill the cleared pane.
						if( getValueTimer == null)
							return;
						if( Global.debug)
							System.out.print(".");
						try{	
							updateTabbedPane();
							
							if( fPVDialog != null)
								fPVDialog.updateTabbedPane();
						}
						catch ( ArrayIndexOutOfBoundsException e ) {
							System.err.println("Trendview panel error");
						}
					}
				});
			}
		}, 500, 1000);
	}
	
	private void cancelTimer() {
		if( getValueTimer != null) {
			getValueTimer.cancel();
			getValueTimer = null;
		}
	}
	
	/**
	 * Always true outside online test; during online test it is true only while the block is
	 * observed.
	 */
	private boolean isBlockInfoAvailable(LogoTrendViewPanel panel) {
		return !fIsOnlineTest || 
			((PIDBlock)trendViewAndBlock.get(panel)).isOnlineTestObserved();
	}

	/**
	 * One sampler per trend; the case-insensitive name picks the block getter, and any other name
	 * yields 0.
	 */
	private class PISampler implements TrendModel.SampleStrategy {
		private String trendName;
		private PIDBlock block;
		private boolean isOnlineTest;

		public PISampler(Block block, String trendName, boolean isOnlineTest) {
			this.block = (PIDBlock) block;
			this.trendName = trendName;
			this.isOnlineTest = isOnlineTest;
		}

		public double getOneSample() {
			double v = 0;
			if (trendName.equalsIgnoreCase("AQ")) {
				v = block.getTrendviewAQ(isOnlineTest);
			} else if (trendName.equalsIgnoreCase("PV")) {
				v = block.getTrendviewPV(isOnlineTest);
			} else if (trendName.equalsIgnoreCase("SP")) {
				v = block.getTrendviewSP(isOnlineTest);
			}
			return v;
		}
	}

	/**
	 * Stacks the trend chart above a row holding the sample period controls and the legend check
	 * boxes, all three of which start checked.
	 */
	private class LogoTrendViewPanel extends JPanel {
		
		private javax.swing.JButton jbSetRate = null;

		private javax.swing.JCheckBox jcbPV = new javax.swing.JCheckBox("PV");

		private javax.swing.JCheckBox jcbSP = new javax.swing.JCheckBox("SP");

		private javax.swing.JCheckBox jcbAQ = new javax.swing.JCheckBox("AQ");

		private EditableNumericSpinner rateSpinner = null;

		private TrendViewPanel viewPanel;
		
		private PIDBlock block;
		
		public LogoTrendViewPanel(PIDBlock block, TrendViewPanel viewPanel) {
			super();
			
			this.block = block;
			this.viewPanel = viewPanel;
			
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			add(viewPanel);

			add(getTimeBasePanel());

			jcbPV.setSelected(true);
			jcbSP.setSelected(true);
			jcbAQ.setSelected(true);

			ActionListener listener = new LegendButtonListener();
			jcbPV.addActionListener(listener);
			jcbSP.addActionListener(listener);
			jcbAQ.addActionListener(listener);

			if (fIsOnlineTest) {
				// force to watch SP if SP is reference
				jcbSP.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if( e.getSource() == jcbSP && jcbSP.isSelected() ) {

							PIDBlock piBlock = block;
							// When the SP value is not available, the block referenced by the
							// setpoint is added to the online test tool's watched blocks and the
							// box is then set to the resulting availability; any exception, such
							// as a failed cast of the tool, leaves SP unchecked.
							if( ! piBlock.isSPAvailable(fIsOnlineTest) ) {
								try {
									LogoDrawingView view = getLogoDrawingView();
									if (view != null && view.getModel() instanceof LogoDrawing) {
									
										Block block = getSPReferencedBlock();
										BlockFigure blockFigure = ((LogoDrawing) view.getModel()).getBlockFigure(block);
	
										((OnlineTestTool)view.tool()).addWatchedBlockFigure(blockFigure);
										jcbSP.setSelected(piBlock.isSPAvailable(fIsOnlineTest));
									}									
								} catch (Exception ex) {
									jcbSP.setSelected(false);
								}
							}							
						}
					}
					
				});
				
				// Only a referenced setpoint gets the observe listener, and only if the active
				// view is a LogoDrawingView.
				if( ((PIDParameter)block.getParameter()).getSetpoint().isReference() ) {
					View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
					if (view instanceof LogoDrawingView) {
						((OnlineTestTool) ((LogoDrawingView) view).tool()).addOnlineObserveStateListener(
							new PIDRefOnlineObserveListener());
					}
				}
				// SP starts hidden and unchecked when its value cannot yet be read.
				if( !block.isSPAvailable(fIsOnlineTest)) {
					viewPanel.setVisible("SP", false);
					jcbSP.setSelected(false);
				}				
			}

		}

		private LogoDrawingView getLogoDrawingView() {
			View view = Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
			if (view instanceof LogoDrawingView) {
				return (LogoDrawingView)view;
			}
			return null;
		}

		private Block getSPReferencedBlock() {
			if( ((PIDParameter)block.getParameter()).getSetpoint().isReference() ) {
				return ((PIDParameter)block.getParameter()).getSetpoint().getReferenceToBlock();
			}
			return null;
		}
		
		
		/**
		 * The spinner accepts 1 to 300 seconds; the button applies the value only after checkValue
		 * passes and only if it differs from the current period.
		 */
		private JPanel getTimeBasePanel() {
			HorizontalRasterPanel panel = new HorizontalRasterPanel();

			RasterGroupPanel timeBasePanel = new RasterGroupPanel("dialog.PITrendView.samplePeriod",
					"Sample Period(Second)");
			HorizontalRasterPanel hPanel = new HorizontalRasterPanel();
			timeBasePanel.getContentPane().add(hPanel);
			
			rateSpinner = new EditableNumericSpinner();
			rateSpinner.setMin(1);
			rateSpinner.setMax(300);
			rateSpinner.setError(rateSpinner.createDefaultError());
			hPanel.add(rateSpinner);

			jbSetRate = new JButton(Language.getString("dialog.PITrendView.setPeriod",
					"Set Period"));
			jbSetRate.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4,RasterConstants.BUTTON_HEIGHT));
			jbSetRate.setMnemonic('S');
			jbSetRate.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if( !rateSpinner.checkValue(true)) return;
					
					rateSpinner.checkChanged();
					int newSampleProd = rateSpinner.getValue();

					if (viewPanel.getSampleProd() != newSampleProd) {
						viewPanel.setSampleProd( newSampleProd );
					}
				}
			});

			hPanel.add(jbSetRate);

			panel.add(timeBasePanel);

			RasterGroupPanel legendPanel = new RasterGroupPanel("dialog.PITrendView.legend", "Legend");
			panel.add(legendPanel);
			
			HorizontalRasterPanel hLegendPanel = new HorizontalRasterPanel();
			legendPanel.getContentPane().add(hLegendPanel);
			
			hLegendPanel.add(jcbPV);
			hLegendPanel.add(jcbSP);
			hLegendPanel.add(jcbAQ);

			Dimension dimension = new Dimension(2 * RasterConstants.RASTER_SIZE,
					RasterConstants.JCHECK_BOX_HEIGHT);
			jcbPV.setPreferredSize(dimension);
			jcbSP.setPreferredSize(dimension);
			jcbAQ.setPreferredSize(dimension);

			timeBasePanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
			legendPanel.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

			return panel;
		}

		public TrendViewPanel getBaseTrendViewPanel() {
			return viewPanel;
		}

		/**
		 * Uses the action command, which defaults to the check box text, as the trend name passed
		 * to setVisible.
		 */
		private class LegendButtonListener implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				JCheckBox src = (JCheckBox) e.getSource();
				String legendName = e.getActionCommand();

				if (src.isSelected()) {
					viewPanel.setVisible(legendName, true);
				} else {
					viewPanel.setVisible(legendName, false);
				}
			}
		}

		/**
		 * Reacts only to the block referenced by the setpoint and only when its observation ends,
		 * hiding SP then; it never shows SP again.
		 */
		private class PIDRefOnlineObserveListener implements BlockOnlineObserveListener {

			private final String spTrend = "SP";
			
			public void blockObserveStateUpdate(BlockOnlineObserveEvent evt) {
				if( !((PIDParameter)block.getParameter()).getSetpoint().isReference()) {
					return;
				}
				
				if( evt.getBlock() == ((PIDParameter)block.getParameter()).getSetpoint().getReferenceToBlock()) {
					if( !evt.isBlockObserved() ) {
						viewPanel.setVisible(spTrend, false);
						jcbSP.setSelected(false);
					}
				}
			}
		}

		
	}

}
