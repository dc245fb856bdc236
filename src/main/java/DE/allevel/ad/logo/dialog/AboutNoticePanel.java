/*
 * Shows a localized license notice in a read-only text area that fills the center of a white
 * panel. The constructor sets the border layout before initComponent adds the area, and sets the
 * background afterwards.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Panel with additional license stuff for the about dialog
 */
public class AboutNoticePanel extends JPanel {

    public AboutNoticePanel() {
        setLayout(new BorderLayout());
        
        initComponent();
        
        setBackground(Color.white);
    }

    public void initComponent() {
    	String warnText = Language.getString("dialog.about.notice", "Use of the"
    			+ " Commercial Features for any commercial or production"
    			+ " purpose requires a separate license from Oracle. \"Commercial Features\""
    			+ " means those features identified Table 1-1 (Commercial Features In"
    			+ " Java SE Product Editions) of the Java SE documentation accessible"
    			+ " at http://www.oracle.com/technetwork/java/javase/documentation/index.html");
    			
        JTextArea jtLicenseWarning = new JTextArea(warnText);
        // The fixed preferred size of 260 by 200 keeps the long notice from widening the about
        // dialog. Line wrap with word wrap style then breaks the text at word boundaries within
        // that width.
        jtLicenseWarning.setPreferredSize(new Dimension(260, 200));
        jtLicenseWarning.setLineWrap( true );
        jtLicenseWarning.setWrapStyleWord(true);
        jtLicenseWarning.setEditable(false);
        
	    add(jtLicenseWarning, BorderLayout.CENTER);

    }

}
