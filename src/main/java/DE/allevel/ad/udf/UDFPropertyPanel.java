/*
 * Shows a tabbed Swing panel for editing a drawing's properties: general text fields, a comment, a
 * history table and a dimension sub-panel. The constructor runs initialize(), which builds every
 * component through lazy getters. After that, setLabels() fills in the texts and
 * loadFieldContents() copies the PropertiesIfc model and the drawing's history into the view. The
 * history is cloned into private lists so that table edits touch only copies. checkChanged() and
 * storeFieldContents() read fHistoryTableModel and those lists, so they need loadFieldContents()
 * to have run first. storeFieldContents() writes the fields back and passes the history lists on
 * only when they were modified.
 */
package DE.allevel.ad.udf;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.dialog.PropertyPanel;
import DE.allevel.ad.logo.dialog.comp.DrawingDimensionPanel;
import DE.allevel.ad.logo.dialog.comp.ImageFilePreviewer;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * dialog to edit diagram properties
 *
 */
public class UDFPropertyPanel extends DataInputPanel {

	/**
	 * über ein DateFormat einen String generieren, der die übergebene Date anzeigt
	 */

	private static class DateTableCellRenderer extends DefaultTableCellRenderer {
		/** das dataFormat */
		private DateFormat fDateFormat;

		/**
		 * Builds one formatter per renderer, with medium date and time styles in the application
		 * locale, and reuses it for every cell it paints.
		 */
		public DateTableCellRenderer() {
			super();
			fDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Language.getLocale());
		}

		public Component getTableCellRendererComponent(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
			// The super call sets the selection and focus colours; the text it puts in is then
			// replaced by the formatted date.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			// Assumes every value in this column is a java.util.Date; the change-date column of
			// the history model supplies one.
			String dateString = fDateFormat.format((Date) value);
			this.setText(dateString);
			return this;
		}
	}

	//	 Table model holding the history
	private class DrawingHistoryTableModel extends AbstractTableModel {

		// was the history modified
		private boolean fModified;

		/**
		 * Starts as true, so the software column shows only the first character of the company
		 * until Ctrl+F flips it.
		 */
		private boolean fAbbreviateCompany = true;

		/** hält die Liste von DrawingHistoryEntry-Objekten */
		private List fDrawingHistory;

		/**
		 * Leaves the list null; getDrawingHistory() creates an empty one on first use, so a new
		 * model reports zero rows rather than failing.
		 */
		public DrawingHistoryTableModel() {
		}

		public DrawingHistoryTableModel(List history) {
			fDrawingHistory = history;
		}

		public int getColumnCount() {
			// Five columns, matching cases 0 to 4 in getValueAt and getColumnName: saved, date,
			// user, software, comment.
			return 0x05;
		}

		public Class getColumnClass(int columnIndex) {
			// Reporting Boolean for the saved column lets JTable use its Boolean renderer, which
			// draws a check box instead of text.
			if (columnIndex == 0) {
				return Boolean.class;
			}
			return super.getColumnClass(columnIndex);
		}

		public int getRowCount() {
			// Goes through getDrawingHistory() so that a model with no list yet counts as empty.
			return getDrawingHistory().size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			DrawingHistoryEntry drawingHistoryEntry = (DrawingHistoryEntry) getDrawingHistory().get(rowIndex);

			Object returnObject = null;

			// Each case maps a column to one property of the entry. An index outside 0..4 falls
			// through and gives null.
			switch (columnIndex) {
				case 0 : {
					returnObject = new Boolean(drawingHistoryEntry.isSaved());
					break;
				}
				case 1 : {
					returnObject = drawingHistoryEntry.getChangeDate();
					break;
				}
				case 2 : {
					returnObject = drawingHistoryEntry.getUser();
					break;
				}
				case 3 : {
					Version softwareVersion = drawingHistoryEntry.getSoftwareVersion();
					// An entry without a software version returns the literal "unknown" at once,
					// skipping the company handling below.
					if (softwareVersion == null) {
						return "unknown";
					}
					String company = softwareVersion.getConfiguration().getCompany();
					String companyAbbreviation = company;
					// When abbreviation is on and the company text is not empty, only its first
					// character is kept, so a company "Xyz" adds the suffix "X". With abbreviation
					// off the full text is appended.
					if (fAbbreviateCompany && company != null && company.length() >= 1) {
						companyAbbreviation = company.substring(0, 1);
					}
					returnObject = softwareVersion.toString() + companyAbbreviation;
					break;
				}
				case 4 : {
					String changeComment = drawingHistoryEntry.getChangeComment();
					// A null comment is shown as an empty string, so the editable cell never
					// starts with null.
					returnObject = ((changeComment != null) ? changeComment : "");
					break;
				}
			}

			return returnObject;
		}

		/** Gibt die DrawingHistory zurück.
		 * @return List von DrawingHistoryEntry
		 */
		public List getDrawingHistory() {
			if (fDrawingHistory == null) {
				// Lazily creates an empty list with room for five entries; later calls return the
				// same list.
				fDrawingHistory = new ArrayList(0x05);
			}
			return fDrawingHistory;
		}

		/** Ist für das Setzen der DrawingHistory notwendig
		 * @param drawingHistory
		 */
		public void setDrawingHistory(List drawingHistory) {
			// Replaces the list only. Callers have to fire a table change themselves, as the
			// Ctrl+F action does through updateHistoryTable().
			fDrawingHistory = drawingHistory;
		}

		public String getColumnName(int columnIndex) {
			// Stays "unnamed" for any index outside 0..4.
			String columnName = "unnamed";

			switch (columnIndex) {
				case 0 : {
					columnName = Language.getString("dialog.properties.statisticTab.saved", "Saved");
					break;
				}
				case 1 : {
					columnName = Language.getString("dialog.properties.statisticTab.changeDate", "Date");
					break;
				}
				case 2 : {
					columnName = Language.getString("dialog.properties.statisticTab.user", "User");
					break;
				}
				case 3 : {
					columnName = Language.getString("dialog.properties.statisticTab.softwareVersion", "Software");
					break;
				}
				case 4 : {
					columnName = Language.getString("dialog.properties.statisticTab.comment", "Comment");
					break;
				}
			}

			return columnName;
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the comment column can be edited. The flags, dates, users and versions are
			// read-only in the table.
			return (columnIndex == 4);
		}

		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			DrawingHistoryEntry drawingHistoryEntry = (DrawingHistoryEntry) getDrawingHistory().get(rowIndex);

			if (columnIndex == 4) {
				// The value is cast to String because the comment column uses JTable's default
				// text editor.
				drawingHistoryEntry.setChangeComment((String) aValue);
			}
			// Set on every call, whatever the column. This flag is what checkChanged and
			// storeFieldContents use to decide whether the history changed.
			fModified = true;
		}

		/** liefert den Wert des Attributs fAbbreviateCompany zurück.
		 * @return fAbbreviateCompany
		 */
		public boolean isAbbreviateCompany() {
			return fAbbreviateCompany;
		}

		/** setzt des Attribut fAbbreviateCompany auf boolean value,
		 * @param abbreviateCompany The fAbbreviateCompany to set to.
		 */
		public void setAbbreviateCompany(boolean abbreviateCompany) {
			fAbbreviateCompany = abbreviateCompany;
		}

		/** liefert den Wert des Attributs fModified zurück.
		 * @return fModified
		 */
		public boolean isModified() {
			return fModified;
		}

		/**
		 * Methode removeRow
		 * entfernt die Zeile in index
		 * @param index Zeile, die entfernt werden soll
		 */
		public void removeRow(int index) {
			// Accepts only indices 0 to rowCount-2, so the last row is never removed. With three
			// rows, indices 0 and 1 are removed and 2 is ignored. Negative indices are ignored as
			// well.
			if (!(index < 0 || index > (getRowCount() - 2))) {
				//letzten Eintrag nicht löschen
				fDelHistoryClone.add(fDrawingHistory.get(index));
				fDrawingHistory.remove(index);
				fModified = true;
			}
		}

	}

	private JScrollPane ivjJScrollPane1 = null;

	private JLabel ivjlChecked = null;
	private JLabel ivjlCompany = null;
	private JLabel ivjlCreator = null;
	private JLabel ivjlCustomer = null;
	private JLabel ivjlDiagramnr = null;
	private JLabel ivjlInstallationName = null;
	private JLabel ivjlProjectName = null;
	private JLabel ivjlVersion = null;
	private JCheckBox ivjshowDialogAtNewFile = null;
	private LengthRestrictedJTextField ivjtChecked = null;
	private LengthRestrictedJTextField ivjtCompany = null;
	private LengthRestrictedJTextField ivjtCreator = null;
	private LengthRestrictedJTextField ivjtCustomer = null;
	private LengthRestrictedJTextField ivjtDiagramnr = null;
	private LengthRestrictedJTextField ivjtInstallationname = null;
	private LengthRestrictedJTextField ivjtProjectName = null;
	private LengthRestrictedJTextField ivjtVersion1 = null;
	private LengthRestrictedJTextField ivjtVersion2 = null;
	private LengthRestrictedJTextField ivjtVersion3 = null;

	/**
	 * Supplies the general text values and the version and comment. Every constructor except the
	 * no-argument one sets it, and the load, check and store methods read it without a null check.
	 */
	PropertiesIfc model;
	private JButton ivjbChooseIcon = null;
	/**
	 * A single handler is shared by every event source. initConnections registers it only on the
	 * icon-chooser button.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	private JPanel ivjComment = null;
	private JPanel ivjGeneral = null;
	private JTabbedPane ivjJTabPane = null;
	private JPanel ivjStatistic = null;
	/**
	 * Created in initialize with fLogoDrawing and added as the fourth tab. The check, load, store
	 * and label methods all forward to it.
	 */
	private DrawingDimensionPanel fDimensionPanel = null;
	/**
	 * Only the LogoDrawingUDF constructor sets it. getTitle tests it for null, while
	 * loadFieldContents and storeFieldContents use it directly.
	 */
	private LogoDrawingUDF fLogoDrawing = null;
	private JTextArea ivjCommentTextArea = null;
	private JPanel ivjfiller = null;


	
	
	/**
	 * Tabelle für die Geschichte der Zeichnung
	 * */
	private RasterJTable fHistoryTable;

	/**
	 * Null until getHistoryTableModel() is first called, which happens in loadFieldContents.
	 * Methods that read the field directly rely on that order.
	 */
	private DrawingHistoryTableModel fHistoryTableModel;

	/**	Klone fuer die History und DeletedHistory, damit bei Abbruch die
	 * History in der Originalliste nicht erweitert wird*/
	private ArrayList fDelHistoryClone;

	/**
	 * Filled with clones of the drawing's history in loadFieldContents. It is the list the table
	 * normally shows, and it is stored back as the new history.
	 */
	private ArrayList fHistoryClone;

	/**
	 * True while Ctrl+F has switched the table to the combined list of current and deleted
	 * entries. In that state storeFieldContents does not write the history.
	 */
	private boolean fshowDeleted;
	
	class IvjEventHandler implements java.awt.event.ActionListener {
	
		/**
		 * Filters on the event source, so the handler ignores anything but the choose-icon button.
		 */
		public void actionPerformed(java.awt.event.ActionEvent e) {
			if (e.getSource() == UDFPropertyPanel.this.getbChooseIcon()) {
				connIconChooser(e);
			};
		};
	};

	/**
	 * Leaves model and fLogoDrawing null, so the dimension panel is created with a null drawing.
	 */
	public UDFPropertyPanel() {
		initialize();
	}

	public UDFPropertyPanel(PropertiesIfc propertiesIfc) {
		// The model is set before initialize, but fLogoDrawing stays null, which loadFieldContents
		// and storeFieldContents dereference.
		model = propertiesIfc;
		initialize();
	}
	
	public UDFPropertyPanel(LogoDrawingUDF logoDrawing) {
		fLogoDrawing = logoDrawing;
		// The panel edits the drawing's own DrawingProperties object, so storeFieldContents
		// changes that object directly.
		model = fLogoDrawing.getWiringDiagram().getDrawingProperties();
		initialize();
	}

	/**
	 * Compare the current visual properties with the model. Return true
	 * if a change occurs.
	 * @return boolean
	 */
	public boolean checkChanged() {

		// first flush any pending changes in the table
		if (fHistoryTable.isEditing()) {
			// An open cell editor holds the typed comment outside the model. The edit is ended
			// first so that the modified flag and the values compared below reflect it.
			TableCellEditor editor = fHistoryTable.getCellEditor();
			if (editor != null && editor.stopCellEditing()) {
				editor.cancelCellEditing();
			}
		}

		// Rebuilt the same way as in storeFieldContents. With the version "1.2" the fields read
		// "1", "2" and "", so this gives "1.2." and the version counts as changed.
		String version = ivjtVersion1.getText() + "." + ivjtVersion2.getText() + "." + ivjtVersion3.getText();

		// The history flag is checked first and the comparisons are short-circuited, so the first
		// difference found decides the result. Each model getter is expected to return non-null,
		// since equals is called on its result.
		return	(fHistoryTableModel.isModified())
				|| !model.getCreator().equals(gettCreator().getText())
				|| !model.getProjectname().equals(gettProjectName().getText())
				|| !model.getInstallationname().equals(gettInstallationname().getText())
				|| !model.getCustomer().equals(gettCustomer().getText())
				|| !model.getDiagramnr().equals(gettDiagramnr().getText())
			|| !model.getChecked().equals(gettChecked().getText())
			|| !model.getCompany().equals(getCompany().getText())
			|| !model.getVersion().equals(version)
			|| !model.getComment().equals(getCommentTextArea().getText())
			|| fDimensionPanel.checkChanged();
	}

	/**
	 * Check the field contents if they are valid.
	 * @return false if one is invalid
	 */
	public boolean checkFieldContents() {
		// Only the dimension sub-panel is validated. The text fields here have no content check
		// beyond their length limits.
		return 	fDimensionPanel.checkFieldContents();
	}

	/**
	 * Opens the icon chooser, exceptions are passed to handleException.
	 */
	private void connIconChooser(java.awt.event.ActionEvent event) {
		try {
			// Any Throwable from the chooser, including runtime errors, is passed to
			// handleException, so a failure leaves the company field unchanged.
			iconChooserButtonPressed();
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * Return the bChooseIcon property value.
	 * @return javax.swing.JButton
	 */
	private JButton getbChooseIcon() {
		// As with the other getters, the component is built on first call and then cached.
		// Exceptions during setup go to handleException, and the getter still returns whatever was
		// assigned.
		if (ivjbChooseIcon == null) {
			try {
				ivjbChooseIcon = new JButton();
				// Two raster units wide, sized to sit next to the company field in the general
				// tab.
				ivjbChooseIcon.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 2,
						RasterConstants.BUTTON_HEIGHT));
				ivjbChooseIcon.setName("bChooseIcon");
				// This placeholder text is replaced by an icon in setLabels.
				ivjbChooseIcon.setText("...");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjbChooseIcon;
	}

	/**
	 * Return the Comment property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getComment() {
		if (ivjComment == null) {
			try {
				ivjComment = new JPanel();
				ivjComment.setName("Comment");
				// getCommentBoxLayout calls getComment() again. This works only because ivjComment
				// is already assigned above; otherwise the lazy getter would recurse.
				ivjComment.setLayout(getCommentBoxLayout());
				// Starts hidden; as a tab component its visibility follows the tab selection.
				ivjComment.setVisible(false);
				ivjComment.setMinimumSize(new java.awt.Dimension(22, 22));
				// Calling the getter here is safe for the same reason: the field is already
				// non-null.
				getComment().add(getJScrollPane1(), getJScrollPane1().getName());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjComment;
	}

	/**
	 * Return the CommentBoxLayout property value.
	 * @return javax.swing.BoxLayout
	 */
	private BoxLayout getCommentBoxLayout() {
		BoxLayout ivjCommentBoxLayout = null;
		try {
			// The BoxLayout is bound to the comment panel, so this layout has to be used on
			// getComment() and no other container.
			ivjCommentBoxLayout = new BoxLayout(getComment(), BoxLayout.X_AXIS);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
		return ivjCommentBoxLayout;
	}

	/**
	 * Return the CommentTextArea property value.
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getCommentTextArea() {
		if (ivjCommentTextArea == null) {
			try {
				ivjCommentTextArea = new JTextArea();
				ivjCommentTextArea.setName("CommentTextArea");
				// The fixed bounds do not limit the text; the area is shown through
				// getJScrollPane1, which scrolls it.
				ivjCommentTextArea.setBounds(0, 0, 160, 120);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjCommentTextArea;
	}

	/**
	 * Return the filler property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getfiller() {
		if (ivjfiller == null) {
			try {
				ivjfiller = new JPanel();
				ivjfiller.setName("filler");
				// A null layout means any children would need absolute bounds.
				ivjfiller.setLayout(null);
			}
			catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjfiller;
	}
	/**
	 * Return the General property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getGeneral() {
		if (ivjGeneral == null) {
			try {
				ivjGeneral = new JPanel();
				ivjGeneral.setName("General");
				// The general tab holds one titled block. Inside it a horizontal row pairs a
				// right-aligned label column with a field column.
				ivjGeneral.setLayout(new BoxLayout(ivjGeneral, BoxLayout.X_AXIS));
				TopRasterTitlePanel title = new TopRasterTitlePanel("raster.titlepanel.general", "General", true);
				HorizontalRasterPanel content = new HorizontalRasterPanel();
				VerticalRightRasterPanel labelGroup = new VerticalRightRasterPanel();
				// Labels and fields are added in the same order, one row per property, so each
				// label lines up with its field. Adding to one group without the other shifts
				// every later row.
				labelGroup.add(getlCreator());
				labelGroup.add(getlProjectName());
				labelGroup.add(getlInstallationName());
				labelGroup.add(getlCustomer());
				labelGroup.add(getlDiagramnr());
				labelGroup.add(getlChecked());
				labelGroup.add(getlCompany());
				labelGroup.add(getlVersion());
				content.add(labelGroup);
				VerticalRasterPanel fieldGroup = new VerticalRasterPanel();
				fieldGroup.add(gettCreator());
				fieldGroup.add(gettProjectName());
				fieldGroup.add(gettInstallationname());
				fieldGroup.add(gettCustomer());
				fieldGroup.add(gettDiagramnr());
				fieldGroup.add(gettChecked());
				// The company row holds the text field with the choose-icon button after it.
				HorizontalRasterPanel companyGroup = new HorizontalRasterPanel();
				companyGroup.add(getCompany());
				companyGroup.addHorizontalRasterGap();
				companyGroup.add(getbChooseIcon());
				fieldGroup.add(companyGroup);
				// The three version parts sit in one row, separated by raster gaps.
				HorizontalRasterPanel versionGroup = new HorizontalRasterPanel();
				versionGroup.add(gettVersion1());
				versionGroup.addHorizontalRasterGap();
				versionGroup.add(gettVersion2());
				versionGroup.addHorizontalRasterGap();
				versionGroup.add(gettVersion3());
				fieldGroup.add(versionGroup);
				content.add(fieldGroup);
				title.getContentPane().add(content);
				ivjGeneral.add(title);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjGeneral;
	}
	/**
	 * Return the help id of the selected tab.
	 * @return String
	 */
	public String getHelpIdString() {
		// Uses the selected tab. For a plain panel the help id is built from its component name,
		// so the general tab named "General" gives "dialog.PropertyGeneral".
		Component comp = getJTabPane().getSelectedComponent();
		String result;
		if (comp instanceof DataInputPanel) {
			result = ((DataInputPanel) comp).getHelpIdString();
		} else {
			result = "dialog.Property" + comp.getName();
		}
		return result;
	}
	/**
	 * Return the JScrollPane1 property value.
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				// The inner getter call returns the field just assigned, so the comment text area
				// becomes the scroll pane's view.
				getJScrollPane1().setViewportView(getCommentTextArea());
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjJScrollPane1;
	}
	/**
	 * Return the JTabPane property value.
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabPane() {
		if (ivjJTabPane == null) {
			try {
				ivjJTabPane = new JTabbedPane();
				ivjJTabPane.setName("JTabPane");
				ivjJTabPane.setBounds(new java.awt.Rectangle(9, 15, 406, 306));
				ivjJTabPane.setLocation(new java.awt.Point(9, 15));
				// Replaces the look-and-feel UI of the tab pane with the application's own tab
				// painting.
				ivjJTabPane.setUI(new BlockDialogTabbedPanelUI());
				ivjJTabPane.setMinimumSize(new java.awt.Dimension(27, 54));
				// The tabs are inserted at indices 0, 1 and 2. initialize appends the dimension
				// panel as index 3, and setLabels titles tabs by these indices, so the order must
				// stay as it is.
				ivjJTabPane.insertTab("general ", null, getGeneral(), "", 0);
				ivjJTabPane.setEnabledAt(0, true);
				ivjJTabPane.insertTab("comments", null, getComment(), "", 1);
				ivjJTabPane.setEnabledAt(1, true);
				ivjJTabPane.insertTab("statistic", null, getStatistic(), "", 2);
				ivjJTabPane.setEnabledAt(2, true);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjJTabPane;
	}
	/**
	 * Return the lChecked property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlChecked() {
		// This label and the ones below share a width of six raster units and the same label
		// height, which keeps the label column aligned. Their placeholder texts are replaced in
		// setLabels.
		if (ivjlChecked == null) {
			try {
				ivjlChecked = new JLabel();
				ivjlChecked.setName("lChecked");
				ivjlChecked.setText("JLabel1");
				ivjlChecked.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlChecked;
	}
	/**
	 * Return the lCompany property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlCompany() {
		if (ivjlCompany == null) {
			try {
				ivjlCompany = new JLabel();
				ivjlCompany.setName("lCompany");
				ivjlCompany.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
				ivjlCompany.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlCompany;
	}
	/**
	 * Return the lCreator property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlCreator() {
		if (ivjlCreator == null) {
			try {
				ivjlCreator = new JLabel();
				ivjlCreator.setName("lCreator");
				ivjlCreator.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
				ivjlCreator.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlCreator;
	}
	/**
	 * Return the lCustomer property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlCustomer() {
		if (ivjlCustomer == null) {
			try {
				ivjlCustomer = new JLabel();
				ivjlCustomer.setName("lCustomer");
				ivjlCustomer.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
				ivjlCustomer.setText("Der Kunde ist König");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlCustomer;
	}
	/**
	 * Return the lDiagramnr property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlDiagramnr() {
		if (ivjlDiagramnr == null) {
			try {
				ivjlDiagramnr = new JLabel();
				ivjlDiagramnr.setName("lDiagramnr");
				ivjlDiagramnr.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
				ivjlDiagramnr.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlDiagramnr;
	}
	/**
	 * Return the lInstallationName property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlInstallationName() {
		if (ivjlInstallationName == null) {
			try {
				ivjlInstallationName = new JLabel();
				ivjlInstallationName.setName("lInstallationName");
				ivjlInstallationName.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
				ivjlInstallationName.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlInstallationName;
	}
	/**
	 * Return the lProjectName property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlProjectName() {
		if (ivjlProjectName == null) {
			try {
				ivjlProjectName = new JLabel();
				ivjlProjectName.setName("lProjectName");
				ivjlProjectName.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
				ivjlProjectName.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlProjectName;
	}
	/**
	 * Return the lVersion property value.
	 * @return javax.swing.JLabel
	 */
	private JLabel getlVersion() {
		if (ivjlVersion == null) {
			try {
				ivjlVersion = new JLabel();
				ivjlVersion.setName("lVersion");
				ivjlVersion.setPreferredSize(
					new java.awt.Dimension(
						RasterConstants.RASTER_SIZE * 6,
						RasterConstants.LABEL_HEIGHT));
				ivjlVersion.setText("JLabel1");
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjlVersion;
	}
	public Dimension getPreferredSize() {
		// The preferred size is 26 by 15 raster units, whatever sizes initialize sets.
		return new Dimension(RasterConstants.RASTER_SIZE * 26 ,RasterConstants.RASTER_SIZE * 15);
	}
	
	/**
	 * Return the PropertyPanelBorderLayout property value.
	 * @return java.awt.BorderLayout
	 */
	private BorderLayout getPropertyPanelBorderLayout() {
		// A new layout with zero gaps is built on every call; initialize calls this once.
		java.awt.BorderLayout ivjPropertyPanelBorderLayout = null;
		try {
			ivjPropertyPanelBorderLayout = new java.awt.BorderLayout();
			ivjPropertyPanelBorderLayout.setVgap(0);
			ivjPropertyPanelBorderLayout.setHgap(0);
		} catch (Throwable ivjExc) {
			handleException(ivjExc);
		};
		return ivjPropertyPanelBorderLayout;
	}
	/**
	 * Return the showDialogAtNewFile property value.
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getshowDialogAtNewFile() {
		// The check box is built here but not added to any container in this panel.
		if (ivjshowDialogAtNewFile == null) {
			try {
				ivjshowDialogAtNewFile = new JCheckBox();
				ivjshowDialogAtNewFile.setName("showDialogAtNewFile");
				ivjshowDialogAtNewFile.setLocation(new java.awt.Point(8, 242));
				ivjshowDialogAtNewFile.setText("JCheckBox1");
				ivjshowDialogAtNewFile.setMaximumSize(new java.awt.Dimension(97, 25));
				ivjshowDialogAtNewFile.setActionCommand("JCheckBox1");
				ivjshowDialogAtNewFile.setBounds(new java.awt.Rectangle(8, 242, 231, 25));
				ivjshowDialogAtNewFile.setMinimumSize(new java.awt.Dimension(97, 25));
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjshowDialogAtNewFile;
	}
	/**
	 * Return the Statistic property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getStatistic() {
		if (ivjStatistic == null) {
			try {
				ivjStatistic = new JPanel();
				ivjStatistic.setName("Statistic");
				ivjStatistic.setLayout(new BorderLayout());
				// The history table is created here, so the constructor's initialize() has to run
				// before anything touches fHistoryTable. Its model is set only in
				// loadFieldContents.
				fHistoryTable = new RasterJTable();
				JPanel jPanel = new JPanel(new BorderLayout());
				jPanel.add(new JScrollPane(fHistoryTable));
				// The inner panel is given a fixed preferred size of 25 by 5 raster units. The
				// outer scroll pane scrolls it when the tab is smaller, and the inner one scrolls
				// the table rows.
				jPanel.setPreferredSize(
					new Dimension(
						RasterConstants.RASTER_SIZE * 25,
						RasterConstants.RASTER_SIZE * 5));
				JScrollPane jScrollPane = new JScrollPane(jPanel);
				ivjStatistic.add(jScrollPane, BorderLayout.CENTER);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjStatistic;
	}
	/**
	 * Return the tChecked property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettChecked() {
		if (ivjtChecked == null) {
			try {
				ivjtChecked = new LengthRestrictedJTextField();
				ivjtChecked.setName("tChecked");
				// The text fields below share one setup: maximum length 60, mask 0 and an empty
				// initial value. Only the raster length differs, 12 for the full-width fields and
				// 9 for the company field, which leaves room for the button.
				ivjtChecked.setRasterLength(12);
				ivjtChecked.setInitialValue("");
				ivjtChecked.setColumns(60);
				ivjtChecked.setMask(0);
				ivjtChecked.setMaxLength(60);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtChecked;
	}
	/**
	 * Return the Company property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField getCompany() {
		// initialize later raises this field's maximum length from 60 to 255, so that a full icon
		// file path fits.
		if (ivjtCompany == null) {
			try {
				ivjtCompany = new LengthRestrictedJTextField();
				ivjtCompany.setName("tCompany");
				ivjtCompany.setRasterLength(9);
				ivjtCompany.setInitialValue("");
				ivjtCompany.setColumns(60);
				ivjtCompany.setMask(0);
				ivjtCompany.setMaxLength(60);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtCompany;
	}
	/**
	 * Return the tCreator property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettCreator() {
		if (ivjtCreator == null) {
			try {
				ivjtCreator = new LengthRestrictedJTextField();
				ivjtCreator.setName("tCreator");
				ivjtCreator.setInitialValue("");
				ivjtCreator.setRasterLength(12);
				ivjtCreator.setColumns(60);
				ivjtCreator.setMask(0);
				ivjtCreator.setMaxLength(60);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtCreator;
	}
	/**
	 * Return the tCustomer property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettCustomer() {
		if (ivjtCustomer == null) {
			try {
				ivjtCustomer = new LengthRestrictedJTextField();
				ivjtCustomer.setName("tCustomer");
				ivjtCustomer.setRasterLength(12);
				ivjtCustomer.setInitialValue("");
				ivjtCustomer.setColumns(60);
				ivjtCustomer.setMask(0);
				ivjtCustomer.setMaxLength(60);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtCustomer;
	}
	/**
	 * Return the tDiagramnr property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettDiagramnr() {
		if (ivjtDiagramnr == null) {
			try {
				ivjtDiagramnr = new LengthRestrictedJTextField();
				ivjtDiagramnr.setName("tDiagramnr");
				ivjtDiagramnr.setRasterLength(12);
				ivjtDiagramnr.setInitialValue("");
				ivjtDiagramnr.setColumns(60);
				ivjtDiagramnr.setMask(0);
				ivjtDiagramnr.setMaxLength(60);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtDiagramnr;
	}
	/**
	 * Return the tInstallationname property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettInstallationname() {
		if (ivjtInstallationname == null) {
			try {
				ivjtInstallationname = new LengthRestrictedJTextField();
				ivjtInstallationname.setName("tInstallationname");
				ivjtInstallationname.setRasterLength(12);
				ivjtInstallationname.setInitialValue("");
				ivjtInstallationname.setColumns(60);
				ivjtInstallationname.setMask(0);
				ivjtInstallationname.setMaxLength(60);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtInstallationname;
	}

	/**
	 * Return the Titel of the dialog.
	 * @return String
	 */
	public String getTitle() {
		if (fLogoDrawing != null) {
			// Uses the drawing's file name as an argument to the localized title text. Without a
			// drawing the title is empty.
			String drawingName = fLogoDrawing.getFile().getName();
			return Language.getString("dialog.properties.title", "Properties", drawingName);
		}
		return "";
	}

	/**
	 * Return the tProjectName property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettProjectName() {
		if (ivjtProjectName == null) {
			try {
				ivjtProjectName = new LengthRestrictedJTextField();
				ivjtProjectName.setName("tProjectName");
				ivjtProjectName.setRasterLength(12);
				ivjtProjectName.setInitialValue("");
				ivjtProjectName.setColumns(60);
				ivjtProjectName.setMask(0);
				ivjtProjectName.setMaxLength(60);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtProjectName;
	}
	/**
	 * Return the tVersion1 property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettVersion1() {
		if (ivjtVersion1 == null) {
			try {
				ivjtVersion1 = new LengthRestrictedJTextField();
				ivjtVersion1.setName("tVersion1");
				// The three version fields are three raster units wide and read-only. They are
				// filled only by loadFieldContents, so their text always comes from the model's
				// version.
				ivjtVersion1.setRasterLength(3);
				ivjtVersion1.setInitialValue("");
				ivjtVersion1.setColumns(60);
				ivjtVersion1.setMask(0);
				ivjtVersion1.setMaxLength(60);
				ivjtVersion1.setEditable(false);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtVersion1;
	}
	/**
	 * Return the tVersion2 property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettVersion2() {
		if (ivjtVersion2 == null) {
			try {
				ivjtVersion2 = new LengthRestrictedJTextField();
				ivjtVersion2.setName("tVersion2");
				ivjtVersion2.setRasterLength(3);
				ivjtVersion2.setInitialValue("");
				ivjtVersion2.setColumns(60);
				ivjtVersion2.setMask(0);
				ivjtVersion2.setMaxLength(60);
				ivjtVersion2.setEditable(false);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtVersion2;
	}
	/**
	 * Return the tVersion3 property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField gettVersion3() {
		if (ivjtVersion3 == null) {
			try {
				ivjtVersion3 = new LengthRestrictedJTextField();
				ivjtVersion3.setName("tVersion3");
				ivjtVersion3.setRasterLength(3);
				ivjtVersion3.setInitialValue("");
				ivjtVersion3.setColumns(60);
				ivjtVersion3.setMask(0);
				ivjtVersion3.setMaxLength(60);
				ivjtVersion3.setEditable(false);
			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			};
		}
		return ivjtVersion3;
	}
	/**
	 * Methode handleException, ignoriert die Exception
	 * @param exception java.lang.Throwable
	 */
	private void handleException(Throwable exception) {

	}
	
	/**
	 * Lets the user choose a company icon file and puts its path into the company field.
	 */
	public void iconChooserButtonPressed() {
	
		// The current company text is used as the starting file, so an icon path chosen earlier
		// opens the chooser at that file.
		java.io.File file = new java.io.File(getCompany().getText());
		LogoFileChooser fileChooser = new LogoFileChooser(file);
		fileChooser.setAccessory(new ImageFilePreviewer(fileChooser));
		fileChooser.setSelectedFile(file);
	
		// erstelle je für GIF ein filetype mit entsprechender description und icon
		FileType gifFileType = FileType.getFileType("gif", Language.getString("dialog.fileChooser.gifFiles","GIF file"),
			ImageScaleUtil.getInstance().getScaleIcon("Jpg.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
	
		// erstelle je für JPG ein filetype mit entsprechender description und icon
		FileType jpgFileType = FileType.getFileType("jpg", Language.getString("dialog.fileChooser.jpgFiles","JPG file"),
			ImageScaleUtil.getInstance().getScaleIcon("Jpg.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

		// erstelle je für BMP ein filetype mit entsprechender description und icon
		FileType bmpFileType = FileType.getFileType("bmp", Language.getString("dialog.fileChooser.bmpFiles","BMP file"),
			ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
	
		// erstelle je für bitmap grafiken (PCX) ein filetype mit entsprechender description und icon
		FileType pcxFileType = FileType.getFileType("pcx", Language.getString("dialog.fileChooser.pcxFiles","PCX file"),
			ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
	
		// erstelle je für TIFF grafiken ein filetype mit entsprechender description und icon
		FileType tifFileType = FileType.getFileType("tif", Language.getString("dialog.fileChooser.tiffFiles","TIFF file"),
			ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

		// erstelle je für ICO grafiken ein filetype mit entsprechender description und icon
		FileType icoFileType = FileType.getFileType("ico", Language.getString("dialog.fileChooser.icoFiles","ICO file"),
			ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));

		// erstelle je für CUR grafiken ein filetype mit entsprechender description und icon
		FileType curFileType = FileType.getFileType("cur", Language.getString("dialog.fileChooser.curFiles","CUR file"),
			ImageScaleUtil.getInstance().getScaleIcon("Bmp.gif",ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_FILE_TYPE));
	
		// The group collects all seven image types so that one filter can show every supported
		// image at once.
		FileTypeGroup bitmapGraphicsFiles =
			FileTypeGroup.getFileTypeGroup("bitmapGraphicsFiles", Language.getString("dialog.fileChooser.graphicFiles","Graphic files"));
	
		// alle filetypes in ein filetypegroup eintragen
		bitmapGraphicsFiles.addFileType(gifFileType);
		bitmapGraphicsFiles.addFileType(jpgFileType);
		bitmapGraphicsFiles.addFileType(bmpFileType);
		bitmapGraphicsFiles.addFileType(pcxFileType);
		bitmapGraphicsFiles.addFileType(tifFileType);
		bitmapGraphicsFiles.addFileType(icoFileType);
		bitmapGraphicsFiles.addFileType(curFileType);
	
		// alle filter dem FileChooser zufügen
	
		fileChooser.addChoosableFileFilter(bitmapGraphicsFiles);
		// The single-type filters are added after the group, so the group comes first in the
		// filter list.
		fileChooser.addChoosableFileFilter(gifFileType);
		fileChooser.addChoosableFileFilter(jpgFileType);
		fileChooser.addChoosableFileFilter(bmpFileType);
		fileChooser.addChoosableFileFilter(pcxFileType);
		fileChooser.addChoosableFileFilter(tifFileType);
		fileChooser.addChoosableFileFilter(icoFileType);
		fileChooser.addChoosableFileFilter(curFileType);
	
		// The combined image filter is made the default instead of the first single type.
		fileChooser.setFileFilter(bitmapGraphicsFiles);
		fileChooser.setDialogTitle(Language.getString("dialog.properties.generalTab.company.iconChooser.title","Select company icon"));

		// Cancel or an error leaves the company field untouched.
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
	
		// Only a non-null selection replaces the company field text.
		file = fileChooser.getSelectedFile();
	 	if (file != null) {
			getCompany().setText(file.getPath());
	 	}
	}

	/**
	 * Connection of events.
	 * @exception java.lang.Exception The exception description.
	 */
	private void initConnections() throws java.lang.Exception {
		// This is the only wiring the handler gets; the other components have no listeners.
		getbChooseIcon().addActionListener(ivjEventHandler);
	}

	/** initialize the panel */
	private void initialize() {
		try {
			setName("PropertyPanel");
			// Bounds and size are set here before any layout runs. The enclosing container's
			// layout may still resize the panel.
			setBounds(0, 0, 600, 400);
			setLayout(getPropertyPanelBorderLayout());
			setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
			setMinimumSize(new java.awt.Dimension(0, 400));
			setSize(562, 400);
			add(getJTabPane(), "Center");
			// If anything in this block throws, handleException swallows it and the code below
			// still runs on whatever was built.
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}

		// Overrides the maximum length of 60 set in getCompany, so the field can hold a full file
		// path as well as a company name.
		getCompany().setMaxLength(255);
		fDimensionPanel = new DrawingDimensionPanel(fLogoDrawing);
		// Appended after the three tabs of getJTabPane, so it becomes tab index 3, which setLabels
		// expects.
		getJTabPane().add(fDimensionPanel);
		// Ctrl+F toggles company abbreviation and display of deleted history entries
		this.registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// One key toggles both the company abbreviation and the deleted-entries view,
					// so the two always change together.
					getHistoryTableModel().setAbbreviateCompany(!getHistoryTableModel().isAbbreviateCompany());
					fshowDeleted = !fshowDeleted;
					if (fshowDeleted) {
						// A new combined list is built each time, current entries first and
						// deleted ones after. Rows deleted in this view are removed from that
						// combined list, not from fHistoryClone.
						List list = new ArrayList(fHistoryClone.size() + fDelHistoryClone.size());
						list.addAll(fHistoryClone);
						list.addAll(fDelHistoryClone);
						getHistoryTableModel().setDrawingHistory(list);
					}
					else {
						getHistoryTableModel().setDrawingHistory(fHistoryClone);
					}
					// Fires a full data change so the sorter and table pick up the new list and
					// the changed software text.
					updateHistoryTable();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK),
			WHEN_IN_FOCUSED_WINDOW
		);

		this.registerKeyboardAction(
			new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					// Delete removes the selected history rows from the working copies. With
					// WHEN_IN_FOCUSED_WINDOW the key works wherever focus is in the window.
					deleteSelectedLinesInHistory();
                }   
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
            WHEN_IN_FOCUSED_WINDOW
        );
        
		 // Runs after initialize has created the table in getStatistic.
		 fHistoryTable.setDragEnabled(true);
         
	}

	protected void updateHistoryTable() {
		// Notifies the sorter, which wraps this model, so the table redraws with the current list.
		getHistoryTableModel().fireTableDataChanged();
	}

	protected void deleteSelectedLinesInHistory() {
		// Needs loadFieldContents to have run, because the cast below assumes the table's model is
		// the TableSorter set there.
		int[] selectedRows = fHistoryTable.getSelectedRows();
		DrawingHistoryTableModel tableModel = getHistoryTableModel();
		// The selection holds rows of the sorted view; removeRow takes rows of the history model.
		for (int i = 0; i < selectedRows.length; i++) {
			// Each selected view row is mapped to its row in the history model. For example, view
			// rows 0 and 3 might map to model rows 4 and 1.
			selectedRows[i] = ((TableSorter) fHistoryTable.getModel()).getRowInOriginalTable(selectedRows[i]);
		}
		// After sorting, the example indices are 1 and 4, and the loop below removes 4 first and
		// then 1.
		Arrays.sort(selectedRows);
		// remove from the end so that the remaining indices stay valid
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			tableModel.removeRow(selectedRows[i]);
		}
		// A single refresh after all removals, instead of one per row.
		updateHistoryTable();
	}

	/**
	 * Load the field contents into the view.
	 * @exception DE.allevel.ad.logo.util.ProgramException
	 */
	public void loadFieldContents() throws ProgramException {
		// Writes directly to the ivj fields, which initialize has already created, so no getters
		// are needed.
		ivjtCreator.setText(model.getCreator());
		ivjtProjectName.setText(model.getProjectname());
		ivjtInstallationname.setText(model.getInstallationname());
		ivjtCustomer.setText(model.getCustomer());
		ivjtDiagramnr.setText(model.getDiagramnr());
		ivjtChecked.setText(model.getChecked());
		ivjtCompany.setText(model.getCompany());
		StringTokenizer st = new StringTokenizer(model.getVersion(), ".");
		if (st.hasMoreTokens()) {
			ivjtVersion1.setText(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			ivjtVersion2.setText(st.nextToken());
		}
		if (st.hasMoreTokens()) {
			ivjtVersion3.setText(st.nextToken());
		}
		ivjCommentTextArea.setText(model.getComment());
		getCompany().setToolTipText(
			Language.getString("dialog.properties.generalTab.company.tooltip", "Companyname or filename of copany icon"));

		// The dimension sub-panel loads its own values from the drawing.
		fDimensionPanel.loadFieldContents();

		// History Info
			List history = fLogoDrawing.getWiringDiagram().getDrawingProperties().getDrawingHistory();
			// Each entry is cloned, so comment edits in the table change copies only. Cancelling
			// the dialog therefore leaves the drawing's history unchanged.
			fHistoryClone = new ArrayList(history.size());
			Iterator historyIterator = history.iterator();
			while (historyIterator.hasNext()) {
				DrawingHistoryEntry historyEntry = (DrawingHistoryEntry) historyIterator.next();
				fHistoryClone.add(historyEntry.clone());
			}
				
			// The model now shows the clones; rows deleted later are removed from this list.
			getHistoryTableModel().setDrawingHistory(fHistoryClone);
			
			List delHistory = fLogoDrawing.getWiringDiagram().getDrawingProperties().getDeletedHistory();
			// Unlike the history, the deleted entries are copied by reference into a new list.
			// Removed rows are appended to this list.
			fDelHistoryClone = new ArrayList(delHistory.size());  
			Iterator delHistoryIterator = delHistory.iterator();
			while (delHistoryIterator.hasNext()) {
				DrawingHistoryEntry entry =(DrawingHistoryEntry) delHistoryIterator.next();
				fDelHistoryClone.add(entry);
			}
				
		// A new sorter wraps the model on every load. Clicks on the header sort the view only,
		// which is why deletion maps view rows back to model rows.
		TableSorter sorter = new TableSorter(getHistoryTableModel());
		fHistoryTable.setModel(sorter);
		initFHistoryTableColumnWidth();
		sorter.addMouseListenerToHeaderInTable(fHistoryTable);
		// Column 1 of the column model gets the date renderer. The index refers to the view's
		// column order at load time.
		fHistoryTable.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer());
		((DefaultTableCellRenderer) fHistoryTable.getTableHeader().getDefaultRenderer()).setHorizontalAlignment(
			SwingConstants.CENTER);
		// Ende History Info
	}

	/**
	 * Methode initFHistoryTableColumnWidth
	 * Richtet die Spaltenbreiten fuer die Drawinghistory ein
	 */
	private void initFHistoryTableColumnWidth() {
		// Gives the date column eight raster units and each of the other four columns four. With
		// five columns that totals 24 units, inside the 25-unit preferred width of the statistic
		// panel.
		int columnCount = fHistoryTable.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			if (i == 1) {
				fHistoryTable.getColumnModel().getColumn(i).setPreferredWidth(RasterConstants.RASTER_SIZE * 8);
			} else {
				fHistoryTable.getColumnModel().getColumn(i).setPreferredWidth(RasterConstants.RASTER_SIZE * 4);
			}
		}
	}

	/**	Main method for testing purpose.
	 * @param args Unused.
	 */
	public static void main(java.lang.String[] args) {
		// Puts a PropertyPanel, not this class, into a bare frame sized to that panel's size.
		try {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			PropertyPanel aPropertiesPanel;
			aPropertiesPanel = new PropertyPanel();
			frame.getContentPane().add("Center", aPropertiesPanel);
			frame.setSize(aPropertiesPanel.getSize());
			frame.setVisible(true);
		} catch (java.lang.Throwable exception) {
			// Any failure is reported on standard error, and the stack trace is printed to
			// standard out.
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}

	/**
	 * Set the labels on its right place.
	 */
	public void setLabels() {

		// The titles follow the tab indices: general, comment, statistic, then the dimension panel
		// appended in initialize.
		String[] tabs =
			{
				Language.getString("dialog.properties.generalTab.label", "General"),
			Language.getString("dialog.properties.commentTab.label", "Comment"),
			Language.getString("dialog.properties.statisticTab.label", "Statistic"),
			fDimensionPanel.getTitle()
		};
		for (int i = 0; i < tabs.length; ++i) {
			ivjJTabPane.setTitleAt(i, tabs[i]);
		}

		ivjlCreator.setText(Language.getString("dialog.properties.generalTab.creator", "Creator:"));
		ivjlProjectName.setText(Language.getString("dialog.properties.generalTab.projectName", "Projectname:"));
		ivjlInstallationName.setText(Language.getString("dialog.properties.generalTab.installationName", "Installationname:"));
		ivjlCustomer.setText(Language.getString("dialog.properties.generalTab.customer", "Customer:"));
		ivjlDiagramnr.setText(Language.getString("dialog.properties.generalTab.diagramnr", "Diagram-No.:"));
		ivjlChecked.setText(Language.getString("dialog.properties.generalTab.checked", "Checked:"));
		ivjlCompany.setText(Language.getString("dialog.properties.generalTab.company", "Company:"));
		ivjlVersion.setText(Language.getString("dialog.properties.generalTab.version", "Version:"));
		getbChooseIcon().setIcon(
			ImageScaleUtil.getInstance().getScaleIcon("Open.png",
				ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
		// The "..." placeholder is cleared, so the button shows only the open icon.
		getbChooseIcon().setText("");
		
		// forward to the included subpanels
		fDimensionPanel.setLabels();
	}
	/**
	 * Store the field contents into the model.
	 */
	public void storeFieldContents() {
		// Copies every field into the shared model object. storeFieldContents does not call
		// checkFieldContents itself.
		model.setCreator(ivjtCreator.getText());
		model.setProjectname(ivjtProjectName.getText());
		model.setInstallationname(ivjtInstallationname.getText());
		model.setCustomer(ivjtCustomer.getText());
		model.setDiagramnr(ivjtDiagramnr.getText());
		model.setChecked(ivjtChecked.getText());
		model.setCompany(ivjtCompany.getText());
		// Joins the three read-only version fields with dots, the same way checkChanged does.
		String version = ivjtVersion1.getText() + "." + ivjtVersion2.getText() + "." + ivjtVersion3.getText();
		model.setVersion(version);
		model.setComment(ivjCommentTextArea.getText());
		fDimensionPanel.storeFieldContents();
		// The drawing is marked modified on every store, even when no field changed.
		fLogoDrawing.setModified(true);
		
		// wird nur neu gesetzt, falls sich etwas im Statistikpanel getan hat
		if (!fshowDeleted && fHistoryTableModel.isModified()) {
			DrawingProperties drawingProperties =
				fLogoDrawing.getWiringDiagram().getDrawingProperties();
	
			// The working lists themselves become the drawing's history and deleted history,
			// without a further copy.
			drawingProperties.setDrawingHistory(fHistoryClone);
			drawingProperties.setDeletedHistory(fDelHistoryClone);
		}
	}
	
	/**
	 * Returns the fHistoryTableModel.
	 * @return DrawingHistoryTableModel
	 */
	protected DrawingHistoryTableModel getHistoryTableModel() {
		if (fHistoryTableModel == null) {
			// Created on first use and kept for the life of the panel. loadFieldContents makes
			// that first call, which fills the field used elsewhere.
			fHistoryTableModel = new DrawingHistoryTableModel();
		}
		return fHistoryTableModel;
	}
}
