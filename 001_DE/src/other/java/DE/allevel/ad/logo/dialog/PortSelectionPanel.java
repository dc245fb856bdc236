package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.model.OptionsIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.app.ModemManager;

import gnu.io.CommPortIdentifier;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel to select the com port that is used for data transfer between LOGO! and PC.<br>
 * 
 * The com port a LOGO! is connected to can also be detected automatically by pressing
 * the auto detect button. The detected port is selected in the list and must be
 * confirmed by the dialog.
 */

public class PortSelectionPanel extends DataInputPanel 
{
    // GUI components.
    protected JButton fAutoDetectButton;
    protected JList fPortList;
    /**
     * Options containing information about the kind of connection to LOGO!
     */
    protected OptionsIfc fOptions;
    protected boolean fAutodetect = true;
    /**
     * Set by setLabels and restored onto the button after each detection run, so setLabels must
     * have run before auto detection.
     */
    private transient String fAutoDetectButtonText;
    
    /**
     * Default Constructor
     *
     */
    public PortSelectionPanel()
    {
        initComponents();
    }
    public PortSelectionPanel(final OptionsIfc options)
    {
        fOptions = options;
        initComponents();
    }
    
    /**
     * Tries the serial ports in enumeration order and stops at the first one that opens a
     * connection; returns true if one did.
     */
    private boolean evaluateComPort()
    {
        // is true if LOGO! was found
        boolean logoFound = false;
        // Transfer object
        DataTransfer dt = null;
        // get the collection of known ports
        Enumeration k = CommPortIdentifier.getPortIdentifiers();
        // Loop over all com port til found and evaluated correct
        while (k.hasMoreElements() && !logoFound)
        {
            CommPortIdentifier pIdent = (CommPortIdentifier)k.nextElement();
            try
            {
                if (pIdent.getPortType() != CommPortIdentifier.PORT_SERIAL)
                {
                    // Non-serial ports are skipped; the loop condition is checked again before the
                    // next port.
                    continue;
                }
                // Show the name of the port being tried on the button and open the connection.
                final String portName = pIdent.getName();
                fAutoDetectButton.setText(portName);
                // Any exception here counts as "no LOGO! on this port" and moves on to the next
                // one.
                dt = DataTransfer.openConnection(pIdent.getName(), 
                                                          false, 
                                                          false);
                // Finished!
                logoFound = true;
                // The connection is only a probe: it is closed at once and just the port name is
                // kept as the list selection.
                dt.closePort();
                fPortList.setSelectedValue(portName, true);
                fAutoDetectButton.setEnabled(false);

            }
            catch (Exception e)
            {
                if (dt != null)
                {
                    dt.closePort();
                    dt = null;
                }
            }
        }
        // No error box if the panel is no longer on screen, e.g. the dialog was closed during
        // detection.
        if (!logoFound && isShowing()) 
            new LogoError(getParent(), "error.com.selectPort", "Evaluation COM-port failed\nPlease check \nMode of LOGO! is PC<-->LOGO!\nThe LOGO! PC-cable connects LOGO! to PC").display();
        // Runs in every outcome, so the button shows its label again and can be pressed once more.
        fAutoDetectButton.setText(fAutoDetectButtonText);
        fAutoDetectButton.setEnabled(true);
        return logoFound;
    }
    
    public String getTitle()
    {
        return Language.getString("dialog.options.connectionTab.label", "Port");
    }
    
    private void initComponents()
    {
        setLayout(new BorderLayout());
        
        fPortList = new JList();
        this.add(new JScrollPane(fPortList));

        fPortList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                fAutoDetectButton.setEnabled(true);                
            }
        });

        fAutoDetectButton = new JButton("Auto detect");
        // dont show the button on osx or "ModemConnection"
        if (System.getProperty("os.name").equals("Mac OS X") 
                || ModemManager.fConnectionModem)
        {
            // do nothing
        } else {
            this.add(fAutoDetectButton, BorderLayout.SOUTH);
            fAutoDetectButton.addActionListener(new ActionListener() 
            {
                public void actionPerformed(java.awt.event.ActionEvent e) 
                {
                    // Disabled before the thread starts, so a second click cannot start a parallel
                    // scan.
                    fAutoDetectButton.setEnabled(false);
                    Thread thread = new Thread()
                    {
                        public void run()
                        {
                            evaluateComPort();
                        }
                    };
                    thread.start();
                
                }
            });
        }
    }
    public void loadFieldContents()
    {
        fPortList.setListData(PortManager.getAvailableComPorts());
        fPortList.setSelectedValue(PortManager.getActualComPort(), true);
    }
    
    public void setComPortAutoDetected(final boolean ad)
    {
        fAutodetect = ad;
    }
    public void setLabels()
    {
        fAutoDetectButtonText = Language.getString("dialog.options.connectionTab.autodetect", "auto detect");
        fAutoDetectButton.setText(fAutoDetectButtonText);
    }
    
    /**
     * Stores the selected com port in the port manager
     */
    public void storeFieldContents()
    {
        final Object selectedComPort = fPortList.getSelectedValue();
        // With nothing selected the port manager keeps its current port.
        if (selectedComPort != null)
        {
            PortManager.setPortSelection((String) selectedComPort);
        }
    }
    
}
