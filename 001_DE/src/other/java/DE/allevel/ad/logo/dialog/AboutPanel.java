/*
 * Builds the content of an About dialog as tabs: a splash tab, and a System tab whose text is
 * assembled once from system properties, version, language, update log and memory figures.
 * Keyboard shortcuts on the tab pane act across the whole window. Ctrl+P adds or removes three
 * extra tabs: a read-only VM property table, an editable table of the application's properties
 * with a Save button, and a panel of extra tools. Ctrl+B hides the dialog and starts a bsh
 * Console, and Ctrl+M starts MemoryMonitor. Both property tables use PropertiesTableModel behind a
 * TableSorter, so view rows must be mapped back to model rows before changing the model.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MemoryMonitor;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;

import bsh.Console;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.StringWriter;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Implementation of an "About" panel. In principal this class shows some
 * Information of the Application itself plus the System-Environment.
 *
 * With Ctrl+P further tabs are toggled that show the VM properties, the
 * .ini-properties and some Hidden Features.
 */
public class AboutPanel extends DataInputPanel {

    /**
     * Created lazily by getSplashPanel; setLabels calls into it without a null check, so it relies
     * on initialize having run.
     */
    protected SplashPanel fSplashPanel;

    /**
     * Created once by getJavaPanel; its text is computed at creation, so the memory figures are a
     * snapshot taken when the panel was built.
     */
    protected JPanel fJavaPanel;

    protected HiddenFeaturesPanel fHiddenFeatuersPanel;

    /**
     * Tabs are added in a fixed order, so General is index 0 and System is index 1; setLabels
     * depends on these indices.
     */
    protected JTabbedPane fTabbedPane;

    /**
     * Also acts as the Ctrl+P toggle flag: null means the extra tabs are hidden, non-null means
     * they are shown.
     */
    protected JPanel fVMPropertiesPanel;

    private JPanel fIniPropertiesPanel;

    /**
     * Editable view of the application's properties; edits stay in the table model until Save
     * writes them back.
     */
    private class IniPropertiesPanel extends DataInputPanel {

        private JButton fSaveButton;

        private JButton fRemoveRowsButton;

        private JButton fInsertRowButton;

        private JTable fIniPropertiesTable;

        /**
         * Holds the rows in insertion order; the table shows them through fSortedTableModel, so
         * table row indices are view indices, not model indices.
         */
        private PropertiesTableModel fIniPropertiesTableModel;

        private TableSorter fSortedTableModel;

        public IniPropertiesPanel() {
            initComponents();
            registerListeners();
        }

        private void initComponents() {
            setLayout(new BorderLayout());
            // The rows are copied from the properties once, at construction; later changes to
            // LogoProperties made elsewhere are not shown until a new panel is built.
            fIniPropertiesTableModel = new PropertiesTableModel(LogoProperties.instance().getProperties(), true);
            fSortedTableModel = new TableSorter(fIniPropertiesTableModel);
            fIniPropertiesTable = new JTable(fSortedTableModel);
            // Drag is enabled so selected cells can be dragged out of the table as text.
            fIniPropertiesTable.setDragEnabled(true);
            fSortedTableModel.addMouseListenerToHeaderInTable(fIniPropertiesTable);
            add(new JScrollPane(fIniPropertiesTable));
            final JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEADING));
            fInsertRowButton = new RolloverButton("Insert row", Global.getIcon("Add.gif"));
            toolbar.add(fInsertRowButton);
            fRemoveRowsButton = new RolloverButton("Remove rows", Global.getIcon("Delete.gif"));
            toolbar.add(fRemoveRowsButton);
            add(toolbar, BorderLayout.NORTH);
            final JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
            fSaveButton = new JButton("Save", Global.getIcon("Save.gif"));
            // Stays disabled until the table model fires its first change event.
            fSaveButton.setEnabled(false);
            savePanel.add(fSaveButton);
            add(savePanel, BorderLayout.SOUTH);
        }

        private void registerListeners() {
            fSaveButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    final LogoProperties logoProperties = LogoProperties.instance();
                    // Replaces the stored properties with a new Properties object built from the
                    // current rows, then writes it to disk.
                    logoProperties.setProperties(fIniPropertiesTableModel.getProperties());
                    logoProperties.saveProperties();
                    // Disabled again until the next edit, insert or removal fires a model event.
                    fSaveButton.setEnabled(false);
                    JOptionPane.showMessageDialog(IniPropertiesPanel.this, "Properties (.ini-File) saved to disk. ", "Properties saved",
                            JOptionPane.INFORMATION_MESSAGE);
                }
            });
            fRemoveRowsButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // These are view indices of the sorted table. Each one is translated through
                    // the sorter into the underlying model row before it is removed, walking the
                    // selection from last to first.
                    final int rows[] = fIniPropertiesTable.getSelectedRows();
                    for (int i = rows.length - 1; i >= 0; i--) {
                        fIniPropertiesTableModel.removeRow(fSortedTableModel.getRowInOriginalTable(rows[i]));
                    }
                    // Re-sorts so the view order is rebuilt over the model after the removals.
                    fSortedTableModel.sort(this);
                }
            });
            fInsertRowButton.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // New rows hold an empty key and an empty value and are appended at the end of
                    // the unsorted model; the resulting model event enables Save.
                    Vector property = new Vector(2);
                    property.add("");
                    property.add("");
                    fIniPropertiesTableModel.insertRow(fIniPropertiesTableModel.getRowCount(), property);
                    Dimension tableSize = fIniPropertiesTable.getPreferredSize();
                    // Scrolls to the bottom-right corner of the table's preferred size, which
                    // brings the last view row into sight.
                    fIniPropertiesTable.scrollRectToVisible(new Rectangle(tableSize.width, tableSize.height, 1, 1));
                }
            });
            // Any model change (cell edit, insert or removal) counts as unsaved and enables Save.
            fIniPropertiesTableModel.addTableModelListener(new TableModelListener() {

                public void tableChanged(TableModelEvent e) {
                    fSaveButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * Extra tools shown only while the Ctrl+P tabs are visible: a block resource export and one
     * boolean setting.
     */
    private class HiddenFeaturesPanel extends DataInputPanel {

        public HiddenFeaturesPanel() {
            initComponents();
        }

        private void initComponents() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            final JButton showResources = new JButton("Show block resources");
            add(showResources);
            showResources.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String resourceString = null;
                    try {
                        final StringWriter stringWriter = new StringWriter();
                        final BufferedWriter bufferedWriter = new BufferedWriter(stringWriter);
                        // The export writes through a BufferedWriter wrapped around the
                        // StringWriter, and the text is taken from the StringWriter.
                        Util.exportBlockResources(bufferedWriter);
                        resourceString = stringWriter.toString();
                    } catch (Exception ex) {
                        // On any failure the exception's stack trace elements are shown as the
                        // message, and the method returns without opening the text dialog.
                        JOptionPane.showMessageDialog(AboutPanel.this, ex.getStackTrace(), "Hidden Features Error",
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Anonymous panel whose only override is the title, which SplittedDlg shows
                    // for it.
                    final DataInputPanel resourceTextPanel = new DataInputPanel() {

                        public String getTitle() {
                            return "Block resources";
                        }
                    };
                    resourceTextPanel.setLayout(new BorderLayout());
                    resourceTextPanel.add(new JLabel("Simply selecta all and drag or copy the text to an excel-sheet!"),
                            BorderLayout.NORTH);
                    JTextArea resourceTextArea = new JTextArea(resourceString);
                    resourceTextArea.setDragEnabled(true);
                    resourceTextArea.setEditable(false);
                    resourceTextPanel.add(new JScrollPane(resourceTextArea));
                    JDialog dialog;
                    // The JDialog that contains the About panel is used as the owner of the new
                    // dialog.
                    dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, AboutPanel.this);
                    final SplittedDlg splittedDlg = SplittedDlg.create(dialog, resourceTextPanel, 1);
                    splittedDlg.setSize(700, 500);
                    splittedDlg.show();
                }
            });
            // Initial state is read from the property, defaulting to false when it is absent.
            final JCheckBox quicktestHelpNavigation = new JCheckBox("Help-Navigation in Quicktest", LogoProperties.instance()
                    .getBooleanProperty("quicktest.embeddedHelp.navigation", false));
            add(quicktestHelpNavigation);
            quicktestHelpNavigation.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // Each toggle writes the new state into LogoProperties immediately.
                    LogoProperties.instance().setBooleanProperty("quicktest.embeddedHelp.navigation", quicktestHelpNavigation.isSelected());
                }
            });
        }
    }

    /**
     * Two String columns, key and value. Whether cells can be edited is fixed per instance:
     * editable for the ini table, read-only for the VM table.
     */
    private class PropertiesTableModel extends DefaultTableModel {

        private boolean fModelEditable;

        public PropertiesTableModel(Properties properties, boolean modelEditable) {
            super();
            this.fModelEditable = modelEditable;
            final Properties systemProperties = System.getProperties();
            // Each property becomes a two-element row vector [key, value]. Row order follows the
            // key-set iteration of the Properties object, so the initial order is unspecified;
            // TableSorter provides sorting by column.
            final Vector fPropertyList = new Vector(properties.size());
            final Iterator i = properties.keySet().iterator();
            int row = 0;
            Object key = null;
            while (i.hasNext()) {
                key = i.next();
                final Vector property = new Vector(2);
                property.add(key);
                property.add(properties.get(key));
                fPropertyList.add(property);
            }
            final Vector headerList = new Vector(2);
            headerList.add("key");
            headerList.add("value");
            this.setDataVector(fPropertyList, headerList);
        }

        /*
         * (non-Javadoc)
         *
         * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
         */
        public Class getColumnClass(int columnIndex) {
            // Reporting String for every column makes JTable use its default text renderer and
            // editor for both keys and values.
            return String.class;
        }

        public Properties getProperties() {
            // Rebuilt from the live rows in row order, so when two rows share a key the later
            // row's value wins.
            Properties p = new Properties();
            final Iterator i = this.dataVector.iterator();
            while (i.hasNext()) {
                final List property = (List) i.next();
                p.put(property.get(0), property.get(1));
            }
            return p;
        }

        public int getColumnCount() {
            // Fixed at two, key and value, matching the header set in the constructor.
            return 2;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Applies to every cell: either the whole table can be edited or none of it can.
            return fModelEditable;
        }
    }

    public AboutPanel() {
        super();
        initialize();
    }

    /**
     * Create the panels and the Tabs
     *
     */
    private void initialize() {
        fTabbedPane = new JTabbedPane();
        fTabbedPane.addTab("General", getSplashPanel());
        fTabbedPane.addTab("System", getJavaPanel());
        setLayout(new BorderLayout());
        add(fTabbedPane);

        // WHEN_IN_FOCUSED_WINDOW makes the shortcut fire whenever the window has focus, not only
        // when the tab pane does.
        fTabbedPane.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                final JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, AboutPanel.this);
                // The About dialog is hidden before the console opens.
                dialog.setVisible(false);
                Console.main(new String[0]);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        fTabbedPane.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                MemoryMonitor.main(new String[0]);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
        fTabbedPane.registerKeyboardAction(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                // Null means the extra tabs are hidden, so this press shows them; otherwise the
                // press hides them.
                if (fVMPropertiesPanel == null) {
                    final TableSorter sortedVmTableModel = new TableSorter(
                            new PropertiesTableModel(System.getProperties(), false));
                    JTable vmPropertiesTable = new JTable(sortedVmTableModel);
                    vmPropertiesTable.setDragEnabled(true);
                    sortedVmTableModel.addMouseListenerToHeaderInTable(vmPropertiesTable);
                    fVMPropertiesPanel = new JPanel(new BorderLayout());
                    fVMPropertiesPanel.add(new JScrollPane(vmPropertiesTable));
                    fTabbedPane.add("VMProperties", fVMPropertiesPanel);
                    // New panels are built on every show, so the ini table re-reads LogoProperties
                    // each time, and unsaved edits are lost when the tabs are hidden.
                    fIniPropertiesPanel = new IniPropertiesPanel();
                    fTabbedPane.add(".ini-Properties", fIniPropertiesPanel);
                    fHiddenFeatuersPanel = new HiddenFeaturesPanel();
                    fTabbedPane.add("Hidden Features", fHiddenFeatuersPanel);
                } else {
                    fTabbedPane.remove(fVMPropertiesPanel);
                    fTabbedPane.remove(fIniPropertiesPanel);
                    fTabbedPane.remove(fHiddenFeatuersPanel);
                    // Only this field is cleared, because it alone serves as the toggle flag; the
                    // other two are replaced on the next show.
                    fVMPropertiesPanel = null;
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Returns the information to display in AboutPanel about the used Java
     * System.
     *
     * @return a String containing information about the used Java System
     */
    protected String getJavaInfoString() {
        // Labels are followed by tabs so the values line up in the text area. A property that is
        // not set is appended as the text "null", because StringBuffer.append(String) writes
        // "null" for a null argument.
        StringBuffer javaInfo = new StringBuffer();
        javaInfo.append("Runtime Name: ");
        javaInfo.append(System.getProperty("java.runtime.name"));
        javaInfo.append("\n");
        javaInfo.append("VM Name: \t");
        javaInfo.append(System.getProperty("java.vm.name"));
        javaInfo.append("\n");
        javaInfo.append("VM Version: \t");
        javaInfo.append(System.getProperty("java.vm.version"));
        javaInfo.append("\n");
        javaInfo.append("No DirectDraw: \t");
        javaInfo.append(System.getProperty("sun.java2d.noddraw"));
        javaInfo.append("\n");
        javaInfo.append("System locale: \t");
        javaInfo.append(System.getProperty("user.language"));
        javaInfo.append("\n\n");
        javaInfo.append("Java Home: \t");
        javaInfo.append(System.getProperty("java.home"));
        javaInfo.append("\n");
        javaInfo.append("Working Dir: \t");
        javaInfo.append(System.getProperty("user.dir"));
        javaInfo.append("\n");
        javaInfo.append("Classpath: \t");
        javaInfo.append(System.getProperty("java.class.path"));
        javaInfo.append("\n");
        javaInfo.append("Library Path: \t");
        javaInfo.append(System.getProperty("java.library.path"));
        javaInfo.append("\n");
        javaInfo.append("INI-file: \t");
        javaInfo.append(LogoProperties.getUserPropertyFileName());
        javaInfo.append("\n\n");
        javaInfo.append("Program version: \t");
        javaInfo.append(Version.getCurrentVersion().toString());
        javaInfo.append("\n");
        javaInfo.append("Program timestamp: \t");
        javaInfo.append(Version.getCurrentVersion().getBuildTime());
        javaInfo.append("\n");
        javaInfo.append("Language used: \t");
        javaInfo.append(Language.getLocale());
        javaInfo.append("\n");
        javaInfo.append("Language version: \t");
        javaInfo.append(Language.getString("language.version", ""));
        javaInfo.append("\n");
        javaInfo.append("Updates:\n");
        // update.log holds entries separated by semicolons. Each entry is trimmed and placed on
        // its own indented line, so "a; b" gives "\ta\n\tb\n". An absent or empty property adds no
        // lines.
        String updateInfo = LogoProperties.instance().getProperty("update.log", "");
        StringTokenizer st = new StringTokenizer(updateInfo, ";");
        while (st.hasMoreElements()) {
            javaInfo.append("\t");
            javaInfo.append(st.nextToken().trim());
            javaInfo.append("\n");
        }
        javaInfo.append("\n");
        javaInfo.append("OS Name: \t");
        javaInfo.append(System.getProperty("os.name"));
        javaInfo.append("\n");
        javaInfo.append("OS Version: \t");
        javaInfo.append(System.getProperty("os.version"));
        javaInfo.append("\n");
        javaInfo.append("Processor: \t");
        javaInfo.append(System.getProperty("os.arch"));

        javaInfo.append("\n\n");
        NumberFormat nf = NumberFormat.getInstance();
        Runtime runtime = Runtime.getRuntime();
        javaInfo.append("Total Java Memory: \t");
        // Divides by 1000 with integer truncation, so 65,536,000 bytes gives 65536, formatted in
        // the default locale, for example as "65,536".
        String s = nf.format(runtime.totalMemory() / 1000);
        javaInfo.append(s);
        javaInfo.append(" kB\n");
        javaInfo.append("Free Java Memory: \t");
        // The free memory figure is left-padded with spaces to the length of the formatted total,
        // so both numbers end in the same column. For example, total "65,536" (6 characters) and
        // free "8,192" (5 characters) gives one space of padding.
        int lengthTotal = s.length();
        s = nf.format(runtime.freeMemory() / 1000);
        for (int i = 0; i < lengthTotal - s.length(); i++) {
            javaInfo.append(" ");
        }
        javaInfo.append(s);
        javaInfo.append(" kB\n");

        return javaInfo.toString();
    }

    protected JPanel getJavaPanel() {
        // Built only once; later calls return the same panel with its original text.
        if (fJavaPanel == null) {
            fJavaPanel = new JPanel(new BorderLayout());
            JTextArea javaInfoArea = new JTextArea();
            javaInfoArea.setEditable(false);
            fJavaPanel.add(new JScrollPane(javaInfoArea));
            javaInfoArea.setText(getJavaInfoString());
        }
        return fJavaPanel;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        // Width is fixed at 430; height comes from the layout's preferred size.
        return new Dimension(430, super.getPreferredSize().height);
    }

    protected SplashPanel getSplashPanel() {
        if (fSplashPanel == null) {
            fSplashPanel = new SplashPanel();
        }
        return fSplashPanel;
    }

    /*
     * (non-Javadoc)
     *
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#getTitle()
     */
    public String getTitle() {
        // Looks up the localized title, falling back to "About %", with the application name
        // passed as the extra argument.
        return Language.getString("dialog.about.title", "About %", Application.getName());
    }

    public void setLabels() {
        // Only the two fixed tabs are relabeled; the Ctrl+P tabs keep their fixed English titles.
        fTabbedPane.setTitleAt(0, Language.getString("dialog.options.generalTab.label", "General"));
        fTabbedPane.setTitleAt(1, Language.getString("dialog.about.system", "System"));
        fSplashPanel.setLabels();
    }
}
