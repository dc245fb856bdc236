package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.ColorMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <code>StandardColorChooserpanel</code> displays a list with all colors of {@link
 * ColorMap}.
 * It allows user to choose one color.
 *
 */

public class StandardColorChooserPanel			
	extends AbstractColorChooserPanel
	implements ListSelectionListener
{
	private javax.swing.JTable ivjScrollPaneTable = null;
	private javax.swing.JScrollPane ivjScrollPanel = null;
	private javax.swing.JButton fFarbButton = null;
	private java.awt.List list = null;
	public javax.swing.JList fColorList = null;

	/**
	 * Creates the panel.
	 */
	public StandardColorChooserPanel()
	{
		super();
	}

	/**
	 * Builds the chooser with the list of colors.
	 * Method from AbstractColorChooserPanel.
	 */
	protected void buildChooser()
	{
		ColorMap colormap = new ColorMap();
		String[] colors = ColorMap.colorKeys();
		DefaultListModel defaultliste = new DefaultListModel();
		for (int i = 0; i < colors.length; i++)
		{
			defaultliste.addElement(colors[i]);
		}

		// Items are the color keys in ColorMap.colorKeys() order; valueChanged maps the selected
		// index back through that same order.
		fColorList = new JList(defaultliste);
		// A fixed width spares the list from measuring every cell with the renderer.
		fColorList.setFixedCellWidth(150);
		fColorList.setCellRenderer(new ColorRenderer());
		fColorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fColorList.addListSelectionListener(this);

		JScrollPane scroll = new JScrollPane(fColorList);

		JPanel returnPanel = new JPanel();
		returnPanel.setLayout(new BorderLayout());
		returnPanel.add(scroll);
	
		// The list goes into the parent container, not into this panel, so the panel must already
		// have a parent when buildChooser runs. The parent's layout is replaced with a
		// BorderLayout.
		this.getParent().setLayout(new BorderLayout());
		this.getParent().add(returnPanel);
	}
	
	/**
	 * Gets the DisplayName.
	 * @return String DisplayName.
	 */
	public String getDisplayName()
	{
		return Language.getString("dialog.format.standardButton", "Standard");
	}
	/**
	 * Returns null; there is no LargeDisplayIcon.
	 *
	 * @return Icon Null is returned for LargeDisplayIcon.
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#getLargeDisplayIcon()
	 */
	public Icon getLargeDisplayIcon()
	{
		return null;
	}
	
	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}
	
	/**
	 * Return the ScrollPanel property value.
	 * @return JScrollPane
	 */
	private JScrollPane getScrollPanel()
	{
		if (this.ivjScrollPanel == null)
			try
			{
				this.ivjScrollPanel = new javax.swing.JScrollPane();
				this.ivjScrollPanel.setName("ScrollPanel");
				this.ivjScrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				this.ivjScrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
				this.ivjScrollPanel.setBounds(37, 14, 345, 268);
				// ivjScrollPanel is already assigned at this point, so the call from
				// getScrollPaneTable back into getScrollPanel returns the existing pane instead of
				// recursing.
				this.getScrollPanel().setViewportView(this.getScrollPaneTable());
			}
			catch (java.lang.Throwable ivjExc)
			{
				// handleException ignores everything, so after a failure the partly set-up pane is
				// still returned.
				handleException(ivjExc);
			}
		return ivjScrollPanel;
	}
	
	/**
	 * Return the ScrollPaneTable property value.
	 * @return JTable
	 */
	private JTable getScrollPaneTable()
	{
		if (this.ivjScrollPaneTable == null)
			try
			{
				this.ivjScrollPaneTable = new javax.swing.JTable();
				this.ivjScrollPaneTable.setName("ScrollPaneTable");
				this.getScrollPanel().setColumnHeaderView(ivjScrollPaneTable.getTableHeader());
				this.ivjScrollPaneTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
				this.ivjScrollPaneTable.setPreferredSize(new java.awt.Dimension(327, 251));
				this.ivjScrollPaneTable.setBounds(0, 0, 327, 251);
				this.ivjScrollPaneTable.setAutoCreateColumnsFromModel(false);
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		return ivjScrollPaneTable;
	}
	/**
	 * Returns null; there is no SmallDisplayIcon.
	 *
	 * @return Icon Null is returned for SmallDisplayIcon.
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#getSmallDisplayIcon()
	 */
	public Icon getSmallDisplayIcon()
	{
		return null;
	}
	/**
	 * Handle various Exceptions; they are ignored.
	 */
	private void handleException(java.lang.Throwable exception)
	{
	}
	/**
	 * This method will be called to update the current panel by picking up values from the
	 * ColorSelectionModel and by repainting the panel as necessary.
	 *
	 * @see javax.swing.colorchooser.AbstractColorChooserPanel#updateChooser()
	 */
	public void updateChooser()
	{
	}
	/**
	 * Sets the color selected in the list as the selected color of the model.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int choose = this.fColorList.getSelectedIndex();
		ColorMap colormap = new ColorMap();
		String[] colorStrings = ColorMap.colorKeys();
		Color[] colorObjekts = new Color[colorStrings.length];
		for (int i = 0; i < colorStrings.length; i++)
		{
			ColorMap colorstask = new ColorMap();
			// The colors are rebuilt on every selection, in the same key order as the list items.
			colorObjekts[i] = ColorMap.color(colorStrings[i]);
		}
		this.getColorSelectionModel().setSelectedColor(colorObjekts[choose]);
	}
}
