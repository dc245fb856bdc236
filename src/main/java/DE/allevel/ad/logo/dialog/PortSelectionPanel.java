package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.PortManager;
import DE.allevel.ad.logo.comm.SerialPortDataTransfer;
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
 * Panel for selecting the com port, with optional auto detection.
 */
public class PortSelectionPanel extends DataInputPanel {

    private static final long serialVersionUID = 1L;

    /* auto detect com port */
    protected JButton fAutoDetectButton;

    /** list of the available com ports */
    protected JList fPortList;

    protected OptionsIfc fOptions;

    /** auto detect flag */
    protected boolean fAutodetect = true;

    /**
     * The label from setLabels is kept so it can be restored after probing shows port names on the
     * button.
     */
    private transient String fAutoDetectButtonText;

    /**
     * Constructs the panel.
     */
    public PortSelectionPanel() {
        initComponents();
    }

    /**
     * Tries the serial ports one after another until a connection to a LOGO!
     * can be opened and selects that port in the list. If none is found while
     * this panel is showing, an error is displayed.
     * 
     * @return if found LOGO!
     */
    private boolean evaluateComPort() {
        // Probes ports in enumeration order and stops at the first serial port whose connection
        // opens without throwing. Non-serial ports are skipped.
        boolean logoFound = false;
        DataTransfer dt = null;
        CommPortIdentifier pIdent;
        Enumeration k = CommPortIdentifier.getPortIdentifiers();
        while (k.hasMoreElements() && logoFound == false) {
            pIdent = (CommPortIdentifier) k.nextElement();
            try {
                if (pIdent.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    // serial port: try to communicate to a LOGO!
                    String portName = pIdent.getName();
                    // Shows the port currently being probed.
                    fAutoDetectButton.setText(portName);
                    // The connection only proves a LOGO! answers; it is closed at once and only
                    // the port name is kept.
                    dt = SerialPortDataTransfer.openConnection(pIdent.getName(), false, false);
                    logoFound = true;
                    dt.closePort();
                    // auto choose the found logo port
                    fPortList.setSelectedValue(portName, true);
                    fAutoDetectButton.setEnabled(false);
                }
            } catch (Exception e) {
                // Closes a connection left open if a later step of this attempt threw.
                if (dt != null) {
                    dt.closePort();
                    dt = null;
                }
            }
        }
        // no LOGO! found --> show dialog. ! This is only avaible if this panel
        // is shown !
        if (logoFound == false && isShowing()) {
            new LogoError(
                    getParent(),
                    "error.com.selectPort",
                    "Evaluation COM-port failed\nPlease check \nMode of LOGO! is PC<-->LOGO!\nThe LOGO! PC-cable connects LOGO! to PC")
                    .display();
        }
        // Restores the label and enables the button after both outcomes.
        fAutoDetectButton.setText(fAutoDetectButtonText);
        fAutoDetectButton.setEnabled(true);
        return logoFound;
    }

    public String getTitle() {

        return Language.getString("dialog.options.connectionTab.label", "Port");
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        fPortList = new JList();
        add(new JScrollPane(fPortList));
        fPortList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Any list selection re-enables auto detect.
                fAutoDetectButton.setEnabled(true);
            }
        });

        fAutoDetectButton = new JButton("Auto detect");
        // The button is added only off Mac OS X and when no modem connection is used; otherwise
        // auto detect is unreachable.
        if (!System.getProperty("os.name").equals("Mac OS X")
                && !ModemManager.fConnectionModem) {
            add(fAutoDetectButton, BorderLayout.SOUTH);
            fAutoDetectButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fAutoDetectButton.setEnabled(false);
                    // Probing can take a while per port, so it runs off the event thread.
                    new Thread() {
                        public void run() {
                            evaluateComPort();
                        }
                    }.start();
                }

            });
        }
    }

    public void loadFieldContents() {
        // treat list
        fPortList.setListData(PortManager.getAvailableComPorts());
        fPortList.setSelectedValue(PortManager.getActualComPort(), true);
    }

    /**
     * Sets the auto detect flag.
     */
    public void setComPortAutoDetected(boolean ad) {
        fAutodetect = ad;
    }

    public void setLabels() {
        fAutoDetectButtonText = Language.getString(
                "dialog.options.connectionTab.autodetect", "auto detect");
        fAutoDetectButton.setText(fAutoDetectButtonText);
    }

    public void storeFieldContents() {

        Object selectedComPort = fPortList.getSelectedValue();
        // With nothing selected, the stored port selection stays unchanged.
        if (selectedComPort != null)
            PortManager.setPortSelection((String) selectedComPort);

    }


}
