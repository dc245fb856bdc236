/*
 * Draws a section heading: a bold title label on the left and, if asked for, a horizontal rule
 * that fills the rest of the row. The two-argument constructor builds the whole layout. It puts a
 * thin gap above and below a line panel that holds the label and, optionally, a bordered panel.
 * That panel's custom border paints the rule using this panel's line color and thickness. The
 * three-argument constructor only stores thickness, color and title and adds no children.
 * Background changes are limited to two palette colors and passed on to whichever child panels
 * exist.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.app.comp.StyledBorderJPanel;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.AbstractBorder;

public class LogoSettingStyledBorderPanel extends JPanel {
	private static final long serialVersionUID = 6756796055574694461L;
	
	private int thickness = 1;
	private Color titleLineColor = RasterConstants.TITLE_LINE_COLOR;
	private String title;
	private JLabel titleLabel;
	private JPanel linePanel = null;
	private StyledBorderJPanel lineBoderPanel = null;
	private boolean isNeedBorderLine = true;

	public LogoSettingStyledBorderPanel(int thickness, Color titleLinecolor, String title) {
		super();
		this.thickness = thickness;
		this.titleLineColor = titleLinecolor;
		this.title = title;
	}
	
	public LogoSettingStyledBorderPanel(String title,boolean isNeedBorderLine) {
		super();
		this.title = title;
		this.isNeedBorderLine = isNeedBorderLine;
		this.setLayout(new BorderLayout(0, 0));

		this.add(Box
				.createVerticalStrut(RasterConstants.TITLE_TOP_GAP),
				BorderLayout.NORTH);
		this.add(Box
				.createVerticalStrut(RasterConstants.TITLE_BOTTOM_GAP),
				BorderLayout.SOUTH);
		// Must run after title and isNeedBorderLine are assigned, because it reads both when
		// creating the label and deciding on the rule.
		this.initLinePanel();
		this.add(this.linePanel, BorderLayout.CENTER);
	}

	private void initLinePanel() {
		int rasterSize = RasterConstants.RASTER_SIZE;
		this.linePanel = new JPanel(new BorderLayout(0, 0), true);
		
		this.titleLabel = new JLabel(this.title);
		this.titleLabel.setFont(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()));
		// The label gets the same scaled bold font twice: once as its own font and once in its UI
		// delegate.
		this.titleLabel.setUI(new LogoSettingTitleLabelUI(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize())));
		this.linePanel.add(this.titleLabel, BorderLayout.WEST);

		// Without a rule the CENTER of the line panel stays empty, so only the label shows.
		if (this.isNeedBorderLine) {
			this.lineBoderPanel = new StyledBorderJPanel(true);
			this.lineBoderPanel.setBorder(new RasterLineBorder());
			this.linePanel.add(this.lineBoderPanel, BorderLayout.CENTER);
		}
		// The width keeps the line panel's current preferred width. The height is chosen so that
		// the top gap, line panel and bottom gap together fill exactly one raster. For example,
		// with a RASTER_SIZE of 24 the line panel is 24 - 1 - 5 = 18 high.
		this.linePanel.setPreferredSize(new Dimension(this.linePanel.getPreferredSize().width, rasterSize - RasterConstants.TITLE_TOP_GAP - RasterConstants.TITLE_BOTTOM_GAP));
	}

	public int getThickness() {
		return this.thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public Color getTitleLineColor() {
		return this.titleLineColor;
	}

	public void setTitleLineColor(Color borderLineColor) {
		this.titleLineColor = borderLineColor;
	}

	/**
	 * When the label was never built (three-argument constructor), only the field changes.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (this.titleLabel != null) {
			this.titleLabel.setText(title);
		}
	}
	
	/**
	 * Has zero insets and paints only a filled strip, so it adds no space around the panel's
	 * content.
	 */
	private class RasterLineBorder extends AbstractBorder {
		private static final long serialVersionUID = 1L;

		public RasterLineBorder() {
			super();
		}

		@Override
		public Insets getBorderInsets(Component c) {
			return this.getBorderInsets(c, new Insets(0, 0, 0, 0));
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y,
				int width, int height) {
			Color oldColor = g.getColor();
			// Reads the enclosing panel's fields on every paint, so setTitleLineColor and
			// setThickness take effect on the next repaint.
			g.setColor(LogoSettingStyledBorderPanel.this.titleLineColor);
			// The passed x is replaced by TITLE_LINE_GAP, so the rule starts 4 pixels in from the
			// component's left edge. The y position is the fixed scaled TITLE_LINE_Y_POSITION.
			x = RasterConstants.TITLE_LINE_GAP;
			g.fillRect(x, RasterConstants.TITLE_LINE_Y_POSITION, width,
					LogoSettingStyledBorderPanel.this.thickness);
			// Restores the caller's color so later painting with the same Graphics is unaffected.
			g.setColor(oldColor);
		}

	}
	@Override
	public void setBackground(Color bg) {
		// Any color except the group background, including null, becomes the component background.
		// For example, Color.white turns into (226, 226, 226).
		if (!RasterConstants.RASTER_GROUP_BACKGROUND.equals(bg)) {
			bg = RasterConstants.RASTER_COMPONENT_BACKGROUND;
		}
		super.setBackground(bg);
		// The child panels are null until initLinePanel has run, and the three-argument
		// constructor never creates them.
		if (this.linePanel != null) {
			this.linePanel.setBackground(bg);
		}
		if (this.lineBoderPanel != null) {
			this.lineBoderPanel.setBackground(bg);
		}
	}
}
