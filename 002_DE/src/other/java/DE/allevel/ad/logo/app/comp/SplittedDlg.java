/*
 * Provides a modal or modeless Swing dialog with an upper area that holds one DataInputPanel and a
 * lower strip that holds a ControlPanel of buttons. The dialog keeps each window's last bounds in
 * a static map, keyed by the panel's bounds ID. It loads that map from a file in the user's
 * application home when the class is initialised, and writes it back on request. Callers build the
 * dialog through a create method, set the data panel before the control panel, and then call show
 * or showNotCenterd. Those methods load the panel's fields, restore or compute the bounds, keep
 * them on a visible screen, and display the window.
 */
package DE.allevel.ad.logo.app.comp;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.help.DefaultHelpBroker;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class SplittedDlg extends JDialog {
    private static final long serialVersionUID = 1L;

    // inputpane am NORTH
    protected JPanel inputPane;

    /**
     * Set through setDataInputPanel; it supplies the title, the resizable flag, the bounds ID and
     * the field loading, checking and storing that the dialog drives.
     */
    DataInputPanel fDataInputPanel; // panel mit controls fuer die eigentliche
    // Eingabe

    ControlPanel fControlPanel; // panel mit Standard-Buttons am SOUTH

    /**
     * Holds fControlPanel right-aligned and sits below inputPane in the content pane's grid.
     */
    JPanel controlPane;

    /**
     * Dictionary of the Bounds of the opened Dialogs
     */
    protected static HashMap cBoundsDict = new HashMap();

    /**
     * When true and stored bounds exist, setBounds passes the stored bounds to Util.getLarger
     * together with the dialog's current width and height.
     */
    private boolean fConsiderPreferedSize;

    private JSeparator separator;

    private static boolean getVirtualBoundsFinished;

    /**
     * Static initializer: get the bounds of the dialog and set in
     * cBoundsDict
     */
    static {
        // Restoring is on unless the property app.rememberDialogBounds is set false; loadValues
        // runs only when the persistence file already exists.
        LogoProperties rc = LogoProperties.instance();
        
        if (rc.getBooleanProperty("app.rememberDialogBounds", true)) {
            File bvFile = new File (getIniFileName());
            
            if (bvFile.exists())
                loadValues();
        }
        
        getVirtualBoundsFinished = false;
    }

    /**
     * Construction of the full filename of the Dialog bounds persistence
     * file
     */
    private static String getIniFileName()
    {
        return LogoProperties.getUserAppHome() + File.separator + "DialogValue.dat";
    }

    protected SplittedDlg(JFrame parent) {
        super(parent);
        initDialog();
    }

    protected SplittedDlg(JDialog parent) {
        super(parent);
        initDialog();
    }

    /**
     * A null parent is replaced by the application's main window; the new dialog is always modal
     * and gets the given panel as its data area.
     */
    public static SplittedDlg create(Window parent, DataInputPanel panel)
    {
        if (parent == null)
            parent = Application.getInstance().getWindow();
        
        SplittedDlg splittedDlg = create(parent, true);
        splittedDlg.setDataInputPanel(panel);
        return splittedDlg;
    }

    public static SplittedDlg create(Window parent, DataInputPanel panel, int controlMode)
    {
        // The panel is set before the control panel because setControlPanel hands the OK button to
        // the data panel and needs it present.
        SplittedDlg splittedDlg = create(parent, panel);
        ControlPanel controlPanel = new ControlPanel(controlMode);
        splittedDlg.setControlPanel(controlPanel);
        splittedDlg.setDataInputPanel(panel);
        return splittedDlg;
    }

    public static SplittedDlg create(Window parent, boolean modal)
    {
        SplittedDlg splittedDlg = null;
        
        // Only JFrame and JDialog owners are accepted, because the protected constructors exist
        // only for those two types; any other Window raises IllegalArgumentException.
        if (parent instanceof JFrame)
            splittedDlg = new SplittedDlg((JFrame) parent);
        else if (parent instanceof JDialog)
            splittedDlg = new SplittedDlg((JDialog) parent);
        else
            throw new IllegalArgumentException("SplittedDialog can only " +
                                               "created with a JFrame or" +
                                               "JDialog as parent component.");
        
        splittedDlg.setModal(modal);
        splittedDlg.setConsiderPreferedSize(false);
        return splittedDlg;
    }

    public void close()
    {
        try {
            // Hides the help viewer only when its activation window is this dialog's parent. A
            // ProgramException from LogoHelp means no help is available and is ignored.
            DefaultHelpBroker helpBroker = LogoHelp.getHelpBroker();
            if (helpBroker.isDisplayed()
                && (helpBroker.getWindowPresentation().getActivationWindow() ==
                    getParent())) {
                helpBroker.setDisplayed(false);
            }
          }
        catch (ProgramException e) {
            // no help available
        }
        
        try
        {
            // Records the current bounds in memory only; a file is written only when saveValues is
            // called. Without a data panel, getBoundsID throws NullPointerException and nothing is
            // stored.
            cBoundsDict.put(getBoundsID(), getBounds());
        }
        catch (NullPointerException e) {
            // nothing to do, no DataInputPanel set
        }
        
        if (getDataInputPanel() != null)
            getDataInputPanel().closeEvent();
        
        // dispose comes last so that the stored bounds and the panel's closeEvent both see the
        // live window.
        dispose();
    }

    private String getBoundsID()
    {
        return getDataInputPanel().getBoundsID();
    }

    /**
     * Write bounds information into file for persistence
     */
    public static void saveValues()
    {
        try {
            FileOutputStream outStream = new FileOutputStream(getIniFileName());
            StorableOutput storable = new StorableOutput(outStream);
            Iterator iter = cBoundsDict.entrySet().iterator();
            // File layout is an int count followed, per entry, by a key string and the x, y, width
            // and height as doubles; loadValues reads it back in the same order. A Class key is
            // stored under its class name.
            storable.writeInt(cBoundsDict.size());
            
            while (iter.hasNext()) {
                Map.Entry element = (Map.Entry)iter.next();
                Object key = element.getKey();
                
                if (key instanceof String)
                    storable.writeString((String)key);
                else
                    storable.writeString(((Class)key).getName());
                
                storable.writeDouble(((Rectangle)element.getValue()).getX());
                storable.writeDouble(((Rectangle)element.getValue()).getY());
                storable.writeDouble(((Rectangle)element.getValue()).getWidth());
                storable.writeDouble(((Rectangle)element.getValue()).getHeight());
            }
            
            storable.close();
        }
        catch (Exception e) {
            // todo: warn IO error during store
        }
    }

    /**
     * Read bounds information from file to restore after startup
     */
    public static void loadValues()
    {
        try {
            FileInputStream inStream = new FileInputStream(getIniFileName());
            StorableInput storable = new StorableInput(inStream);
            int size = storable.readInt();
            
            // Doubles are cast back to int, so a stored entry of 10.0, 20.0, 300.0, 200.0 becomes
            // Rectangle(10, 20, 300, 200). Entries overwrite any same-key entry already in the
            // map.
            while (size-- > 0) {
                String key = storable.readString();
                Rectangle rect = new Rectangle((int)storable.readDouble(),
                                               (int)storable.readDouble(),
                                               (int)storable.readDouble(),
                                               (int)storable.readDouble());
                cBoundsDict.put(key, rect);
            }
            
            inStream.close();
        }
        catch (Exception e) {
            System.out.print("SplittedDlg.loadValues(): ");
            System.out.println(e);
        }
    }

    /**
     * Actions to perform when dialog gets closed (without button click)
     */
    public void closeDialogWithQuery()
    {
        // Asks about saving only when the panel reports changes. If the query returns 2 but the
        // field check fails, the dialog is brought to front and stays open so the user can correct
        // the input.
        if (getDataInputPanel().checkChanged()) {
            int be = new LogoError(this,
                                   "dialog.parameter.error.valueChanged",
                                   "Values have been changed. " +
                                   "Do you want to save the changes?",
                                   3,
                                   2).display();
            
            if (be == 2) {
                if (getDataInputPanel().checkFieldContents()) {
                    // Werte speichern
                    getDataInputPanel().storeFieldContents();
                }
                else {
                    this.toFront();
                    return;
                }
            }
        }
        
        close();
    }

    /**
     * Runs when the window manager closes the window. It sets the same result value as the Escape
     * key, then closes without asking about changes.
     */
    public void closePressed(WindowEvent event)
    {
        if (getControlPanel() != null)
            getControlPanel().setResult(2);
        
        close();
    }

    /**
     * @return Returns the controlPane.
     */
    public JPanel getControlPane()
    {
        return controlPane;
    }

    /**
     * @return Returns the controlPanel.
     */
    public ControlPanel getControlPanel()
    {
        return fControlPanel;
    }

    public DataInputPanel getDataInputPanel()
    {
        return fDataInputPanel;
    }

    /**
     * @return Returns the inputPane.
     */
    public JPanel getInputPane()
    {
        return inputPane;
    }

    /**
     * Override of preferred size method, limited to the screen size
     */
    public Dimension getPreferredSize()
    {
        // Each dimension is capped separately by the primary screen size from Toolkit; for
        // example, a preferred size of 2000x900 on a 1920x1080 screen gives 1920x900.
        Dimension preferredSize = super.getPreferredSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        preferredSize.width = Math.min(preferredSize.width, screenSize.width);
        preferredSize.height = Math.min(preferredSize.height, screenSize.height);
        return preferredSize;
    }

    private void initDialog()
    {
        GridBagConstraints gbc; // temporaeres GBC

        // Gridbaglayout fuer content pane setzen
        GridBagLayout gridBagLayout = new GridBagLayout();
        // The content pane is a one-column GridBagLayout. inputPane in row 0 takes all extra
        // space, and controlPane in row 2 stretches horizontally only.
        getContentPane().setLayout(gridBagLayout);
        setVisible(false);
        // These are only starting sizes; setBounds later either packs the dialog or applies stored
        // bounds.
        setSize(288, 346);

        // Panel mit Daten-Controls
        inputPane = new JPanel();
        // A null layout is used until setDataInputPanel switches the pane to BorderLayout.
        inputPane.setLayout(null);
        inputPane.setBounds(0, 0, 288, 345);

        // container an content pane anhaengen
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(0, 0, 0, 0);
        ( (GridBagLayout)getContentPane().getLayout()).setConstraints(inputPane,
                                                                      gbc);
        getContentPane().add(inputPane);

        // Panel fuer Standard-Buttons
        controlPane = new JPanel(new FlowLayout(FlowLayout.RIGHT, 1, 1));
        controlPane.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        ( (GridBagLayout)getContentPane().getLayout()).setConstraints(controlPane,
                                                                      gbc);
        getContentPane().add(controlPane);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we)
            {
                closePressed(we);
            }
        });

        // Escape works wherever focus is inside the window, and it acts like closePressed: it sets
        // result 2 on the control panel, if any, then closes.
        getRootPane().registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                if (getControlPanel() != null) {
                    getControlPanel().setResult(2);
                }
                
                close();
            }
        },
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                                                                    0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void disableEscKey()
    {
        // Registering for the same keystroke and condition replaces the Escape binding set in
        // initDialog with one that has a null action.
        getRootPane().registerKeyboardAction(null,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
                                                                    0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public void setControlPanel(ControlPanel controlPanel)
    {
        // Links the control panel back to this dialog and makes button 1, when present, the root
        // pane's default button so Enter triggers it. That branch requires a data panel already
        // set, or getDataInputPanel() is null.
        controlPanel.setSplittedDlg(this);
        getControlPane().add(controlPanel);
        fControlPanel = controlPanel;
        fControlPanel.setBackground(RasterConstants.RASTER_CONTROL_BACKGROUND);
        
        if (controlPanel.getControlButton(1) != null) {
            JButton okButton = controlPanel.getControlButton(1);
            getRootPane().setDefaultButton(okButton);
            getDataInputPanel().setOkButton(okButton);
        }
    }

    public void setDataInputPanel(DataInputPanel dip)
    {
        // Only one data panel is kept; an earlier one is removed before the new one is added to
        // the centre of the BorderLayout.
        if (fDataInputPanel != null)
            getInputPane().remove(fDataInputPanel);
        
        getInputPane().setLayout(new BorderLayout());
        getInputPane().add(dip);
        fDataInputPanel = dip;
    }

    /**
     * Zeigt den Dialog ohne Zentrieren an und setzt die bounds des Fensters
     * auf die gespeicherten Werte. Ggfs. werden die bounds auf sichtbare
     * Grenzen beschraenkt.
     */
    public void showNotCenterd()
    {
        // If preparation fails, the exception's user message, if any, is shown and the dialog is
        // not displayed.
        try {
            prepareDialog();
        }
        catch (ProgramException ex) {
            String s = ex.getUser();
            
            if (s != null)
                new LogoError(this,
                              s).display();
            
            return;
        }
        
        // With false, a dialog without stored bounds keeps its current size and position instead
        // of being packed and centred.
        setBounds(false);
        showDialog();
    }

    /**
     * Do all the things which are needed before showing the dialog.
     */
    protected void prepareDialog() throws ProgramException
    {
        if (fDataInputPanel != null) {
            // An explicit title set on the dialog wins over the panel's title.
            if (Util.isEmptyString(getTitle()))
                // Titel vom DataInputPanel uebernehmen
                setTitle(fDataInputPanel.getTitle());
            
            // Resizable prop befragen
            setResizable(fDataInputPanel.isResizable());
            
            // Labels setzen, bevor die Feldinhalte geladen werden
            fDataInputPanel.setLabels();
            // setLabels is called before loadFieldContents, so the labels exist when the field
            // values are loaded.
            fDataInputPanel.loadFieldContents();
        }
    }

    /**
     * Show the dialog without any preparation
     */
    protected void showDialog()
    {
        // Calls JDialog's show directly, skipping this class's show override so preparation is not
        // repeated.
        super.show();
    }

    /**
     * Show the dialog (displayed centered)
     */
    public void show()
    {
        try {
            prepareDialog();
        }
        catch (ProgramException ex) {
            String s = ex.getUser();
            
            if (s != null)
                new LogoError(getParent(), s).display();
            
            return;
        }
        
        // Same as showNotCenterd except that, without stored bounds, the dialog is packed and
        // centred on its parent.
        setBounds(true);
        showDialog();
    }

    /**
     * Chooses the bounds from the stored map, falling back to the current or packed-and-centred
     * bounds, then moves them onto the screen whose configuration contains their top-left corner.
     */
    public void setBounds(boolean center)
    {
        Rectangle bounds = null;
        
        if (getDataInputPanel() != null) {
            bounds = (Rectangle) cBoundsDict.get(getBoundsID());
        }
        
        if (bounds == null) {
            if (center) {
                pack();
                center();
            }
            
            bounds = getBounds();
        }
        else if (fConsiderPreferedSize) {
            bounds = Util.getLarger(this.getWidth(), this.getHeight(), bounds);
        }
        
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        GraphicsConfiguration gc = getGC(bounds);
        
        Rectangle screenBounds = gc.getBounds(); // Bildschirmgegebenheiten
        
        Insets insets = toolkit.getScreenInsets(gc);
        
        // The usable area excludes screen insets such as a taskbar; for example, a 1920x1080
        // screen with a 40-pixel bottom inset leaves a height of 1040.
        screenBounds.width -= insets.left + insets.right;
        screenBounds.height -= insets.bottom + insets.top;
        
        // Darf nicht ausserhalb des bildschirms liegen
        int excessLength = bounds.y + bounds.height - (screenBounds.y +
                                                       screenBounds.height);
        
        // Shifts the window up by its overhang. For example, with y=900, height=300 and usable
        // height 1040, the overhang is 160 and y becomes 740. Height is cut only when the window
        // was pushed to y=0 and is still taller than the screen.
        if (excessLength > 0) {
            bounds.y = Math.max(0, bounds.y - excessLength);
            
            if ((bounds.y == 0) && (bounds.height > screenBounds.height))
                bounds.height = screenBounds.height;
        }
        
        excessLength = bounds.x + bounds.width - (screenBounds.x +
                                                  screenBounds.width);
        
        // The same shift applied horizontally, with the width cut to the screen width only when x
        // reaches 0.
        if (excessLength > 0) {
            bounds.x = Math.max(0, bounds.x - excessLength);
            
            if ((bounds.x == 0) && (bounds.width > screenBounds.width))
                bounds.width = screenBounds.width;
        }
        
        // Finally pushes the window right of and below the inset edges, so it never sits under a
        // left or top taskbar.
        int left = screenBounds.x + insets.left;
        
        if (bounds.x < left)
            bounds.x = left;
        
        int top = screenBounds.y + insets.top;
        
        if (bounds.y < top)
            bounds.y = top;
        
        setBounds(bounds);
    }

    /**
     * returns the GraphicsConfiguration to use for the given bounds.
     * 
     * @param bounds
     *            the bounds of the window
     */
    private GraphicsConfiguration getGC(Rectangle bounds) {
        // Returns the first configuration, over all devices, whose bounds contain the window's
        // top-left corner. When the corner is on no screen, the parent's configuration is used.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();
        
        for (GraphicsDevice gd : gs) {
            GraphicsConfiguration[] gcs = gd.getConfigurations();
            
            for (GraphicsConfiguration gc : gcs) {
                if (gc.getBounds().contains(bounds.getLocation())) {
                    return gc;
                }
            }
        }
        
        return getParent().getGraphicsConfiguration();
    }

    /** Center dialog on parent frame/window */
    public void center()
    {
        synchronized (this) {
            Rectangle bounds = getParent().getBounds();
            
            Rectangle abounds = getBounds();
            
            // Centres on the parent, never going to negative coordinates; for example, a parent at
            // x=100, width 800, with a 400-wide dialog gives x=300.
            setLocation(Math.max(0, bounds.x + (bounds.width - abounds.width) / 2),
                        Math.max(0, bounds.y + (bounds.height - abounds.height) / 2));
        }
    }

    /**
     * Deletes the bounds persistence file, if it exists
     */
    public static void removeIniFile()
    {
        // After this, the next class initialisation finds no file and starts with an empty map;
        // the in-memory map is left unchanged.
        File file = new File(getIniFileName());
        
        if (file.exists())
            file.delete();
    }

    public boolean isConsiderPreferedSize()
    {
        return fConsiderPreferedSize;
    }

    public void setConsiderPreferedSize(boolean considerPreferedSize)
    {
        this.fConsiderPreferedSize = considerPreferedSize;
    }
    
    public void setSeperatorVisible (boolean show)
    {
    }

    
    /**
     * returns the complete bounds information of the virtual screen.
     * The virtual bounds are the union of the bounds of all graphic devices
     * and their configurations.
     */    
    public static Rectangle getVirtualBounds()
    {
        // Unites the bounds of every configuration of every screen device into one rectangle
        // covering all monitors.
        Rectangle virtualBounds = new Rectangle ();
        
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] gs = ge.getScreenDevices();        
        for (int j = 0; j < gs.length; j++) { 
            GraphicsDevice gd = gs[j];
            GraphicsConfiguration[] gc = gd.getConfigurations();
            for (int i=0; i < gc.length; i++) {
                virtualBounds = virtualBounds.union(gc[i].getBounds());
            }
        }
        
        getVirtualBoundsFinished = true;
        
        return virtualBounds;
    }
}
