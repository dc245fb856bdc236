/*
 * Builds a titled separator panel: a bold, scaled title label on the left and, if requested, a
 * filler panel whose custom border draws a horizontal line in titleLineColor. Only the (title,
 * isNeedBorderLine) constructor builds this layout. It adds one-pixel and five-pixel struts above
 * and below the line panel. The three-argument constructor only stores thickness, color and title
 * and creates no child components. The inner border reads thickness and titleLineColor at paint
 * time, so the setters take effect on the next repaint. setBackground also passes its color to
 * whichever child panels exist.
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
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * 逻辑块设置窗口中的带标题和边框的Panel
 *
 */
public class LogoSettingStyledBorderPanel extends JPanel {

    private static final long serialVersionUID = 6756796055574694461L;

    /**
     * 边框宽度
     */
    private int thickness = 1;

    /**
     * 边框颜色
     */
    private Color titleLineColor = RasterConstants.TITLE_LINE_COLOR;

    /**
     * 标题
     */
    private String title;

    /**
     * 标题
     */
    private JLabel titleLabel;

    /**
     * 标题设置线条Panel
     */
    private JPanel linePanel = null;

    /**
     * 仅仅作为填充黑线条的Panel
     */
    private StyledBorderJPanel lineBoderPanel = null;

    /**
     * initLinePanel reads this flag, so the constructor sets it before calling initLinePanel. When
     * false, no line panel is created and lineBoderPanel stays null.
     */
    private boolean isNeedBorderLine = true;

    /**
     * 构造函数
     */
    public LogoSettingStyledBorderPanel(int thickness, Color titleLinecolor, String title) {
	super();
	this.thickness = thickness;
	this.titleLineColor = titleLinecolor;
	this.title = title;
    }

    public LogoSettingStyledBorderPanel(String title, boolean isNeedBorderLine) {
	super();
	this.title = title;
	this.isNeedBorderLine = isNeedBorderLine;

	setLayout(new BorderLayout(0, 0));

	// 为添加线条Panel区域上下增加边距
	this.add(Box.createVerticalStrut(1), BorderLayout.NORTH);

	this.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

	// title and isNeedBorderLine must already be assigned here, because initLinePanel reads both.
	initLinePanel();

	this.add(linePanel, BorderLayout.CENTER);
    }

    private void initLinePanel() {
	linePanel = new JPanel(new BorderLayout(0, 0), true);

	titleLabel = new JLabel(title);

	titleLabel.setFont(FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()));

	try {
	    BasicLabelUI labelUI = null;

	    // The os.name value is upper-cased, so any case of "windows" selects the Windows label UI.
	    // Either UI class is loaded by name and built through a constructor that takes a Font.
	    if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") > -1) {
		String labeUIClassName = "DE.allevel.ad.logo.app.plaf.windows.LogoSettingTitleLabelUI";
		labelUI = (BasicLabelUI) Class.forName(labeUIClassName)
			.getDeclaredConstructor(new Class[] { java.awt.Font.class })
			.newInstance(
				new Object[] { FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()) });

	    } else {
		String labeUIClassName = "DE.allevel.ad.logo.app.plaf.BasicLogoSettingTitleLabelUI";
		labelUI = (BasicLabelUI) Class.forName(labeUIClassName)
			.getDeclaredConstructor(new Class[] { java.awt.Font.class })
			.newInstance(
				new Object[] { FontScaleUtil.getScaleFont(Font.BOLD, FontScaleUtil.getScaleFontSize()) });
	    }
	    titleLabel.setUI(labelUI);
	} catch (Exception e) {
	    e.printStackTrace();
	}

	linePanel.add(titleLabel, BorderLayout.WEST);

	if (isNeedBorderLine) {
	    lineBoderPanel = new StyledBorderJPanel(true);
	    lineBoderPanel.setBorder(new RasterLineBorder());
	    linePanel.add(lineBoderPanel, BorderLayout.CENTER);
	}

	// The height takes off the 1-pixel and 5-pixel struts, so the whole panel comes to exactly
	// RASTER_SIZE tall. The preferred width is left unchanged.
	linePanel.setPreferredSize(
		new Dimension(linePanel.getPreferredSize().width, RasterConstants.RASTER_SIZE - 1 - 5));
    }

    /**
     * 获得边框线条的宽度
     *
     * @return
     */
    public int getThickness() {
	return thickness;
    }

    /**
     * 设置边框线条的宽度
     *
     * @param thickness
     */
    public void setThickness(int thickness) {
	this.thickness = thickness;
    }

    /**
     * 获得边框颜色
     *
     * @return
     */
    public Color getTitleLineColor() {
	return titleLineColor;
    }

    /**
     * 设置边框颜色
     *
     * @param borderLineColor
     */
    public void setTitleLineColor(Color borderLineColor) {
	this.titleLineColor = borderLineColor;
    }

    /**
     * 设置分割线的title
     *
     * @param title
     */
    public void setTitle(String title) {
	// Only the label text changes; the title field keeps the constructor value.
	this.titleLabel.setText(title);
    }

    /**
     * 设置背景色，以及虚线背景设置面板的背景色
     */
    @Override
    public void setBackground(Color bg) {
	// Any color other than RASTER_GROUP_BACKGROUND, null included, is replaced by
	// RASTER_COMPONENT_BACKGROUND.
	if (!RasterConstants.RASTER_GROUP_BACKGROUND.equals(bg)) {
	    bg = RasterConstants.RASTER_COMPONENT_BACKGROUND;
	}
	super.setBackground(bg);

	// The children are null until initLinePanel runs. They stay null with the three-argument
	// constructor, and the line panel stays null when no line was requested.
	if (linePanel != null) {
	    linePanel.setBackground(bg);
	}

	if (lineBoderPanel != null) {
	    lineBoderPanel.setBackground(bg);
	}
    }

    /**
     * 特殊的边框，仅仅是为了画上下边框中间的黑线使用的
     *
     *
     */
    private class RasterLineBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	/**
	 * 默认构造函数
	 */
	public RasterLineBorder() {
	    super();
	}

	@Override
	public Insets getBorderInsets(Component c) {
	    // All insets are zero, so the border takes no layout space and only paints over the panel.
	    return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
	    Color oldColor = g.getColor();

	    g.setColor(titleLineColor);
	    // 画横线
	    x = 4;
	    // The passed x is replaced by 4, so the line starts 4 pixels in and spans the passed
	    // width. It is drawn at the fixed TITLE_LINE_Y_POSITION and is thickness pixels tall.
	    g.fillRect(x, RasterConstants.TITLE_LINE_Y_POSITION, width, thickness);

	    // The saved color is restored so that later painting with this Graphics is unaffected.
	    g.setColor(oldColor);
	}
    }
}
