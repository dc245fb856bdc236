/*
 * Builds a dialog page that lists the given views as check boxes, one per view. Each box is
 * labeled with the model's file name and the editor's icon, and the page reports which boxes stay
 * checked. The constructor fills fCheckboxViewDictionary, which maps each box to its view.
 * selectAll, deselectAll and storeFieldContents all walk that table's keys, so it alone decides
 * which boxes exist. Callers read the result through getSelectedViews, which rebuilds
 * fSelectedViews from the current box states on every call.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.dialog.comp.IconCheckBox;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import javax.swing.border.BevelBorder;

public class SelectDocumentsToSavePanel extends DataInputPanel
{
    protected JPanel fViewsPanel;
    /**
     * Maps each IconCheckBox to the View it stands for. Hashtable key order is unspecified, so
     * selected views do not come back in the order they were passed in.
     */
    protected Hashtable fCheckboxViewDictionary =
        new Hashtable ();

    protected JButton fSelectAllButton;
    protected JButton fDeselectAllButton;

    protected JLabel fDescription = new JLabel ();
    /**
     * Holds an empty Vector until storeFieldContents runs. Reading this public field directly can
     * give an old list, while getSelectedViews refreshes it first.
     */
    public Collection fSelectedViews;
    protected JCheckBox fSelectAllCheckBox;

    public SelectDocumentsToSavePanel (Collection views)
    {
        setLayout (new BorderLayout ());

        add (fDescription, BorderLayout.NORTH);

        fViewsPanel = new JPanel ();
        fViewsPanel.setBackground (Color.white);
        fViewsPanel.setLayout (new BoxLayout (fViewsPanel, BoxLayout.Y_AXIS));
        fViewsPanel.setBorder (new BevelBorder (BevelBorder.LOWERED));
        add (new JScrollPane (fViewsPanel), BorderLayout.CENTER);

        Iterator e = views.iterator ();
        View view = null;
        IconCheckBox checkBox = null;
        while (e.hasNext ())
        {
            view = (View) e.next ();

            // If the file name or icon lookup throws, the view is skipped after its stack trace is
            // printed, so it gets no box and is never returned as selected.
            try
            {
                checkBox = new IconCheckBox (view.getModel ().getFile ().getName (),
                                             view.getEditor ().getEditorInfo ().getIcon ());
                // Every document starts checked, matching the select-all box that is created
                // checked below.
                checkBox.setSelected (true);
                checkBox.setAlignmentX (LEFT_ALIGNMENT);
                checkBox.setOpaque (false);
                fCheckboxViewDictionary.put (checkBox, view);
                fViewsPanel.add (checkBox);
            }
            catch (Exception ex)
            {
                ex.printStackTrace ();
            }
        }

        fSelectAllCheckBox = new JCheckBox ("select all", true);
        // Toggling this box checks or clears every document box at once. Changing a single
        // document box leaves this box as it is.
        fSelectAllCheckBox.addActionListener (new ActionListener () {
            public void actionPerformed (ActionEvent ae)
            {
                if (fSelectAllCheckBox.isSelected())
                {
                    selectAll ();
                }
                else
                {
                    deselectAll ();
                }
            }
        });
        JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.LEFT));
        buttonPanel.add (fSelectAllCheckBox);

        add (buttonPanel, BorderLayout.SOUTH);
        fSelectedViews = new Vector (5);
    }

    private void deselectAll ()
    {
        Enumeration e = fCheckboxViewDictionary.keys();

        while (e.hasMoreElements ())
            ((IconCheckBox) e.nextElement ()).setSelected (false);
    }

    public Dimension getPreferredSize ()
    {
        // The size is fixed however many documents are listed, and the scroll pane around
        // fViewsPanel handles longer lists.
        return new Dimension (435, 210);
    }

    public Collection getSelectedViews ()
    {
        storeFieldContents ();
        return fSelectedViews;
    }

    public String getTitle ()
    {
        return Language.getString ("dialog.selectDocumentsToSave.title", "Save documents");
    }

    private void selectAll ()
    {
        Enumeration e = fCheckboxViewDictionary.keys ();

        while (e.hasMoreElements ())
            ((IconCheckBox) e.nextElement ()).setSelected (true);
    }

    public void setLabels ()
    {
        fDescription.setText (Language.getString ("dialog.selectDocumentsToSave.documentsToSave", "Documents to save:"));
        fSelectAllCheckBox.setText (Language.getString ("dialog.selectDocumentsToSave.selectAll", "select all"));
    }

    public void storeFieldContents ()
    {
        // Builds a fresh Vector each time, so a collection returned earlier is not changed. With
        // two of three boxes checked, the result holds those two views.
        fSelectedViews = new Vector ();
        Enumeration e = fCheckboxViewDictionary.keys ();
        IconCheckBox checkBox = null;

        while (e.hasMoreElements ())
        {
            checkBox = (IconCheckBox) e.nextElement ();
            if (checkBox.isSelected ())
            {
                fSelectedViews.add (fCheckboxViewDictionary.get (checkBox));
            }
        }
    }

    /**
     * Reports a change unconditionally, whatever the boxes hold.
     */
    public boolean checkChanged ()
    {
        return true;
    }
}
