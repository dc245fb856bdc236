package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicArrowButton;

/** 
 * Dieser Dialog besteht aus zwei Bereichen, die durch einen "Splitter" 
 * zusammengehalten werden.
 * Ueber den Pfeil oder den Button auf dem 'control pane' kann dieser Dialog in
 * einen zweiten minimierten modus geschaltet werden.
 */
public class SplittedMinimizableDlg extends SplittedDlg {
	
	private JButton fMinMaxButton = null;
	private JButton fMinButton = null;
	private JButton fMaxButton = null;
	private JPanel  fMaximizedPane = null;
	private JPanel fMinimizedPane = null;
	private Component fMinimizedPaneContent = null;
	private Container fMinimizedParent = null;
	private Container fMaximizedContentPane = null;
	private JPanel fMinButtonPanel;

	/**
	 * Konkrete Buttonhandler-Klasse.
	 * Bei einem 'actionPerformed' wird entweder der Pressed-button-handler
	 * f"ur den Minimize-Button oder am Maximize-Button aufgerufen.
	 */
	class HandleButton implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			Object oSrc = ae.getSource();
			
			// Sources are compared by identity, so events from buttons replaced by initialize are
			// ignored.
			if (oSrc == getMinButton()) {
				minButtonPressed();
			} else if (oSrc == getMaxButton()) {
				maxButtonPressed();
			}
		}
	}
	
	/**
	 * 
	 * @param owner Parent des Dialogs.
	 * @param dataInputPanel Data-input-panel.
	 * @param controlPanelMode Groesse/Art des mit Buttons belegten control-panels.
	 */	
	public SplittedMinimizableDlg (JFrame owner, DataInputPanel dataInputPanel, int controlPanelMode) {
		super (owner);
		setDataInputPanel(dataInputPanel);
		ControlPanel controlPanel = new ControlPanel (controlPanelMode);
		setControlPanel(controlPanel);
	}
	
	public SplittedMinimizableDlg (JFrame owner, boolean modal) {		
		super(owner);
		setModal(modal);
	}
	
	/**
	 * Die Controlpane erhaelt ein BorderLayout, falls sie noch keines hat.
	 */
	public JPanel getControlPane() {
		
		JPanel controlPanel = super.getControlPane();
		
		// A BorderLayout is needed because the min button panel is added with the EAST constraint.
		if (!(controlPanel.getLayout() instanceof BorderLayout))
			controlPanel.setLayout (new BorderLayout());
		
		return controlPanel;
	}
	
	/**
	 * Standard-Methode zum Erzeugen eines Buttons in eine Richtung.
	 * @param uDirection direction-Konstante aus BasicArrowButton
	 * @return fertig initialisierten JButton.
	 */
	private JButton getDirectionButton(int uDirection) {
		HandleButton hButton = new HandleButton();
		
		// Feste Mindestgroesse fuer den Pfeil-Button.
		BasicArrowButton arrowButton = new BasicArrowButton (uDirection) {
			public Dimension getMinimumSize() { 
				return new Dimension(36, 36);
			}
		};
		
		arrowButton.addActionListener(hButton);
		return arrowButton;
	}
	
	/**
	 * Lazy-Create.
	 * @return Neu erzeugter MaxButton.
	 */
	private JButton getMaxButton() {
		
		if (fMaxButton == null) {
			// 1 is the value of SwingConstants.NORTH, which BasicArrowButton takes as its
			// direction.
			final int UP = 1;
			fMaxButton = getDirectionButton(UP);
		}
		
		return fMaxButton;
	}
	
	/**
	 * Liefert die gewuenschte Maximiert-Groesse des Dialogs.
	 * @return Dimensionen.
	 */
	protected Dimension getMaximizedDimension() {
		return new Dimension (420, 380);
	}
		
	/**
	 * Lazy-Create.
	 * @return Neu erzeugter MinButton.
	 */
	private JButton getMinButton() {
		
		if (fMinButton == null) {
			// 5 is the value of SwingConstants.SOUTH.
			final int DOWN = 5;
			fMinButton = getDirectionButton(DOWN);
		}
		
		return fMinButton;
	}
	
	/**
	 * Standardpanel wird fuer den Aufruf des rechten Minimizebuttons
	 * verwendet.
	 * 
	 * @return fertig initialisiertes JPanel.
	 */
	private JPanel getMinButtonPanel () {
		
		if (fMinButtonPanel == null) {
			fMinButtonPanel = new JPanel();
			
			JButton minButton = getMinButton();
			fMinButtonPanel.add((Component)minButton);
		}
		return fMinButtonPanel;
	}
	
	/**
	 * Liefert die gewuenschte Minimiert-Groesse des Dialogs.
	 * @return Dimensionen.
	 */
	protected Dimension getMinimizedDimension() {
		return new Dimension (285, 80);
	}
	
	/**
	 * Der Inhalt dieses Panels wird durch 'setMinimizedPane(...)' definiert.
	 * @return Das minimierte Pane mit MaxButton.
	 */
	private Component getMinimizedPane() {

		if (fMinimizedPane == null) {
			fMinimizedPane = new JPanel(new BorderLayout());
			fMinimizedPane.add(getMaxButton(), BorderLayout.EAST);
			fMinimizedPane.add(fMinimizedPaneContent, BorderLayout.CENTER);
		}
		else {
			// Re-adding on every call pulls the content back from its original parent, because
			// adding it here moves it. refreshView relies on this.
			fMinimizedPane.add(fMinimizedPaneContent, BorderLayout.CENTER);
		}
		return fMinimizedPane;
	}
	
	public JButton getMinMaxButton() {
		return fMinMaxButton;
	}
	
	/**
	 * Die Buttons werden neu Initialisiert.
	 * Wenn das ContentPane bereits auf Minimiert steht, so wird die
	 * Maximiert-Methode aufgerufen.
	 */
	private void initialize() {
		
		// Wenn das MinButton-Panel bereits erzeugt worden ist,
		// dann muss es wieder entfernt werden.
		if (fMinButtonPanel != null) {
			getControlPane().remove(getMinButtonPanel());
			
			// Wenn bereits auf Minimiert steht, dann wieder zurueck auf Max.
			if (isMinimized()) {
				// The dialog must be restored while the saved panes are still set, because the
				// fields are cleared below.
				maxButtonPressed();
			}
		}
		
		// Clearing the buttons means the next setMinimizedPane creates fresh buttons lazily.
		fMinButton = null;
		fMaxButton = null;
		fMinMaxButton = null;
		
		fMaximizedPane = null;
		fMaximizedContentPane = null;
		
		fMinimizedPane = null;
		fMinimizedPaneContent = null;
		fMinimizedParent = null;
		fMinButtonPanel = null;
	}
	
	/**
	 * @return true: dialog zustand ist auf minimiert.
	 */
	public boolean isMinimized() {
		// The state is read from which button fMinMaxButton holds. Checking fMaxButton first
		// avoids creating the button lazily just to answer the question.
		boolean bIsMinimized = false;
		
		if (fMaxButton != null)
			bIsMinimized = getMinMaxButton() == getMaxButton();			
		
		return bIsMinimized;
	}

	/**
	 * MinMaxButton-handler.
	 * Der Min-Button wird gueltig.
	 */
	private void maxButtonPressed() {
		
		// MinimizedContent synch. with origin.
		fMinimizedParent.add(fMinimizedPaneContent);
		setContentPane(fMaximizedContentPane);
		setSize(getMaximizedDimension());
		validate();

		fMinMaxButton = getMinButton();
	}
	
	/**
	 * MinMaxButton-handler.
	 * Der Max-Button wird gueltig.
	 */
	private void minButtonPressed() {

		Container pane = getContentPane();
		// The full content pane is kept so maxButtonPressed can restore it. Maximizing before any
		// minimize would find this field and fMinimizedParent still null.
		fMaximizedContentPane = pane;
		setContentPane((Container) getMinimizedPane());
		setSize(getMinimizedDimension());
		validate();
		
		// After this, getMinMaxButton returns the max button, which is what isMinimized tests.
		fMinMaxButton = getMaxButton();
	}
	
	/**
	 * Wenn der Dialog minimiert dargestellt ist, dann wird das 
	 * minimierte Pane neu gesetzt.
	 */
	protected void refreshView() {
		if (isMinimized()) {
			setContentPane((Container) getMinimizedPane());
			setSize(getMinimizedDimension());
			validate();
		}
	}
	
	/**
	 * Setzt den Inhalt des minimierten Panes.
	 * Bei null wird der Dialog zurueckgesetzt.
	 */
	protected void setMinimizedPane(Component component) {
		
		if (component != null) {
			fMinimizedPaneContent = component;
			fMinimizedPane = null;
			// The original parent is read before getMinimizedPane adds the component elsewhere. A
			// Swing component has only one parent, so maximizing uses this to put it back.
			fMinimizedParent = component.getParent();
			getControlPane().add(getMinButtonPanel(), BorderLayout.EAST);
		} else {
			initialize();
		}
	}
}
