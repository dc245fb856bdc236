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
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * StandardColorChooserPanel is displayed in every ColorChooser if no other
 * panel is added.
 */
public class StandardColorChooserPanel extends AbstractColorChooserPanel implements ListSelectionListener
{

	private JTable ivjScrollPaneTable = null;
	private JScrollPane ivjScrollPanel = null;
	private JButton fFarbButton = null;
	private List list = null;
	public JList fColorList = null;

	/**
	 * Build panel with color list.
	 */
	protected void buildChooser()
	{
		//get all color names from color map
		ColorMap farbauswahl = new ColorMap();
		// The list rows follow the order of colorKeys(). valueChanged relies on that same order to
		// map a row index back to a color.
		String[] alleTexteVonFarbe = farbauswahl.colorKeys();

		//fill color names in deflist
		DefaultListModel defaultliste = new DefaultListModel();
		for (int i = 0; i < alleTexteVonFarbe.length; i++)
			defaultliste.addElement(alleTexteVonFarbe[i]);

		//generate new JList from deflist
		fColorList = new JList(defaultliste);
		//set width of list element
		fColorList.setFixedCellWidth(150);
		//use ColorRenderer to show Color (instead color code)
		fColorList.setCellRenderer(new ColorRenderer());
		//only one element can be selected
		fColorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		//add ListListener
		fColorList.addListSelectionListener(this);

		//wrap the list in a scroll pane
		JScrollPane scroll = new JScrollPane(fColorList);
		// The panel is added to the parent, not to this chooser panel. The parent's layout is
		// replaced with a BorderLayout, so a parent must already exist when buildChooser runs.
		JPanel returnPanel = new JPanel();
		returnPanel.setLayout(new BorderLayout());
		returnPanel.add(scroll);
		getParent().setLayout(new BorderLayout());
		getParent().add(returnPanel);
	}

	public String getDisplayName()
	{
		return Language.getString("dialog.format.standardButton", "Standard");
	}

	public Icon getLargeDisplayIcon()
	{
		return null;
	}

	/**
	 * Returns the preferred size.
	 *
	 */
	public Dimension getPreferredSize()
	{
		return super.getPreferredSize();
	}

	/**
	 * Return the ScrollPanel property value.
	 *
	 * @return JScrollPane
	 */
	private JScrollPane getScrollPanel()
	{
		if (ivjScrollPanel == null)
		{
			try
			{
				ivjScrollPanel = new JScrollPane();
				ivjScrollPanel.setName("ScrollPanel");
				ivjScrollPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				ivjScrollPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				ivjScrollPanel.setBounds(37, 14, 345, 268);
				// ivjScrollPanel is already assigned at this point, so this call returns it
				// instead of building a second pane. getScrollPaneTable also calls getScrollPanel
				// and gets the same instance.
				getScrollPanel().setViewportView(getScrollPaneTable());
			} catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjScrollPanel;
	}
	/**
	 * Return the ScrollPaneTable property value.
	 * @return javax.swing.JTable
	 */
	private javax.swing.JTable getScrollPaneTable()
	{
		if (ivjScrollPaneTable == null)
		{
			try
			{
				ivjScrollPaneTable = new javax.swing.JTable();
				ivjScrollPaneTable.setName("ScrollPaneTable");
				// The table header is placed in the scroll pane's column header, so it stays
				// visible while the rows scroll.
				getScrollPanel().setColumnHeaderView(ivjScrollPaneTable.getTableHeader());
				ivjScrollPaneTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
				ivjScrollPaneTable.setPreferredSize(new java.awt.Dimension(327, 251));
				ivjScrollPaneTable.setBounds(0, 0, 327, 251);
				ivjScrollPaneTable.setAutoCreateColumnsFromModel(false);

			} catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjScrollPaneTable;
	}

	/**
	 * No small icon is used.
	 */
	public Icon getSmallDisplayIcon()
	{
		return null;
	}

	private void handleException(Throwable exception)
	{
	}

	public void updateChooser()
	{
	}

	/**
	 * Method which determines whats happen if a selection takes place.
	 * Sets the selected color in the color selection model.
	 *
	 * @param e ListSelection
	 */

	public void valueChanged(ListSelectionEvent e)
	{
		int choose = fColorList.getSelectedIndex();
		// The index is -1 when the selection is cleared. No color is set in that case.
		if (choose < 0)
		{
			return;
		}

		// The colors are rebuilt from a fresh ColorMap on each selection. The row index is valid
		// only while colorKeys() keeps the order and length used in buildChooser.
		ColorMap farbauswahl = new ColorMap();
		String[] alleTexteVonFarbe = farbauswahl.colorKeys();
		Color[] alleFarbeObyekte = new Color[alleTexteVonFarbe.length];

		for (int i = 0; i < alleTexteVonFarbe.length; i++)
		{
			ColorMap farbauswahl1 = new ColorMap();
			alleFarbeObyekte[i] = farbauswahl1.color(alleTexteVonFarbe[i]);
		}

		getColorSelectionModel().setSelectedColor(alleFarbeObyekte[choose]);
	}
}
