/*
 * Builds the colour preview for the parameter box line: two labels showing the same scaled image
 * sit around a transparent spacer, and the preview panel's own paint override draws a stepped
 * two-pixel line in the chosen colour. The panel is created once on first request; later colour
 * changes only store the colour and repaint.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectionParameterBoxPanel extends ConnectionPanel
{
	public static final String CONNECTION_PARAMETERBOX=
		"Connection_ParameterBox";
	/**
	 * Loaded once per instance; both the input and the output label show this same image.
	 */
	private Image img = ImageScaleUtil.getInstance().
		getScaleImage("ReferenceLine.png", 
		ImageScaleUtil.ImageZoomScaleType.
		ZOOM_SCALE_IMAGE_DEFAULT100);
	private JPanel linePanel ;
	
	public ConnectionParameterBoxPanel() 
	{
	}

	public Color getDefaultColor()
	{
		return Color.lightGray;
	};

	public String getKey()
	{
		return CONNECTION_PARAMETERBOX;
	}
	
	public String getPreviewName()
	{
		return Language.getString("dialog.options.color.connection.parameterbox",
			"Parameter Box Line Color");
	}
	
	protected JLabel getInputLabel()
	{
		if(fInputLabel == null)
		fInputLabel = new JLabel(new ImageIcon(img));
		return fInputLabel;
	}
	
	protected JLabel getOutputLabel()
	{
		if(fOutputLabel == null)
		fOutputLabel = new JLabel(new ImageIcon(img));
		return fOutputLabel;
	}
	
	protected JPanel getPreviewPanel()
	{
		if (fPreviewPanel == null)
		{

			fPreviewPanel = new JPanel()
			{
				public void paint(Graphics g)
				{
					super.paint(g);
					Dimension size =getSize();
					Graphics2D g2 = (Graphics2D) g;
					g2.setStroke(new BasicStroke(2.0f));
					g.setColor(fSelectedColor);
					//change offset for large screens
					int x1 = size.width/2-44;
					int x2 = size.width/2;
					int offset1 = 13;
					int offset2 = 27;
					// Wider panels move both horizontal segments down by 6 pixels while keeping
					// the 14-pixel step.
					if (size.getWidth()>400)
					{
						offset1 = 19;
						offset2 = 33;
					}
					g.drawLine(x1, size.height/2+offset1,x2, 
						size.height/2+offset1);

					g.drawLine(x2, size.height/2+offset1,x2, 
						size.height/2+offset2);

					g.drawLine(x2, size.height/2+offset2, 
						size.width /2+45, size.height /2+offset2);

				}
			};
			
			fPreviewPanel.setPreferredSize(new Dimension(322, 98));
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.NONE;
			fPreviewPanel.add(getInputLabel(), c);
			
			linePanel = new JPanel();
			linePanel.setOpaque(false);
			linePanel.setPreferredSize(new Dimension(80, 40));
			c.gridx = 1;
			c.gridy = 0;
			c.anchor = GridBagConstraints.PAGE_END;			
			fPreviewPanel.add(linePanel, c);
		
			c.gridx = 2;
			c.gridy = 0;
			fPreviewPanel.add(getOutputLabel(), c);
	
			fPreviewPanel.setBackground(fBackgroundColor);
	
			// This must run after fPreviewPanel is assigned, because setConnectionColor repaints
			// it.
			setConnectionColor(getColor());
		}
		return fPreviewPanel;
	}
	
	/**
	 * This dereferences fPreviewPanel, so it only works once getPreviewPanel has built the panel.
	 */
	protected void setConnectionColor(Color color)
	{
		fSelectedColor = color;
		fPreviewPanel.repaint();
	}
}
