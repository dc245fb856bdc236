/*
 * Compares two wiring diagrams side by side. The user picks them in two combo boxes from the given
 * views, plus a device entry that uploads a diagram. Each pick is shown in its own embedded editor
 * in a split pane. The start button builds a difference table. Selecting a table row selects and
 * scrolls to the linked figures in both embedded views. Widgets must exist before the diagrams are
 * loaded and the table is reset, so initialize builds the input and output panels first.
 */
package DE.allevel.ad.logo.dialog;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.kop.app.LogoComfortKOP;
import DE.allevel.ad.kop.model.WiringDiagramKop;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Link;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.WaitCursorThread;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.ConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.ConnectorConstraint;
import DE.allevel.ad.pdraw.figures.constraints.FigureConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ComparatorPanel extends DataInputPanel {

  protected JComboBox fInputLeft;
  protected JComboBox fInputRigth;
  protected JButton fCompareButton;
  protected JPanel fButtonPanel;
  protected JSplitPane fDrawingPanel;
  protected HorizontalRasterPanel fInputPanel;
  protected BorderPanelPane fOutputPanel;
  protected JScrollPane fTablePanel;
  protected RasterJTable fTable;
  protected Editor fEditor;
  protected List fViews;
  private View fLeftView;
  private View fRightView;
  /**
   * Height used for the table's border panel each time setTable installs a model.
   */
  private final int MAX_DEFAULT_TABLE_HEIGHT = 150;
  private InternApplicationSurface fLeftApplicationSurface;
  private InternApplicationSurface fRightApplicationSurface;
  private DifferenceTableModel fDifferenceTableModel;
  private WiringDiagram fLeftWiringDiagram;
  private WiringDiagram fRightWiringDiagram;
  private RolloverButton fPreviousDifference;
  private RolloverButton fNextDifference;

  /**
   * Previous selections of the right and left combo boxes, recorded after each action event. They
   * are used to revert a box when a device upload yields no diagram, and to restore the left box
   * when it has no selection.
   */
  private int fLastSelectedItemRight = 0;
  private int fLastSelectedIndexLeft = 0;

  /**
   * Renders View items with their editor's icon and a file name cut to 40 characters. Other items,
   * such as the device entry, keep the default text. The full path or text becomes the list
   * tooltip only for popup rows, since index -1 is the closed combo's display cell.
   */
  protected class ViewComboBoxRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list,
        Object value, // value to display
        int index, // cell index
        boolean isSelected, // is the cell selected
        boolean cellHasFocus) // the list and the cell have the focus
    {
      super.getListCellRendererComponent(list, value, index,
          isSelected, cellHasFocus);

      if (isSelected) {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
        if (-1 < index) {
          list.setToolTipText(value.toString());
        }
      } else {
        setBackground(list.getBackground());
        setForeground(list.getForeground());
      }

      if (value instanceof View) {
        View view = (View) value;
        setIcon(view.getEditor().getEditorInfo().getIcon());
        setText(Util.getCuttedFilename(view.getModel().getFile(), 40));
        if (-1 < index) {
          list.setToolTipText(view.getModel().getFile().toString());
        }

      }

      return this;
    }
  }

  private ComparatorPanel() {
    super();
  }

  /**
   * The given list is changed by getInputPanel, which appends the device entry. Its last element
   * may later be replaced by an uploaded view, so the caller's list does not stay as passed.
   */
  public ComparatorPanel(Editor editor, List views) {
    this();
    fEditor = editor;
    fViews = views;
    initialize();
  }

  /**
   * Returns null when nothing is selected, the full file path for a View, and toString otherwise.
   * The result is used as a difference-table column header.
   */
  private String getSelectedText(JComboBox listbox) {
    Object value = listbox.getSelectedItem();

    if (value == null) {
      return null;
    }

    String result = value.toString();

    if (value instanceof View) {
      View view = (View) value;
      result = view.getModel().getFile().toString();
    }
    return result;
  }

  /**
   * Lazily built. A resize weight of 0.5 gives both embedded editors an equal share of extra
   * width.
   */
  protected JSplitPane getDrawingPanel() {
    if (fDrawingPanel == null) {
      fDrawingPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      fDrawingPanel.setDividerLocation(0.5);
      fDrawingPanel.setResizeWeight(0.5);
      fDrawingPanel.setOneTouchExpandable(false);
      fDrawingPanel.setDividerSize(8);
      fDrawingPanel.setPreferredSize(new Dimension(0, RasterConstants.RASTER_SIZE * 11));
    }
    return fDrawingPanel;
  }

  protected JPanel getInputPanel() {
    if (fInputPanel == null) {
      JLabel l2;

      // left combo box
      fViews.add(Language.getString("hardware.family.name", "Hardware"));
      // Both combo models wrap this one Vector copy, so combo indices match fViews positions.
      // Later replacement of fViews' last element does not change the combo items.
      Vector displayList = new Vector(fViews);
      fInputLeft = new JComboBox(new DefaultComboBoxModel(displayList));
      fInputLeft.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_COMOBOX_HEIGHT));

      // right combo box
      fInputRigth = new JComboBox(new DefaultComboBoxModel(displayList));
      fInputRigth.setPreferredSize(new Dimension(10 * RasterConstants.RASTER_SIZE, RasterConstants.JTEXT_COMOBOX_HEIGHT));

      // custom renderer
      ViewComboBoxRenderer viewComboBoxRenderer = new ViewComboBoxRenderer();
      fInputLeft.setRenderer(viewComboBoxRenderer);
      fInputRigth.setRenderer(viewComboBoxRenderer);

      // set active view
      LogoComfort logoComfort = (LogoComfort) Application.getInstance().getActiveMDIManager().getActiveTopLevelView().getEditor();
      View v = (View) logoComfort.getStandardDrawingView();
      int index = fViews.indexOf(v);

      // Right gets the entry before the left one. Active view at index 2 gives left 2, right 1. At
      // index 0 the decrement gives -1, so right becomes 1. If the active view is missing, left is
      // cleared and right becomes 0.
      fInputLeft.setSelectedIndex(index);
      if (--index > -1) {
        fInputRigth.setSelectedIndex(index);
      } else {
        fInputRigth.setSelectedIndex(index + 2);
      }

      // Listeners are added only after the initial selections, so those selections do not trigger
      // loading here. The index is stored after the handler runs, so during the handler
      // fLastSelectedIndexLeft still holds the previous choice for reverting.
      fInputLeft.addActionListener( new ActionListener() {

        public void actionPerformed(ActionEvent event) {
          inputLeft_ValueChanged();
          fLastSelectedIndexLeft = fInputLeft.getSelectedIndex();

        }

      });

      fInputRigth.addActionListener( new ActionListener() {

        public void actionPerformed(ActionEvent event) {
          inputRight_ValueChanged();
          fLastSelectedItemRight = fInputRigth.getSelectedIndex();
        }
      });
      // vs1
      l2 = new JLabel(Language.getString("comparePanel.with", " Vs. "));

      // compare button
      fCompareButton = new JButton(Language.getString("comparePanel.compareButton", "Start"));
      fCompareButton.setPreferredSize(new Dimension(3 * RasterConstants.RASTER_SIZE, RasterConstants.BUTTON_HEIGHT));
      fCompareButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent ae) {
          // The button stays disabled while the comparison runs. compareButtonPressed re-enables
          // it at its end.
          fCompareButton.setEnabled(false);

          Runnable r = new Runnable() {

            public void run() {
              compareButtonPressed();
            }
          };

          new WaitCursorThread(r, ComparatorPanel.this).start();

        }

      });

      fInputPanel = new HorizontalRasterPanel();

      fInputPanel.addHorizontalRasterGap();
      fInputPanel.add(fInputLeft);
      fInputPanel.addHorizontalRasterGap();
      fInputPanel.add(l2);
      fInputPanel.addHorizontalRasterGap();
      fInputPanel.add(fInputRigth);
      fInputPanel.addHorizontalRasterGap();
      fInputPanel.add(fCompareButton);
    }

    return fInputPanel;
  }

  protected BorderPanelPane getOutputPanel() {
    if (fOutputPanel == null) {
      // Puts the difference table in the border panel and the split pane in the diagram area, and
      // adds next and previous buttons to the title toolbar.
      fOutputPanel = new BorderPanelPane("North", "compareResult");
      fOutputPanel.getBorderPanel().add(getTablePanel());
      fOutputPanel.getDiagramViewPanel().add(getDrawingPanel());

      JComponent toolbarPanel = fOutputPanel.getTitlePanel().getToolbarPanel();

      fNextDifference = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("Next.gif",
          ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
      fNextDifference.setToolTipText(Language.getString("comparePanel.nextDifference"));
      fNextDifference.setMargin(new Insets(0, 0, 0, 0));
      toolbarPanel.add(fNextDifference);
      fNextDifference.addActionListener( new ActionListener() {

        public void actionPerformed(ActionEvent ae) {
          nextDifferenceButtonPressed();
        }

      });

      fPreviousDifference = new RolloverButton(ImageScaleUtil.getInstance().getScaleIcon("Previous.gif",
          ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON_BY_REFERENCE));
      fPreviousDifference.setToolTipText(Language.getString("comparePanel.previousDifference"));
      fPreviousDifference.setMargin(new Insets(0, 0, 0, 0));
      toolbarPanel.add(fPreviousDifference);
      fPreviousDifference.addActionListener( new ActionListener() {

        public void actionPerformed(ActionEvent ae) {
          previousDifferenceButtonPressed();
        }

      });
    }
    return fOutputPanel;
  }

  protected JScrollPane getTablePanel() {
    if (fTablePanel == null) {
      fTable = new RasterJTable();

      fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      // Ask to be notified of selection changes.
      ListSelectionModel rowSM = fTable.getSelectionModel();
      // Skips adjusting events and empty selections. Passes the view row, not the model row, to
      // tableSelectionChanged.
      rowSM.addListSelectionListener(new ListSelectionListener() {

        public void valueChanged(ListSelectionEvent e) {
          // Ignore extra messages.
          if (e.getValueIsAdjusting()) {
            return;
          }

          ListSelectionModel lsm = (ListSelectionModel) e.getSource();
          if (!lsm.isSelectionEmpty()) {
            int selectedRow = lsm.getMinSelectionIndex();
            tableSelectionChanged(selectedRow);
          }
        }
      });

      fTablePanel = new JScrollPane(fTable);
      fTablePanel.setMinimumSize(new Dimension(200, 100));
    }
    return fTablePanel;
  }

  public String getTitle() {
    return Language.getString("comparePanel.title", "Compare");
  }

  /**
   * Button states use the sorted view row. The row is then mapped to the unsorted model row and
   * incremented by one before getLinks. The two returned values are the left and right elements to
   * highlight.
   */
  private void tableSelectionChanged(int selectedRow) {

    if (fTable == null) {
      return;
    }

    enable_disableSelectionButton(selectedRow);

    selectedRow = ((TableSorter) fTable.getModel()).getRowInOriginalTable(selectedRow);

    if (fDifferenceTableModel != null) {
      Object values[] = fDifferenceTableModel.getLinks(++selectedRow);

      leftSource_SelectionChanged(values[0]);
      rightSource_SelectionChanged(values[1]);
    }
  }

  private void enable_disableSelectionButton(int selectedRow) {
    // With 5 rows, row 4 disables next (4 + 1 == 5) and row 0 disables previous.
    fNextDifference.setEnabled(selectedRow + 1 != fTable.getRowCount());
    fPreviousDifference.setEnabled(selectedRow - 1 >= 0);
  }

  protected void leftSource_SelectionChanged(Object element) {
    sourceView_SelectionChanged(element, (LogoDrawingView) fLeftView);
  }

  protected void rightSource_SelectionChanged(Object element) {
    sourceView_SelectionChanged(element, (LogoDrawingView) fRightView);
  }

  /**
   * Replaces the view's selection with the element, or each member of a collection, then repaints.
   */
  protected void sourceView_SelectionChanged(Object element, LogoDrawingView view) {
    view.clearSelection();

    if (element instanceof Collection) {
      Collection collection = (Collection) element;

      for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
        Object object = iterator.next();
        select(object, view);
      }

    } else {
      select(element, view);
    }

    view.repaint();
  }

  /**
   * Handles Link objects whose class is BlockConnector, and Block objects. Any other element
   * selects nothing.
   */
  private void select(Object element, LogoDrawingView view) {
    if (element instanceof Link) {

      Link linkObject = (Link) element;

      Object linkClass = linkObject.getLinkClass();

      if (linkClass == BlockConnector.class) {

        BlockConnector[] linkArray = (BlockConnector[]) linkObject.getLink();

        // array = [input-connector, output-connector] or
        // array = [output-connector]
        if (linkArray.length > 1) {
          BlockConnector inCon = linkArray[0];
          BlockConnector outCon = linkArray[1];

          BlockIfcFigure figure = ((LogoDrawing) view.getModel()).getBlockIfcFigure(outCon);

          Collection lines = null;
          // If the figure or its constraint is missing, the exception is printed and lines stays
          // null, so nothing is selected for this link.
          try {
            lines = ((ConnectorConstraint) figure.getConstraint()).getConnectionLineConstraints();
          } catch (NullPointerException e) {
            e.printStackTrace();
          }

          if (lines != null) {
            for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
              ConnectionConstraint constraint = (ConnectionConstraint) iterator.next();

              FigureConstraint figureConstraint = ((FigureConstraint) constraint).getTopLevelConstraint();

              if (((ConnectionConstraint) figureConstraint).getInBlockConnector() == inCon) {
                if (figureConstraint != null) {
                  view.addToSelection(figureConstraint);
                  // The view scrolls to the output connector's figure, not to the line itself.
                  view.scrollToFigure(figure);
                }
              }
            }
          }
        } else {
          // A single connector selects its own interface figure.
          BlockConnector inCon = linkArray[0];
          BlockIfcFigure figure = ((LogoDrawing) view.getModel()).getBlockIfcFigure(inCon);
          addFigure(view, figure);
        }
      }
    }

    if (element instanceof Block) {
      BlockFigure figure = ((LogoDrawing) view.getModel()).getBlockFigure((Block) element);

      addFigure(view, figure);

    }
  }

  /**
   * Null figures are ignored, so elements absent from this drawing select nothing.
   */
  private void addFigure(LogoDrawingView view, Figure figure) {
    if (figure != null) {
      view.addToSelection(figure);
      view.scrollToFigure(figure);
    }
  }

  /**
   * Rebuilds the right side only when the selected diagram differs from the one shown and is
   * non-null. A fresh editor of the same class is created by reflection and given the selected
   * view's drawing. Its toolbar and status line are hidden.
   */
  protected void fillRightSourcePanel() {
    WiringDiagram wd = getSelectedWiringDiagram(fInputRigth, fInputLeft);

    if (wd != fRightWiringDiagram && wd != null) {
      fRightWiringDiagram = wd;

      try {
        // The old embedded view is detached from its drawing before being replaced.
        removeObserverFromDrawing(fRightApplicationSurface);

        fRightView = (View) fViews.get(fInputRigth.getSelectedIndex());
        fRightApplicationSurface = new InternApplicationSurface(null);
        LogoComfort rightEditor = (LogoComfort) fRightView.getEditor().getClass().newInstance();

        rightEditor.init(fEditor.getApplication());
        rightEditor.newDocument();
        fRightApplicationSurface.setEditor(rightEditor);

        rightEditor.setStandardToolBarVisible(false);
        rightEditor.setStatuslineVisible(false);
        rightEditor.setDrawing((LogoDrawing) fRightView.getModel());
        // From here fRightView is the embedded editor's view, so table selections act on the copy
        // inside this panel, not the original window.
        fRightView = rightEditor.getView();

        ((LogoDrawingView) fRightView).setMinimumSize(new Dimension(0, 0));
        fRightApplicationSurface.setMinimumSize(new Dimension(0, 0));

        getDrawingPanel().setRightComponent(fRightApplicationSurface);

        disableOnlineOfflineTest(rightEditor);
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Mirrors fillRightSourcePanel for the left side. The left box may have no selection, for
   * example when the active view was not found.
   */
  protected void fillLeftSourcePanel() {
    WiringDiagram wd = getSelectedWiringDiagram(fInputLeft, fInputRigth);

    if (wd != fLeftWiringDiagram && wd != null) {
      fLeftWiringDiagram = wd;

      try {
        removeObserverFromDrawing(fLeftApplicationSurface);

        // fViews.get(-1) would throw, so the last recorded left index is restored first.
        if (fInputLeft.getSelectedIndex() < 0) {
          fInputLeft.setSelectedIndex(fLastSelectedIndexLeft);
        }
        fLeftView = (View) fViews.get(fInputLeft.getSelectedIndex());
        fLeftApplicationSurface = new InternApplicationSurface(null);

        LogoComfort leftEditor = (LogoComfort) fLeftView.getEditor().getClass().newInstance();

        leftEditor.init(fEditor.getApplication());
        leftEditor.newDocument();
        fLeftApplicationSurface.setEditor(leftEditor);

        leftEditor.setStandardToolBarVisible(false);
        leftEditor.setStatuslineVisible(false);
        leftEditor.setDrawing((LogoDrawing) fLeftView.getModel());
        fLeftView = leftEditor.getView();

        ((LogoDrawingView) fLeftView).setMinimumSize(new Dimension(0, 0));
        fLeftApplicationSurface.setMinimumSize(new Dimension(0, 0));

        getDrawingPanel().setLeftComponent(fLeftApplicationSurface);

        disableOnlineOfflineTest(leftEditor);

      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * 40 by 24 raster units.
   */
  public Dimension getPreferredSize() {
    return new Dimension(40 * RasterConstants.RASTER_SIZE, 24 * RasterConstants.RASTER_SIZE);
  }

  protected void initialize() {
    setLayout(new BorderLayout(0, 0));
    setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

    add(Box.createVerticalStrut(12), BorderLayout.NORTH);

    VerticalRasterPanel contentPane =  new VerticalRasterPanel();

    LogoSettingTitlePanel inputTilePanel = new LogoSettingTitlePanel("raster.titlepanel.compare", "Compare");
    inputTilePanel.add(getInputPanel());

    contentPane.add(inputTilePanel);

    LogoSettingTitlePanel differTilePanel = new LogoSettingTitlePanel("raster.titlepanel.differences", "Differences");
    differTilePanel.add(getOutputPanel());

    contentPane.add(differTilePanel);

    // Both sides load before the button state is set, because setCompareButtonEnableDisable reads
    // both diagram fields. setTable(null) then shows an empty table headed by the current
    // selections.
    fillLeftSourcePanel();
    fillRightSourcePanel();
    setCompareButtonEnableDisable();
    setTable(null);

    add(contentPane, BorderLayout.CENTER);
  }

  /**
   * The table is cleared before the left side reloads. inputRight_ValueChanged clears it
   * afterwards. Both end with an empty table whose headers match the new selections.
   */
  protected void inputLeft_ValueChanged() {
    setTable(null);
    fillLeftSourcePanel();
    setCompareButtonEnableDisable();
  }

  private void setCompareButtonEnableDisable() {
    // Enabled only when both diagrams exist, are distinct objects and have the same runtime class.
    // A WiringDiagramKop against a diagram of another class keeps the button disabled.
    fCompareButton.setEnabled(null != fLeftWiringDiagram && null != fRightWiringDiagram && fLeftWiringDiagram != fRightWiringDiagram && fLeftWiringDiagram.getClass() == fRightWiringDiagram.getClass());
  }

  /**
   * getSelectedRow is -1 with no selection, so the first call selects row 0. setTable relies on
   * this to highlight the first difference.
   */
  protected void nextDifferenceButtonPressed() {
    int selectedRow = fTable.getSelectedRow();
    selectedRow++;

    if (selectedRow < fTable.getRowCount()) {
      fTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
      fTable.scrollRectToVisible(fTable.getCellRect(selectedRow, 0, true));
    }
  }

  protected void previousDifferenceButtonPressed() {
    // From row 0 the index becomes -1 and is rejected, so nothing changes.
    int selectedRow = fTable.getSelectedRow();
    selectedRow--;
    if (selectedRow <= fTable.getRowCount() && selectedRow >= 0) {
      fTable.getSelectionModel().setSelectionInterval(selectedRow, selectedRow);
      fTable.scrollRectToVisible(fTable.getCellRect(selectedRow, 0, true));
    }
  }

  protected void inputRight_ValueChanged() {
    fillRightSourcePanel();
    setCompareButtonEnableDisable();
    setTable(null);
  }

  /**
   * Reloads both sides first, picking up any new selection or a device upload.
   */
  protected void compareButtonPressed() {
    fillLeftSourcePanel();
    fillRightSourcePanel();

    // compare different file types
    boolean doCompare = true;
    if ((fLeftWiringDiagram != null) && (fRightWiringDiagram != null)) {

      // For WiringDiagramKop the FUP views of both diagrams are compared first. Zero rows there
      // skips the full comparison and leaves the table unchanged.
      if (fLeftWiringDiagram instanceof WiringDiagramKop) {
        DifferenceTableModel tableModel = fLeftWiringDiagram.getFup().compareLogicalTo(fRightWiringDiagram.getFup());
        if (tableModel.getRowCount() == 0) {
          doCompare = false;
        }
      }

      if (doCompare) {
        setTable(fLeftWiringDiagram.compareLogicalTo(fRightWiringDiagram));
      }

    }
    // Runs whether or not a comparison happened, undoing the disable in the button's listener.
    fCompareButton.setEnabled(true);
  }

  /**
   * null installs an empty model. Otherwise the given model gets the description and the two
   * selected texts as headers. Either way it is wrapped in a TableSorter so header clicks sort it.
   */
  private void setTable(DifferenceTableModel table) {
    if (table == null) {
      fDifferenceTableModel = new DifferenceTableModel(Language.getString("comparePanel.table.description", "Description"), getSelectedText(fInputLeft), getSelectedText(fInputRigth));
    } else {
      String header[] = { Language.getString("comparePanel.table.description", "Description"), getSelectedText(fInputLeft), getSelectedText(fInputRigth) };

      fDifferenceTableModel = table;
      fDifferenceTableModel.setHeader(header);
    }

    TableSorter sortedDifferenceModel = new TableSorter(fDifferenceTableModel);
    fTable.setModel(sortedDifferenceModel);
    sortedDifferenceModel.addMouseListenerToHeaderInTable(fTable);
    Dimension newDim = new Dimension(300, MAX_DEFAULT_TABLE_HEIGHT);
    getOutputPanel().getBorderPanel().setSize(newDim);

    // Selecting the first row fires the selection listener, which highlights that difference in
    // both views. An empty table disables both navigation buttons.
    if (fTable.getRowCount() > 0) {
      nextDifferenceButtonPressed();
    } else {
      fNextDifference.setEnabled(false);
      fPreviousDifference.setEnabled(false);
    }

  }

  /**
   * Sums 100, TABLE_HEIGHT, and each row's margin and height. Three rows of height 16 with margin
   * 1 give 100 + TABLE_HEIGHT + 3 + 48.
   */
  private int getOptTableHeight() {

    int optTableHeigth = 100;

    optTableHeigth += RasterConstants.TABLE_HEIGHT;

    optTableHeigth += fTable.getRowCount() * fTable.getRowMargin();

    for (int i = 0; i < fTable.getRowCount(); i++) {
      optTableHeigth += fTable.getRowHeight(i);
    }

    return optTableHeigth;
  }

  /**
   * A View item yields its drawing's diagram. Any other item is taken as the device entry. If
   * fViews' last element is already a View, an earlier upload is reused.
   */
  protected WiringDiagram getSelectedWiringDiagram(final JComboBox listbox, JComboBox otherListbox) {
    WiringDiagram wd = null;

    Object selectedItem = listbox.getSelectedItem();

    if (selectedItem instanceof View) {
      // is local
      wd = ((LogoDrawing) ((View) selectedItem).getModel()).getWiringDiagram();
    } else {
      Object obj = fViews.get(fViews.size() - 1);
      if (obj instanceof View) {
        // is remote
        wd = ((LogoDrawing) ((View) obj).getModel()).getWiringDiagram();
      } else {
        // The device is uploaded only when the other box holds a View. A new view of that view's
        // editor class receives the upload, and on success replaces the device entry in fViews for
        // reuse.
        if (otherListbox.getSelectedItem() instanceof View) {

          Log.printStartSequence(Language.getString("compare.toRemote", "Compare with Device"));
          // view vs. remote file
          Application application = Application.getInstance();

          Editor editor = ((View) otherListbox.getSelectedItem()).getEditor();
          View view = application.createView(editor.getEditorInfo().getEditorClassName(), false);
          if (view != null) {
            LogoComfort logoComfort = (LogoComfort) view.getEditor();

            ProgressIndicator progressFrame = new ProgressIndicator(editor.getApplicationSurface().getWindow());
            progressFrame.setTitle(Language.getString("msg.com.uploadFrom", "Device --> PC", Language.getString("hardware.family.name", "Device")));
            progressFrame.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));

            try {

              if (logoComfort.upload(progressFrame, null)) {
                fViews.set(fViews.size() - 1, view);
                wd = ((LogoDrawing) logoComfort.drawing()).getWiringDiagram();
              }

            } finally {
              // Disposed whether the upload succeeds, fails or throws.
              progressFrame.dispose();
            }

          }

        }
        // With no diagram the box reverts to its previous index. invokeLater runs this after the
        // current event. The reverting selection fires the box's action listener again.
        if (wd == null) {
          if (listbox == fInputLeft) {
            final int value = fLastSelectedIndexLeft;

            SwingUtilities.invokeLater(new Runnable() {

              public void run() {
                listbox.setSelectedIndex(value);
              }
            });

          } else {
            final int value = fLastSelectedItemRight;
            System.out.println("gesichert " + value);
            SwingUtilities.invokeLater(new Runnable() {

              public void run() {
                System.out.println("boxSelection " + value);
                listbox.setSelectedIndex(value);
              }
            });
          }
        }
      }
    }
    return wd;
  }

  /**
   * Detaches both embedded views from their drawings before Util.activePanelController handles the
   * parent.
   */
  public void closeEvent() {
    super.closeEvent();
    removeObserverFromDrawing(fLeftApplicationSurface);
    removeObserverFromDrawing(fRightApplicationSurface);
    Util.activePanelController(getParent());
  }

  /**
   * The drawing came from the selected original view. Without this it would keep notifying the
   * embedded view after the panel closes.
   */
  private void removeObserverFromDrawing(InternApplicationSurface appSurface) {
    if (appSurface != null) {
      ((LogoDrawing) appSurface.getEditor().getView().getModel()).deleteObserver(((LogoDrawingView) appSurface.getEditor().getView()));
    }
  }

  /**
   * @param editor
   */
  private void disableOnlineOfflineTest(LogoComfort editor) {

    // Deactivates split, marker, dimension, simulation, online-test and conversion actions in an
    // embedded editor. KOP editors lose convert-to-FUP; others lose convert-to-KOP.
    if (editor instanceof LogoComfortKOP) {
      editor.getActionFactory().getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction").setActivated(false);
      editor.getActionFactory().getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction").setActivated(false);
      editor.getActionFactory().getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction").setActivated(false);
      editor.getActionFactory().getAction("MarkerAction").setActivated(false);
      editor.getActionFactory().getAction("ShowDrawingDimensionAction").setActivated(false);
      editor.getActionFactory().getAction("DE.allevel.ad.kop.app.ConvertToFupAction").setActivated(false);
      editor.getActionFactory().getAction("OnlineTestToolAction").setActivated(false);
      editor.getActionFactory().getAction("SimulationToolAction").setActivated(false);
    } else {
      editor.getActionFactory().getAction("DE.allevel.ad.logo.app.action.UnsplitViewAction").setActivated(false);
      editor.getActionFactory().getAction("DE.allevel.ad.logo.app.action.SplitHorizontalAction").setActivated(false);
      editor.getActionFactory().getAction("DE.allevel.ad.logo.app.action.SplitVerticalAction").setActivated(false);
      editor.getActionFactory().getAction("MarkerAction").setActivated(false);
      editor.getActionFactory().getAction("ShowDrawingDimensionAction").setActivated(false);
      editor.getActionFactory().getAction("DE.allevel.ad.kop.app.ConvertToKopAction").setActivated(false);
      editor.getActionFactory().getAction("OnlineTestToolAction").setActivated(false);
      editor.getActionFactory().getAction("SimulationToolAction").setActivated(false);
    }
  }

  /**
   * For help
   */
  public String getHelpIdString() {
    return "file.compare";
  }
}
