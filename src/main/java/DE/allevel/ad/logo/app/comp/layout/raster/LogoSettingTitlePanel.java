/*
 * Frames a group of settings in one BorderLayout: an optional titled header on top, a content
 * panel in the centre, and fixed gaps on the left, right and bottom. Each constructor resolves the
 * title, either directly or through a Language lookup with a default, and then calls initComponent
 * to build gaps, header and content in that order. Callers place their controls in the
 * RecursivePanel returned by getContentPane. A header is built only for a non-empty title. The
 * no-argument constructor passes a single space, so it still gets one.
 */
package DE.allevel.ad.logo.app.comp.layout.raster;

import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.Box;
import javax.swing.JPanel;

public class LogoSettingTitlePanel extends JPanel {
	private static final long serialVersionUID = -130321082560699162L;
	/**
	 * Read only while building the header; changing it afterwards does not update the label.
	 */
	private String tilte = "";
	/**
	 * @uml.property  name="titleContainerPane"
	 */
	protected JPanel titleContainerPane = null;
	/**
	 * @uml.property  name="contentPane"
	 */
	protected RecursivePanel contentPane = null;
	private boolean isNeedBorderLine = true;
	private LogoSettingStyledBorderPanel titlePane = null;
	/**
	 * @uml.property  name="backgroundColor"
	 */
	protected Color backgroundColor = RasterConstants.RASTER_COMPONENT_BACKGROUND;

	public LogoSettingTitlePanel(String title) {
		super();
		this.tilte = title;
		this.initComponent();
	}
	
	/**
	 * The resolved text comes from Language.getString, which takes the property name and a default
	 * title.
	 */
	public LogoSettingTitlePanel(String propertyName,String defaultTitle) {
		this(Language.getString(propertyName, defaultTitle));
	}

	
	public LogoSettingTitlePanel() {
		this(" ");
	}
	
	public LogoSettingTitlePanel(String propertyName,String defaultTitle,boolean isNeedBorderLine) {
		this(Language.getString(propertyName, defaultTitle),isNeedBorderLine);
	}
	
	public LogoSettingTitlePanel(String title,boolean isNeedBorderLine) {
		this.tilte = title;
		this.isNeedBorderLine = isNeedBorderLine;
		this.initComponent();
	}
	
	/**
	 * Requires that a header was built, meaning the title was non-empty; otherwise titlePane is
	 * null.
	 */
	public void updateTitle(String propertyName, String DefaultTitle) {
		this.titlePane.setTitle(Language.getString(propertyName, DefaultTitle));
	}

	public void updateTitle(String title) {
		this.titlePane.setTitle(title);
	}

	/**
	 * Only stores the text. Once initComponent has run, the visible header keeps its old title;
	 * use updateTitle to change it.
	 */
	public void setTitle(String title) {
		this.tilte = title;

	}

	private void initComponent() {
		this.setLayout(new BorderLayout(0, 0));
		this.add(Box.createHorizontalStrut(RasterConstants.GROUP_GAP),
				BorderLayout.EAST);

		// South and west gaps are one raster each, and the east gap is GROUP_GAP (12).
		// BorderLayout holds one component per region, so adding another component to any of these
		// regions replaces the gap.
		this.setSouthGap(RasterConstants.RASTER_SIZE);
		this.setOuterLeftIndent(RasterConstants.RASTER_SIZE);

		// A null or empty title skips the header and leaves the NORTH region empty.
		if ((this.tilte != null && !"".equals(this.tilte))) {
			this.initTitlePane();
			this.add(this.titleContainerPane, BorderLayout.NORTH);
		}
		this.initContentPane();
		// Runs last because the setBackground override touches contentPane, which exists only
		// after initContentPane.
		this.setBackground(this.backgroundColor);

	}

	protected void setOuterLeftIndent(int indent) {
		this.add(Box.createHorizontalStrut(indent), BorderLayout.WEST);
	}

	protected void setSouthGap(int gap) {
		this.add(Box.createVerticalStrut(gap), BorderLayout.SOUTH);
	}

	protected void initTitlePane() {
		this.titleContainerPane = new JPanel();
		this.titleContainerPane.setLayout(new BorderLayout(0, 0));

		// The header is indented by RASTER_INDENT (12) on both the left and the right.
		this.setTitleIndent(RasterConstants.RASTER_INDENT);
		this.titleContainerPane.add(Box
				.createHorizontalStrut(RasterConstants.RASTER_INDENT),
				BorderLayout.EAST);

		this.titlePane = new LogoSettingStyledBorderPanel(this.tilte,
				this.isNeedBorderLine);
		this.titleContainerPane.add(this.titlePane, BorderLayout.CENTER);

	}

	protected void setTitleIndent(int indent) {
		this.titleContainerPane.add(Box.createHorizontalStrut(indent),
				BorderLayout.WEST);
	}

	protected void initContentPane() {
		this.contentPane = new RecursivePanel();
		this.contentPane.setLayout(new BorderLayout(0, 0));

		this.add(this.contentPane, BorderLayout.CENTER);
	}
	
	public JPanel getContentPane() {
		return this.contentPane;
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// contentPane is a RecursivePanel, so the enabled state also reaches each component added
		// directly to it.
		this.contentPane.setEnabled(enabled);
	}
	@Override
	public void setBackground(Color bg) {
			if (!RasterConstants.RASTER_GROUP_BACKGROUND.equals(bg)) {
				bg = RasterConstants.RASTER_COMPONENT_BACKGROUND;
			}
			super.setBackground(bg);
			// Colors reach the header and content only when a header exists. Without a title, the
			// content pane keeps the color it set for itself.
			if (this.titleContainerPane != null && this.titlePane != null) {
				this.titleContainerPane.setBackground(bg);
				this.titlePane.setBackground(bg);
				this.contentPane.setBackground(bg);
			}
	}
}
