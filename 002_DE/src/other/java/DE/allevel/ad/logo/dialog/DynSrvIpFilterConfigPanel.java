/*
 * Builds a settings panel that lets the user choose whether the device accepts connection requests
 * from any address or only from up to eight listed IPv4 addresses, and reads and writes that
 * choice over a data transfer connection. The view is built once in getDynSrvIpFilterConfigPanel,
 * which must create the check box and field arrays before getIpFiltersPanel fills them.
 * loadFieldContents opens a transfer, checks the hardware for dynamic server support and calls
 * readDynamicServerFilter to fill the controls. The Apply button runs checkChanged, then
 * checkFieldContents, which packs the fields into fIpAddresses as integers, and then
 * storeFieldContents, which sends them. Each read or write closes the port and clears fDT
 * afterwards, so the next one must obtain a new transfer.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.TcpLogo8DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.IPV4Utils;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.ProgramException;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class DynSrvIpFilterConfigPanel extends AbstractOnlineSettingPanel {
    /**
     * Number of filter rows; it sets the length of the check box, field and address arrays and the
     * count passed to the device read.
     */
    private static final int IP_NUM = 8;
    private JRadioButton fRadioAcceptAll;
    private JRadioButton fRadioAcceptSpec;
    private ButtonGroup fBgAcceptSelection;
    private JCheckBox[] fIpItemCheckBoxes;
    private IPAddressJTextField[] fIpAddressesFields;

    /**
     * Only the starting state of the accept-all radio button; readDynamicServerFilter and
     * checkFieldContents take the mode from the buttons, not from this field.
     */
    private boolean fAcceptAll = true;
    /**
     * Filter addresses as integers, index-aligned with the rows, where 0 marks an unused row. The
     * device read and checkFieldContents fill it, and writeDynamicServerFilter sends it as is.
     */
    private int[] fIpAddresses;

    private JPanel fDynSrvIpFilterConfigPanel;
    private JPanel fIpFiltersPanel;
    private JPanel fIpFiltersContent;

    /**
     * Hardware of the connected device, set in loadFieldContents and used to check feature support
     * and to name the device in the error message.
     */
    private Hardware hardware = null;
    
    private JButton applyBtn;

    /** Creates a new instance of DynSrvIpFilterConfigPanel */
    public DynSrvIpFilterConfigPanel(String cType, String ip,
            String msk) {
        super(cType, ip, msk);
        initComponents();
    }

    private void initComponents() {
        JScrollPane scrollPane = new JScrollPane(getDynSrvIpFilterConfigPanel());
        scrollPane.setBorder(null);
        add(scrollPane);
    }

    /**
     * Creates the whole view on the first call and returns the cached panel afterwards. The arrays
     * are allocated here because getIpFiltersPanel writes into them.
     */
    private JPanel getDynSrvIpFilterConfigPanel() {
        if (fDynSrvIpFilterConfigPanel == null) {
            fIpItemCheckBoxes = new JCheckBox[IP_NUM];
            fIpAddressesFields = new IPAddressJTextField[IP_NUM];
            fIpAddresses = new int[IP_NUM];

            fDynSrvIpFilterConfigPanel = new LogoSettingTitlePanel("dialog.logoSetting.online.dynServFilter",
                    "Dynamic server filter", true);

            VerticalRasterPanel content = new VerticalRasterPanel();

            fRadioAcceptAll = new JRadioButton(Language.getString("dialog.dynSrvConfig.acceptAll",
                    "Accept all connection requests"));
            fRadioAcceptSpec = new JRadioButton(Language.getString("dialog.dynSrvConfig.acceptSpec",
                    "Accept connection request from specific IP"));

            fBgAcceptSelection = new ButtonGroup();
            fBgAcceptSelection.add(fRadioAcceptAll);
            fBgAcceptSelection.add(fRadioAcceptSpec);

            fRadioAcceptAll.setSelected(fAcceptAll);
            // Enables the filter rows only while accept-all is not selected; because both buttons
            // share a group, deselecting accept-all means the specific-address option was chosen.
            fRadioAcceptAll.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    fIpFiltersContent.setEnabled(e.getStateChange() != ItemEvent.SELECTED);
                };
            });

            content.add(fRadioAcceptAll);
            content.add(fRadioAcceptSpec);

            // getIpFiltersPanel also assigns fIpFiltersContent, which the next line dereferences,
            // so it must run first.
            if (fIpFiltersPanel == null)
                fIpFiltersPanel = getIpFiltersPanel();
            // Starts disabled to match the default accept-all selection.
            fIpFiltersContent.setEnabled(false);
            HorizontalRasterPanel filterContainer = new HorizontalRasterPanel();
            filterContainer .addHorizontalRasterGap();
            filterContainer.add(fIpFiltersPanel);
            content.add(filterContainer);
            
            HorizontalRasterPanel btnPanel = new HorizontalRasterPanel();
            btnPanel.addHorizontalRasterGaps(8);
            applyBtn = new JButton(Language.getString("dialog.okCancelPanel.apply2", "Apply"));
            applyBtn.setPreferredSize(new Dimension(73, 22));
            applyBtn.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Nothing is sent unless checkChanged returns true and every checked row holds
					// a legal address; checkFieldContents also fills fIpAddresses, which
					// storeFieldContents then sends.
					if(checkChanged() && checkFieldContents()){
						storeFieldContents();
					}
					
				}
			});
            btnPanel.add(applyBtn);
            content.add(btnPanel);
            
            HorizontalRasterPanel container = new HorizontalRasterPanel();
            container.addHorizontalRasterGap();
            container.add(content);
            fDynSrvIpFilterConfigPanel.add(container);
        }
        return fDynSrvIpFilterConfigPanel;
    }

    /**
     * Builds a group box with a column of check boxes beside a column of address fields, where row
     * i of each pairs with fIpAddresses[i]. The row container is kept in fIpFiltersContent so the
     * radio buttons can enable or disable all rows at once.
     */
    private JPanel getIpFiltersPanel() {
        RasterGroupPanel ipFiltersPanel = new RasterGroupPanel("dialog.dynSrvConfig.ipFilterTitle",
                "IP Filters");
        ipFiltersPanel.setPreferredSize(new Dimension(240, 228));

        fIpFiltersContent = new HorizontalRasterPanel();
        VerticalRasterPanel chxes = new VerticalRasterPanel();
        VerticalRasterPanel inputs = new VerticalRasterPanel();

        for (int i = 0; i < IP_NUM; i++) {
            fIpItemCheckBoxes[i] = new JCheckBox();
            chxes.add(fIpItemCheckBoxes[i]);
            fIpItemCheckBoxes[i].setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        }

        for (int i = 0; i < IP_NUM; i++) {
            fIpAddressesFields[i] = new IPAddressJTextField();
            fIpAddressesFields[i].setPreferredSize(new Dimension(168, 20));
            fIpAddressesFields[i].setLoopBackAddrAccepted(false);
            inputs.add(fIpAddressesFields[i]);
        }

        fIpFiltersContent.add(chxes);
        fIpFiltersContent.add(inputs);
        ipFiltersPanel.add(fIpFiltersContent);
        ipFiltersPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return ipFiltersPanel;
    }

    /**
     * Converts the form into fIpAddresses and returns false at the first checked row whose text is
     * not a legal IPv4 address. With accept-all chosen, the whole array is zeroed and the check
     * always passes. Unchecked rows become 0 even when they hold text: for example, rows 0 and 2
     * checked with legal addresses and row 1 unchecked give non-zero values at indexes 0 and 2 and
     * 0 at index 1. On failure, the rows before the bad one have already been updated.
     */
    @Override
    public boolean checkFieldContents() {
        if (fRadioAcceptAll.isSelected()) {
            Arrays.fill(fIpAddresses, 0);
            return true;
        }

        for (int i = 0; i < IP_NUM; i++) {
            boolean selected = fIpItemCheckBoxes[i].isSelected();
            String ipAddr = fIpAddressesFields[i].getIP();

            if (selected) {
                if (!IPAddressJTextField.isIPAddressLegal(ipAddr)) {
                    return false;
                }
                fIpAddresses[i] = IPV4Utils.getInstance().formatToInt(ipAddr);
            } else {
                fIpAddresses[i] = 0;
            }
        }
        return true;
    }

    @Override
    public void storeFieldContents() {
        writeDynamicServerFilter();        
    }

    /**
     * Opens a transfer and handles a device whose hardware lacks supportDynamicServer by closing
     * the port, disabling the controls, showing an error and throwing. Otherwise it enables the
     * controls and reads the current filter. A transfer that fails with
     * ExceptionAlreadyHandledException becomes a ProgramException, and a null transfer leaves the
     * form unchanged.
     */
    @Override
    public void loadFieldContents() throws ProgramException {
        super.loadFieldContents();
        try {
            fDT = getDataTransfer();
        } catch (ExceptionAlreadyHandledException e1) {
            throw new ProgramException();
        }
        
        if (fDT != null){
            hardware = fDT.getHardware();
            if (!hardware.supports("supportDynamicServer")) {
                fDT.closePort();
                fDT = null;
                functionDisable();
                new LogoError(
                    Language.getString("changeDeviceState.functionNotAvailable",
                        "Function not available",hardware.getLocalizedName(true) )).display();
                throw new ProgramException("not support.");
            }
            functionEnable();
            readDynamicServerFilter();
        }        
    }

    /**
     * Read dynamic server filter.
     * 
     * return: 1. accept specific ip
     * 0: accept all
     * @throws ProgramException 
     */
    private void readDynamicServerFilter() throws ProgramException {
        // Reuses the transfer left open by loadFieldContents when there is one; otherwise it tries
        // to open one and returns quietly if that fails.
        if (null == fDT) {
            try{
                fDT = getDataTransfer();
            }catch (ExceptionAlreadyHandledException e1){
                //ignore
            }
            
            if (null == fDT) {
                return;
            }
        }

        int ret = 0;
        try {
            // The device call writes the stored addresses into fIpAddresses in place, and its
            // return value selects the radio button.
            ret = ((TcpLogo8DataTransfer) fDT).getDynamicServerFilter(
                    IP_NUM, fIpAddresses);
            
            fRadioAcceptSpec.setSelected(ret == 1);
            fRadioAcceptAll.setSelected(ret == 0);
            // Rows are refreshed only in specific-address mode. A non-zero address checks its row,
            // and every field is set from its array entry, unused rows included.
            if (!fRadioAcceptAll.isSelected()) {
                for (int i = 0; i < IP_NUM; i++) {
                    fIpItemCheckBoxes[i].setSelected(fIpAddresses[i] != 0);
                    fIpAddressesFields[i]
                        .setIP(IPV4Utils.getInstance().formatToString(fIpAddresses[i]));
                }
            }
            Log.println("log.msg.readDynamicFilter", "Read Dynamic Server Filter Successful");
        } catch (TransmissionFailedException e) {
            Log.println("log.err.readDynamicFilterNotOK", "Read Dynamic Server Filter Failed");
            throw new ProgramException(Language.getString("log.err.readDynamicFilterNotOK", "Read Dynamic Server Filter Failed"));
        } finally {
            // The port is closed and fDT cleared on success and on failure, so the next read or
            // write opens a fresh connection.
            if (fDT != null) {
            	fDT.closePort();
            }
            fDT = null;
        }
    }

    /**
     * Write dynamic server filter.
     */
    private void writeDynamicServerFilter() {
        // Opens a transfer when none is held. If it cannot be opened, or refreshDataTransfer
        // rejects it, nothing is sent and no error is shown here.
        if (null == fDT) {
            try{
                fDT = getDataTransfer();
            }catch (ExceptionAlreadyHandledException e1){
                //ignore
            }
            
            if (null == fDT) {
                return;
            }
            if(!refreshDataTransfer(fDT)){
                return;
            }
        }
        try {
            
            // Sends the mode together with the addresses packed by checkFieldContents. A false
            // result and a transmission failure both lead to the same log entry and error dialog.
            boolean result = ((TcpLogo8DataTransfer) fDT).sendDynamicServerFilter(
                    fRadioAcceptAll.isSelected(), fIpAddresses);
            if(result){
                Log.println("log.msg.writeDynamicFilter", "Write Dynamic Server Filter Successful");
            }else{
                Log.println("log.err.writeDynamicFilterNotOK", "Write Dynamic Server Filter Failed");
                new LogoError(
                    null,
                    "log.err.writeDynamicFilterNotOK",
                    "Write Dynamic Server Filter Failed")
                    .display();
            }
            
        } catch (TransmissionFailedException e) {
            Log.println("log.err.writeDynamicFilterNotOK", "Write Dynamic Server Filter Failed");
            new LogoError(
                null,
                "log.err.writeDynamicFilterNotOK",
                "Write Dynamic Server Filter Failed")
                    .display();
        } finally {
        	// checkStart runs on the transfer before the port is closed, whether or not the send
        	// succeeded; its ExceptionAlreadyHandledException is ignored.
        	try {
				checkStart(fDT);
			} catch (ExceptionAlreadyHandledException e) {
				//ignore
			}
            if (fDT != null) {
            	fDT.closePort();
            }
            fDT = null;
        }
    }
    
    @Override
    public String getTitle() {
        return Language.getStringNoTilde("dialog.dynSrvConfig.title", "Default Server");
    }


    @Override
    public String toString() {
        return Language.getStringNoTilde("dialog.logoSetting.online.dynServFilter", "Dynamic server filter");
    }

    /**
     * Disables the mode buttons, the filter rows and Apply. functionEnable does not re-enable the
     * filter rows, so their state after that is driven by the accept-all listener.
     */
    @Override
    public boolean functionDisable() {
        fRadioAcceptAll.setEnabled(false);
        fRadioAcceptSpec.setEnabled(false);
        fIpFiltersContent.setEnabled(false);
        applyBtn.setEnabled(false);
        return true;
    }

    @Override
    public boolean functionEnable() {
        fRadioAcceptAll.setEnabled(true);
        fRadioAcceptSpec.setEnabled(true);
        applyBtn.setEnabled(true);
        return true;
    }
}
