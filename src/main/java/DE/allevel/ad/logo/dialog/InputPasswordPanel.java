/*
 * Shows a single password field. storeFieldContents hands its text to the HttpDataTransfer given
 * at construction, or "" when the field is null or empty.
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

public class InputPasswordPanel extends DataInputPanel
{
	private HttpDataTransfer dt;

	public InputPasswordPanel(HttpDataTransfer dt)
	{
		this.dt = dt;
		initialize();
	}

	/**
	 * Field initializers run before the constructor body, so this is still null when initialize
	 * calls getGeneral, and the panel gets built. The field created by the declaration below is
	 * then replaced by the one built in getGeneral.
	 */
	private VerticalRasterPanel	fInputPasswordPanel	= null;

	private AsciiPasswordField				fNewPassword			= new AsciiPasswordField(32);

	private void initialize()
	{
		setName(Language.getString("panel.InputPassword.title", "Input Password"));
		setLayout(new BorderLayout());
		add(getGeneral());
	}

	private JPanel getGeneral()
	{
		HorizontalRasterPanel hp;

		// The panel is built only once, and later calls return the same instance.
		if (fInputPasswordPanel == null)
		{
			try
			{
				fInputPasswordPanel = new VerticalRasterPanel();

				fInputPasswordPanel.addVerticalRasterGap();

				hp = new HorizontalRasterPanel();

				// new password panel
				JLabel fNewPasswordLabel = new JLabel(Language.getString("dialog.getPassword.label", "Password:"));

				fNewPassword = new AsciiPasswordField(32);
				fNewPassword.setToolTipText(Language.getString("dialog.AsciiPassword.tooltip", "Ascii Character"));
				fNewPassword.setPreferredSize(new Dimension(LayoutUtils.RASTER_7, LayoutUtils.JTEXT_FIELD_HEIGHT));

				hp.add(fNewPasswordLabel);
				hp.add(fNewPassword);

				fInputPasswordPanel.add(hp);

				fInputPasswordPanel.addVerticalRasterGap();

			}
			catch (Throwable e)
			{
				// Any Throwable during construction is printed rather than rethrown, so the
				// returned panel may be partly built or null.
				e.printStackTrace();
			}
		}
		return fInputPasswordPanel;
	}

	public void storeFieldContents()
	{
		// A null or empty text both send "", so an untouched field sends "" while "abc" is sent
		// unchanged.
		if (fNewPassword.getText() != null && !fNewPassword.getText().equals(""))
		{
			dt.setPassWord(fNewPassword.getText());
		}
		else
		{
			dt.setPassWord("");
		}
	}
}
