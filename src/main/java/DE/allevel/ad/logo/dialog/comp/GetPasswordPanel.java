/*
 * Builds a Swing panel that asks for a password and, when a file path is given, shows that path
 * between the label and the input field. The constructors store the path first, then
 * initComonpents stacks the rows in a vertical raster panel. The label and field are created once
 * on first access and reused by both the layout and getPassword. The DataInputPanel hooks always
 * report the input as changed and valid, and load and store do nothing. Errors while building are
 * passed to handleException, which drops them.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class GetPasswordPanel extends DataInputPanel {
	
	private JLabel ivjLabelPassword = null;
	private PasswordFieldWithRestriction ivjFieldPassword = null;
	
	private String filePath = null;
	
public GetPasswordPanel() {
	super();
	
	initComonpents();
}



public GetPasswordPanel(String fileName) {
	super();
		
	// The path has to be stored before initComonpents runs, because that method decides whether to
	// add the path row.
	filePath = fileName ;
	initComonpents();
	
	return;
}
/**
 * @return boolean
 */
public boolean checkChanged() {
	// Always true, so callers always treat the input as changed.
	return true ;
}
/**
 * @return boolean
 */
public boolean checkFieldContents() {
	return true ;
}

/**
 * Return the FieldPassword property value.
 * @return PasswordFieldWithRestriction
 */
private PasswordFieldWithRestriction getFieldPassword() {
	// Created once and cached, so the row in the layout and getPassword use the same field. If the
	// constructor throws, handleException drops the error and null is returned.
	if (ivjFieldPassword == null) {
		try {
			boolean isChangeLength	= true ;
			
			ivjFieldPassword = new PasswordFieldWithRestriction(
				10, isChangeLength
			);
			
			ivjFieldPassword.setName("FieldPassword");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	
	return ivjFieldPassword;
}

private JLabel getLabelPassword() {
	if (ivjLabelPassword == null) {
		try {
			ivjLabelPassword = new javax.swing.JLabel();
			ivjLabelPassword.setName("LabelPassword");
			ivjLabelPassword.setText("Password:");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjLabelPassword;
}

public String getPassword() {
    return getFieldPassword().getText();
}

public Dimension getPreferredSize() {
		
    // With RASTER_SIZE r, the panel asks for 22r by 5r. This is wider than the 20r field so there
    // is room for the horizontal gaps.
    return new Dimension( 
        RasterConstants.RASTER_SIZE * 22, 
        RasterConstants.RASTER_SIZE *  5
    ) ;
}

public String getTitle() {
			
    return Language.getString(
        "dialog.getPassword.title", 
        "Password eingeben"
    ) ;
}

/**
 * Exceptions are silently ignored.
 */
private void handleException(Throwable exception) {
}
/**
 * Initialize the class.
 */
private void initialize() {
	try {
		setName("GetPasswordPanel");
		setLayout(new java.awt.GridBagLayout());
		setSize(260, 41);

		java.awt.GridBagConstraints constraintsLabelPassword = new java.awt.GridBagConstraints();
		constraintsLabelPassword.gridx = 0; constraintsLabelPassword.gridy = 0;
		constraintsLabelPassword.insets = new Insets(5, 5, 5, 15);
		add(getLabelPassword(), constraintsLabelPassword);

		java.awt.GridBagConstraints constraintsFieldPassword = new java.awt.GridBagConstraints();
		constraintsFieldPassword.gridx = 1; constraintsFieldPassword.gridy = 0;
		constraintsFieldPassword.fill = java.awt.GridBagConstraints.HORIZONTAL;
		constraintsFieldPassword.weightx = 1.0;
		constraintsFieldPassword.ipadx = 125;
		constraintsFieldPassword.ipady = 1;
		constraintsFieldPassword.insets = new Insets(5, 0, 5, 5);
		add(getFieldPassword(), constraintsFieldPassword);
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}
private void initComonpents() {
	try {
		
		// The field is 20 raster units wide and one text-field height tall. It must be sized
		// before it is added to its row.
		Dimension dimensionFieldPassword = new Dimension(
			RasterConstants.RASTER_SIZE * 20, 
			RasterConstants.JTEXT_FIELD_HEIGHT
		) ;
		
		getFieldPassword().setPreferredSize(dimensionFieldPassword);
		
		
		// --- raster panel ----------------------------------------------
		VerticalRasterPanel pwdPanel = new VerticalRasterPanel() ;
		pwdPanel.addVerticalRasterGap() ;

		LeftHorizontalRasterPanel	row1 	= new LeftHorizontalRasterPanel(); 
		row1.addHorizontalRasterGap() ;
		row1.add(getLabelPassword());
		pwdPanel.add(row1) ;
		
		//Add filename to Panel
		if (filePath != null && !filePath.isEmpty()){
			JLabel label = new JLabel(filePath) ;
			LeftHorizontalRasterPanel row2 	= new LeftHorizontalRasterPanel() ;
			row2.addHorizontalRasterGap() ;
			row2.add(label);
			pwdPanel.add(row2) ;		
		}
				
		LeftHorizontalRasterPanel row3 = new LeftHorizontalRasterPanel() ;
		
		row3.addHorizontalRasterGap() ;
		row3.add(getFieldPassword());
		pwdPanel.add(row3) ;
		
		pwdPanel.addVerticalRasterGap() ;
		// Replaces the panel's layout. The add call below has no constraint, so the raster panel
		// goes in the BorderLayout center and fills the panel.
		setLayout(new BorderLayout()) ;
		add(pwdPanel) ;
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
}

/**
 * filePath is read only by initComonpents, which runs from the constructors.
 */
public void setFilePath(String print) {
	
	filePath = print ;
	
	return;
}

public void loadFieldContents() {
	return ;
}
/**
 * Starts the application.
 * @param args an array of command-line arguments
 */
public static void main(java.lang.String[] args) {
	try {
		javax.swing.JFrame frame ;
		frame = new javax.swing.JFrame();
		GetPasswordPanel aPasswordPanel;
		aPasswordPanel = new GetPasswordPanel();
		frame.setContentPane(aPasswordPanel);
		// pack runs after setSize and resizes the frame to fit its content.
		frame.setSize(aPasswordPanel.getPreferredSize());
		frame.pack() ;
		frame.addWindowListener(new java.awt.event.WindowAdapter() 
			{
				public void windowClosing(java.awt.event.WindowEvent e) {
					// Closing this demo window ends the whole JVM.
					System.exit(0);
				}
			}
		);
		frame.setVisible(true);
	} catch (Throwable exception) {
		System.err.println("Exception occurred in main() of javax.swing.JPanel");
		exception.printStackTrace(System.out);
	}
}

public void setLabels() {

    // Replaces the "Password:" text set in getLabelPassword with the text that Language returns
    // for this key.
    getLabelPassword().setText(
        Language.getString(
            "dialog.getPassword.label.bm.diagram", 
            "BM diagram password:"
        )
    ) ;
}

/**
 * Does nothing. Callers read the entered text through getPassword.
 */
public void storeFieldContents() {
	return ;
}
}
