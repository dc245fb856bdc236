/*
 * Shows and edits a drawing's descriptive properties in a tabbed panel: general text fields, a
 * free comment, an editable history table, and two sub-panels for dimensions and parameters. The
 * constructors store the properties model and, when given, the drawing, then initialize builds
 * every tab through lazy getters and wires the icon button and two window-wide keys.
 * loadFieldContents copies model values into the fields and takes a private copy of the history,
 * so edits stay local. checkChanged compares fields with the model, checkFieldContents asks both
 * sub-panels to validate, and storeFieldContents writes everything back. loadFieldContents must
 * run before checkChanged, storeFieldContents or a history deletion, because it fills the fields,
 * the history lists and the table sorter those methods read.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.FileType;
import DE.allevel.ad.logo.app.FileTypeGroup;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.LogoFileChooser;
import DE.allevel.ad.logo.dialog.comp.DrawingDimensionPanel;
import DE.allevel.ad.logo.dialog.comp.ImageFilePreviewer;
import DE.allevel.ad.logo.dialog.comp.PCLogoPropertyPanel;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.PropertiesIfc;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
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
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

/**
 * Panel to manage drawing properties. The panel provides also a
 * statistics tab where the history of the drawing is available as well
 * as a tab for PC-LOGO specific settings.
 */
public class PropertyPanel extends DataInputPanel {

	/**
	 * Draws each cell of the change-date column as a medium date and time in the program's locale.
	 * The value is cast to Date, so it may only be installed on a column whose model returns Date
	 * objects; loadFieldContents puts it on column 1, which returns getChangeDate().
	 */
	private static class DateTableCellRenderer extends DefaultTableCellRenderer {
		private DateFormat fDateFormat;
  
		public DateTableCellRenderer() {
			super();
			// The locale is read once, when the renderer is built, so this instance keeps its
			// format if Language switches locale later.
			fDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Language.getLocale());
		}
		
		/*
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(JTable, Object, boolean, boolean, int, int)
		 */
		public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The superclass call still sets the selection and focus colours and the border; only
			// the text it computes is then replaced by the formatted date.
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			String dateString = fDateFormat.format((Date)value);
			setText(dateString);
			return this;
		}	
	}
  
	/**
	 * Table model over a List of DrawingHistoryEntry objects with five columns, of which only the
	 * comment column can be edited. It is an inner class rather than a static one because
	 * removeRow writes to the outer panel's fHistoryClone and fDelHistoryClone. Edits and removals
	 * set fModified, which checkChanged and storeFieldContents read.
	 */
	private class DrawingHistoryTableModel extends AbstractTableModel {
		/**
		 * Set to true by setValueAt and removeRow and never set back to false in this class, so
		 * once any comment is committed or any row removed, the panel counts as changed.
		 */
		private boolean fModified;
		/**
		 * Starts true and is flipped by the Ctrl+F action; when true, column 3 appends only the
		 * first letter of the company name.
		 */
		private boolean fAbbreviateCompany = true;
		private DateFormat fDateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Language.getLocale());
		private DateFormat fTimeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Language.getLocale());
		/**
		 * May be null until setDrawingHistory runs; getDrawingHistory substitutes an empty list in
		 * that case.
		 */
		private List fDrawingHistory;

		public DrawingHistoryTableModel() {
			super();
		}

		/**
		 * @param history
		 */
		public DrawingHistoryTableModel(List history) {
			super();
			fDrawingHistory = history;
		}
		/*
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			// The count must stay in step with the cases in getValueAt and getColumnName; a sixth
			// column would show the name "unnamed" and null values.
			return 5;
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		public Class getColumnClass(int columnIndex) {
			// Reporting Boolean for column 0 makes JTable draw the saved flag as a check box; the
			// other columns keep AbstractTableModel's Object default and show their toString text.
			if (columnIndex == 0) {
				return Boolean.class;
			} else {
				return super.getColumnClass(columnIndex);
			}
		}
		
		/*
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			// Goes through getDrawingHistory so a model that was never given a list reports zero
			// rows rather than failing.
			return getDrawingHistory().size();
		}
		/*
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// rowIndex is a row of this model, not of the sorted view; callers that start from the
			// view, such as deleteSelectedLinesInHistory, convert through the TableSorter first.
			DrawingHistoryEntry drawingHistoryEntry =(DrawingHistoryEntry) getDrawingHistory().get(rowIndex);
			Object returnObject = null;
			// Any column index outside 0 to 4 falls through every case and yields null.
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
					// An entry without a software version shows the text "unknown" and returns at
					// once, before any company lookup.
					Version softwareVersion = drawingHistoryEntry.getSoftwareVersion();
					if (softwareVersion == null) {
						return "unknown";
					}
					// The version text is followed by the company name or its first letter. For
					// example, toString() "2.1" with company "Xyz" shows "2.1X" while abbreviating
					// and "2.1Xyz" otherwise; an empty company has length 0, is not cut, and adds
					// nothing.
					String company = softwareVersion.getConfiguration().getCompany();
					String companyAbbreviation = company;
					if (fAbbreviateCompany && company != null && company.length()>=1) {
						companyAbbreviation = company.substring(0,1);
					}
					returnObject = softwareVersion.toString() + companyAbbreviation;
					break;
				}
				case 4 : {
					String changeComment = drawingHistoryEntry.getChangeComment();
					// A missing comment is shown as an empty string, so the cell editor opens
					// blank instead of holding the text "null".
					returnObject = changeComment!= null ? changeComment : "";
					break;
				}
			}
			return returnObject;
		}
		/**
		 * Returns the drawingHistory.
		 * 
		 * @return List
		 */
		public List getDrawingHistory() {
			// Creates the empty list on first use and keeps it, so later calls and setValueAt all
			// work on the same list.
			if (fDrawingHistory == null) {
				fDrawingHistory = new ArrayList(5);
			}		
			return fDrawingHistory;
		}
		/**
		 * Sets the drawingHistory.
		 * 
		 * @param drawingHistory
		 *            The drawingHistory to set
		 */
		public void setDrawingHistory(List drawingHistory) {
			// Only swaps the reference and fires no table event; callers such as the Ctrl+F action
			// call updateHistoryTable afterwards so the table redraws.
			fDrawingHistory = drawingHistory;
		}
		/*
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		public String getColumnName(int columnIndex) {
			// Stays "unnamed" for an index outside 0 to 4; each heading is looked up through
			// Language on every call, with the English text as fallback.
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

		/*
		 * (non-Javadoc)
		 * 
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Column 4, the comment, is the only editable one, so JTable calls setValueAt only for
			// that column.
			return columnIndex == 4;
		}

		/*
		 *  (non-Javadoc)
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// The entry is fetched before the column test, so rowIndex must be in range even for a
			// column that is not stored.
			DrawingHistoryEntry drawingHistoryEntry =(DrawingHistoryEntry) getDrawingHistory().get(rowIndex);
			if (columnIndex == 4) {				
				// The comment is changed on the entry in the current list. Live rows are clones
				// made in loadFieldContents, so the drawing's own history sees the edit only after
				// storeFieldContents hands it the cloned list.
				drawingHistoryEntry.setChangeComment((String) aValue);
			}
			// Marks the model modified on every call, even when the new text equals the old one,
			// so committing an unchanged cell still makes checkChanged return true.
			fModified = true;
		}

		/**
		 * Returns the abbreviateCompany.
		 * 
		 * @return boolean
		 */
		public boolean isAbbreviateCompany() {
			return fAbbreviateCompany;
		}
		/**
		 * Sets the abbreviateCompany.
		 * 
		 * @param abbreviateCompany
		 *            The abbreviateCompany to set
		 */
		public void setAbbreviateCompany(boolean abbreviateCompany) {
			this.fAbbreviateCompany = abbreviateCompany;
		}
		/**
		 * Returns true if the History table has been modified (comments edited for example)
		 * 
		 * @return boolean
		 */
		public boolean isModified() {
			return fModified;
		}

		/**
		 * Moves the row to the deleted history; the last row is never removed.
		 * 
		 * @param index
		 */
		public void removeRow(int index) {
			// With 4 rows the allowed indices are 0 to 2; index 3, the last row, and any negative
			// index are ignored, so at least one history entry always stays in the list.
			if(index < 0 || index > (this.getRowCount()-2))
				return;
		    // The entry moves into the deleted list instead of being dropped, so Ctrl+F can still
		    // show it and storeFieldContents writes it back as deleted history.
			// In the merged view, live rows are also taken out of fHistoryClone, whose last entry
			// stays, and deleted rows stay as they are.
			if (fDrawingHistory != fHistoryClone) {
				// Here the list is the merged one built by Ctrl+F. With 3 live and 2 deleted
				// entries the merged list has 5 rows: index 1 is removed from both lists, index 2
				// (the last live entry) and index 3 (a deleted entry) fail this test and are
				// ignored.
				if (index > fHistoryClone.size() - 2)
					return;
				fHistoryClone.remove(index);
			}
		    // The entry is read before it is removed, because remove shifts the later rows down
		    // and get would then return the next entry.
		    fDelHistoryClone.add(fDrawingHistory.get(index));
			fDrawingHistory.remove(index);
			fModified = true;
		}
	}

	private JScrollPane ivjJScrollPane1 = null;
	private JLabel ivjlChanged = null;
	private JLabel ivjlChecked = null;
	private JLabel ivjlCompany = null;
	private JLabel ivjlCreated = null;
	private JLabel ivjlCreator = null;
	private JLabel ivjlCustomer = null;
	private JLabel ivjlDiagramnr = null;
	private JLabel ivjlInstallationName = null;
	private JLabel ivjlProjectName = null;
	private JLabel ivjlVersion = null;
	private JCheckBox ivjshowDialogAtNewFile = null;
	private JLabel ivjtChanged = null;
	private LengthRestrictedJTextField ivjtChecked = null;
	private LengthRestrictedJTextField ivjtCompany = null;
	private JLabel ivjtCreated = null;
	private LengthRestrictedJTextField ivjtCreator = null;
	private LengthRestrictedJTextField ivjtCustomer = null;
	private LengthRestrictedJTextField ivjtDiagramnr = null;
	private LengthRestrictedJTextField ivjtInstallationname = null;
	private LengthRestrictedJTextField ivjtProjectName = null;
	private LengthRestrictedJTextField ivjtVersion1 = null;
	private LengthRestrictedJTextField ivjtVersion2 = null;
	private LengthRestrictedJTextField ivjtVersion3 = null;
	/**
	 * Source of the values shown by loadFieldContents and target of storeFieldContents; set by two
	 * constructors and left null by the no-argument one.
	 */
	PropertiesIfc model;
	
	private JButton ivjbChooseIcon = null;

	/**
	 * One handler instance serves every control that initConnections registers; at present that is
	 * only the choose-icon button.
	 */
	IvjEventHandler ivjEventHandler = new IvjEventHandler();

	/**
	 * Routes an action to its handler by comparing the event source with the lazily built button.
	 */
	class IvjEventHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == PropertyPanel.this.getbChooseIcon()) {
				connIconChooser(e);
			};
		};
	};

	private BorderLayout ivjPropertyPanelBorderLayout = null;

	private JPanel ivjComment = null;
	private JPanel ivjGeneral = null;
	private JTabbedPane ivjJTabPane = null;
	private JPanel ivjStatistic = null;

	/**
	 * Built in initialize and added as the fourth tab; its checkChanged, checkFieldContents, load
	 * and store calls are chained into this panel's own.
	 */
	private DrawingDimensionPanel fDimensionPanel = null;

	/**
	 * Null when the panel is built without a drawing; getTitle then returns an empty string.
	 */
	private LogoDrawing fLogoDrawing = null;

	private BoxLayout ivjCommentBoxLayout = null;
	private JTextArea ivjCommentTextArea = null;
	private JPanel ivjfiller = null;
	/**
	 * Created as a side effect of getStatistic; loadFieldContents later replaces its plain model
	 * with a TableSorter over the history model.
	 */
	private JTable fHistoryTable;
	private DrawingHistoryTableModel fHistoryTableModel;
	/**
	 * Holds the drawing's deleted history, copied by reference in loadFieldContents, plus every
	 * entry removeRow takes out; storeFieldContents hands it to the drawing properties.
	 */
	private ArrayList fDelHistoryClone;
	/**
	 * Clones of the drawing's live history made in loadFieldContents; comment edits and removals
	 * work on these clones until storeFieldContents.
	 */
	private ArrayList fHistoryClone;
	/**
	 * True while Ctrl+F shows the merged list of live and deleted entries; storeFieldContents
	 * writes no history while it is true.
	 */
	private boolean fshowDeleted;
	private PCLogoPropertyPanel fPCLogoPropertyPanel;
	/**
	 * PropertiesPanel constructor comment.
	 */
	public PropertyPanel() {
		super();
		initialize();
	}

	/**
	 * Builds the panel around a properties model with no drawing, so the sub-panels receive a null
	 * drawing.
	 */
	public PropertyPanel(PropertiesIfc propertiesIfc) {
		super();
		model = propertiesIfc;
		initialize();
	}
	
	/**
	 * The only constructor that sets fLogoDrawing, which loadFieldContents and storeFieldContents
	 * need for the history and the modified flag. Both fields are set before initialize because
	 * the sub-panels are built there from them.
	 */
	public PropertyPanel(LogoDrawing logoDrawing) {
		super();
		fLogoDrawing = logoDrawing;
		model = logoDrawing.getWiringDiagram().getDrawingProperties();
		initialize();
	}	
	/*
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
	 */
	public boolean checkChanged() {
		// A comment still open in the cell editor is committed first, so it reaches setValueAt and
		// fModified before the comparison below.
		if (fHistoryTable.isEditing()) {
			TableCellEditor editor = fHistoryTable.getCellEditor();
			if (editor != null) {
				if(editor.stopCellEditing()) {
					editor.cancelCellEditing();
				}
			}
		}
		// Joined exactly as in storeFieldContents, so fields "1", "2" and "" give "1.2." and
		// compare equal only to a model version stored in that form.
		String version = ivjtVersion1.getText() + "." + ivjtVersion2.getText() + "." + ivjtVersion3.getText();
		// equals is called on each model getter result, so the model must return non-null strings.
		// In the check-box test, the unary not binds first: model true and box ticked gives false
		// == true, which is false, meaning unchanged.
		return      
		         fHistoryTableModel.isModified()
		         || !model.getCreator().equals(gettCreator().getText())
				|| !model.getProjectname().equals(gettProjectName().getText())
				|| !model.getInstallationname().equals(gettInstallationname().getText())
				|| !model.getCustomer().equals(gettCustomer().getText())
				|| !model.getDiagramnr().equals(gettDiagramnr().getText())
				|| !model.getChecked().equals(gettChecked().getText())
				|| !model.getCompany().equals(getCompany().getText())
				|| !model.getVersion().equals(version)
				|| !model.getShowDialogAtNewFile() == getshowDialogAtNewFile().isSelected()
				|| !model.getComment().equals(getCommentTextArea().getText())
				|| fDimensionPanel.checkChanged()
				|| fPCLogoPropertyPanel.checkChanged();
	}
	/**
	 * Method to check if model changes are valid.
	 * 
	 * @return boolean
	 */
	public boolean checkFieldContents() {
		// Validation is left to the two sub-panels; the general text fields are limited only by
		// their maximum lengths and are not checked here.
		if(fDimensionPanel.checkFieldContents() && fPCLogoPropertyPanel.checkFieldContents())
		    return true;
		else  
		    return false;
	}
	/**
	 * connIconChooser: Choose a different icon (file selector)
	 * 
	 * @param event
	 *            java.awt.event.ActionEvent
	 */
	private void connIconChooser(ActionEvent event) {
		// Any Throwable from the chooser goes to handleException, which drops it, so a failing
		// chooser leaves the company field as it was.
		try {
			iconChooserButtonPressed();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	/**
	 * Return the bChooseIcon property value.
	 * @return JButton
	 */
	private JButton getbChooseIcon() {
		// Lazy getter: builds the component on the first call and returns the same instance
		// afterwards. Because handleException ignores failures, a failed build can return null or
		// a partly set up component. The other getters of this class follow the same pattern.
		if (ivjbChooseIcon == null) {
			try {
				ivjbChooseIcon = new JButton();
				ivjbChooseIcon.setName("bChooseIcon");
				// The "..." text is a placeholder; setLabels replaces it with an icon and clears
				// the text.
				ivjbChooseIcon.setText("...");
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjbChooseIcon;
	}
	/**
	 * Return the Comment property value.
	 * @return JPanel
	 */
	private JPanel getComment() {
		// The recursive getComment() call inside the block is safe because the field is assigned
		// first, so the nested call returns the panel instead of building a second one.
		if (ivjComment == null) {
			try {
				ivjComment = new JPanel();
				ivjComment.setName("Comment");
				ivjComment.setLayout(getCommentBoxLayout());
				ivjComment.setVisible(false);
				ivjComment.setMinimumSize(new Dimension(22, 22));
				getComment().add(getJScrollPane1(), getJScrollPane1().getName());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjComment;
	}
	/**
	 * Return the CommentBoxLayout property value.
	 * @return BoxLayout
	 */
	private BoxLayout getCommentBoxLayout() {
		// Builds a new layout on every call. The local variable hides the field of the same name,
		// which stays null.
		BoxLayout ivjCommentBoxLayout = null;
		try {
			ivjCommentBoxLayout = new BoxLayout(getComment(), BoxLayout.X_AXIS);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		return ivjCommentBoxLayout;
	}
	/**
	 * Return the CommentTextArea property value.
	 * @return JTextArea
	 */
	private JTextArea getCommentTextArea() {
		if (ivjCommentTextArea == null) {
			try {
				ivjCommentTextArea = new JTextArea();
				ivjCommentTextArea.setName("CommentTextArea");
				// The bounds are only a starting size; inside the scroll pane the viewport decides
				// the area's real size.
				ivjCommentTextArea.setBounds(0, 0, 160, 120);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjCommentTextArea;
	}
	/**
	 * Return the filler property value.
	 * @return JPanel
	 */
	private JPanel getfiller() {
		if (ivjfiller == null) {
			try {
				ivjfiller = new JPanel();
				ivjfiller.setName("filler");
				ivjfiller.setLayout(null);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjfiller;
	}
	/**
	 * Return the General property value.
	 * @return JPanel
	 */
	private JPanel getGeneral() {
		// Grid layout: labels sit in column 0 and fields span columns 1 to 4 in rows 1 to 9. The
		// version is split into three fields at columns 1 to 3 of row 8, the company field spans
		// three columns so the choose-icon button fits at column 4 of row 7, and the empty filler
		// in row 10 takes up spare height.
		if (ivjGeneral == null) {
			try {
				ivjGeneral = new JPanel();
				ivjGeneral.setName("General");
				ivjGeneral.setLayout(new java.awt.GridBagLayout());
				ivjGeneral.setVisible(false);
				ivjGeneral.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
				ivjGeneral.setMinimumSize(new java.awt.Dimension(0, 0));

				java.awt.GridBagConstraints constraintstCreator = new java.awt.GridBagConstraints();
				constraintstCreator.gridx = 1; constraintstCreator.gridy = 1;
				constraintstCreator.gridwidth = 4;
				constraintstCreator.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstCreator.anchor = java.awt.GridBagConstraints.WEST;
				constraintstCreator.insets = new java.awt.Insets(4, 6, 4, 10);
				getGeneral().add(gettCreator(), constraintstCreator);

				java.awt.GridBagConstraints constraintslCreator = new java.awt.GridBagConstraints();
				constraintslCreator.gridx = 0; constraintslCreator.gridy = 1;
				constraintslCreator.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslCreator.anchor = java.awt.GridBagConstraints.WEST;
				constraintslCreator.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlCreator(), constraintslCreator);

				java.awt.GridBagConstraints constraintstProjectName = new java.awt.GridBagConstraints();
				constraintstProjectName.gridx = 1; constraintstProjectName.gridy = 2;
				constraintstProjectName.gridwidth = 4;
				constraintstProjectName.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstProjectName.anchor = java.awt.GridBagConstraints.WEST;
				constraintstProjectName.insets = new java.awt.Insets(4, 6, 4, 10);
				getGeneral().add(gettProjectName(), constraintstProjectName);

				java.awt.GridBagConstraints constraintslProjectName = new java.awt.GridBagConstraints();
				constraintslProjectName.gridx = 0; constraintslProjectName.gridy = 2;
				constraintslProjectName.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslProjectName.anchor = java.awt.GridBagConstraints.WEST;
				constraintslProjectName.weightx = 0.8;
				constraintslProjectName.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlProjectName(), constraintslProjectName);

				java.awt.GridBagConstraints constraintstInstallationname = new java.awt.GridBagConstraints();
				constraintstInstallationname.gridx = 1; constraintstInstallationname.gridy = 3;
				constraintstInstallationname.gridwidth = 4;
				constraintstInstallationname.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstInstallationname.anchor = java.awt.GridBagConstraints.WEST;
				constraintstInstallationname.insets = new java.awt.Insets(4, 6, 4, 10);
				getGeneral().add(gettInstallationname(), constraintstInstallationname);

				java.awt.GridBagConstraints constraintslInstallationName = new java.awt.GridBagConstraints();
				constraintslInstallationName.gridx = 0; constraintslInstallationName.gridy = 3;
				constraintslInstallationName.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslInstallationName.anchor = java.awt.GridBagConstraints.WEST;
				constraintslInstallationName.weightx = 0.8;
				constraintslInstallationName.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlInstallationName(), constraintslInstallationName);

				java.awt.GridBagConstraints constraintstCustomer = new java.awt.GridBagConstraints();
				constraintstCustomer.gridx = 1; constraintstCustomer.gridy = 4;
				constraintstCustomer.gridwidth = 4;
				constraintstCustomer.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstCustomer.anchor = java.awt.GridBagConstraints.WEST;
				constraintstCustomer.insets = new java.awt.Insets(4, 6, 4, 10);
				getGeneral().add(gettCustomer(), constraintstCustomer);

				java.awt.GridBagConstraints constraintslCustomer = new java.awt.GridBagConstraints();
				constraintslCustomer.gridx = 0; constraintslCustomer.gridy = 4;
				constraintslCustomer.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslCustomer.anchor = java.awt.GridBagConstraints.WEST;
				constraintslCustomer.weightx = 0.8;
				constraintslCustomer.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlCustomer(), constraintslCustomer);

				java.awt.GridBagConstraints constraintstDiagramnr = new java.awt.GridBagConstraints();
				constraintstDiagramnr.gridx = 1; constraintstDiagramnr.gridy = 5;
				constraintstDiagramnr.gridwidth = 4;
				constraintstDiagramnr.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstDiagramnr.anchor = java.awt.GridBagConstraints.WEST;
				constraintstDiagramnr.insets = new java.awt.Insets(4, 6, 4, 10);
				getGeneral().add(gettDiagramnr(), constraintstDiagramnr);

				java.awt.GridBagConstraints constraintslDiagramnr = new java.awt.GridBagConstraints();
				constraintslDiagramnr.gridx = 0; constraintslDiagramnr.gridy = 5;
				constraintslDiagramnr.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslDiagramnr.anchor = java.awt.GridBagConstraints.WEST;
				constraintslDiagramnr.weightx = 0.8;
				constraintslDiagramnr.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlDiagramnr(), constraintslDiagramnr);

				java.awt.GridBagConstraints constraintstChecked = new java.awt.GridBagConstraints();
				constraintstChecked.gridx = 1; constraintstChecked.gridy = 6;
				constraintstChecked.gridwidth = 4;
				constraintstChecked.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstChecked.anchor = java.awt.GridBagConstraints.WEST;
				constraintstChecked.insets = new java.awt.Insets(4, 6, 4, 10);
				getGeneral().add(gettChecked(), constraintstChecked);

				java.awt.GridBagConstraints constraintslChecked = new java.awt.GridBagConstraints();
				constraintslChecked.gridx = 0; constraintslChecked.gridy = 6;
				constraintslChecked.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslChecked.anchor = java.awt.GridBagConstraints.WEST;
				constraintslChecked.weightx = 0.8;
				constraintslChecked.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlChecked(), constraintslChecked);

				java.awt.GridBagConstraints constraintstCompany = new java.awt.GridBagConstraints();
				constraintstCompany.gridx = 1; constraintstCompany.gridy = 7;
				constraintstCompany.gridwidth = 3;
				constraintstCompany.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstCompany.anchor = java.awt.GridBagConstraints.WEST;
				constraintstCompany.insets = new java.awt.Insets(4, 6, 4, 6);
				getGeneral().add(getCompany(), constraintstCompany);

				java.awt.GridBagConstraints constraintslCompany = new java.awt.GridBagConstraints();
				constraintslCompany.gridx = 0; constraintslCompany.gridy = 7;
				constraintslCompany.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslCompany.anchor = java.awt.GridBagConstraints.WEST;
				constraintslCompany.weightx = 0.8;
				constraintslCompany.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlCompany(), constraintslCompany);

				java.awt.GridBagConstraints constraintstVersion1 = new java.awt.GridBagConstraints();
				constraintstVersion1.gridx = 1; constraintstVersion1.gridy = 8;
				constraintstVersion1.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstVersion1.anchor = java.awt.GridBagConstraints.WEST;
				constraintstVersion1.weightx = 1.0;
				constraintstVersion1.insets = new java.awt.Insets(4, 6, 6, 6);
				getGeneral().add(gettVersion1(), constraintstVersion1);

				java.awt.GridBagConstraints constraintslVersion = new java.awt.GridBagConstraints();
				constraintslVersion.gridx = 0; constraintslVersion.gridy = 8;
				constraintslVersion.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintslVersion.anchor = java.awt.GridBagConstraints.WEST;
				constraintslVersion.weightx = 0.8;
				constraintslVersion.insets = new java.awt.Insets(4, 10, 4, 0);
				getGeneral().add(getlVersion(), constraintslVersion);

				java.awt.GridBagConstraints constraintsshowDialogAtNewFile = new java.awt.GridBagConstraints();
				constraintsshowDialogAtNewFile.gridx = 1; constraintsshowDialogAtNewFile.gridy = 9;
				constraintsshowDialogAtNewFile.gridwidth = 3;
				constraintsshowDialogAtNewFile.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintsshowDialogAtNewFile.anchor = java.awt.GridBagConstraints.WEST;
				// The check box and the filler both have weighty 1.0, so extra vertical space is
				// split between the last two rows.
				constraintsshowDialogAtNewFile.weighty = 1.0;
				constraintsshowDialogAtNewFile.insets = new java.awt.Insets(6, 5, 7, 10);
				getGeneral().add(getshowDialogAtNewFile(), constraintsshowDialogAtNewFile);

				java.awt.GridBagConstraints constraintstVersion2 = new java.awt.GridBagConstraints();
				constraintstVersion2.gridx = 2; constraintstVersion2.gridy = 8;
				constraintstVersion2.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstVersion2.anchor = java.awt.GridBagConstraints.WEST;
				constraintstVersion2.weightx = 1.0;
				constraintstVersion2.insets = new java.awt.Insets(4, 6, 6, 6);
				getGeneral().add(gettVersion2(), constraintstVersion2);

				java.awt.GridBagConstraints constraintstVersion3 = new java.awt.GridBagConstraints();
				constraintstVersion3.gridx = 3; constraintstVersion3.gridy = 8;
				constraintstVersion3.fill = java.awt.GridBagConstraints.HORIZONTAL;
				constraintstVersion3.anchor = java.awt.GridBagConstraints.WEST;
				constraintstVersion3.weightx = 1.0;
				constraintstVersion3.insets = new java.awt.Insets(4, 6, 6, 6);
				getGeneral().add(gettVersion3(), constraintstVersion3);

				java.awt.GridBagConstraints constraintsbChooseIcon = new java.awt.GridBagConstraints();
				constraintsbChooseIcon.gridx = 4; constraintsbChooseIcon.gridy = 7;
				constraintsbChooseIcon.anchor = java.awt.GridBagConstraints.WEST;
				constraintsbChooseIcon.weightx = 1.0;
				constraintsbChooseIcon.insets = new java.awt.Insets(4, 5, 4, 4);
				getGeneral().add(getbChooseIcon(), constraintsbChooseIcon);

				java.awt.GridBagConstraints constraintsfiller = new java.awt.GridBagConstraints();
				constraintsfiller.gridx = 1; constraintsfiller.gridy = 10;
				constraintsfiller.fill = java.awt.GridBagConstraints.BOTH;
				constraintsfiller.weighty = 1.0;
				constraintsfiller.insets = new java.awt.Insets(4, 4, 4, 4);
				getGeneral().add(getfiller(), constraintsfiller);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjGeneral;
	}
	/**
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getHelpIdString()
	 */
	public String getHelpIdString() {
		// Panels that implement DataInputPanel supply their own help id; the plain tabs use a
		// prefix plus the component name, for example "dialog.PropertyGeneral" for the general tab
		// or "dialog.PropertyStatistic" for the history tab.
		Component comp = getJTabPane().getSelectedComponent();
		String result;
		if(comp instanceof DataInputPanel) {
			result = ((DataInputPanel)comp).getHelpIdString();
		} else {
			result = "dialog.Property" + comp.getName();
		}
		return result;
	}
	/**
	 * Return the JScrollPane1 property value.
	 * @return JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (ivjJScrollPane1 == null) {
			try {
				ivjJScrollPane1 = new JScrollPane();
				ivjJScrollPane1.setName("JScrollPane1");
				getJScrollPane1().setViewportView(getCommentTextArea());
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}
	/**
	 * Return the JTabPane property value.
	 * @return JTabbedPane
	 */
	private JTabbedPane getJTabPane() {
		if (ivjJTabPane == null) {
			try {
				ivjJTabPane = new JTabbedPane();
				ivjJTabPane.setName("JTabPane");
				ivjJTabPane.setBounds(new java.awt.Rectangle(9, 15, 406, 306));
				ivjJTabPane.setLocation(new java.awt.Point(9, 15));
				ivjJTabPane.setMinimumSize(new java.awt.Dimension(27, 54));
				// These titles are placeholders replaced by setLabels by index. Its array expects
				// the order general, comments, statistic here, then the dimension and parameter
				// panels appended in initialize as tabs 3 and 4.
				ivjJTabPane.insertTab("general ", null, getGeneral(), "", 0);
				ivjJTabPane.setEnabledAt(0, true);
				ivjJTabPane.insertTab("comments", null, getComment(), "", 1);
				ivjJTabPane.setEnabledAt(1, true);
				ivjJTabPane.insertTab("statistic", null, getStatistic(), "", 2);
				ivjJTabPane.setEnabledAt(2, true);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjJTabPane;
	}
	/**
	 * Return the lChanged property value.
	 * @return JLabel
	 */
	private JLabel getlChanged() {
		if (ivjlChanged == null) {
			try {
				ivjlChanged = new JLabel();
				ivjlChanged.setName("lChanged");
				ivjlChanged.setLocation(new java.awt.Point(16, 48));
				ivjlChanged.setText("JLabel1");
				ivjlChanged.setMaximumSize(new java.awt.Dimension(90, 17));
				ivjlChanged.setBounds(new java.awt.Rectangle(16, 48, 108, 15));
				ivjlChanged.setBounds(16, 48, 108, 15);
				ivjlChanged.setMinimumSize(new java.awt.Dimension(90, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlChanged;
	}
	/**
	 * Return the lChecked property value.
	 * @return JLabel
	 */
	private JLabel getlChecked() {
		if (ivjlChecked == null) {
			try {
				ivjlChecked = new JLabel();
				ivjlChecked.setName("lChecked");
				ivjlChecked.setLocation(new java.awt.Point(8, 161));
				ivjlChecked.setText("JLabel1");
				ivjlChecked.setMaximumSize(new java.awt.Dimension(90, 17));
				ivjlChecked.setBounds(new java.awt.Rectangle(8, 161, 120, 15));
				ivjlChecked.setMinimumSize(new java.awt.Dimension(90, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlChecked;
	}
	/**
	 * Return the lCompany property value.
	 * @return JLabel
	 */
	private JLabel getlCompany() {
		if (ivjlCompany == null) {
			try {
				ivjlCompany = new JLabel();
				ivjlCompany.setName("lCompany");
				ivjlCompany.setLocation(new java.awt.Point(8, 188));
				ivjlCompany.setText("JLabel1");
				ivjlCompany.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlCompany.setBounds(new java.awt.Rectangle(8, 188, 120, 15));
				ivjlCompany.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlCompany;
	}
	/**
	 * Return the lCreated property value.
	 * @return JLabel
	 */
	private JLabel getlCreated() {
		if (ivjlCreated == null) {
			try {
				ivjlCreated = new JLabel();
				ivjlCreated.setName("lCreated");
				ivjlCreated.setLocation(new java.awt.Point(16, 20));
				ivjlCreated.setText("JLabel1");
				ivjlCreated.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlCreated.setBounds(new java.awt.Rectangle(16, 20, 108, 15));
				ivjlCreated.setBounds(16, 20, 108, 15);
				ivjlCreated.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlCreated;
	}
	/**
	 * Return the lCreator property value.
	 * @return JLabel
	 */
	private JLabel getlCreator() {
		if (ivjlCreator == null) {
			try {
				ivjlCreator = new JLabel();
				ivjlCreator.setName("lCreator");
				ivjlCreator.setLocation(new java.awt.Point(8, 27));
				ivjlCreator.setText("JLabel1");
				ivjlCreator.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlCreator.setBounds(new java.awt.Rectangle(8, 27, 120, 15));
				ivjlCreator.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlCreator;
	}
	/**
	 * Return the lCustomer property value.
	 * @return JLabel
	 */
	private JLabel getlCustomer() {
		if (ivjlCustomer == null) {
			try {
				ivjlCustomer = new JLabel();
				ivjlCustomer.setName("lCustomer");
				ivjlCustomer.setLocation(new java.awt.Point(8, 107));
				ivjlCustomer.setText("Der Kunde ist K\u00f6nig");
				ivjlCustomer.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlCustomer.setBounds(new java.awt.Rectangle(8, 107, 120, 15));
				ivjlCustomer.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlCustomer;
	}
	/**
	 * Return the lDiagramnr property value.
	 * @return JLabel
	 */
	private JLabel getlDiagramnr() {
		if (ivjlDiagramnr == null) {
			try {
				ivjlDiagramnr = new JLabel();
				ivjlDiagramnr.setName("lDiagramnr");
				ivjlDiagramnr.setLocation(new java.awt.Point(8, 134));
				ivjlDiagramnr.setText("JLabel1");
				ivjlDiagramnr.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlDiagramnr.setBounds(new java.awt.Rectangle(8, 134, 120, 15));
				ivjlDiagramnr.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlDiagramnr;
	}
	/**
	 * Return the lInstallationName property value.
	 * @return JLabel
	 */
	private JLabel getlInstallationName() {
		if (ivjlInstallationName == null) {
			try {
				ivjlInstallationName = new JLabel();
				ivjlInstallationName.setName("lInstallationName");
				ivjlInstallationName.setLocation(new java.awt.Point(8, 80));
				ivjlInstallationName.setText("JLabel1");
				ivjlInstallationName.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlInstallationName.setBounds(new java.awt.Rectangle(8, 80, 120, 15));
				ivjlInstallationName.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlInstallationName;
	}
	/**
	 * Return the lProjectName property value.
	 * @return JLabel
	 */
	private JLabel getlProjectName() {
		if (ivjlProjectName == null) {
			try {
				ivjlProjectName = new JLabel();
				ivjlProjectName.setName("lProjectName");
				ivjlProjectName.setLocation(new java.awt.Point(8, 53));
				ivjlProjectName.setText("JLabel1");
				ivjlProjectName.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlProjectName.setBounds(new java.awt.Rectangle(8, 53, 120, 15));
				ivjlProjectName.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlProjectName;
	}
	/**
	 * Return the lVersion property value.
	 * @return JLabel
	 */
	private JLabel getlVersion() {
		if (ivjlVersion == null) {
			try {
				ivjlVersion = new JLabel();
				ivjlVersion.setName("lVersion");
				ivjlVersion.setLocation(new java.awt.Point(8, 215));
				ivjlVersion.setText("JLabel1");
				ivjlVersion.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjlVersion.setBounds(new java.awt.Rectangle(8, 215, 120, 15));
				ivjlVersion.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjlVersion;
	}
	/**
	 * Returns the preferred size of the pane
	 * 
	 * @return java.awt.Dimension
	 */
	public java.awt.Dimension getPreferredSize() {
		// Fixed at 480 by 560 pixels whatever the content, which sets the dialog's starting size.
		return new java.awt.Dimension(480, 560);
	}
	/**
	 * Return the PropertyPanelBorderLayout property value.
	 * @return BorderLayout
	 */
	private BorderLayout getPropertyPanelBorderLayout() {
		BorderLayout ivjPropertyPanelBorderLayout = null;
		try {
			ivjPropertyPanelBorderLayout = new BorderLayout();
			ivjPropertyPanelBorderLayout.setVgap(0);
			ivjPropertyPanelBorderLayout.setHgap(0);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		return ivjPropertyPanelBorderLayout;
	}
	/**
	 * Return the showDialogAtNewFile property value.
	 * @return JCheckBox
	 */
	private JCheckBox getshowDialogAtNewFile() {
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
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjshowDialogAtNewFile;
	}
	/**
	 * Return the Statistic property value.
	 * @return JPanel
	 */
	private JPanel getStatistic() {
		// Besides the tab, this creates fHistoryTable, which initialize uses after building the
		// tab pane and loadFieldContents fills later.
		if (ivjStatistic == null) {
			try {
				ivjStatistic = new JPanel();
				ivjStatistic.setName("Statistic");
				ivjStatistic.setLayout(new BorderLayout());
				fHistoryTable = new JTable();
				ivjStatistic.add(new JScrollPane(fHistoryTable),BorderLayout.CENTER);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjStatistic;
	}
	/**
	 * Return the tChanged property value.
	 * @return JLabel
	 */
	private JLabel gettChanged() {
		if (ivjtChanged == null) {
			try {
				ivjtChanged = new JLabel();
				ivjtChanged.setName("tChanged");
				ivjtChanged.setLocation(new java.awt.Point(141, 48));
				ivjtChanged.setText("JLabel1");
				ivjtChanged.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjtChanged.setBounds(new java.awt.Rectangle(141, 48, 108, 15));
				ivjtChanged.setBounds(141, 48, 108, 15);
				ivjtChanged.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtChanged;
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
				ivjtChecked.setLocation(new java.awt.Point(140, 157));
				ivjtChecked.setInitialValue("");
				ivjtChecked.setColumns(60);
				ivjtChecked.setMask(0);
				ivjtChecked.setBounds(new java.awt.Rectangle(140, 157, 247, 19));
				// At most 60 characters; for the company field initialize raises the limit to 255
				// after this getter has run.
				ivjtChecked.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtChecked;
	}
	/**
	 * Return the tCompany property value.
	 * @return LengthRestrictedJTextField
	 */
	private LengthRestrictedJTextField getCompany() {
		if (ivjtCompany == null) {
			try {
				ivjtCompany = new LengthRestrictedJTextField();
				ivjtCompany.setName("tCompany");
				ivjtCompany.setLocation(new java.awt.Point(140, 184));
				ivjtCompany.setInitialValue("");
				ivjtCompany.setColumns(60);
				ivjtCompany.setMask(0);
				ivjtCompany.setBounds(new java.awt.Rectangle(140, 184, 247, 19));
				ivjtCompany.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtCompany;
	}
	/**
	 * Return the tCreated property value.
	 * @return JLabel
	 */
	private JLabel gettCreated() {
		if (ivjtCreated == null) {
			try {
				ivjtCreated = new JLabel();
				ivjtCreated.setName("tCreated");
				ivjtCreated.setLocation(new java.awt.Point(141, 20));
				ivjtCreated.setText("JLabel1");
				ivjtCreated.setMaximumSize(new java.awt.Dimension(45, 17));
				ivjtCreated.setBounds(new java.awt.Rectangle(141, 20, 108, 15));
				ivjtCreated.setBounds(141, 20, 108, 15);
				ivjtCreated.setMinimumSize(new java.awt.Dimension(45, 17));
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtCreated;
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
				ivjtCreator.setLocation(new java.awt.Point(140, 23));
				ivjtCreator.setInitialValue("");
				ivjtCreator.setColumns(60);
				ivjtCreator.setMask(0);
				ivjtCreator.setBounds(new java.awt.Rectangle(140, 23, 247, 19));
				ivjtCreator.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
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
				ivjtCustomer.setLocation(new java.awt.Point(140, 103));
				ivjtCustomer.setInitialValue("");
				ivjtCustomer.setColumns(60);
				ivjtCustomer.setMask(0);
				ivjtCustomer.setBounds(new java.awt.Rectangle(140, 103, 247, 19));
				ivjtCustomer.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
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
				ivjtDiagramnr.setLocation(new java.awt.Point(140, 130));
				ivjtDiagramnr.setInitialValue("");
				ivjtDiagramnr.setColumns(60);
				ivjtDiagramnr.setMask(0);
				ivjtDiagramnr.setBounds(new java.awt.Rectangle(140, 130, 247, 19));
				ivjtDiagramnr.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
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
				ivjtInstallationname.setLocation(new java.awt.Point(140, 76));
				ivjtInstallationname.setInitialValue("");
				ivjtInstallationname.setColumns(60);
				ivjtInstallationname.setMask(0);
				ivjtInstallationname.setBounds(new java.awt.Rectangle(140, 76, 247, 19));
				ivjtInstallationname.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtInstallationname;
	}
	/**
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
	 */
	public String getTitle() {
		// The drawing's file name is passed as an argument to the localized "Properties" text;
		// without a drawing the title is empty.
		if (fLogoDrawing!= null) {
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
				ivjtProjectName.setLocation(new java.awt.Point(140, 49));
				ivjtProjectName.setInitialValue("");
				ivjtProjectName.setColumns(60);
				ivjtProjectName.setMask(0);
				ivjtProjectName.setBounds(new java.awt.Rectangle(140, 49, 247, 19));
				ivjtProjectName.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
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
				ivjtVersion1.setLocation(new java.awt.Point(140, 211));
				ivjtVersion1.setInitialValue("");
				ivjtVersion1.setColumns(60);
				ivjtVersion1.setMask(0);
				ivjtVersion1.setBounds(new java.awt.Rectangle(140, 211, 64, 19));
				ivjtVersion1.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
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
				ivjtVersion2.setLocation(new java.awt.Point(216, 211));
				ivjtVersion2.setInitialValue("");
				ivjtVersion2.setColumns(60);
				ivjtVersion2.setMask(0);
				ivjtVersion2.setBounds(new java.awt.Rectangle(216, 211, 64, 19));
				ivjtVersion2.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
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
				ivjtVersion3.setLocation(new java.awt.Point(294, 211));
				ivjtVersion3.setInitialValue("");
				ivjtVersion3.setColumns(60);
				ivjtVersion3.setMask(0);
				ivjtVersion3.setBounds(new java.awt.Rectangle(294, 211, 64, 19));
				ivjtVersion3.setMaxLength(60);
			} catch (java.lang.Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjtVersion3;
	}
	/**
	 * Handle exceptions while building the panel. Exceptions are ignored.
	 * 
	 * @param exception
	 *            java.lang.Throwable
	 */
	private void handleException(Throwable exception) {
	}
	/**
	 * Lets the user pick an image file for the company icon.
	 */
	public void iconChooserButtonPressed() {
		// The current company text is used as the start file, so after an earlier choice the
		// chooser opens on that path; a plain company name becomes a relative File.
		File file = new File(getCompany().getText());
		LogoFileChooser fileChooser = new LogoFileChooser(file);

		fileChooser.setDialogSize(new Dimension(615,350));
		// The accessory shows a preview of the file under selection inside the chooser.
		fileChooser.setAccessory(new ImageFilePreviewer(fileChooser));
		fileChooser.setSelectedFile(file);

		// GIF files
		FileType gifFileType = FileType.getFileType("gif", Language.getString("dialog.fileChooser.gifFiles","GIF file"), Global.getIcon("Jpg.gif"));
		// JPG files
		FileType jpgFileType = FileType.getFileType("jpg", Language.getString("dialog.fileChooser.jpgFiles","JPG file"), Global.getIcon("Jpg.gif"));
		// BMP files
		FileType bmpFileType = FileType.getFileType("bmp", Language.getString("dialog.fileChooser.bmpFiles","BMP file"), Global.getIcon("Bmp.gif"));
		// PCX files
		FileType pcxFileType = FileType.getFileType("pcx", Language.getString("dialog.fileChooser.pcxFiles","PCX file"), Global.getIcon("Bmp.gif"));
		// TIF files
		FileType tifFileType = FileType.getFileType("tif", Language.getString("dialog.fileChooser.tiffFiles","TIFF file"), Global.getIcon("Bmp.gif"));
		// ICO files
		FileType icoFileType = FileType.getFileType("ico", Language.getString("dialog.fileChooser.icoFiles","ICO file"), Global.getIcon("Bmp.gif"));
		// CUR files
		FileType curFileType = FileType.getFileType("cur", Language.getString("dialog.fileChooser.curFiles","CUR file"), Global.getIcon("Bmp.gif"));

		// The group accepts all seven image types together; it is added first and made the active
		// filter below, while the single types let the user narrow the list.
		FileTypeGroup bitmapGraphicsFiles = FileTypeGroup.getFileTypeGroup("bitmapGraphicsFiles", Language.getString("dialog.fileChooser.graphicFiles","Graphic files"));
		bitmapGraphicsFiles.addFileType(gifFileType);
		bitmapGraphicsFiles.addFileType(jpgFileType);
		bitmapGraphicsFiles.addFileType(bmpFileType);
		bitmapGraphicsFiles.addFileType(pcxFileType);
		bitmapGraphicsFiles.addFileType(tifFileType);
		bitmapGraphicsFiles.addFileType(icoFileType);
		bitmapGraphicsFiles.addFileType(curFileType);
		fileChooser.addChoosableFileFilter(bitmapGraphicsFiles);
		fileChooser.addChoosableFileFilter(gifFileType);
		fileChooser.addChoosableFileFilter(jpgFileType);
		fileChooser.addChoosableFileFilter(bmpFileType);
		fileChooser.addChoosableFileFilter(pcxFileType);
		fileChooser.addChoosableFileFilter(tifFileType);
		fileChooser.addChoosableFileFilter(icoFileType);
		fileChooser.addChoosableFileFilter(curFileType);

		fileChooser.setFileFilter(bitmapGraphicsFiles);

		fileChooser.setDialogTitle(
			Language.getString(
				"dialog.properties.generalTab.company.iconChooser.title",
				"Select company icon"));
		// Cancel or an error return leaves the company field untouched.
		if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}

		// The approved file replaces the company text with its full path.
		file = (File) fileChooser.getSelectedFile();
		if (file != null) {
			getCompany().setText(file.getPath());
		}
	}
	/**
	 * initConnections
	 */
	private void initConnections() throws java.lang.Exception {
		// Only the choose-icon button is wired here; the keyboard actions are registered directly
		// in initialize.
		getbChooseIcon().addActionListener(ivjEventHandler);
	}
	/**
	 * Initialize class
	 */
	private void initialize() {
		// The tab pane is built first, and with it every general field and fHistoryTable, before
		// the listeners are wired. A failure inside the try is dropped, and the steps after it
		// still run.
		try {
			setName("PropertyPanel");
			setBounds(0, 0, 600, 400);
			setLayout(getPropertyPanelBorderLayout());
			setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
			setMinimumSize(new java.awt.Dimension(0, 400));
			setSize(562, 400);
			add(getJTabPane(), "Center");
			initConnections();
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
		// Raised outside the try and after getCompany() has set 60, so the company field can hold
		// a longer value such as an image file path.
		getCompany().setMaxLength(255);
		// The sub-panels receive fLogoDrawing, which is null unless the drawing constructor was
		// used.
		fDimensionPanel = new DrawingDimensionPanel(fLogoDrawing); 
		getJTabPane().add(fDimensionPanel);

		fPCLogoPropertyPanel = new PCLogoPropertyPanel(model, fLogoDrawing);
		getJTabPane().add(fPCLogoPropertyPanel);

		// Ctrl+F toggles company abbreviation and the display of deleted history entries
		registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {				
				// One key stroke flips both settings, so the full company name and the deleted
				// entries appear and disappear together.
				getHistoryTableModel().setAbbreviateCompany(!getHistoryTableModel().isAbbreviateCompany());
				fshowDeleted = !fshowDeleted;
				// Showing deleted entries swaps in a new list of the live entries followed by the
				// deleted ones. Live rows removed from this merged list are also removed from fHistoryClone.
				if(fshowDeleted) {
					// Live entries come first and deleted ones after, so live rows keep the same
					// indices as in fHistoryClone, which removeRow relies on.
					List list = new ArrayList(fHistoryClone.size() + fDelHistoryClone.size());
					list.addAll(fHistoryClone);
					list.addAll(fDelHistoryClone);
					getHistoryTableModel().setDrawingHistory(list);
				}
				else {				
					// Returning to the live view shows fHistoryClone directly, which already lacks
					// any live row removed while the merged view was shown.
					getHistoryTableModel().setDrawingHistory(fHistoryClone);
				}
				updateHistoryTable();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Delete removes the selected history rows from anywhere in the window, because the
		// binding is registered for the focused window rather than for the table.
		registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				deleteSelectedLinesInHistory();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		fHistoryTable.setDragEnabled(true);
	}
	/**
	 * Tells the history model's listeners that every row may have changed; it is called after each
	 * list swap and after deletions.
	 */
	protected void updateHistoryTable() {
		getHistoryTableModel().fireTableDataChanged();
	}

	protected void deleteSelectedLinesInHistory() {
		// Each selected index goes to removeRow one at a time, and removeRow ignores the last row
		// and out-of-range indices. The selection holds rows of the sorted view, which are turned
		// into rows of the history model and removed from the highest down.
		int[] selectedRows = fHistoryTable.getSelectedRows();
		DrawingHistoryTableModel tableModel = getHistoryTableModel();
		for (int i = 0; i < selectedRows.length; i++) {
			// The cast requires the TableSorter installed by loadFieldContents; before that call
			// the table still has its default model and the cast fails.
			selectedRows[i] = ((TableSorter) fHistoryTable.getModel()).getRowInOriginalTable(selectedRows[i]);
		}
		// Sorting and then walking down keeps each index valid. With model rows 1 and 3 selected
		// in 5 rows, 3 goes first and then 1; going upward would remove 1 and then hit the former
		// row 4 at index 3.
		Arrays.sort(selectedRows);
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			tableModel.removeRow(selectedRows[i]);
		}
		updateHistoryTable();
	}

	/**
	 * Writes straight into the ivj fields built by initialize and reads the history from
	 * fLogoDrawing, so the panel must have been built with a drawing.
	 */
	public void loadFieldContents() throws ProgramException {
		
		ivjtCreator.setText(model.getCreator());
		ivjtProjectName.setText(model.getProjectname());
		ivjtInstallationname.setText(model.getInstallationname());
		ivjtCustomer.setText(model.getCustomer());
		ivjtDiagramnr.setText(model.getDiagramnr());
		ivjtChecked.setText(model.getChecked());
		ivjtCompany.setText(model.getCompany());
		// The version is split on dots into at most three fields: "1.2.3" fills all three, "2.5"
		// leaves the third field as it was, and because StringTokenizer skips empty parts "1..3"
		// puts "1" and "3" into the first two fields. Parts after the third are dropped.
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
		ivjshowDialogAtNewFile.setSelected( model.getShowDialogAtNewFile());
        DateFormat dataFormat =
			DateFormat.getDateInstance(DateFormat.SHORT, Language.getLocale());
		DateFormat timeFormat=
			DateFormat.getTimeInstance(DateFormat.SHORT, Language.getLocale());

		ivjCommentTextArea.setText(model.getComment());

		getCompany().setToolTipText(Language.getString("dialog.properties.generalTab.company.tooltip","Companyname or filename of copany icon"));

		fDimensionPanel.loadFieldContents();
		fPCLogoPropertyPanel.loadFieldContents();
		List history = fLogoDrawing.getWiringDiagram().getDrawingProperties().getDrawingHistory();
		// Each entry is cloned, so comment edits in the table do not touch the drawing until
		// storeFieldContents hands over the list.
		fHistoryClone = new ArrayList(history.size());
		Iterator historyIterator = history.iterator();
		while (historyIterator.hasNext()) {
			DrawingHistoryEntry historyEntry = (DrawingHistoryEntry)historyIterator.next();
			fHistoryClone.add(historyEntry.clone());
		}
		
		getHistoryTableModel().setDrawingHistory(fHistoryClone);

		List delHistory = fLogoDrawing.getWiringDiagram().getDrawingProperties().getDeletedHistory();
		fDelHistoryClone = new ArrayList(delHistory.size());
		Iterator delHistoryIterator = delHistory.iterator();
		while (delHistoryIterator.hasNext()) {
			DrawingHistoryEntry entry = (DrawingHistoryEntry)delHistoryIterator.next();
			// Deleted entries are copied by reference, not cloned, into a fresh list that
			// removeRow may extend.
			fDelHistoryClone.add(entry);
		}
		
        // A new sorter is made on each load over the same history model, so the table shows the
        // freshly set list with sortable headers.
        TableSorter sorter = new TableSorter(getHistoryTableModel()); 		
		fHistoryTable.setModel(sorter);
		sorter.addMouseListenerToHeaderInTable(fHistoryTable);
		// Set after setModel, because JTable rebuilds its columns from the new model and would
		// drop a renderer set earlier.
		fHistoryTable.getColumnModel().getColumn(1).setCellRenderer(new DateTableCellRenderer());
	}
	/**
	 * Odds and ends
	 * 
	 * @param args
	 *            java.lang.String[]
	 */

	public static void main(java.lang.String[] args) {
		// Shows the panel in a bare frame with no model or drawing; nothing is loaded, so the
		// fields keep their placeholder texts.
		try {
			javax.swing.JFrame frame = new javax.swing.JFrame();
			PropertyPanel aPropertiesPanel;
			aPropertiesPanel = new PropertyPanel();
			frame.getContentPane().add("Center", aPropertiesPanel);
			frame.setSize(aPropertiesPanel.getSize());
			frame.setVisible(true);
		} catch (java.lang.Throwable exception) {
			System.err.println("Exception occurred in main() of javax.swing.JPanel");
			exception.printStackTrace(System.out);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#setLabels()
	 */
	public void setLabels() {
		// The titles are set by index and must follow the tab order built in getJTabPane and
		// initialize: general, comment, statistic, dimensions, parameters.
		String[] tabs = new String[5];
		tabs[0] = Language.getString("dialog.properties.generalTab.label","General"); 
		tabs[1] = Language.getString("dialog.properties.commentTab.label","Comment");
		tabs[2] = Language.getString("dialog.properties.statisticTab.label","Statistic");
		tabs[3] = fDimensionPanel.getTitle(); 
		tabs[4] = fPCLogoPropertyPanel.getTitle(); 
		for (int i=0; i<tabs.length; ++i) {
			ivjJTabPane.setTitleAt(i,tabs[i]);
		}
		ivjlCreator.setText(Language.getString("dialog.properties.generalTab.creator", "Creator:"));
		ivjlProjectName.setText(Language.getString("dialog.properties.generalTab.projectName","Projectname:"));
		ivjlInstallationName.setText(Language.getString("dialog.properties.generalTab.installationName","Installationname:"));
		ivjlCustomer.setText(Language.getString("dialog.properties.generalTab.customer", "Customer:"));
		ivjlDiagramnr.setText(Language.getString("dialog.properties.generalTab.diagramnr","Diagram-No.:"));
		ivjlChecked.setText(Language.getString("dialog.properties.generalTab.checked","Checked:"));
		ivjlCompany.setText(Language.getString("dialog.properties.generalTab.company","Company:"));
		ivjlVersion.setText(Language.getString("dialog.properties.generalTab.version","Version:"));
		ivjshowDialogAtNewFile.setText(Language.getString("dialog.properties.generalTab.showAtNewFile","Show when creating a new file"));
		// The button's "..." placeholder gives way to an icon-only look.
		getbChooseIcon().setIcon(Global.getIcon("Open.gif"));
		getbChooseIcon().setText("");
		fDimensionPanel.setLabels();
		// A parameter panel with no elements is taken out of the tab pane; otherwise it gets its
		// own labels.
		if (!fPCLogoPropertyPanel.hasElements()) {
			getJTabPane().remove(fPCLogoPropertyPanel);
		} else {
			fPCLogoPropertyPanel.setLabels();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see DE.allevel.ad.logo.app.comp.DataInputPanel#storeFieldContents()
	 */
	public void storeFieldContents() {
		// Field values go back to the model without further checks; callers are expected to have
		// passed checkFieldContents first.
		model.setCreator(ivjtCreator.getText());
		model.setProjectname(ivjtProjectName.getText());
		model.setInstallationname(ivjtInstallationname.getText());
		model.setCustomer(ivjtCustomer.getText());
		model.setDiagramnr(ivjtDiagramnr.getText());
		model.setChecked(ivjtChecked.getText());
		model.setCompany(ivjtCompany.getText());
		String version = ivjtVersion1.getText() + "." + ivjtVersion2.getText() + "." + ivjtVersion3.getText();
		model.setVersion(version);
		model.setShowDialogAtNewFile( ivjshowDialogAtNewFile.isSelected());
		model.setComment(ivjCommentTextArea.getText());
		fDimensionPanel.storeFieldContents();
		fPCLogoPropertyPanel.storeFieldContents();
		// The drawing is marked modified on every store, whether or not checkChanged found a
		// difference.
		fLogoDrawing.setModified(true);
		// The history lists are handed over only when the table was changed and the merged view is
		// off; after a store made in the merged view, edits and deletions are not written back.
		if(!fshowDeleted && fHistoryTableModel.isModified()){
			DrawingProperties drawingProperties = fLogoDrawing.getWiringDiagram().getDrawingProperties(); 
			drawingProperties.setDrawingHistory(fHistoryClone);
			drawingProperties.setDeletedHistory(fDelHistoryClone);
		}
	}

	/**
	 * Created once and reused across loads, so its fModified flag and abbreviation setting persist
	 * when loadFieldContents runs again.
	 */
	protected DrawingHistoryTableModel getHistoryTableModel() {
		if(fHistoryTableModel == null) {
		  fHistoryTableModel = new DrawingHistoryTableModel();
		}
		return fHistoryTableModel;
	}
	/**
	 * Activate the parameters tab.
	 */
	public void activateParameterTab() {
			// Selects the parameter panel's tab.
			getJTabPane().setSelectedComponent(fPCLogoPropertyPanel);		
	}
}
