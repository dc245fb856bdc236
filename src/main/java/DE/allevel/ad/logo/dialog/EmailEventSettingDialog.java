/*
 * Builds the settings panel that ties marker and controller events to email notifications: a table
 * of up to 16 rows, each holding an event, a subject/content pair and eight receiver-group flags,
 * with a subject field and content area below it that edit the selected row. loadFieldContents
 * fills the table from the wiring diagram's EmailEventMappingInfo, checkFieldContents validates
 * the rows and shows the first error found, and storeFieldContents clears that model and writes
 * back each row whose three cells are set. Selecting a row copies its subject and content into the
 * editors. Document listeners then write every edit back into the row's EmailSubjectObj and may
 * append a blank row. The event choices come from a static id-to-label map, filtered by the
 * markers used in the diagram.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.kop.app.LogoDrawingKOP;
import DE.allevel.ad.kop.model.block.CoilBlock;
import DE.allevel.ad.logo.app.comp.ByteLengthRestrictedJTextArea;
import DE.allevel.ad.logo.app.comp.ByteLengthRestrictedJTextField;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.LogoJMenuItem;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IndexedJTablePanel;
import DE.allevel.ad.logo.dialog.comp.TableCellListener;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.block.MarkerBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.EmailEventMappingInfo;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Document;

/**
 * The table model is the only store of edits until storeFieldContents runs; the DataInputPanel
 * load, check and store methods are overridden near the end.
 */
public class EmailEventSettingDialog extends DataInputPanel {

    /**
     * Mapping object held by the wiring diagram; storeFieldContents clears and refills it in
     * place, so edits reach the diagram only through that method.
     */
    private EmailEventMappingInfo fModel;

    private Hardware fHardware;

    /**
     * Event table whose column order follows the INDEX_ constants: the event column holds an
     * EventMakerObj, the subject column an EmailSubjectObj, and the group column a Vector of eight
     * 0/1 Integers.
     */
    private RasterJTable fTable;

    private EmailIndexedJTablePanel indexedJTablePanel;

    /**
     * Row limit passed to the indexed panel and checked before the automatic row appends in
     * changeEmail and loadFieldContents.
     */
    private static final int MAX_RECORD_COUNT = 16;

    /**
     * Header labels, in the same order as the INDEX_ constants below.
     */
    private String[] fColumnName = { Language.getString("panel.emailEventSetting.eventMarker", "Event&Marker"),
            Language.getString("panel.emailEventSetting.emailSubject", "Email Subject"),
            Language.getString("panel.emailEventSetting.receiverGroup", "Receiver Group") };

    private static final int INDEX_EVENT_MAKER = 0;

    private static final int INDEX_EMAIL_SUBJECT = 1;

    private static final int INDEX_RECEIVER_GROUP = 2;

    /**
     * Byte limits for the subject field and the content area; checkFieldContents checks the
     * content limit again after line breaks become CRLF.
     */
    private static final int EMAIL_SUBJECT_TEXT_LEN = 127;

    private static final int EMAIL_CONTENT_TEXT_LEN = 511;

    private JTextField emailSubject = null;

    private JTextArea emailContentTextArea = null;

    /**
     * Static id-to-label map shared by all instances. LinkedHashMap keeps insertion order, so
     * combos list M1 to M64 first and then the four events. Labels are resolved through Language
     * once, when the class loads.
     */
    private static Map<Integer, String> eventMakers = new LinkedHashMap<>();

    /**
     * Number of receiver-group check boxes, and the length every group vector must have.
     */
    private static final int RECEIVER_GROUP_NUMBER = 8;

    static {
        // Ids 1 to 64 map to marker names "M1" to "M64". Ids from 128 up carry localized event
        // labels, and getEventMaker offers all of them regardless of the diagram.
        for (int i = 1; i <= 64; i++) {
            eventMakers.put(i, "M" + i);
        }
        eventMakers.put(128, Language.getString("panel.emailEventSetting.event.poweron", "Power On"));
        eventMakers.put(129, Language.getString("panel.emailEventSetting.event.run2stop", "Run->Stop"));
        eventMakers.put(130, Language.getString("panel.emailEventSetting.event.stop2run", "Stop->Run"));
        eventMakers.put(254,
                Language.getString("panel.emailEventSetting.event.programcleared", "User program cleared"));
    }

    /**
     * Prefix-plus-number names of the markers used in the diagram. It is computed once in the
     * constructor and filters the event combo.
     */
    private Set<String> existMarkerBlock;

    /**
     * Combo shared with the surrounding dialog. checkFieldContents reads its current selection, so
     * a hardware choice made after construction is the one checked.
     */
    private JComboBox<Hardware> hardwareCombo;

    public EmailEventSettingDialog(LogoDrawing logoDrawing, JComboBox<Hardware> hardwareCombo, Hardware hardware) {
        this.hardwareCombo = hardwareCombo;
        this.fHardware = hardware;
        this.fModel = logoDrawing.getWiringDiagram().getEmailEventMapping();
        // Must run before initComponents, because getEventMaker filters on this set while the
        // table columns are set up.
        this.existMarkerBlock = getExistMarkerBlock(logoDrawing);
        initComponents();
    }

    /**
     * Only an exact LogoDrawingKOP class takes the coil path; a subclass falls through to the
     * marker-block path. On the coil path, each coil whose referenced output block is a
     * MarkerBlock contributes that marker. Both paths drop the numbers rejected by
     * isNotSpecialMarker and collect into a set, so a marker used by several blocks appears once.
     */
    private Set<String> getExistMarkerBlock(LogoDrawing logoDrawing) {
        Vector<Block> blocks = logoDrawing.getWiringDiagram().getBlocks();
        if (logoDrawing.getClass().equals(LogoDrawingKOP.class)) {
            return blocks.stream()
                    .filter(CoilBlock.class::isInstance)
                    .map(CoilBlock.class::cast)
                    .filter(this::isOutputBlockMarker)
                    .map(this::getMarkerFromCoil)
                    .filter(this::isNotSpecialMarker)
                    .map(this::getMakerDescription)
                    .collect(Collectors.toSet());
        }
        return blocks.stream()
                .filter(MarkerBlock.class::isInstance)
                .map(MarkerBlock.class::cast)
                .filter(this::isNotSpecialMarker)
                .map(this::getMakerDescription)
                .collect(Collectors.toSet());
    }

    /**
     * Builds names in the same form as the combo labels; for example, a prefix "M" with number 5
     * gives "M5". This lets the contains test in getEventMaker match them.
     */
    private String getMakerDescription(MarkerBlock markerBlock) {
        return markerBlock.getNumberPrefix() + markerBlock.getNumber();
    }

    /**
     * Callers filter with isOutputBlockMarker first; without that, this cast throws
     * ClassCastException for any other kind of output block.
     */
    private MarkerBlock getMarkerFromCoil(CoilBlock coilBlock) {
        OutputBlock outputBlock = coilBlock.getReferencedOutputBlock();
        return (MarkerBlock) outputBlock;
    }

    /**
     * isInstance is false for null, so a coil with no referenced output block is skipped.
     */
    private boolean isOutputBlockMarker(CoilBlock coilBlock) {
        OutputBlock outputBlock = coilBlock.getReferencedOutputBlock();
        if (MarkerBlock.class.isInstance(outputBlock)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for block numbers 8 and 25 through 31, so those markers never enter
     * existMarkerBlock and cannot be chosen as events.
     */
    private <T extends Block> boolean isNotSpecialMarker(T block) {
        boolean result = true;
        if (block.getNumber() == 8 || block.getNumber() == 25 || block.getNumber() == 26
                || block.getNumber() == 27 || block.getNumber() == 28 || block.getNumber() == 29
                || block.getNumber() == 30 || block.getNumber() == 31) {
            result = false;
        }
        return result;
    }

    /**
     * Builds the table section before the subject and content editors. The selection listener and
     * changeEmail read emailSubject and emailContentTextArea, which exist only after
     * getEventEmailConetentPanel runs, so no row can be handled before this method returns.
     */
    private void initComponents() {
        VerticalRasterPanel content = new VerticalRasterPanel();
        setLayout(new BorderLayout(0, 0));

        LogoSettingTitlePanel emailEventTitle = new LogoSettingTitlePanel("dialog.logoSetting.email.emailEvent",
                "Email Event", true);
        VerticalRasterPanel emailEventTitleContent = new VerticalRasterPanel();
        emailEventTitleContent.add(getEmailEventPanel());
        emailEventTitleContent.addVerticalRasterGap();
        emailEventTitleContent.add(getEmailEventNotePanel());
        emailEventTitle.getContentPane().add(emailEventTitleContent);

        content.add(emailEventTitle);

        LogoSettingTitlePanel eventEmailConetentTitle = new LogoSettingTitlePanel(
                "dialog.logoSetting.email.eventEmailConetent", "Email Event Content", true);
        eventEmailConetentTitle.add(getEventEmailConetentPanel());
        content.add(eventEmailConetentTitle);
        add(content);
    }

    private JPanel getEmailEventNotePanel() {
        LeftHorizontalRasterPanel panel = new LeftHorizontalRasterPanel();
        JLabel jLabel = new JLabel();
        jLabel.setText(Language.getString("dialog.logoSetting.email.eventNote",
                "<html>Note: Event&Marker is mandatary to fill in. Otherwise, all configuration for this event item will not be saved.</html>"));
        panel.add(jLabel);
        return panel;
    }

    private JPanel getEmailEventPanel() {
        LeftHorizontalRasterPanel panel = new LeftHorizontalRasterPanel();
        // One listener serves both editors: an edit in either one pushes both current texts into
        // the selected row through changeEmail.
        DocumentListener emailDocListener = new DocumentListener() {
            public void removeUpdate(DocumentEvent e) {
                changeEmail(emailSubject.getText(), emailContentTextArea.getText());
            }

            public void insertUpdate(DocumentEvent e) {
                changeEmail(emailSubject.getText(), emailContentTextArea.getText());
            }

            public void changedUpdate(DocumentEvent e) {
                changeEmail(emailSubject.getText(), emailContentTextArea.getText());
            }
        };
        // The subject column is read-only in the table; its EmailSubjectObj is edited only through
        // the text field and area below.
        DefaultTableModel model = new DefaultTableModel(fColumnName, 0) {

            public boolean isCellEditable(int row, int column) {
                if (column == INDEX_EMAIL_SUBJECT) {
                    return false;
                }
                return true;
            }
        };

        fTable = new RasterJTable(model) {
            public void editingStopped(ChangeEvent e) {
                super.editingStopped(e);
            }
        };

        // Whole-row single selection with no row sorter, so the selected view row is also the
        // model row the listeners read.
        fTable.setCellSelectionEnabled(false);
        fTable.setRowSelectionAllowed(true);
        fTable.setAutoCreateRowSorter(false);
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.setEnabled(true);

        // Loads the selected row's subject and content into the editors and enables them.
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events during a drag and a cleared selection, where the row
                // is -1.
                if (!e.getValueIsAdjusting()) {
                    int selectRow = fTable.getSelectedRow();
                    fTable.getSelectedColumn();
                    if (selectRow < 0) {
                        return;
                    }
                    Document emailSubjectDoc = emailSubject.getDocument();
                    Document emailContentDoc = emailContentTextArea.getDocument();
                    // The listeners are detached while the editors load. Otherwise setText would
                    // call changeEmail, rewriting the row and possibly appending rows just because
                    // the user switched rows.
                    emailSubjectDoc.removeDocumentListener(emailDocListener);
                    emailContentDoc.removeDocumentListener(emailDocListener);
                    Object obj = fTable.getValueAt(selectRow, INDEX_EMAIL_SUBJECT);
                    EmailSubjectObj emailSubjectObj;
                    // A row without a subject object gets an empty one stored now, so later edits
                    // have an object to write into.
                    if (obj == null) {
                        emailSubjectObj = new EmailSubjectObj();
                        fTable.setValueAt(emailSubjectObj, selectRow, INDEX_EMAIL_SUBJECT);
                    } else {
                        emailSubjectObj = (EmailSubjectObj) obj;
                    }
                    // The editors start disabled and are enabled on the first row selection; the
                    // content area copies the field's background so the two match.
                    emailSubject.setEnabled(true);
                    emailSubject.setText(emailSubjectObj.getEmailSubject());
                    emailContentTextArea.setEnabled(true);
                    emailContentTextArea.setBackground(emailSubject.getBackground());
                    emailContentTextArea.setText(emailSubjectObj.getEmailContent());
                    emailSubjectDoc.addDocumentListener(emailDocListener);
                    emailContentDoc.addDocumentListener(emailDocListener);
                }
            }
        });

        // Wraps fTable in the indexed panel, capped at MAX_RECORD_COUNT rows, with a preferred
        // size of 30 by 10 raster units.
        indexedJTablePanel = new EmailIndexedJTablePanel(fTable, MAX_RECORD_COUNT);
        indexedJTablePanel
                .setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 30, RasterConstants.RASTER_SIZE * 10));
        DefaultTableColumnModel columnModel = (DefaultTableColumnModel) fTable.getColumnModel();
        handleTableColumnModel(columnModel);
        panel.add(indexedJTablePanel);
        return panel;
    }

    /**
     * Writes both texts into the selected row's EmailSubjectObj, creating one if the cell is null,
     * and does nothing when no row is selected. Example: with 3 rows where row 2 holds an event,
     * group 1 ticked and non-blank texts, typing in the content area appends row 3, as long as the
     * panel reports that a row is needed.
     */
    private void changeEmail(String emailSubject, String emailContent) {
        int selectRow = fTable.getSelectedRow();
        EmailSubjectObj emailSubjectObj;
        if (selectRow != -1) {
            Object obj = fTable.getValueAt(selectRow, INDEX_EMAIL_SUBJECT);
            if (obj == null) {
                emailSubjectObj = new EmailSubjectObj();
                fTable.setValueAt(emailSubjectObj, selectRow, INDEX_EMAIL_SUBJECT);
            } else {
                emailSubjectObj = (EmailSubjectObj) obj;
            }
            emailSubjectObj.setEmailSubject(emailSubject);
            emailSubjectObj.setEmailContent(emailContent);
            // A new row is appended only below the last row, only when that row is complete per
            // isRowIntegrity, and only while fewer than 16 rows exist.
            if (selectRow == fTable.getRowCount() - 1 && isRowIntegrity(selectRow)
                    && indexedJTablePanel.lastRowNeedInsert() && fTable.getRowCount() < MAX_RECORD_COUNT) {
                indexedJTablePanel.addRowIntoJTable(selectRow + 1, null);
            }
            // Refreshes the table so the subject column shows the new text at once.
            fTable.updateUI();
        }
    }

    /**
     * Places the labels in one column and the subject field and content area in the next; both
     * editors start disabled until a row is selected.
     */
    private JPanel getEventEmailConetentPanel() {
        HorizontalRasterPanel panel = new HorizontalRasterPanel();
        VerticalRasterPanel lablePanel = new VerticalRasterPanel();
        JLabel emailSubjectLable = new JLabel(
                Language.getString("dialog.logoSetting.email.emailSubjectLable", "Email subject:"));
        JLabel emailContentLable = new JLabel(
                Language.getString("dialog.logoSetting.email.emailContentLable", "Email content:"));
        lablePanel.add(emailSubjectLable);
        lablePanel.addVerticalRasterGap();
        lablePanel.add(emailContentLable);

        VerticalRasterPanel contentPanel = new VerticalRasterPanel();
        emailSubject = getEmailSubjectTextField();
        emailSubject.setEnabled(false);
        JPanel emailContentPanel = getEmailContentPanel();
        emailContentTextArea.setEnabled(false);
        emailContentTextArea.setBackground(emailSubject.getBackground());
        contentPanel.add(emailSubject);
        contentPanel.add(emailContentPanel);

        panel.addHorizontalRasterGap();
        panel.add(lablePanel);
        panel.add(contentPanel);
        return panel;
    }

    /**
     * A row is complete when all three cells are non-null, at least one group flag equals 1, and
     * EmailSubjectObj.isEmpty is false, meaning both texts contain non-blank characters. Example:
     * groups [0,0,1,0,0,0,0,0], subject "Alarm" and blank content give false.
     */
    private boolean isRowIntegrity(int selectRow) {
        Object eventMakerObj = fTable.getValueAt(selectRow, INDEX_EVENT_MAKER);
        Object emailSubjectObj = fTable.getValueAt(selectRow, INDEX_EMAIL_SUBJECT);
        Object receiverGroupObj = fTable.getValueAt(selectRow, INDEX_RECEIVER_GROUP);
        boolean enableAddNewRow;
        if (null == eventMakerObj || null == receiverGroupObj || null == emailSubjectObj) {
            enableAddNewRow = false;
        } else {
            @SuppressWarnings("unchecked")
            Vector<Integer> receiverGroup = (Vector<Integer>) receiverGroupObj;
            EmailSubjectObj eso = (EmailSubjectObj) emailSubjectObj;
            boolean isGroupExist = receiverGroup.stream().anyMatch(k -> k == 1);
            if (isGroupExist && !eso.isEmpty()) {
                enableAddNewRow = true;
            } else {
                enableAddNewRow = false;
            }
        }
        return enableAddNewRow;
    }

    private JPanel getEmailContentPanel() {
        HorizontalRasterPanel panel = new HorizontalRasterPanel();
        // The area returns its content with CRLF line breaks, the same form that
        // checkFieldContents measures and storeFieldContents stores.
        emailContentTextArea = new EmailLengthRestrictedJTextArea(EMAIL_CONTENT_TEXT_LEN);
        emailContentTextArea.setBorder(BorderFactory.createLineBorder(new Color(171, 173, 179)));
        emailContentTextArea.setLineWrap(true);
        emailContentTextArea.setWrapStyleWord(true);
        JScrollPane comment = new JScrollPane(emailContentTextArea);
        comment.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.RASTER_SIZE * 5));
        comment.setAutoscrolls(true);
        comment.setBorder(BorderFactory.createEmptyBorder());
        panel.add(comment);
        return panel;
    }

    /**
     * Normalises every line break to CRLF. Existing CRLF pairs are first reduced to LF so they are
     * not doubled: "a\r\nb\nc" becomes "a\nb\nc" and then "a\r\nb\r\nc".
     */
    private static String changeBreakString(String source) {
        return source.replaceAll("\\r\\n", "\n").replaceAll("\n", "\r\n");
    }

    private JTextField getEmailSubjectTextField() {
        JTextField field = new ByteLengthRestrictedJTextField(EMAIL_SUBJECT_TEXT_LEN);
        field.setPreferredSize(
                new Dimension(RasterConstants.RASTER_SIZE * 24, RasterConstants.JTEXT_FIELD_HEIGHT));
        return field;
    }

    /**
     * The event column edits through a combo that opens on a single click. The subject column only
     * renders. The group column uses the check-box panel as both renderer and editor.
     */
    private void handleTableColumnModel(DefaultTableColumnModel columnModel) {
        columnModel.getColumn(INDEX_EVENT_MAKER).setPreferredWidth(RasterConstants.RASTER_SIZE * 6);
        JComboBox<EventMakerObj> eventMaker = getEventMaker();
        DefaultCellEditor eventMakerEditor = new DefaultCellEditor(eventMaker);
        eventMakerEditor.setClickCountToStart(1);
        columnModel.getColumn(INDEX_EVENT_MAKER).setCellEditor(eventMakerEditor);
        columnModel.getColumn(INDEX_EVENT_MAKER).setCellRenderer(new EventMakerRenderer());

        columnModel.getColumn(INDEX_EMAIL_SUBJECT).setPreferredWidth(RasterConstants.RASTER_SIZE * 9);
        columnModel.getColumn(INDEX_EMAIL_SUBJECT).setCellRenderer(new EmailSubjectRenderer());

        columnModel.getColumn(INDEX_RECEIVER_GROUP).setPreferredWidth(RasterConstants.RASTER_SIZE * 15);
        columnModel.getColumn(INDEX_RECEIVER_GROUP).setCellRenderer(new ReceiverGroupRenderer());
        columnModel.getColumn(INDEX_RECEIVER_GROUP).setCellEditor(new ReceiverGroupEditor());
    }

    /**
     * Keeps markers found in the diagram plus every entry with id 128 or more, and drops markers
     * the diagram does not use. The combo renderer then marks entries that are already used in
     * some row.
     */
    private JComboBox<EventMakerObj> getEventMaker() {
        List<EventMakerObj> events = eventMakers.entrySet().stream()
                .map(entry -> new EventMakerObj(entry.getKey(), entry.getValue()))
                .filter(eventMakerObj -> existMarkerBlock.contains(eventMakerObj.getName())
                || eventMakerObj.getId() >= 128)
                .collect(Collectors.toList());
        Vector<EventMakerObj> eventVector = new Vector<EventMakerObj>(events);
        JComboBox<EventMakerObj> comboBox = new JComboBox<EventMakerObj>(eventVector);
        comboBox.setRenderer(new EventMakersComboRenderer(fTable));
        return comboBox;
    }

    public String getTitle() {
        return Language.getString("dialog.logoSetting.email.emailEventSettings", "Email Event Settings");
    }

    /**
     * Returns the localized title, so the panel shows that title wherever it is turned into a
     * string.
     */
    public String toString() {
        return getTitle();
    }

    /**
     * Shows only the subject text of an EmailSubjectObj; the content is visible only in the area
     * below.
     */
    private static class EmailSubjectRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Color background
            if (table.isRowSelected(row)) {
                // Colours follow row selection rather than the isSelected argument, so every cell
                // of the selected row is highlighted.
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            // A null cell is passed to the superclass as null; a non-null value must be an
            // EmailSubjectObj, or the cast fails.
            if (value != null) {
                EmailSubjectObj emailSubjectObj = (EmailSubjectObj) value;
                return super.getTableCellRendererComponent(table, emailSubjectObj.getEmailSubject(), isSelected,
                        hasFocus, row, column);
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
    }

    /**
     * Shows the event's name, and an empty string for a null cell.
     */
    private static class EventMakerRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Color background
            if (table.isRowSelected(row)) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            if (value != null) {
                EventMakerObj eventMakerObj = (EventMakerObj) value;
                return super.getTableCellRendererComponent(table, eventMakerObj.getName(), isSelected, hasFocus, row,
                        column);
            }
            return super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        }
    }

    /**
     * List renderer for the event combo. An entry already chosen in any table row, including the
     * row being edited, is drawn disabled and red. It can still be selected; repeats are caught
     * later by checkFieldContents.
     */
    private static class EventMakersComboRenderer extends DefaultListCellRenderer {

        private RasterJTable fTable;

        public EventMakersComboRenderer(RasterJTable fTable) {
            this.fTable = fTable;
        }

        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            if (value != null) {
                EventMakerObj eventMakerObj = (EventMakerObj) value;
                boolean isReference = false;
                // Scans every row for each rendered entry; the match uses EventMakerObj.equals,
                // which compares id and name.
                for (int i = 0; i < fTable.getRowCount(); i++) {
                    EventMakerObj rowMaker = (EventMakerObj) fTable.getValueAt(i, INDEX_EVENT_MAKER);
                    if (rowMaker != null) {
                        if (rowMaker.equals(eventMakerObj)) {
                            isReference = true;
                            break;
                        }
                    }
                }
                DefaultListCellRenderer dcr = (DefaultListCellRenderer) super.getListCellRendererComponent(list,
                        eventMakerObj.getName(), index, isSelected, cellHasFocus);
                if (isReference) {
                    dcr.setEnabled(!isReference);
                    dcr.setForeground(Color.RED);
                }
                return dcr;
            }
            return super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
        }
    }

    /**
     * Eight check boxes labelled 1 to 8 in a centred flow. Index i in groups corresponds to
     * element i of a receiver-group vector.
     */
    protected class ReceiverGroupPanel extends JPanel {
        protected List<JCheckBox> groups = new ArrayList<JCheckBox>();

        public ReceiverGroupPanel() {
            for (int i = 1; i <= RECEIVER_GROUP_NUMBER; i++) {
                JCheckBox checkBox = new JCheckBox(i + "", false);
                checkBox.setBorder(new EmptyBorder(0, 0, 0, 0));
                groups.add(checkBox);
            }
            setOpaque(true);
            setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));
            groups.stream().forEach(c -> add(c));

        }
    }

    /**
     * One instance renders every group cell, so colours and all eight check states are reset on
     * each call. A non-null value must be a vector with at least eight elements, or get throws;
     * only the value 1 ticks a box.
     */
    class ReceiverGroupRenderer extends ReceiverGroupPanel implements TableCellRenderer {
        public ReceiverGroupRenderer() {
            super();
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column) {
            // Color background
            if (table.isRowSelected(row)) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
                for (int i = 0; i < RECEIVER_GROUP_NUMBER; i++) {
                    JCheckBox group = groups.get(i);
                    group.setBackground(table.getSelectionBackground());
                    group.setForeground(table.getSelectionForeground());
                }
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
                for (int i = 0; i < RECEIVER_GROUP_NUMBER; i++) {
                    JCheckBox group = groups.get(i);
                    group.setBackground(table.getBackground());
                    group.setForeground(table.getForeground());
                }
            }
            if (value != null) {
                @SuppressWarnings("unchecked")
                Vector<Integer> values = (Vector<Integer>) value;
                for (int i = 0; i < RECEIVER_GROUP_NUMBER; i++) {
                    JCheckBox group = groups.get(i);
                    int groupBit = values.get(i);
                    if (groupBit == 1) {
                        group.setSelected(true);
                    } else {
                        group.setSelected(false);
                    }
                }
            } else {
                groups.forEach(c -> c.setSelected(false));
            }
            return this;
        }
    }

    /**
     * Editor for the group column that uses the panel itself as the component. It keeps its
     * CellEditorListener entries in the JComponent listenerList. A click on any check box or on
     * the panel background stops editing at once, so each toggle is committed to the model
     * immediately.
     */
    class ReceiverGroupEditor extends ReceiverGroupPanel implements TableCellEditor {
        public ReceiverGroupEditor() {
            super();
            for (JCheckBox checkBox : groups) {
                checkBox.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        fireEditingStopped();
                    }
                });
            }
            addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    fireEditingStopped();
                }
            });
        }

        /**
         * Builds a fresh eight-element vector from the check states, 1 for ticked and 0 otherwise.
         * Example: boxes 1 and 3 ticked give [1, 0, 1, 0, 0, 0, 0, 0].
         */
        @Override
        public Object getCellEditorValue() {
            int[] defaultArray = new int[RECEIVER_GROUP_NUMBER];
            Vector<Integer> values = Arrays.stream(defaultArray).boxed().collect(Collectors.toCollection(Vector::new));
            for (int i = 0; i < RECEIVER_GROUP_NUMBER; i++) {
                JCheckBox group = groups.get(i);
                values.set(i, group.isSelected() ? 1 : 0);
            }
            return values;
        }

        /**
         * Editing starts on any event, including a single click.
         */
        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        @Override
        public boolean stopCellEditing() {
            fireEditingStopped();
            return true;
        }

        @Override
        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        @Override
        public void addCellEditorListener(CellEditorListener l) {
            listenerList.add(CellEditorListener.class, l);
        }

        @Override
        public void removeCellEditorListener(CellEditorListener l) {
            listenerList.remove(CellEditorListener.class, l);
        }

        /**
         * Loads the check states from the cell, or clears all of them for null; the same
         * eight-element rule as the renderer applies.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
                int column) {
            if (value != null) {
                @SuppressWarnings("unchecked")
                Vector<Integer> values = (Vector<Integer>) value;
                for (int i = 0; i < RECEIVER_GROUP_NUMBER; i++) {
                    JCheckBox group = groups.get(i);
                    int groupBit = values.get(i);
                    if (groupBit == 1) {
                        group.setSelected(true);
                    } else {
                        group.setSelected(false);
                    }
                }
            } else {
                groups.forEach(c -> c.setSelected(false));
            }
            return this;
        }

        /**
         * Created on the first notification and reused for every later one, with this editor as
         * its source.
         */
        protected transient ChangeEvent changeEvent = null;

        /**
         * The listener list stores the class and the listener in pairs, so the loop steps by two
         * from the end and only notifies CellEditorListener entries.
         */
        protected void fireEditingStopped() {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
                    if (changeEvent == null)
                        changeEvent = new ChangeEvent(this);
                    ((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
                }
            }
        }

        /**
         * Same pairwise walk as fireEditingStopped, calling editingCanceled instead.
         */
        protected void fireEditingCanceled() {
            // Guaranteed to return a non-null array
            Object[] listeners = listenerList.getListenerList();
            // Process the listeners last to first, notifying
            // those that are interested in this event
            for (int i = listeners.length - 2; i >= 0; i -= 2) {
                if (listeners[i] == CellEditorListener.class) {
                    if (changeEvent == null)
                        changeEvent = new ChangeEvent(this);
                    ((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
                }
            }
        }
    }

    /**
     * Adds Enter-key navigation, its own popup menu and a cell-edit listener on top of
     * IndexedJTablePanel; fTable and fPopupMenu are fields of that base class.
     */
    static class EmailIndexedJTablePanel extends IndexedJTablePanel {
        public EmailIndexedJTablePanel(RasterJTable jTable, int maxTableLine) {
            super(jTable, maxTableLine);
            Action handleEnter = new BatchEnterKeyAction();
            // Stores the action under the name "handleEnter" in the table's action map, so any
            // input binding that uses that name runs BatchEnterKeyAction.
            fTable.getActionMap().put("handleEnter", handleEnter);
        }

        /**
         * Commits any open edit first, so the new selection sees the value just entered. At the
         * lower-right corner it adds a row and moves to its event cell when there is room and
         * insertEnterAfterCurrentRow agrees, or wraps to row 0 when the table is full. Elsewhere
         * it moves one column right, or from the last column to the event cell of the next row,
         * and then scrolls the target cell into view.
         */
        public class BatchEnterKeyAction extends AbstractAction {

            @Override
            public void actionPerformed(ActionEvent e) {
                int selectedRow = fTable.getSelectedRow();
                int selectedColumn = fTable.getSelectedColumn();
                if (fTable.getEditorComponent() != null) {
                    fTable.getCellEditor().stopCellEditing();
                }

                Rectangle rect = null;
                if (isLastLowerRightCorner(selectedRow, selectedColumn)) {
                    if (fTable.getRowCount() < getfMaxTableLine()) {
                        if (insertEnterAfterCurrentRow(selectedRow)) {
                            appendBlankRow(selectedRow);
                            fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
                            fTable.setColumnSelectionInterval(INDEX_EVENT_MAKER, INDEX_EVENT_MAKER);
                            rect = fTable.getCellRect(selectedRow + 1, INDEX_EVENT_MAKER, true);
                        }
                    } else {
                        fTable.setRowSelectionInterval(0, 0);
                        fTable.setColumnSelectionInterval(INDEX_EVENT_MAKER, INDEX_EVENT_MAKER);
                        rect = fTable.getCellRect(0, INDEX_EVENT_MAKER, true);
                    }
                } else if (selectedColumn < fTable.getColumnCount() - 1) {
                    appendBlankRow(selectedRow);
                    fTable.setColumnSelectionInterval(selectedColumn + 1, selectedColumn + 1);
                    fTable.setRowSelectionInterval(selectedRow, selectedRow);
                    rect = fTable.getCellRect(selectedRow, selectedColumn + 1, true);
                } else {
                    fTable.setRowSelectionInterval(selectedRow + 1, selectedRow + 1);
                    fTable.setColumnSelectionInterval(INDEX_EVENT_MAKER, INDEX_EVENT_MAKER);
                    rect = fTable.getCellRect(selectedRow + 1, INDEX_EVENT_MAKER, true);
                }
                if (rect != null) {
                    fTable.scrollRectToVisible(rect);
                }
            }
        }

        @Override
        protected void insertAfterCurrentRow(int selectedRow) {
            super.insertAfterCurrentRow(selectedRow);
        }

        @Override
        protected LogoJPopupMenu getPopupMenu() {
            // The menu is built once and cached in fPopupMenu for later calls.
            if (fPopupMenu == null) {
                fPopupMenu = new LogoJPopupMenu();
                LogoJMenuItem insertItem = new LogoJMenuItem(
                        Language.getString("ethernet.connectionConfigurePanel.insertRow", "Insert Row"));
                insertItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        int selectedRow = fTable.getSelectedRow();
                        // The sorter is removed before inserting so the index refers to model
                        // order; with no selection, the new row goes after the last row.
                        fTable.setRowSorter(null);
                        if (selectedRow == -1) {
                            selectedRow = fTable.getRowCount() - 1;
                        }
                        insertAfterCurrentRow(selectedRow);
                    }
                });

                LogoJMenuItem deleteItem = new LogoJMenuItem(
                        Language.getString("ethernet.connectionConfigurePanel.deleteRow", "Delete Row"));
                deleteItem.addActionListener(new ActionListener() {

                    @Override
                    public void actionPerformed(ActionEvent e) {
                        deleteSelectedRowsFromJTable();
                    }
                });

                fPopupMenu.add(insertItem);
                fPopupMenu.add(deleteItem);
            }
            return fPopupMenu;
        }

        /**
         * Registers a TableCellListener whose action runs after a cell edit. It forwards the
         * change to onCellEndEditing and stops if the table is at its row limit. Otherwise it
         * appends a row of default data when the edited row is the last one, the panel asks for a
         * row, and all three cells are set with a non-empty subject object.
         */
        @Override
        protected void initTableCellLisener() {
            Action action = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    TableCellListener tcl = (TableCellListener) e.getSource();
                    onCellEndEditing(tcl.getRow(), tcl.getColumn(), tcl.getOldValue(), tcl.getNewValue());
                    if (fTable.getRowCount() >= getfMaxTableLine())
                        return;
                    if (lastRowNeedInsert() && tcl.getRow() == fTable.getRowCount() - 1) {
                        boolean enableAddNewRow = false;
                        Object eventMakerObj = fTable.getValueAt(tcl.getRow(), INDEX_EVENT_MAKER);
                        Object emailSubjectObj = fTable.getValueAt(tcl.getRow(), INDEX_EMAIL_SUBJECT);
                        Object receiverGroupObj = fTable.getValueAt(tcl.getRow(), INDEX_RECEIVER_GROUP);
                        if (null == eventMakerObj || null == receiverGroupObj || null == emailSubjectObj) {
                            enableAddNewRow = false;
                        } else {
                            String receiverGroup = String.valueOf(receiverGroupObj);
                            EmailSubjectObj eso = (EmailSubjectObj) emailSubjectObj;
                            if (receiverGroup.isEmpty() || eso.isEmpty()) {
                                enableAddNewRow = false;
                            } else {
                                enableAddNewRow = true;
                            }
                        }
                        if (enableAddNewRow) {
                            addRowIntoJTable(fTable.getRowCount(), defaultDataArray());
                        }
                    }
                }
            };
            new TableCellListener(fTable, action);
        }

        @Override
        protected boolean lastRowNeedInsert() {
            return super.lastRowNeedInsert();
        }
    }

    /**
     * Value of the event column and of the combo entries. Equality compares id and name, which the
     * combo renderer relies on to find entries already in use.
     */
    private static class EventMakerObj {
        private int id;
        private String name;

        public EventMakerObj(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public boolean equals(Object obj) {

            if (!(obj instanceof EventMakerObj)) {
                return false;
            }
            EventMakerObj target = ((EventMakerObj) obj);

            if (this == target) {
                return true;
            }

            if (this.getId() == target.getId() && this.getName().equals(target.getName())) {
                return true;
            }
            return false;
        }
    }

    /**
     * Subject and content of one row, changed in place by changeEmail. The no-argument form starts
     * with two empty strings.
     */
    private static class EmailSubjectObj {
        private String emailSubject;
        private String emailContent;

        public EmailSubjectObj() {
            this("", "");
        }

        public EmailSubjectObj(String emailSubject, String emailContent) {
            this.emailSubject = emailSubject;
            this.emailContent = emailContent;
        }

        public String getEmailSubject() {
            return emailSubject;
        }

        public void setEmailSubject(String emailSubject) {
            this.emailSubject = emailSubject;
        }

        public String getEmailContent() {
            return emailContent;
        }

        public void setEmailContent(String emailContent) {
            this.emailContent = emailContent;
        }

        /**
         * True when either text is blank, meaning empty or whitespace only; a row counts as filled
         * only when both texts contain visible characters.
         */
        public boolean isEmpty() {
            return emailSubject.isBlank() || emailContent.isBlank();
        }
    }

    /**
     * Adds one row per stored mapping, in order, labelled by looking up its trigger id. It then
     * adds one row with no data while there are fewer than 16 rows; an empty mapping yields just
     * that one row.
     */
    @Override
    public void loadFieldContents() throws ProgramException {
        Vector<EmailEventMappingInfo.EmailEventInfo> emailEventInfos = fModel.getMappingInfo();
        if (emailEventInfos.size() > 0) {
            for (int i = 0; i < emailEventInfos.size(); i++) {
                EmailEventMappingInfo.EmailEventInfo emailEventInfo = emailEventInfos.get(i);
                EventMakerObj eventMakerObj = new EventMakerObj(emailEventInfo.triggerId,
                        eventMakers.get(emailEventInfo.triggerId));
                EmailSubjectObj emailSubjectObj = new EmailSubjectObj(emailEventInfo.emailSubject,
                        emailEventInfo.emailContent);
                Vector<Integer> groups = emailEventInfo.getReceiverGroup();
                indexedJTablePanel.addRowIntoJTable(i, new Object[] { eventMakerObj, emailSubjectObj, groups });
            }
            if (emailEventInfos.size() < MAX_RECORD_COUNT) {
                indexedJTablePanel.addRowIntoJTable(-1, null);
            }
        } else {
            indexedJTablePanel.addRowIntoJTable(-1, null);
        }
    }

    /**
     * Clears the model, then adds one mapping per row whose three cells are all non-null, in table
     * order. Rows missing any cell are dropped, and content line breaks are normalised to CRLF
     * before storing.
     */
    @Override
    public void storeFieldContents() {
        fModel.clear();
        int cnt = fTable.getRowCount();
        for (int i = 0; i < cnt; i++) {
            Object eventMaker = fTable.getValueAt(i, INDEX_EVENT_MAKER);
            Object emailSubject = fTable.getValueAt(i, INDEX_EMAIL_SUBJECT);
            Object receiverGroup = fTable.getValueAt(i, INDEX_RECEIVER_GROUP);
            if (eventMaker != null && emailSubject != null && receiverGroup != null) {
                EventMakerObj eventMakerObj = (EventMakerObj) eventMaker;
                EmailSubjectObj emailSubjectObj = (EmailSubjectObj) emailSubject;
                @SuppressWarnings("unchecked")
                Vector<Integer> groups = (Vector<Integer>) receiverGroup;
                String emailContent = emailSubjectObj.getEmailContent();
                // Regex replacements: CRLF becomes LF, then each LF becomes CRLF, which gives the
                // same result as changeBreakString.
                emailContent = emailContent.replaceAll("\\r\\n", "\\\n").replaceAll("\\n", "\\\r\\\n");
                fModel.addEmailEventMapping(eventMakerObj.getId(), emailSubjectObj.getEmailSubject(), emailContent,
                        groups);
            }
        }
    }

    /**
     * Stops any open cell edit first, so the last typed value is in the model. Checks run in this
     * order and stop at the first failing row: hardware support, repeated event name, missing
     * subject or group cell, empty subject or content, content over 511 bytes, a line holding only
     * a dot, and no ticked group. Rows without an event are skipped. The message names that row
     * counting from one.
     */
    @Override
    public boolean checkFieldContents() {
        if (fTable.isEditing()) {
            fTable.getCellEditor().stopCellEditing();
        }
        boolean checked = true;
        boolean repeatTrigger = false;
        boolean validEmailContent = true;
        boolean existInvaidCharacter = false;
        Set<String> trigger = new HashSet<String>();
        int errorRowIndex = 0;
        Hardware hardware = (Hardware) hardwareCombo.getSelectedItem();

        // When the selected hardware lacks "supportEmailConfig", any row with an event rejects the
        // whole page; rows without an event are allowed.
        if (hardware != null && !hardware.supports("supportEmailConfig") && fTable.getRowCount() > 0) {
            for (int i = 0; i < fTable.getRowCount(); i++) {
                Object eventMaker = fTable.getValueAt(i, INDEX_EVENT_MAKER);
                if (eventMaker != null) {
                    JOptionPane.showMessageDialog(getParent(),
                            Language.getString("dialog.logoSetting.email.emailNotSupport",
                                    "The selected hardware does not support email configuration"));
                    return false;
                }
            }
        }
        for (int i = 0; i < fTable.getRowCount(); i++) {
            Object eventMaker = fTable.getValueAt(i, INDEX_EVENT_MAKER);
            Object emailSubject = fTable.getValueAt(i, INDEX_EMAIL_SUBJECT);
            Object receiverGroup = fTable.getValueAt(i, INDEX_RECEIVER_GROUP);
            if (eventMaker != null) {
                EventMakerObj eventMakerObj = (EventMakerObj) eventMaker;
                // Repeats are found by display name, so the second row that uses the same event is
                // the one reported.
                if (trigger.contains(eventMakerObj.getName())) {
                    errorRowIndex = i;
                    repeatTrigger = true;
                    break;
                }
                trigger.add(eventMakerObj.getName());
                if (emailSubject == null || receiverGroup == null) {
                    errorRowIndex = i;
                    checked = false;
                    break;
                }
                EmailSubjectObj emailSubjectObj = (EmailSubjectObj) emailSubject;
                // Uses isEmpty rather than isBlank, so text made only of whitespace passes here,
                // although isRowIntegrity treats such text as blank.
                if (emailSubjectObj.getEmailContent().isEmpty() || emailSubjectObj.getEmailSubject().isEmpty()) {
                    errorRowIndex = i;
                    checked = false;
                    break;
                }
                // Length is measured after converting to CRLF and encoding with the platform
                // default charset. Example: "ab\ncd" becomes "ab\r\ncd", which is 6 bytes, and a
                // non-ASCII letter can take more than one byte.
                String emailContent = emailSubjectObj.getEmailContent();
                emailContent = changeBreakString(emailContent);
                if (emailContent.getBytes().length > EMAIL_CONTENT_TEXT_LEN) {
                    errorRowIndex = i;
                    validEmailContent = false;
                    break;
                }
                // Rejects content that contains a line made of a single dot, found as CRLF, dot,
                // CRLF.
                if (emailContent.contains("\r\n.\r\n")) {
                    errorRowIndex = i;
                    existInvaidCharacter = true;
                    break;
                }
                @SuppressWarnings("unchecked")
                Vector<Integer> groups = (Vector<Integer>) receiverGroup;
                boolean existGroup = groups.stream().anyMatch(c -> c == 1);
                if (!existGroup) {
                    errorRowIndex = i;
                    checked = false;
                    break;
                }
            }
        }
        // The flags are tested in this order, but the breaks above leave at most one of them set.
        if (repeatTrigger) {
            JOptionPane.showMessageDialog(getParent(), Language.getString("dialog.logoSetting.email.emailEventRepeatError",
                    "Existing email event information, please check row " + (errorRowIndex + 1),
                    new String[] { (errorRowIndex + 1) + "" }));
            return false;
        }
        if (!checked) {
            JOptionPane.showMessageDialog(getParent(), Language.getString("dialog.logoSetting.email.emailEventRowError",
                    "Incomplete email event information, please check row " + (errorRowIndex + 1),
                    new String[] { (errorRowIndex + 1) + "" }));
            return false;
        }
        if (!validEmailContent) {
            JOptionPane.showMessageDialog(getParent(),
                    Language.getString("dialog.logoSetting.email.emailContentLengthError",
                            "The email content exceeds the maximum width(" + EMAIL_CONTENT_TEXT_LEN + " Bytes)"
                                    + ", please check row " + (errorRowIndex + 1),
                            new String[] { (errorRowIndex + 1) + "" }));
            return false;
        }
        if (existInvaidCharacter) {
            JOptionPane.showMessageDialog(getParent(), Language.getString("dialog.logoSetting.email.illegalCharactersError",
                    "There are illegal characters, please check row " + (errorRowIndex + 1),
                    new String[] { (errorRowIndex + 1) + "" }));
            return false;
        }
        return true;
    }

    /**
     * Text area whose text accessors return CRLF line breaks; the byte limit itself is handled by
     * the superclass.
     */
    private static class EmailLengthRestrictedJTextArea extends ByteLengthRestrictedJTextArea {

        public EmailLengthRestrictedJTextArea(int maxByteLength) {
            super(maxByteLength);
        }

        /**
         * Converts a typed key's text the same way, so a typed line break comes back as CRLF.
         */
        protected String getKeyChar(KeyEvent keyEvent) {
            String newVal = super.getKeyChar(keyEvent);
            newVal = changeBreakString(newVal);
            return newVal;
        }

        /**
         * A null selection becomes an empty string before conversion, so this method never returns
         * null.
         */
        public String getSelectedText() {
            String newVal = null == super.getSelectedText() ? "" : super.getSelectedText();
            newVal = changeBreakString(newVal);
            return newVal;
        }

        /**
         * changeEmail reads this method, so content written back into a row uses CRLF breaks.
         */
        public String getText() {
            String newVal = super.getText();
            newVal = changeBreakString(newVal);
            return newVal;
        }
    }

}
