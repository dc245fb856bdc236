/*
 * Registers extra Swing look-and-feels: the Kunststoff theme every time, and an extended Windows
 * look-and-feel when the OS name contains "WINDOWS" in any letter case.
 */
package DE.allevel.ad.logo.app.plaf;

import com.incors.plaf.kunststoff.KunststoffLookAndFeel;
import com.incors.plaf.kunststoff.KunststoffTheme;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 * Look&Feel loader.
 *
 */
public class LookAndFeelLoader {

    /**
     * 构造函数
     */
    public LookAndFeelLoader() {
        // do nothing
    }

    /**
     * 装载通用的多平台的Look&Feel,和扩充的Windows风格.
     */
    public void loadAvailableLookAndFeel() {
        UIManager.getInstalledLookAndFeels();
        loadKunststoff();
        if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") > -1) {
            loadExtendedWindows();
        }
    }

    /**
     * Load Kunststoff
     */
    public void loadKunststoff() {
        // Any exception is swallowed, so loading goes on with the remaining look-and-feels.
        try {
            new KunststoffLookAndFeel();
            KunststoffLookAndFeel.setCurrentTheme(new KunststoffTheme());
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * Load extended Windows LAF.
     */
    public void loadExtendedWindows() {
        try {
            LookAndFeel extWindows = new ExtendedWindowsLookAndFeel();
            UIManager.LookAndFeelInfo info = new UIManager.LookAndFeelInfo(extWindows
                .getName(), extWindows.getClass().getName());
            // Installing only adds it to UIManager's list of installed look-and-feels; it does not
            // make it the active one.
            UIManager.installLookAndFeel(info);
        } catch (Exception e) {
            // do nothing
        }
        
    }
}
