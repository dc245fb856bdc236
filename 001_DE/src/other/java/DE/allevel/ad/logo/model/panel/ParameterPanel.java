package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.ToolBarLayout;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 *  The base class for all parameter panels.
 */
public abstract class ParameterPanel extends DataInputPanel {

	/**
	 * A list to notify those listeners who are listening for changes of the
	 * parameter panel source.
	 */
	protected Vector		fParameterPanelSourceChangedListeners;

	/** This panel holds the parameter specific content of subclasses. */
	protected JPanel		paramPane;

	/**
	 * This panel displays global parameters.
	 */
	protected JPanel		globalParamPane;

	/**
	 * This panel is placed below the global parameters.
	 */
	protected JPanel		actualPane;

	protected JPanel		blocknamePanel;

	/** This field specifies the panel's name. */
	protected String		fPanelName;

	/**
	 * This field references to the parameter for which this parameter panel
	 * displays and modifies data.
	 */
	protected Parameter		fParameterReference;

	private static final int MINIMAL_HEIGHT = 200;
    private static final int MINIMAL_WIDTH  = 300;

	/**
	 * Default constructor.
	 */
	public ParameterPanel() {
		// nothing to do here
	}

	/**
	 * Active constructor for creating and setting up the parameter panel.
	 * Panels of this class should be then put into the specified vector of
	 * parameter panels.
	 */
	public ParameterPanel(Vector panels, Parameter parameterReference) {

		this.fParameterReference = parameterReference;
		// Registers this panel in the caller's vector; createPanels returns its result through
		// this side effect.
		panels.addElement(this);

		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);

		this.blocknamePanel = new JPanel(new BorderLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1;
		GridBagConstraints constraints = gbc;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weighty = 0;
		this.add(this.blocknamePanel, gbc);

		this.paramPane = new JPanel();
		this.paramPane.setLayout(new BorderLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		// The large weights give paramPane all extra space, since every other row has weighty 0.
		gbc.weightx = 100;
		gbc.weighty = 100;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(0, 0, 0, 0);
		gridBagLayout.setConstraints(this.paramPane, gbc);
		this.add(this.paramPane);

		this.globalParamPane = new JPanel();
		// The global parameters sit in their own row with fill NONE, so they keep their preferred
		// size at the left edge.
		this.globalParamPane.setLayout(new ToolBarLayout(0, 20, 5));
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		gridBagLayout.setConstraints(this.globalParamPane, gbc);
		this.add(this.globalParamPane);

		this.actualPane = new JPanel();
		this.actualPane.setLayout(new BorderLayout());
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.fill = GridBagConstraints.BOTH;
		gridBagLayout.setConstraints(this.actualPane, gbc);
		this.add(this.actualPane);
	}

	/**
	 * This method can be used by subclasses of the parameter panel to add their
	 * own panels after the name panel.
	 * 
	 * @param parameterPanel
	 *            The panel to be added.
	 */
	protected final void addParameterPane(JComponent parameterPanel) {
		// Needs paramPane from the active constructor; after the default constructor it is null.
		this.paramPane.add(parameterPanel);
	}

	/**
	 * With this method one can register a
	 * ParameterPanelSourceChangedListener.
	 */
	@SuppressWarnings("unchecked")
	public void addParamterPanelSourceChangedListener(ParameterPanelSourceChangedListener ppscl) {
		// A listener registered twice is kept once, so it is notified only once per event.
		if (!this.getParameterPanelSourceChangedListeners().contains(ppscl))
			this.getParameterPanelSourceChangedListeners().add(ppscl);
	}

	/**
	 * With this method one can remove a registered
	 * ParameterPanelSourceChangedListener.
	 */
	public void removeParameterPanelSourceChangedListener(ParameterPanelSourceChangedListener ppscl) {
		this.getParameterPanelSourceChangedListeners().remove(ppscl);
	}

	/**
	 * With this method the panel object notifies all registered
	 * ParameterPanelSourceChangedListener
	 */
	@SuppressWarnings("unchecked")
	public void fireParameterPanelSourceChangedEvent(Block newSource) {

		// Iterates over a copy so a listener may add or remove listeners during notification
		// without disturbing this loop.
		Vector clone = (Vector) this.getParameterPanelSourceChangedListeners().clone();
		Enumeration e = clone.elements();

		while (e.hasMoreElements()) {
			((ParameterPanelSourceChangedListener) e.nextElement()).parameterPanelSourceChanged(this, newSource);
		}
	}

	/**
	 * This method returns the vector of all registered
	 * ParameterPanelSourceChangedListeners.
	 */
	@SuppressWarnings("unchecked")
	public Vector getParameterPanelSourceChangedListeners() {
		// Created lazily because the default constructor leaves the list null.
		if (this.fParameterPanelSourceChangedListeners == null) {
			this.fParameterPanelSourceChangedListeners = new Vector(2);
		}
		return this.fParameterPanelSourceChangedListeners;
	}

	/**
	 * This method is used for automatically creating parameter panels for
	 * different types of parameters.
	 * The panel class name is derived from the parameter's class name.
	 * 
	 * @return Vector A Vector of the created panels; the panels add themselves
	 *         to the Vector.
	 * @throws IOException if the panel could not be constructed.
	 */

	public static Vector createPanels(Parameter parameterReference, boolean simulationMode) throws IOException {
		// Builds the panel class name from the parameter class name. The last dot-separated token
		// loses its final 9 characters (the length of "Parameter") and gains "Panel". For example,
		// "DE.allevel.ad.logo.model.PulseRelayParameter" gives
		// "DE.allevel.ad.logo.model.panel.PulseRelayPanel". The suffix itself is not checked, and
		// a simple name shorter than 9 characters throws StringIndexOutOfBoundsException.
		Vector panels = new Vector();
		String panelClassName = "";
		String parameterClassName = parameterReference.getClass().getName();
		StringTokenizer st = new StringTokenizer(parameterClassName, ".");
		while (st.hasMoreTokens())
			panelClassName = st.nextToken();

		// Parameters from the kop model package get their panel from the kop panel package; all
		// others come from the logo panel package.
		if (parameterClassName.startsWith("DE.allevel.ad.kop.model")) {
			panelClassName = "DE.allevel.ad.kop.model.panel."
					+ panelClassName.substring(0, panelClassName.length() - 9) + "Panel";
		} else {
			panelClassName ="DE.allevel.ad.logo.model.panel."
				+ panelClassName.substring(0, panelClassName.length() - 9) + "Panel";
		}
		CodeBlock exe = new CodeBlock(panelClassName);
		// Arguments are added in constructor order (Vector, Parameter, boolean), so the panel
		// class needs a constructor of exactly that shape, as PWMPanel and PulseRelayPanel have.
		exe.addParameter(panels);
		
		try {
			exe.addParameter("DE.allevel.ad.logo.model.Parameter", parameterReference);
		}
		catch (NoSuchMethodException e) {
			// tolerated: the parameter is then not passed to the constructor
		}
		exe.addParameter(simulationMode);
		
		try {
			// This one exception covers both a missing constructor and a failure inside it. The
			// internal exception and any wrapped target are printed before being reported as an
			// IOException.
			exe.execConstructor();
		} catch (NoSuchMethodException e) {
			Exception ie = exe.getInternalException();
			ie.printStackTrace();
			if (ie instanceof InvocationTargetException) {
				((InvocationTargetException) ie).getTargetException().printStackTrace();
			}
			throw new IOException("Class " + panelClassName
					+ " does not seem to have the requested constructor or an Error within the Constructor occured.");
		}

		// Stays empty unless the constructed panel registered itself in the vector, as the active
		// constructor does.
		return panels;
	}

	/**
	 * This method returns the panels title which will be displayed on the panel
	 * itself.
	 * 
	 * @return java.lang.String The Parameter Panels name
	 */
	public String getPanelName() {
		return this.fPanelName;
	}

	/**
	 * This method returns the parameter reference corresponding to the panel.
	 */
	public Parameter getParameterReference() {
		return this.fParameterReference;
	}

	@Override
    public Dimension getPreferredSize() {
	    return super.getPreferredSize();
	}

	@Override
    public String getTitle() {
		// The title is null until setPanelName has been called.
		return this.getPanelName();
	}

	/**
	 * This method allows to specify the panel's title which will be displayed
	 * on the panel itself.
	 * 
	 * @param name
	 *            the panel's title.
	 */
	public void setPanelName(String name) {
		this.fPanelName = name;
	}
}
