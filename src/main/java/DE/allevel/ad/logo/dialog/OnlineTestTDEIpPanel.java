/*
 * Lists the TDE devices found online, one row per SocketParams with a checkbox and its read-only
 * IP, and lets the user pick one. The checkboxes share a ButtonGroup, so at most one is checked.
 * For each row i, the checkbox, the IP field and the SocketParams entry all share index i.
 * getSelectedTDESocketParam maps the checked row back to its SocketParams.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IPAddressJTextField;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.net.SocketParams;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OnlineTestTDEIpPanel extends DataInputPanel
{
    /**
     * One checkbox per entry of socketParams, built in the same order as the list.
     */
    private JCheckBox[] ipCheckBox = null;
    /**
     * The caller's list, used both to build the rows and to return the chosen entry.
     */
    private List<SocketParams> socketParams = null;
    
    public OnlineTestTDEIpPanel(List<SocketParams> tdeIps)
    {
        socketParams = tdeIps;
        initComponents();
    }
    
    private void initComponents()
    {
        setLayout(new BorderLayout(0,0));
        
        JPanel tdeIpsPanel = new LogoSettingTitlePanel("dialog.panel.tde.online.ip", "Connected TDE", true);
        // Fixes the page at 10 by 14 raster cells; longer lists scroll inside it.
        tdeIpsPanel.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, 14 * RasterConstants.RASTER_SIZE));
        
        VerticalRasterPanel verticalPanel = new VerticalRasterPanel();
        LeftHorizontalRasterPanel labelPanel = new LeftHorizontalRasterPanel();
        JLabel label = new JLabel(Language.getString("dialog.panel.tde.online.description", "Please Select one TDE IP address"));
        labelPanel.add(label);
        verticalPanel.add(labelPanel);
        
        // Wraps the rows in a scroll pane so that every address stays reachable within the fixed
        // size.
        JScrollPane scrollPane = new JScrollPane(initTDEIpsPanel());
        scrollPane.setBorder(null);
        verticalPanel.add(scrollPane);
        tdeIpsPanel.add(verticalPanel);
       
        add(tdeIpsPanel, BorderLayout.CENTER);
    }
 
    private JPanel initTDEIpsPanel()
    {
        RasterGroupPanel ipFiltersPanel = new RasterGroupPanel("dialog.panel.group.tdeips", "Connected TDE IP addresses");
        ipFiltersPanel.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, 11 * RasterConstants.RASTER_SIZE + 12));
        
        JPanel fIpFiltersContent = new HorizontalRasterPanel();
        VerticalRasterPanel checkBoxPanel = new VerticalRasterPanel();
        VerticalRasterPanel ipPanel = new VerticalRasterPanel();
        
        // In a ButtonGroup the checkboxes behave like radio buttons: checking one unchecks the
        // others.
        ButtonGroup tdeIPsGroup = new ButtonGroup();
        
        ipCheckBox = new JCheckBox[socketParams.size()];
        for (int i = 0; i<socketParams.size(); i++)
        {
            ipCheckBox[i] = new JCheckBox();
            ipCheckBox[i].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE, RasterConstants.JCHECK_BOX_HEIGHT));
            checkBoxPanel.add(ipCheckBox[i]);
            ipCheckBox[i].setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
            tdeIPsGroup.add(ipCheckBox[i]);
        }
        
        // Builds the IP column in list order in its own vertical panel, so each address lines up
        // beside the checkbox with the same index.
        IPAddressJTextField[] tdeIps = new IPAddressJTextField[socketParams.size()];
        for (int i =0; i<socketParams.size(); i++)
        {
            tdeIps[i] = new IPAddressJTextField();
            tdeIps[i].setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 6, RasterConstants.JTEXT_FIELD_HEIGHT));
            tdeIps[i].setIP(socketParams.get(i).getIP());
            // The addresses are shown for selection only and cannot be edited.
            tdeIps[i].setEditable(false);
            tdeIps[i].setLoopBackAddrAccepted(false);
            ipPanel.add(tdeIps[i]);
        }
        
        fIpFiltersContent.add(checkBoxPanel);
        fIpFiltersContent.add(ipPanel);
        ipFiltersPanel.add(fIpFiltersContent);

        ipFiltersPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
        return ipFiltersPanel;
    }
    
    public SocketParams getSelectedTDESocketParam()
    {
        SocketParams selectedTDE = null;

        // Returns the SocketParams of the first checked row. With no row checked, or an empty
        // list, it returns null.
        for (int i =0; i<socketParams.size(); i++)
        {
            if (ipCheckBox[i].isSelected())
            {
                selectedTDE = socketParams.get(i);
                break;
            }
        }  
        
        return selectedTDE;
    }
    
    public String getTitle()
    {
        return Language.getString("dialog.connectedtde.title", "Connected TDE");
    }
}
