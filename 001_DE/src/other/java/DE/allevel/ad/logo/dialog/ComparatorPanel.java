/*
 * Builds a Swing panel that shows two drawings side by side and lists their logical differences in
 * a table. Two combo boxes offer the given views plus a device entry, and each choice loads that
 * drawing into an embedded editor in one half of a split pane. Pressing the compare button fills a
 * sortable table from compareLogicalTo. Selecting a row maps it back to the model row, fetches its
 * link pair, and selects and scrolls to the matching figures in each embedded view; next and
 * previous step through the rows. Choosing the device entry uploads a drawing into the last slot
 * of the views list, and embedded views are removed from their drawing's observers when replaced
 * or on close.
 */
package DE.allevel.ad.logo.dialog;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.ApplicationSurface;
import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.InternApplicationSurface;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.WindowManager;
import DE.allevel.ad.logo.app.comp.BorderPanelPane;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.dialog.comp.ProgressIndicator;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Link;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.WaitCursorThread;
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
import java.awt.Window;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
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
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <code>ComparatorPanel</code> lets the user
 * compare two LogoDrawings.
 * 
 */
public class ComparatorPanel extends DataInputPanel {
	/**
	 * Both boxes list the same entries, the given views followed by one device entry; fInputRigth
	 * is the right-hand choice.
	 */
	protected JComboBox fInputLeft;
	protected JComboBox fInputRigth;
	protected JButton fCompareButton;
	protected JPanel fButtonPanel;
	protected JSplitPane fDrawingPanel;
	protected JPanel fInputPanel;
	protected BorderPanelPane fOutputPanel;
	protected JScrollPane fTablePanel;
	protected JTable fTable;
	protected Editor fEditor;
	/**
	 * The caller's list, to which getInputPanel appends one device entry at the end; its indices
	 * match the combo box indices, and a successful upload replaces that last entry with the
	 * uploaded view.
	 */
	protected List fViews;
	/**
	 * Holds the view chosen in a combo box at first, then the view of the embedded editor, so
	 * table selections highlight figures in this panel and not in the source window.
	 */
	private View fLeftView;
	private View fRightView;
	/**
	 * Cap and fallback, in pixels, for the difference table height computed in setTable.
	 */
	private final int MAX_DEFAULT_TABLE_HEIGHT = 150;
	private final int MIN_DEFAULT_TABLE_HEIGHT = 80;
	/**
	 * Embedded editors shown in the split pane; each is detached from its drawing before being
	 * replaced and on close.
	 */
	private InternApplicationSurface fLeftApplicationSurface;
	private InternApplicationSurface fRightApplicationSurface;
	private DifferenceTableModel fDifferenceTableModel;
	/**
	 * Last diagram loaded into each side; a side is rebuilt only when a different non-null diagram
	 * is selected.
	 */
	private WiringDiagram fLeftWiringDiagram;
	private WiringDiagram fRightWiringDiagram;
	private RolloverButton fPreviousDifference;
	private RolloverButton fNextDifference;
	/**
	 * Filled on first use through classForName, for the identity check in select and the window
	 * lookup in the fill methods.
	 */
	static Class blockConnectorClass;
	static Class windowClass;
	
	/**
	 * Constructor
	 */
	private ComparatorPanel() {
	}
	
	/**
	 * Instantiates a comparator panel
	 * @param views
	 */
	public ComparatorPanel(Editor editor, List views) {
		// initialize must run after both fields are set, since getInputPanel reads fViews.
		this();
		fEditor = editor;
		fViews = views;
		initialize();
	}
	
	/**
	 * Returns the shortened file name of the selected drawing,
	 * or the text of the selected item if it is no drawing
	 * @param listbox
	 * @return
	 */
	private String getSelectedText(JComboBox listbox) {
		Object value = listbox.getSelectedItem();
		// A box without a selection gives an empty text.
		String result = value == null ? "" : value.toString();
		// Views show their file name cut to 40 characters, matching the combo box renderer; these
		// strings become the table headers in setTable.
		if (value instanceof View) {
			View view = (View) value;
			result = Util.getCuttedFilename(view.getModel().getFile(), 40);
		}
		return result;
	}
	
	/**
	 * This method initializes drawingPanel	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	protected JSplitPane getDrawingPanel() {
		if (fDrawingPanel == null) {
			// The halves receive the embedded editors from fillLeftSourcePanel and
			// fillRightSourcePanel; a resize weight of 0.5 shares extra space evenly.
			fDrawingPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			fDrawingPanel.setDividerLocation(0.5);
			fDrawingPanel.setResizeWeight(0.5);
			fDrawingPanel.setOneTouchExpandable(true);
			fDrawingPanel.setDividerSize(8);
		}
		return fDrawingPanel;
	}

	/**
	 * This method initializes inputPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	protected JPanel getInputPanel() {
		if (fInputPanel == null) {
			// Changes the caller's list: the device entry becomes its last element, which
			// getSelectedWiringDiagram later overwrites at index size() - 1.
			fViews.add(Language.getString("hardware.family.name", "Hardware"));
			// Create the two combo boxes to select a file.
			Vector displayList = new Vector(fViews);
			// The boxes are built from a copy of fViews, so a later replacement in fViews does not
			// reach them and they keep showing the device entry.
			fInputLeft = new JComboBox(new DefaultComboBoxModel(displayList));
			fInputRigth = new JComboBox(new DefaultComboBoxModel(displayList));
			ViewComboBoxRenderer viewComboBoxRenderer = new ViewComboBoxRenderer(this);
			fInputLeft.setRenderer(viewComboBoxRenderer);
			fInputRigth.setRenderer(viewComboBoxRenderer);
			
			// Selections are set before the listeners are added, so no side is filled yet. Left
			// gets the active view; right gets the entry before it, or, when that index is below
			// zero, the one two above it. Example: active index 0 gives right index 1; an active
			// view missing from the list gives -1 on the left (no selection) and 0 on the right.
			int index = fViews.indexOf(Application.getInstance().getMdiManager().getActiveTopLevelView());
			fInputLeft.setSelectedIndex(index);
			if (--index > -1) {
				fInputRigth.setSelectedIndex(index);
			} else {
				fInputRigth.setSelectedIndex(index + 2);
			}
			// Changing either box resets the table and reloads only that side's editor.
			fInputLeft.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					inputLeft_ValueChanged();
				}
			});
			fInputRigth.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					inputRight_ValueChanged();
				}
			});
			JLabel label1 =
				new JLabel(Language.getString("comparePanel.compareLabel", "Compare:"));
			JLabel label2 =
				new JLabel(Language.getString("comparePanel.with", "with:"));
			fCompareButton =
				new JButton(Language.getString("comparePanel.compareButton", "Start"));
			// Wraps compareButtonPressed in a WaitCursorThread and calls its run method, not
			// start.
			fCompareButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ae) {
					Runnable r = new Runnable() {
						public void run() {
							compareButtonPressed();
						}
					};
					(new WaitCursorThread(r, ComparatorPanel.this)).run();
				}
			});
			fInputPanel = new JPanel();
			fInputPanel.setLayout(new BoxLayout(fInputPanel, BoxLayout.X_AXIS));
			fInputPanel.add(label1);
			fInputPanel.add(fInputLeft);
			fInputPanel.add(label2);
			fInputPanel.add(fInputRigth);
			fInputPanel.add(fCompareButton);
		}
		return fInputPanel;
	}

	/**
	 * This method initializes outputPanel	
	 * 	
	 * @return BorderPanelPane	
	 */
	protected BorderPanelPane getOutputPanel() {
		if (fOutputPanel == null) {
			// The difference table sits in the titled, non-closable border panel at the north; the
			// split pane of drawings fills the view panel.
			fOutputPanel = new BorderPanelPane(BorderLayout.NORTH);
			fOutputPanel.getBorderPanel().setTitle(
				Language.getString(
					"comparePanel.differences",
					"Differences"));
			fOutputPanel.getBorderPanel().add(getTablePanel());
			fOutputPanel.getViewPanel().add(getDrawingPanel());
			fOutputPanel.getBorderPanel().setClosable(false);
			JComponent toolbarPanel = fOutputPanel.getBorderPanel().getToolbarPanel();

			// Next and previous only move the table selection; the table's selection listener then
			// highlights figures and updates both buttons' enabled state.
			fNextDifference = new RolloverButton(Global.getIcon("Next.gif"));
			fNextDifference.setToolTipText(
				Language.getString("comparePanel.nextDifference"));
			fNextDifference.setMargin(new Insets(0, 0, 0, 0));
			toolbarPanel.add(fNextDifference);
			fNextDifference.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ae) {
					nextDifferenceButtonPressed();
				}
			});
			fPreviousDifference = new RolloverButton(Global.getIcon("Previous.gif"));
			fPreviousDifference.setToolTipText(
				Language.getString("comparePanel.previousDifference"));
			fPreviousDifference.setMargin(new Insets(0, 0, 0, 0));
			toolbarPanel.add(fPreviousDifference);
			fPreviousDifference.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent ae) {
					previousDifferenceButtonPressed();
				}
			});
		}
		return fOutputPanel;
	}

	/**
	 * This method initializes tablePanel	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	protected JScrollPane getTablePanel() {
		if (fTablePanel == null) {
			fTable = new JTable();
			// Single selection keeps the row passed to tableSelectionChanged unambiguous.
			fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			//Ask to be notified of selection changes.
			ListSelectionModel rowSM = fTable.getSelectionModel();
			rowSM.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					//Ignore extra messages.
					if (e.getValueIsAdjusting())
						return;

					ListSelectionModel lsm = (ListSelectionModel) e.getSource();
					if (!lsm.isSelectionEmpty()) {
						// This is a view row, possibly reordered by the TableSorter;
						// tableSelectionChanged maps it back to the model row.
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

	/**
	 * Fixed sizes that ignore the content; getPreferredSize asks for 700 by 500.
	 */
	public Dimension getSize() {
		return new Dimension(640, 480);
	}
	
	public String getTitle() {
		return Language.getString("comparePanel.title", "Compare");
	}
	
	/**
	 * Show selected difference in drawings
	 * @param selectedRow
	 */
	private void tableSelectionChanged(int selectedRow) {
		if (fTable == null)
			return;

		// Button state uses the sorted view row, while the link lookup below needs the model row.
		enable_disableSelectionButton(selectedRow);

		selectedRow =
			((TableSorter) fTable.getModel()).getRowInOriginalTable(selectedRow);
		if (fDifferenceTableModel != null) {
			// The model's getLinks counts from 1, hence the pre-increment: a view row that sorts
			// back to model row 0 fetches links 1. Element 0 goes to the left view, element 1 to
			// the right.
			Object[] links = fDifferenceTableModel.getLinks(++selectedRow); // start counting by 1 not 0
			leftSource_SelectionChanged(links[0]);
			rightSource_SelectionChanged(links[1]);
		}
	}

	/**
	 * @param selectedRow
	 */
	private void enable_disableSelectionButton(int selectedRow) {
		// Example with 3 rows: row 0 disables previous, row 2 disables next, row 1 enables both.
		fNextDifference.setEnabled(selectedRow + 1 != fTable.getRowCount());
		fPreviousDifference.setEnabled(selectedRow - 1 >= 0);
	}

	protected void leftSource_SelectionChanged(Object element) {
		sourceView_SelectionChanged(element, (LogoDrawingView) fLeftView);
	}

	protected void rightSource_SelectionChanged(Object element) {
		sourceView_SelectionChanged(element, (LogoDrawingView) fRightView );
	}

	/**
	 * Replaces the view's selection: a Collection selects each of its elements, anything else is
	 * selected as one element, and the repaint shows the result.
	 */
	protected void sourceView_SelectionChanged(Object element, final LogoDrawingView view) {
		view.clearSelection();
		if (element instanceof Collection) {
			Iterator iterator = ((Collection) element).iterator();
			while (iterator.hasNext()) {
				select(iterator.next(), view);
			}
		} else {
			select(element, view);
		}
		view.repaint();
	}

	/**
	 * Selects the figures belonging to the given link or block in the view
	 */
	private void select(Object element, LogoDrawingView view) {
		// Only Links whose link class is BlockConnector are handled; the class object is loaded
		// once and compared by identity.
		if (element instanceof Link) {
			Link linkObject = (Link) element;
			Object linkClass = linkObject.getLinkClass();
			if (linkClass
				== (blockConnectorClass == null ? (blockConnectorClass = classForName("DE.allevel.ad.logo.model.BlockConnector")) : blockConnectorClass)) {
				BlockConnector[] linkArray =
					(BlockConnector[]) linkObject.getLink();
				// A pair is read as in-connector then out-connector: the out-connector's interface
				// figure leads to its connection line constraints, and only top-level constraints
				// whose in-connector is the same object as inCon are selected, scrolling to the
				// out-connector's figure.
				if (linkArray.length > 1) {
					BlockConnector inCon = linkArray[0];
					BlockConnector outCon = linkArray[1];
					BlockIfcFigure figure =
						((LogoDrawing) view.getModel()).getBlockIfcFigure(
							outCon);
					Collection lines = null;
					// If the figure or its constraint is null, the exception is printed and lines
					// stays null, so nothing is selected for this link.
					try {
						lines = ((ConnectorConstraint) figure.getConstraint()).getConnectionLineConstraints();
					} catch (NullPointerException e) {
						e.printStackTrace(); // nullpointerexception occured maybe constraint == null
					}
					if (lines != null) {
						Iterator iterator = lines.iterator();
						while (iterator.hasNext()) {
							ConnectionConstraint constraint =
									(ConnectionConstraint) iterator.next();
							FigureConstraint figureConstraint = ((FigureConstraint)constraint).getTopLevelConstraint();
							if (figureConstraint != null) {
								if (((ConnectionConstraint)figureConstraint).getInBlockConnector() == inCon) {
									view.addToSelection(figureConstraint);
									view.scrollToFigure(figure);
								}						
							}
						}
					}
				} else {
					// A single connector selects its own interface figure, if the drawing has one.
					BlockConnector inCon = linkArray[0];
					BlockIfcFigure figure =
						((LogoDrawing) view.getModel()).getBlockIfcFigure(
							inCon);
					addFigure(view, figure);
				}
			}
		}
		// A Block selects its figure; a missing figure is skipped in addFigure.
		if (element instanceof Block) {
			BlockFigure figure =
				((LogoDrawing) view.getModel()).getBlockFigure(
					(Block) element);
			addFigure(view, figure);
		}		
	}

	/**
	 * @param view
	 * @param figure
	 */
	private void addFigure(LogoDrawingView view, Figure figure) {
		// A null figure is skipped, leaving the selection as it was.
		if (figure != null) {
			view.addToSelection(figure);
			view.scrollToFigure(figure);
		}
	}

	
	protected void fillRightSourcePanel() {
		// Right box first, with the left box as the other one, which supplies the editor class
		// when the device entry is chosen.
		WiringDiagram wd =
			getSelectedWiringDiagram(fInputRigth, fInputLeft);
		// Identity check: reselecting the same view keeps the current editor. With the device
		// entry each call uploads again and returns a new diagram, so the side is rebuilt every
		// time.
		if (wd != fRightWiringDiagram && wd != null) {
			fRightWiringDiagram = wd;
			try {
				// Detaches the old embedded view from its drawing before the surface reference is
				// replaced; on the first call the surface is null and nothing happens.
				removeObserverFromDrawing(fRightApplicationSurface);
				Window window =
					(Window) SwingUtilities.getAncestorOfClass(
						windowClass == null
							? (windowClass = classForName("java.awt.Window"))
							: windowClass, this);
				// Indexes fViews, not the box model: after an upload the last slot holds the
				// uploaded view instead of the device entry, so the cast to View succeeds there.
				// Exceptions in this block are caught and printed below.
				fRightView = (View) fViews.get(fInputRigth.getSelectedIndex());
				fRightApplicationSurface =
					new InternApplicationSurface(window);
				// A new instance of the source view's editor class, created through its
				// no-argument constructor, so the embedded editor matches the drawing's type.
				LogoComfort rightEditor =
					(LogoComfort) fRightView
						.getEditor().getClass().newInstance();
				rightEditor.init(fEditor.getApplication());
				rightEditor.newDocument();
				fRightApplicationSurface.setEditor(rightEditor);
				// The embedded editor hides toolbar, log window and status line and minimizes the
				// tool tree if it exists, leaving room for the drawing.
				rightEditor.setStandardToolBarVisible(false);
				rightEditor.setLogWindowVisible(false);
				rightEditor.setStatuslineVisible(false);
				WindowManager rightWindowManager =
					fRightApplicationSurface.getWindowManager();
				if (rightWindowManager.isWindowCreated("toolTreePanel")) {
					rightWindowManager
						.getBorderPanel("toolTreePanel", BorderLayout.WEST)
						.setMinimized(true);
				}
				
				// The embedded editor shows the source view's drawing object itself, which is why
				// its view must later be removed as an observer of that drawing.
				rightEditor.setDrawing((LogoDrawing)fRightView.getModel());
				// From here on fRightView is the embedded view, the one the table selection
				// highlights.
				fRightView = rightEditor.getView();
				getDrawingPanel().setRightComponent(fRightApplicationSurface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void fillLeftSourcePanel() {
		// Mirrors fillRightSourcePanel for the left box, with the right box as the other one.
		WiringDiagram wd = getSelectedWiringDiagram(fInputLeft, fInputRigth);
		if (wd != fLeftWiringDiagram && wd != null) {
			fLeftWiringDiagram = wd;
			try {
				removeObserverFromDrawing(fLeftApplicationSurface);
				Window window =
					(Window) SwingUtilities.getAncestorOfClass(
						windowClass == null
							? (windowClass = classForName("java.awt.Window"))
							: windowClass, this);
				fLeftView = (View) fViews.get(fInputLeft.getSelectedIndex());
				fLeftApplicationSurface = new InternApplicationSurface(window);
				LogoComfort leftEditor =
					(LogoComfort) fLeftView
						.getEditor().getClass().newInstance();
				leftEditor.init(fEditor.getApplication());
				leftEditor.newDocument();
				fLeftApplicationSurface.setEditor(leftEditor);
				leftEditor.setLogWindowVisible(false);
				leftEditor.setStandardToolBarVisible(false);
				leftEditor.setStatuslineVisible(false);	
				WindowManager leftWindowManager =
					fLeftApplicationSurface.getWindowManager();
				if (leftWindowManager.isWindowCreated("toolTreePanel")) {
					leftWindowManager
						.getBorderPanel("toolTreePanel", BorderLayout.WEST)
						.setMinimized(true);
				}
				leftEditor.setDrawing((LogoDrawing)fLeftView.getModel());
				fLeftView = leftEditor.getView();
				getDrawingPanel().setLeftComponent(fLeftApplicationSurface);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(700, 500);
	}
	/**
	 * Creates Panel
	 */
	protected void initialize() {
		setLayout(new BorderLayout());
		add(getInputPanel(), BorderLayout.NORTH);
		add(getOutputPanel(), BorderLayout.CENTER);
	}

	protected void inputLeft_ValueChanged() {
		// Comparing an entry with itself is blocked by disabling the button whenever both boxes
		// select the same index.
		fCompareButton.setEnabled(
			fInputLeft.getSelectedIndex() != fInputRigth.getSelectedIndex());
		// An earlier result no longer matches, so the table is reset to an empty model with the
		// new headers before the side is reloaded.
		setTable(null);
		fillLeftSourcePanel();
	}

	protected void nextDifferenceButtonPressed() {
		// getSelectedRow gives -1 without a selection, so the first press selects row 0, which
		// setTable relies on. Setting the selection fires the table listener, which highlights the
		// figures.
		int selectedRow = fTable.getSelectedRow();
		++selectedRow;
		if (selectedRow < fTable.getRowCount()) {
			fTable.getSelectionModel().setSelectionInterval(
				selectedRow,
				selectedRow);
			fTable.scrollRectToVisible(fTable.getCellRect(selectedRow, 0, true));
		}
	}
	
	protected void previousDifferenceButtonPressed() {
		int selectedRow = fTable.getSelectedRow();
		// With no selection, -1 becomes -2 and nothing happens.
		--selectedRow;
		if (selectedRow <= fTable.getRowCount() && selectedRow >= 0) {
			fTable.getSelectionModel().setSelectionInterval(
				selectedRow,
				selectedRow);
			fTable.scrollRectToVisible(fTable.getCellRect(selectedRow, 0, true));
		}
	}

	protected void inputRight_ValueChanged() {
		fCompareButton.setEnabled(
			fInputLeft.getSelectedIndex() != fInputRigth.getSelectedIndex());
		fillRightSourcePanel();
		setTable(null);
	}

	/**
	 * Compares the two selected drawings and shows the differences in a table
	 */
	protected void compareButtonPressed() {
		// Both sides are refilled first, which uploads from the device for any side holding the
		// device entry. The table is set only when both diagrams exist; otherwise the previous
		// table stays.
		fillLeftSourcePanel();
		fillRightSourcePanel();
		if (fLeftWiringDiagram != null && fRightWiringDiagram != null) {
			setTable(fLeftWiringDiagram.compareLogicalTo(fRightWiringDiagram));
		}
	}

	/**
	 * @param table
	 */
	private void setTable(DifferenceTableModel table) {
		String[] arr;
		// null stands for an empty result: a new empty DifferenceTableModel with the current
		// headers. A given model keeps its rows and gets its headers replaced.
		if (table == null) {
			fDifferenceTableModel =
				new DifferenceTableModel(
					Language.getString(
						"comparePanel.table.description",
						"Description"),
					getSelectedText(fInputLeft),
					getSelectedText(fInputRigth));
		} else {
			arr =
				new String[] {
					Language.getString(
						"comparePanel.table.description",
						"Description"),
					getSelectedText(fInputLeft),
					getSelectedText(fInputRigth)};
			fDifferenceTableModel = table;
			fDifferenceTableModel.setHeader(arr);
		}
		// A new TableSorter wraps the model each time, so any earlier sort order is dropped;
		// clicking a header sorts through the listener it adds.
		TableSorter sortedDifferenceModel = new TableSorter(fDifferenceTableModel);
		fTable.setModel(sortedDifferenceModel);
		sortedDifferenceModel.addMouseListenerToHeaderInTable(fTable);

		// Before the table is laid out its header height is 0 and the 80-pixel default is used;
		// otherwise header plus rows times (row height plus margin), capped at 150. Example:
		// header 20, row height 16, margin 1: 3 rows give 20+48+3 = 71; 10 rows give 190, capped
		// to 150.
		int optTableHeigth =
			(fTable.getTableHeader().getHeight() == 0 ? MIN_DEFAULT_TABLE_HEIGHT
			: (fTable.getTableHeader().getHeight() + fTable.getRowCount() * fTable.getRowHeight() + fTable.getRowCount() * fTable.getRowMargin()));
		Dimension newDim =
			new Dimension(300,
			(MAX_DEFAULT_TABLE_HEIGHT < optTableHeigth
				? MAX_DEFAULT_TABLE_HEIGHT
				: optTableHeigth));
		getOutputPanel().getBorderPanel().setSize(newDim);

		// A non-empty result selects the first row, which highlights the first difference; an
		// empty one disables both step buttons.
		if (fTable.getRowCount() > 0) {
			nextDifferenceButtonPressed();
		} else {
			fNextDifference.setEnabled(false);
			fPreviousDifference.setEnabled(false);
		}
	}

	protected WiringDiagram getSelectedWiringDiagram(
		JComboBox listbox,
		JComboBox otherListbox) {
		DataTransfer dt = null;
		WiringDiagram wd = null;
		// A View yields its drawing's diagram directly, with no upload.
		Object selectedItem = listbox.getSelectedItem();
		if (selectedItem instanceof View) {
			wd =
				((LogoDrawing) ((View) selectedItem).getModel())
					.getWiringDiagram();
		} else {
			// selected HARDWARE from combobox
			Log.printStartSequence(Language.getString("compare.toRemote", "Compare with Device"));
			Application application = Application.getInstance();
			// The editor class of the View in the other combo box is used to create the view
			// that receives the upload. Without such a View nothing is uploaded.
			if (!(otherListbox.getSelectedItem() instanceof View)) {
				return null;
			}
			Editor editor = ((View)otherListbox.getSelectedItem()).getEditor();
			// createView may give null, in which case no upload happens and null is returned.
			View view = application.createView(editor.getEditorInfo().getEditorClassName());
			if (view != null) {
				LogoComfort logoComfort = (LogoComfort)view.getEditor();
				// The progress frame belongs to the other editor's window and is disposed in the
				// finally block whether the upload succeeds, fails or throws.
				ProgressIndicator progressFrame = new ProgressIndicator(editor.getApplicationSurface().getWindow());
				progressFrame.setTitle(Language.getString("msg.com.uploadFrom", "Device --> PC", Language.getString("hardware.family.name", "Device")));
				progressFrame.setNote(Language.getString("msg.datatransfer", "Tranfering data..."));
				try {
					if (logoComfort.upload(progressFrame)) {
						// A successful upload overwrites the device entry at the end of fViews
						// with the new view, so the fill methods can cast fViews.get(index) to
						// View. A failed upload leaves wd null and the side unchanged.
						fViews.set(fViews.size() -1, view); 
					    wd = ((LogoDrawing)logoComfort.drawing()).getWiringDiagram();
					}
				} finally {
					progressFrame.dispose();
				}
			} 
		}
		return wd;
	}

	public void closeEvent() {
		// Both embedded views are removed as observers of the source drawings, so those drawings
		// no longer notify views of this closed panel.
		super.closeEvent();
		removeObserverFromDrawing(fLeftApplicationSurface);
		removeObserverFromDrawing(fRightApplicationSurface);
	}

	/**
	 * @param appSurface
	 */
	private void removeObserverFromDrawing(
		ApplicationSurface appSurface) {
		// Null means the side was never filled.
		if (appSurface != null) {
			((LogoDrawing) appSurface.getEditor().getView().getModel())
					.deleteObserver(
					(LogoDrawingView) appSurface.getEditor().getView());
		}
	}
	
	/**
	 * Turns a missing class into the unchecked NoClassDefFoundError, so the callers' inline cache
	 * expressions need no try block.
	 */
	static Class classForName(String className) {
    	try {
    		return java.lang.Class.forName(className);
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}

	/**
	 * Shared by both boxes: plain entries such as the device string keep the default text, while
	 * View entries show their editor's icon and file name cut to 40 characters.
	 */
	protected static class ViewComboBoxRenderer
		extends DefaultListCellRenderer {
			
			private final ComparatorPanel comparatorPanel;
			
		/**
		 * Constructor
		 */
		protected ViewComboBoxRenderer(ComparatorPanel comparatorPanel) {
			this.comparatorPanel = comparatorPanel;
		}

		/* (non-Javadoc)
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {
			super.getListCellRendererComponent(
				list,
				value,
				index,
				isSelected,
				cellHasFocus);
			if (value instanceof View) {
				View view = (View) value;
				setIcon(view.getEditor().getEditorInfo().getIcon());
				setText(Util.getCuttedFilename(view.getModel().getFile(), 40));
			}
			return this;
		}
	}

}
