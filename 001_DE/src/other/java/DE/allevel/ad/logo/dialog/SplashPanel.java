package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Version;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplashPanel extends DataInputPanel{

	protected JPanel javaPanel;
	protected JLabel applicationNameLbl;
	protected JLabel versionLbl;
	protected JLabel additionalLbl;
	protected JLabel copyrightLbl;
	protected JLabel imageLbl;
	
	protected JLabel companyLogo;

    protected JLabel buildTimeLbl;
    
	public SplashPanel(){
		super();
		this.setLayout(new GridBagLayout());
		this.setBackground(java.awt.Color.white);
		JPanel textPanel = new JPanel(new GridBagLayout());
		// An alpha of 172 out of 255 lets the white panel background show faintly through the text
		// block.
		textPanel.setBackground(new Color(200, 216, 232, 172));
		
        applicationNameLbl = new JLabel("LOGO!Soft-Comfort");
        applicationNameLbl.setFont(new Font("dialog", Font.BOLD, 18));
		
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        textPanel.add(applicationNameLbl,gbc);

        // The version and build-time labels sit side by side in one horizontal box.
        Box versionPanel = new Box(BoxLayout.X_AXIS);
        versionLbl = new JLabel("Beta V0.0.0");
        versionLbl.setFont(new Font("dialog", Font.BOLD, 14));
        versionPanel.add(versionLbl);
        buildTimeLbl = new JLabel();
        buildTimeLbl.setFont(new Font("dialog", Font.BOLD, 14));
        versionPanel.add(buildTimeLbl);
        
		
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        textPanel.add(versionPanel,gbc);

        additionalLbl = new JLabel("Beta");
        additionalLbl.setFont(new Font("dialog", Font.BOLD, 14));
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        textPanel.add(additionalLbl, gbc);

        copyrightLbl = new JLabel("\u00a9 Example Corp 2000");
        copyrightLbl.setFont(new Font("dialog", Font.ITALIC, 12));
        gbc = new GridBagConstraints();
        gbc.insets = new Insets(5,0,0,0);
        gbc.gridx = 0;
        gbc.gridy = 4;
        textPanel.add(copyrightLbl, gbc);

		companyLogo = new JLabel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(10,10,10,10);
		// Anchored east so the logo keeps to the right edge of its cell.
		gbc.anchor = GridBagConstraints.EAST;
		this.add(companyLogo, gbc);
        
		gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL; 
		this.add(textPanel, gbc);


		
		gbc = new GridBagConstraints();
		imageLbl = new JLabel();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1.0;
		// With no vertical weight, extra height goes to the logo and text rows, not the picture
		// row.
		gbc.weighty = 0.0;
		this.add(imageLbl, gbc);
	}
	public final void setLabels() {
		Version version = Version.getCurrentVersion();
		versionLbl.setText(version.toString());
        String buildTime = version.getBuildTime();
        buildTimeLbl.setVerifyInputWhenFocusTarget(buildTime != null);
        if (buildTime != null)
            buildTimeLbl.setText(new StringBuffer().append(" (").append(buildTime).append(")").toString()); 
		additionalLbl.setText(version.getVersionAddon());
		
		// Both the resource lookup and Global.getIcon are given the same fallback icon name.
		companyLogo.setIcon(Global.getIcon(Language.getString("app.companyLogo", "Empty.gif"), "Empty.gif"));
		applicationNameLbl.setText(Application.getName());
		

        // copyright year defaults to the modification year of the class archive
        File file = new File("./lib/classes.jar");
        // The path is relative to the working directory; File.lastModified returns 0 for a missing
        // file, so the year then comes from the start of the epoch.
        GregorianCalendar date = new GregorianCalendar();
        date.setTime(new Date(file.lastModified()));
        String year = Language.getString("copyright.year", new StringBuffer().append(date.get(Calendar.YEAR)).append("").toString());

		StringBuffer buf = new StringBuffer(40);
		// Builds the text as "©", space, long company name from the resources, space, year.
		buf.append("\u00a9")
			.append(" ")
			.append(Language.getString("app.companyName.long", ""))
			.append(" ")
			.append(year);
		copyrightLbl.setText(buf.toString());
		// Any exception from loading the picture is ignored, so the label keeps its previous icon,
		// which initially is none.
		try{
			ImageIcon imageIcon = Global.getIcon (Language.getString("app.aboutPicture","Empty.gif"), "Empty.gif");
			imageLbl.setIcon(imageIcon);
		}catch(Exception ex){}
	}
	public void setShowCopyright(boolean newValue){
		copyrightLbl.setVisible(newValue);
	}
}
