/*
 * Lists the given views as check boxes, each showing the view's file name and editor icon and
 * starting checked, for choosing which documents to save. A "select all" box checks or unchecks
 * every entry at once. A Hashtable ties each check box to its view. storeFieldContents rebuilds
 * fSelectedViews from the checked boxes, and getSelectedViews calls it first so the result matches
 * the current check state. A view whose name or icon cannot be read is printed to the error stream
 * and left out.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IconCheckBox;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class SelectDocumentsToSavePanel extends DataInputPanel {

	protected JPanel fViewsPanel;
	/**
	 * Keys are the check boxes and values their views; Hashtable enumeration order is unspecified,
	 * so selected views come back in no set order.
	 */
	protected Hashtable fCheckboxViewDictionary;
	protected JButton fSelectAllButton;
	protected JButton fDeselectAllButton;
	protected JLabel fDescription;
	public Collection fSelectedViews;
	protected JCheckBox fSelectAllCheckBox;
	
	public SelectDocumentsToSavePanel(Collection views) {
		setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		setLayout(new BorderLayout());
		fCheckboxViewDictionary = new Hashtable();
		fDescription = new JLabel();
		TopRasterTitlePanel titlePanel = new TopRasterTitlePanel("raster.titlepanel.closealldiagrams", "Close All Diagrams");
		
		VerticalRasterPanel hPanel = new VerticalRasterPanel();
		hPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 16, RasterConstants.RASTER_SIZE * 9));
		titlePanel.add(hPanel);
		add(titlePanel);
		
		LeftHorizontalRasterPanel lPanel = new LeftHorizontalRasterPanel();
		lPanel.add(fDescription);
		hPanel.add(lPanel);
		
		fViewsPanel = new JPanel();
		fViewsPanel.setBackground(Color.white);
		fViewsPanel. setLayout(new BoxLayout(fViewsPanel, BoxLayout.Y_AXIS));
		fViewsPanel.setPreferredSize(
				new Dimension(RasterConstants.RASTER_SIZE * 14, (int)(RasterConstants.RASTER_SIZE * 6.5)));
		
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));

		// Wrapping contentPanel in a scroll pane lets a long list scroll inside the fixed-size
		// views panel.
		fViewsPanel.add(new JScrollPane(contentPanel));
		hPanel.add(fViewsPanel);
		
		Iterator e = views.iterator();
		View view = null;
		while(e.hasNext()) {
			view = (View)e.next();
			// Any exception, for example from a missing model, file or editor, skips only that
			// view, which is then never offered for saving.
			try {
				IconCheckBox checkBox = new IconCheckBox(view.getModel().getFile().getName(), view.getEditor().getEditorInfo().getIcon());		
				// Every box starts checked, matching the select-all box's initial true state.
				checkBox.setSelected(true);
				checkBox.setAlignmentX(0.0f);
				checkBox.setOpaque(false);
				fCheckboxViewDictionary.put(checkBox, view);
				contentPanel.add(checkBox);
			}catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		fSelectAllCheckBox = new JCheckBox("select all", true);
		fSelectAllCheckBox.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
		fSelectAllCheckBox.setOpaque(false);
		fSelectAllCheckBox.setFocusable(false);
		fSelectAllCheckBox.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 10, RasterConstants.JCHECK_BOX_HEIGHT));
		// Only pushes its state to all boxes; unchecking single boxes does not update this box.
		fSelectAllCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (fSelectAllCheckBox.isSelected())
					selectAll();
				else
					deselectAll();
			}
		});
		hPanel.add(fSelectAllCheckBox);
		// Starts empty and is replaced by each storeFieldContents call.
		fSelectedViews = new Vector(5);
	} 
	
	private void deselectAll() {
		Enumeration e = fCheckboxViewDictionary.keys();
		while(e.hasMoreElements())
			((IconCheckBox)e.nextElement()).setSelected(false);
	}
	
	public Collection getSelectedViews() {
		storeFieldContents();
		return fSelectedViews;
	}
	
	public String getTitle() {
		return Language.getString("dialog.selectDocumentsToSave.title", "Save documents");
	}
	
	private void selectAll() {
		Enumeration e = fCheckboxViewDictionary.keys();
		while(e.hasMoreElements())
			((IconCheckBox)e.nextElement()).setSelected(true);
	}	
	
	public void setLabels() {
		// The description label stays empty until setLabels is called.
		fDescription.setText(Language.getString("dialog.selectDocumentsToSave.documentsToSave", "Documents to save:") + ":");
		fSelectAllCheckBox.setText(Language.getString("dialog.selectDocumentsToSave.selectAll", "select all"));
	}
	
	public void storeFieldContents() {
		// A new Vector is built each time, so a collection returned earlier is not changed by
		// later calls.
		fSelectedViews = new Vector();
		Enumeration e = fCheckboxViewDictionary.keys();
		IconCheckBox checkBox = null;
		while(e.hasMoreElements()) {
			checkBox = ((IconCheckBox)e.nextElement());
			if(checkBox.isSelected())
				fSelectedViews.add(fCheckboxViewDictionary.get(checkBox));			
		}
	}
	
	/**
	 * @see DataInputPanel#checkChanged()
	 */
    public boolean checkChanged() 
    {
        // Always reports a change.
        return true;
    }
}
