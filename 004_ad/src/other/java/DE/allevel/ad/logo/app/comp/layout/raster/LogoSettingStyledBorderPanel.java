package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.app.comp.StyledBorderJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;

/**
 * Title row: the label on the left and, if wanted, a panel whose border draws the title line to
 * its right, with a 1px strut above and a 5px strut below.
 */
public class LogoSettingStyledBorderPanel extends JPanel
{

	private static final long serialVersionUID = 6756796055574694461L;

	private int thickness = RasterConstants.TITLE_LINE_THICKNESS;

	private Color titleLineColor = RasterConstants.TITLE_LINE_COLOR;
	private String title; 
	private JLabel titleLabel;
	private JPanel linePanel = null;
	private StyledBorderJPanel lineBoderPanel = null;
	private boolean isNeedBorderLine = true;

	/** Creates a new instance of LogoSettingStyledBorderPanel */
	public LogoSettingStyledBorderPanel(int thickness, Color titleLinecolor, String title)
	{
		// Only stores the fields. No label or line panel is built here, so titleLabel stays null.
		this.thickness = thickness;
		this.titleLineColor = titleLinecolor;
		this.title = title;
	}

	public LogoSettingStyledBorderPanel(String title, boolean isNeedBorderLine) 
	{
		this.title = title;
		this.isNeedBorderLine = isNeedBorderLine;
		setLayout(new BorderLayout(0, 0));
		add(Box.createVerticalStrut(RasterConstants.TITLE_TOP_GAP), BorderLayout.NORTH); //1px
		add(Box.createVerticalStrut(RasterConstants.TITLE_BOTTOM_GAP), BorderLayout.SOUTH); //5px
		// initLinePanel reads title and isNeedBorderLine, so both must be assigned before this
		// call.
		initLinePanel();
		add(linePanel, BorderLayout.CENTER);
	}

	private void initLinePanel() {
		linePanel = new JPanel(new BorderLayout(0, 0), true); 
		titleLabel = new JLabel(title);
		titleLabel.setFont(RasterConstants.TITLE_FONT);
		titleLabel.setUI(new LogoSettingTitleLabelUI(RasterConstants.TITLE_FONT));
		linePanel.add(titleLabel, BorderLayout.WEST);
		
		if(isNeedBorderLine)
		{
			lineBoderPanel = new StyledBorderJPanel( true );
			lineBoderPanel.setBorder(	new RasterLineBorder());
			linePanel.add(lineBoderPanel, BorderLayout.CENTER); //18px 
		}
		// Keeps the preferred width but fixes the height at 18px; RasterLineBorder draws its line
		// at y=13 within this height.
		linePanel.setPreferredSize(new Dimension(linePanel.getPreferredSize().width, 18));
	}
	
	public int getThickness() 
	{
		return thickness;
	}

	public void setThickness(int thickness) 
	{
		this.thickness = thickness;
	}

	/**
	 * @return Returns the borderLineColor.
	 */
	public Color getTitleLineColor() 
	{
		return titleLineColor;
	}

	/**
	 * @param borderLineColor
	 *            The borderLineColor to set.
	 */
	public void setTitleLineColor(Color borderLineColor) 
	{
		this.titleLineColor = borderLineColor;
	}

	public void setTitle(String title) 
	{
		this.title = title;
		if (titleLabel != null)
		{
			titleLabel.setText(title);
		}
	}
	
	/**
	 * Any colour other than RASTER_GROUP_BACKGROUND becomes RASTER_COMPONENT_BACKGROUND, e.g.
	 * Color.white ends up as (226,226,226).
	 */
	public void setBackground(Color bg) 
	{
		if(RasterConstants.RASTER_GROUP_BACKGROUND.equals(bg))
		{
			super.setBackground(bg);
		}
		else
		{
			bg = RasterConstants.RASTER_COMPONENT_BACKGROUND;
			super.setBackground(bg);
		}
		
		// Both panels are null when Swing calls setBackground while the JPanel constructor
		// installs the UI; lineBoderPanel also stays null when no line is wanted.
		if(linePanel != null)
		{
			linePanel.setBackground(bg);
		}
		if(lineBoderPanel != null)
		{
			lineBoderPanel.setBackground(bg);
		}
	}
	
	//Modify the TitlePanel border line UI.
	private class RasterLineBorder extends AbstractBorder 
	{
		private static final long serialVersionUID = 1L;

		public RasterLineBorder() 
		{
		}

		/**
		 * Zero insets, so the border takes no room and the line is painted over the panel's own
		 * area.
		 */
		public Insets getBorderInsets(Component c) 
		{
			return getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		/**
		 * The given x and y are ignored. Colour and thickness are read from the outer panel on
		 * every paint, so their setters take effect on the next repaint.
		 */
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) 
		{

			Color oldColor = g.getColor();
			g.setColor(titleLineColor);
			
			//the line starts 4px from the left.
			x = 4;
			
			//line y location should be in the middle of the label.
			//Assume the middle of the label is the middle of the line panel.
			y = 13;		

			// With the default thickness 1, only row 13 is filled, from x=4 over the full width.
			g.fillRect(x, y, width, thickness);
			g.setColor(oldColor);
		}
	}
}
