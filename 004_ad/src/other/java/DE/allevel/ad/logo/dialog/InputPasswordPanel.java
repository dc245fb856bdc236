/*
 * Shows a single password field and, on store, hands the typed text to the given HttpDataTransfer
 * as its password. An empty field passes "", so storing always overwrites the transfer's password.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LayoutUtils;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.comm.HttpDataTransfer;
import DE.allevel.ad.logo.dialog.comp.AsciiPasswordField;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * @describe to get the new password
 *
 */
public class InputPasswordPanel extends DataInputPanel
{   
    /**
     * Receives the password in storeFieldContents.
     */
    private HttpDataTransfer dt;

    public InputPasswordPanel(HttpDataTransfer dt){
        this.dt = dt;
        initialize();
    }
    
    private VerticalRasterPanel fInputPasswordPanel= null;
    
    /**
     * getGeneral replaces this instance, so the field that is actually shown, and read on store,
     * is the one created there.
     */
    private AsciiPasswordField fNewPassword =  new AsciiPasswordField(32);       
    
    private void initialize()
    {
        setName(Language.getString("panel.InputPassword.title","Input Password"));
        setLayout(new BorderLayout());
        add(getGeneral());
    }

    /**
     * Builds the panel only once; later calls return the same panel. If anything is thrown while
     * building, it is printed and whatever has been built so far is returned.
     */
    private JPanel getGeneral() {
        if (fInputPasswordPanel == null) {
            try {
                fInputPasswordPanel = new VerticalRasterPanel(); 

                fInputPasswordPanel.addVerticalRasterGap();
                {
                    HorizontalRasterPanel hp = new HorizontalRasterPanel();
                    JLabel fNewPasswordLabel = new JLabel(Language.getString("dialog.getPassword.label", "Password:"));
                    fNewPassword = new AsciiPasswordField(32);
                    fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
                    fNewPassword.setPreferredSize(new Dimension(LayoutUtils.RASTER_7, 20));
                    hp.add(fNewPasswordLabel);
                    hp.add(fNewPassword);
                    fInputPasswordPanel.add(hp);
                    fInputPasswordPanel.addVerticalRasterGap();                 
               
                }               

            } catch (java.lang.Throwable e) {
                e.printStackTrace();
            }
        }
        return fInputPasswordPanel;
    }
    
    /**
     * Both branches set the password: non-empty text is passed through, and null or empty text
     * becomes "".
     */
    @Override
    public void storeFieldContents() {
        if (fNewPassword.getText() != null && !fNewPassword.getText().equals("")){
            dt.setPassWord(fNewPassword.getText());
        }else{
            dt.setPassWord("");
        }       
    }

}
