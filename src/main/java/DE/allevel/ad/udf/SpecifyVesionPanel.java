/*
 * Dialog panel for choosing a new UDF version as three spinners, each limited to 0 to 255. It
 * proposes the version that follows the current one from GuidVersionMgr. checkFieldContents
 * rejects a version that is not greater than the old one. storeFieldContents registers the version
 * under a new numeric id and writes it into the drawing properties.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SpecifyVesionPanel extends DataInputPanel 
{
	private static final long serialVersionUID = 1L;
	private EditableNumericSpinner highVerTextField = new EditableNumericSpinner();
	private EditableNumericSpinner midVerTextField = new EditableNumericSpinner();
	private EditableNumericSpinner lowVerTextField = new EditableNumericSpinner();
	private GuidVersionMgr guidVersionMgr;
	private LogoComfortUDF logoComfortUDF;
	public SpecifyVesionPanel(GuidVersionMgr guidMgr, LogoComfortUDF logoComfortUDF)
	{
		guidVersionMgr = guidMgr;
		this.logoComfortUDF = logoComfortUDF;
		initCompent();
		initLayout();
	}
	
	private void initCompent()
	{
		// The current version is converted to its long value, incremented, and converted back. The
		// result must split on dots into three numeric parts.
		String[] vers = GuidVersionMgr.getVersionFromLong(GuidVersionMgr.getLongValueOfVer(guidVersionMgr.getVersion()) + 1).split("\\.");
		int high = Integer.parseInt(vers[0]);
		int mid = Integer.parseInt(vers[1]);
		int low = Integer.parseInt(vers[2]);
		
		highVerTextField.setValue(high);
		highVerTextField.setMin(0);
		highVerTextField.setMax(255);
		highVerTextField.setSpinnerWidth(3);
		
		midVerTextField.setMin(0);
		midVerTextField.setMax(255);
		midVerTextField.setValue(mid);
		midVerTextField.setSpinnerWidth(3);
		
		lowVerTextField.setMin(0);
		lowVerTextField.setMax(255);
		lowVerTextField.setValue(low);
		lowVerTextField.setSpinnerWidth(3);
	}
	
	private void initLayout()
	{
		VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
		
		HorizontalRasterPanel oldVersionPanel = new HorizontalRasterPanel();
		JLabel oldVersionJLabel = new JLabel(Language.getString("dialog.info.udf.version.old", "Old version:"));
		oldVersionJLabel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 , RasterConstants.LABEL_HEIGHT));
		JTextField oldVersionJTextField = new JTextField(guidVersionMgr.getVersion());
		oldVersionJTextField.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 11 , RasterConstants.JTEXT_FIELD_HEIGHT));
		oldVersionJTextField.setEditable(false);
		oldVersionPanel.add(oldVersionJLabel);
		oldVersionPanel.add(oldVersionJTextField);
		
		HorizontalRasterPanel newVersionPanel = new HorizontalRasterPanel();
		JLabel newVersionJLable = new JLabel(Language.getString("dialog.info.udf.version.new", "New version:"));
		newVersionJLable.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 4 , RasterConstants.LABEL_HEIGHT));
		
		newVersionPanel.add(newVersionJLable);
		newVersionPanel.add(highVerTextField);
		newVersionPanel.add(midVerTextField);
		newVersionPanel.add(lowVerTextField);
		
		verticalRasterPanel.addVerticalRasterGap();
		// The read-only old-version row is shown only when a version already exists.
		if(guidVersionMgr.getVersion() != null)
			verticalRasterPanel.add(oldVersionPanel);
		verticalRasterPanel.add(newVersionPanel);
		
		this.setLayout(new BorderLayout());
		this.add(verticalRasterPanel);
		this.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18, RasterConstants.RASTER_SIZE * 4));
	}
	
	@Override
	public boolean checkFieldContents() {
		
		if(guidVersionMgr.getVersion() != null){
			// Versions are compared by their long values, so a version equal to the old one is
			// rejected as well.
			if(GuidVersionMgr.getLongValueOfVer(guidVersionMgr.getVersion()) >= GuidVersionMgr.getLongValueOfVer(getVersion())){
				JOptionPane.showMessageDialog(null
						, Language.getString("dialog.error.udfBadVersion.msg", "New version should be greater than old version!")
						, Language.getString("dialog.error.udfBadVersion.title", "Bad new version")
						, JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		
		return true;
	}
	
	@Override
	public void storeFieldContents() 
	{
		// The id joins the decimal digits of the current milliseconds with a random number from 0
		// to 99, then parses the joined text as a Long.
		guidVersionMgr.addGuid(getVersion(), Long.valueOf(String.valueOf(System.currentTimeMillis())+String.valueOf(new Random().nextInt(100))));
		((LogoDrawing)logoComfortUDF.drawing()).getWiringDiagram().getDrawingProperties().setVersion(getVersion());
	}
	
	public String getVersion()
	{
		// Builds "high.mid.low", for example spinner values 1, 2 and 3 give "1.2.3".
		return "" + highVerTextField.getValue() +
		"." + midVerTextField.getValue() + 
		"." + lowVerTextField.getValue();
	}
}
