/*
 * Side panel whose size is a committed width and height plus a temporary drag offset, so a drag
 * can preview a size before committing it. For the two tool-tree ids it also stacks a tool palette
 * above an instructions palette. For those ids it reads the palette heights and its own width from
 * LogoProperties and writes the width back after a drag. Opening and closing go through the owning
 * BorderPanelPane and are announced to BorderPanelListeners.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

public class BorderPanel extends JPanel {

	private static int DEFAULT_INFO_WINDOW_HEIGHT = 100;
	private boolean fOpened = true;
	/**
	 * Committed width: 200, unless loadPaletteTreeWidth replaces it for a tool-tree id, where the
	 * default is 230.
	 */
	private int fWidth = 200;
	private int fHeight = DEFAULT_INFO_WINDOW_HEIGHT;
	/**
	 * fTempWidth and fTempHeight are the drag offsets added to the committed size; both are zero
	 * outside a drag.
	 */
	private int fTempWidth;
	private Vector fBorderPanelListeners;
	private int fTempHeight;
	private BorderPanelPane fBorderPanelPane;

	private StandardTreePalettePanel toolTreePalette = null;

	private StandardTreePalettePanel instructionsPalette = null;

	private String id = null;

	public BorderPanel(String id, BorderPanelPane borderPanelPane) {
		super();
		this.id = id;

		// This runs before the layout is chosen, so fWidth already holds the stored width when
		// getPreferredSize is first called.
		loadPaletteTreeWidth(id);
		fBorderPanelPane = borderPanelPane;

		LayoutManager layout = new BorderLayout();

		if ("Diagrams.toolTreePanel".equals(id) || "Project.toolTreePanel".equals(id)) {

			// The mode is the text before the first dot, lower-cased: "Diagrams.toolTreePanel"
			// gives "diagrams", which selects both the language key and the "diagrams.height"
			// property.
			String mode = id.substring(0, id.indexOf(".")).toLowerCase();
			layout = new PaletteContainerBoxLayout(this, BoxLayout.Y_AXIS);
			toolTreePalette = new StandardTreePalettePanel(
					Language.getString("palette.tree.panel." + mode, mode), true);

			// The stored height wins; the palette's current height is used only when the property
			// is absent.
			int h = LogoProperties.instance().getIntProperty(mode + ".height", toolTreePalette.getHeight());
			toolTreePalette.setPreferredSize(new Dimension(toolTreePalette.getWidth(), h));

			instructionsPalette = new StandardTreePalettePanel(Language.getString(
					"palette.tree.panel.instructions", "Instructions"), false);

			h = LogoProperties.instance().getIntProperty("instructions.height", instructionsPalette.getHeight());
			instructionsPalette.setPreferredSize(new Dimension(instructionsPalette.getWidth(), h));

			// Links the two palettes both ways, so each knows its neighbor in the stack.
			toolTreePalette.setContinuousPalette(instructionsPalette);
			instructionsPalette.setAbovePalette(toolTreePalette);

			this.add(toolTreePalette);
			this.add(instructionsPalette);

		}

		// The palettes were added before this call installs the box layout; the layout applies to
		// them once it is set.
		this.setBorder(new MatteBorder(0, 1, 0, 1, Global.LINE_BORDER_COLOR_PALETTE));
		this.setLayout(layout);
	}

	public String getId() {
		return id;
	}

	/**
	 * The list is created lazily on first access, so every caller gets the same non-null Vector.
	 */
	public Vector getBorderPanelListener() {
		if (fBorderPanelListeners == null)
			fBorderPanelListeners = new Vector();
		return fBorderPanelListeners;
	}

	public BorderPanelPane getBorderPanelPane() {
		return fBorderPanelPane;
	}

	/**
	 * A listener that is already registered is not added again, so each listener gets one
	 * notification per event.
	 */
	public void addBorderPanelListener(BorderPanelListener bpl) {
		if (!getBorderPanelListener().contains(bpl))
			getBorderPanelListener().add(bpl);
	}

	public void removeBorderPanelListener(BorderPanelListener bpl) {
		getBorderPanelListener().remove(bpl);
	}

	/**
	 * Dispatches over a clone, so listeners may add or remove themselves during notification
	 * without disturbing the loop. A type other than the three constants notifies no one.
	 */
	private void fireBorderPanelEvent(int type) {
		Vector borderPanelListeners =
				(Vector) getBorderPanelListener().clone();
		Enumeration e = borderPanelListeners.elements();
		BorderPanelListener listener = null;
		while (e.hasMoreElements()) {
			listener = (BorderPanelListener) e.nextElement();
			switch (type) {
				case BorderPanelListener.BORDER_PANEL_OPENED :
					listener.borderPanelOpened(this);
					break;
				case BorderPanelListener.BORDER_PANEL_CLOSED :
					listener.borderPanelClosed(this);
					break;
				case BorderPanelListener.BORDER_PANEL_MOVED :
					listener.borderPanelMoved(this);
			}
		}
	}

	public StandardTreePalettePanel getToolTreePalette() {
		return toolTreePalette;
	}

	public StandardTreePalettePanel getInstructionsPalette() {
		return instructionsPalette;
	}

	public void setInstructionsPalette(StandardTreePalettePanel instructionsPalette) {
		this.instructionsPalette = instructionsPalette;
	}

	/**
	 * Returns the same object as getToolTreePalette.
	 */
	public StandardTreePalettePanel getProjectPalette() {
		return toolTreePalette;
	}


	/**
	 * Example: a committed width of 230 with a drag offset of -250 gives max(0, -20) = 0, so the
	 * preferred size never goes negative.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(
						Math.max(0, fWidth + fTempWidth),
						Math.max(0, fHeight + fTempHeight));
	}

	/**
	 * Ignored while the pane's resizable panel is minimized, so a minimized panel keeps its last
	 * committed size. Otherwise the pane is revalidated so the new size applies at once.
	 */
	public void setSize(Dimension dim) {
		if (!fBorderPanelPane.isResizablePanelMinimized()) {
			fWidth = dim.width;
			fHeight = dim.height;
			invalidate();
			fBorderPanelPane.validate();
		}
	}

	public void setSize(int width, int height) {
		setSize(new Dimension(width, height));
	}

	/**
	 * Sets the offsets, not the size: during a drag the width shown is fWidth plus dim.width.
	 */
	public void setTemporarySize(Dimension dim) {
		setTemporarySize((int) dim.getWidth(), (int) dim.getHeight());
	}

	private void setTemporarySize(int width, int height) {
		fTempWidth = width;
		fTempHeight = height;
		invalidate();
		fBorderPanelPane.validate();
	}

	/**
	 * Call this before setTemporarySize, so offsets from an earlier drag do not carry into the new
	 * one.
	 */
	public void startDrag() {
		fTempWidth = 0;
		fTempHeight = 0;
	}

	/**
	 * Folds the offsets into the committed size with the same clamping as getPreferredSize, so the
	 * panel stays at the previewed size; for example, 230 plus 40 commits 270.
	 */
	public void endDrag() {
		fWidth = Math.max(0, fWidth + fTempWidth);
		fHeight = Math.max(0, fHeight + fTempHeight);
		fTempWidth = 0;
		fTempHeight = 0;
		if ("Diagrams.toolTreePanel".equals(id) || "Project.toolTreePanel".equals(id)) {
			// Saves getWidth(), the laid-out width at this moment, under the tool-tree width key.
			this.updatePaletteTreeWidthProps();
		}
	}

	/**
	 * Returns early when the state is unchanged, so listeners are not told twice. Visibility is
	 * switched on the pane before listeners are told.
	 */
	public void setOpened(boolean opened) {
		if (fOpened == opened)
			return;
		fOpened = opened;
		fBorderPanelPane.setResizablePanelVisible(opened);
		int type = opened ? BorderPanelListener.BORDER_PANEL_OPENED : BorderPanelListener.BORDER_PANEL_CLOSED;
		fireBorderPanelEvent(type);
	}

	public boolean isOpened() {
		return fOpened;
	}

	private void updatePaletteTreeWidthProps() {
		String property = getPaletteTreeWithKey(this.id);
		LogoProperties.instance().setIntProperty(property, this.getWidth());
	}

	private void loadPaletteTreeWidth(String borderPanelPaneId) {
		String property = getPaletteTreeWithKey(borderPanelPaneId);
		if (property != null) {
			fWidth = LogoProperties.instance().getIntProperty(property, 230);
		}
	}

	/**
	 * Returns null for any other id, which makes loadPaletteTreeWidth keep the default width.
	 */
	private String getPaletteTreeWithKey(String borderPanelPaneId) {
		String widthKey = null;
		if ("Diagrams.toolTreePanel".equals(borderPanelPaneId)) {
			widthKey = "Diagrams.toolTreePanel.width";
		} else if ("Project.toolTreePanel".equals(borderPanelPaneId)) {
			widthKey = "Project.toolTreePanel.width";
		}
		return widthKey;
	}

}
