/*
 * Builds the about dialog's content as a tabbed pane with three tabs: a splash tab, a
 * system-information text tab and a notice tab. Keyboard shortcuts registered on the tab pane open
 * a BeanShell console (Ctrl+B) or a memory monitor (Ctrl+M). Ctrl+P toggles three developer tabs:
 * a read-only table of JVM system properties, an editable table of the LogoProperties entries, and
 * a hidden-features panel. The editable table works on a copy of the properties behind a
 * TableSorter, and the copy is written back only when Save is pressed. setLabels retitles tabs by
 * index, so it relies on the first three tabs keeping their order.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.ApplicationUtil;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.RolloverButton;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.ui.BlockDialogTabbedPanelUI;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.dialog.comp.TableSorter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.MemoryMonitor;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.logo.util.zoomscale.ImageScaleUtil;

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
 * This class presents details about the program and the Java runtime.
 */
public class AboutPanel extends DataInputPanel {

    protected SplashPanel fSplashPanel;

    /**
     * Created lazily by getJavaPanel, so the system text is computed once per AboutPanel.
     */
    protected JPanel fJavaPanel;

    /**
     * Replaced by a new instance each time the developer tabs are shown, so its checkbox starts
     * from the current property value.
     */
    protected HiddenFeaturesPanel fHiddenFeatuersPanel;
    	
    private AboutNoticePanel noticePanel;
    
    protected JTabbedPane fTabbedPane;

    /**
     * Non-null exactly while the developer tabs are visible; the Ctrl+P handler uses it as its
     * toggle flag.
     */
    protected JPanel fVMPropertiesPanel;
    private JPanel fIniPropertiesPanel;
    
    /**
     * Edits the LogoProperties entries in a sortable two-column table. The model is filled once
     * from the properties at construction, so edits reach LogoProperties only through the Save
     * button.
     */
    private class IniPropertiesPanel extends DataInputPanel {
        
        private JButton fSaveButton;
        private JButton fRemoveRowsButton;
        private JButton fInsertRowButton;
        private JTable fIniPropertiesTable;
        private PropertiesTableModel fIniPropertiesTableModel;
        private TableSorter fSortedTableModel;
        
        public IniPropertiesPanel() {
            initComponents();
            registerListeners();
        }

        private void initComponents() {
            setLayout(new BorderLayout());
            
            // Passing true makes every cell editable; the model copies each entry into its own
            // row.
            fIniPropertiesTableModel = new PropertiesTableModel(LogoProperties.instance().getProperties(), true);

            // The JTable shows the sorter's view, while row inserts, removals and the change
            // listener work on the underlying model. View row indices must therefore be mapped
            // back to model rows.
            fSortedTableModel = new TableSorter(fIniPropertiesTableModel);
            fIniPropertiesTable = new JTable(fSortedTableModel);
            fIniPropertiesTable.setDragEnabled(true);
            fSortedTableModel.addMouseListenerToHeaderInTable(fIniPropertiesTable);
            add(new JScrollPane(fIniPropertiesTable));
            
            JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEADING));
            fInsertRowButton = new RolloverButton("Insert row", ImageScaleUtil.getInstance().getScaleIcon("Addnew.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
            toolbar.add(fInsertRowButton);
            fRemoveRowsButton = new RolloverButton("Remove rows", ImageScaleUtil.getInstance().getScaleIcon("Delete.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
            toolbar.add(fRemoveRowsButton);
            add(toolbar, BorderLayout.NORTH);

            JPanel savePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
            fSaveButton = new JButton("Save", ImageScaleUtil.getInstance().getScaleIcon("Save.png", ImageScaleUtil.ImageZoomScaleType.ZOOM_SCALE_IMAGE_BUTTON));
            // Stays disabled until the model fires its first change event.
            fSaveButton.setEnabled(false);
            savePanel.add(fSaveButton);
            add(savePanel, BorderLayout.SOUTH);
        }

        private void registerListeners() {
            fSaveButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					LogoProperties logoProperties = LogoProperties.instance();
					// Replaces the stored properties with a new Properties built from the current
					// rows, so rows removed in the table are gone from the stored set before it is
					// saved.
					logoProperties.setProperties(fIniPropertiesTableModel.getProperties());
					logoProperties.saveProperties();
					// Disabled again until the next edit, insert or removal.
					fSaveButton.setEnabled(false);
					JOptionPane.showMessageDialog(IniPropertiesPanel.this, "Properties (.ini-File) saved to disk. ", "Properties saved", JOptionPane.INFORMATION_MESSAGE);
				}
			});
            fRemoveRowsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// These indices are in sorted-view order, not model order.
					int[] rows = fIniPropertiesTable.getSelectedRows();
					for (int i = rows.length -1; i>=0;i--) {
						// Each view index is mapped to its model row before that row is removed.
						fIniPropertiesTableModel.removeRow(fSortedTableModel.getRowInOriginalTable(rows[i]));
					}
					// Re-sorts the view once the model has lost rows.
					fSortedTableModel.sort(this);
				}
			});
            fInsertRowButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new row has an empty key and value. Saving without editing it stores an
					// entry with the empty string as key.
					Vector property = new Vector(2);
					property.add("");
					property.add("");
					// Appending at the model's end fires a change event, which enables Save.
					fIniPropertiesTableModel.insertRow(fIniPropertiesTableModel.getRowCount(), property);
					// scroll to bottom 
					Dimension tableSize = fIniPropertiesTable.getPreferredSize();
	        		// A 1x1 rectangle at the table's full preferred width and height marks its
	        		// bottom-right corner. The enclosing scroll pane therefore scrolls to the
	        		// newly appended last row.
	        		fIniPropertiesTable.scrollRectToVisible(new Rectangle(tableSize.width, tableSize.height, 1, 1));
				}
			});
            
            // Any model change, including cell edits, inserts and removals from the buttons, marks
            // the table as unsaved.
            fIniPropertiesTableModel.addTableModelListener(new TableModelListener() {
				
				@Override
				public void tableChanged(TableModelEvent e) {
					fSaveButton.setEnabled(true);
					
				}
			});
        }
    }
    
     /**
      * A developer panel stacked vertically: a button that exports block resources as text into a
      * separate dialog, and a checkbox bound directly to a boolean property.
      */
     private class HiddenFeaturesPanel extends DataInputPanel {

        public HiddenFeaturesPanel() {
            initComponents();
        }

        private void initComponents() {
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

            // block-ressource
            JButton showResources = new JButton("Show block resources");

            add(showResources);
            showResources.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    String resourceString = null;
                    try {
                        StringWriter stringWriter = new StringWriter();
                        BufferedWriter bufferedWriter = new BufferedWriter(stringWriter);
                        Util.exportBlockResources(bufferedWriter);
                        resourceString = stringWriter.toString();
                    } catch (Exception ex) {
                        // On any exception the message is shown and no resource dialog opens.
                        JOptionPane.showMessageDialog(AboutPanel.this, ex.getMessage(), "Hidden Features Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }

                    // An anonymous panel that only supplies a title; it becomes the body of a
                    // dialog that has just an OK control.
                    DataInputPanel resourceTextPanel = new DataInputPanel() {
                        @Override
                        public String getTitle() {
                            return "Block resources";
                        }
                    };
                    resourceTextPanel.setLayout(new BorderLayout());
                    resourceTextPanel.add(new JLabel("Simply selecta all and drag or copy the text to an excel-sheet!"), BorderLayout.NORTH);
                    JTextArea resourceTextArea = new JTextArea(resourceString);
                    resourceTextArea.setDragEnabled(true);
                    resourceTextArea.setEditable(false);
                    resourceTextArea.setFont(FontScaleUtil.getScaleFont());
                    resourceTextPanel.add(new JScrollPane(resourceTextArea));
                    // The owner is the JDialog that contains this about panel; getAncestorOfClass
                    // yields null when there is none.
                    JDialog dialog = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, AboutPanel.this);
                    SplittedDlg splittedDlg = SplittedDlg.create(dialog, resourceTextPanel, ControlPanel.OK);
                    splittedDlg.show();
                }
            });
            
            // Starts from the stored property, defaulting to false. Each toggle writes the new
            // state straight into LogoProperties, with no separate save step here.
            final JCheckBox quicktestHelpNavigation = new JCheckBox("Help-Navigation in Quicktest", LogoProperties.instance().getBooleanProperty("quicktest.embeddedHelp.navigation", false));
            add(quicktestHelpNavigation);
            quicktestHelpNavigation.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					LogoProperties.instance().setBooleanProperty("quicktest.embeddedHelp.navigation", quicktestHelpNavigation.isSelected());
				}
			});
        }
    }

    /**
     * A key/value table model holding a copy of a Properties object. Each row is a two-element
     * Vector of key and value, in the key set's iteration order, which is unsorted until the
     * TableSorter sorts it.
     */
    private class PropertiesTableModel extends DefaultTableModel {

    	private boolean fModelEditable;
    	
    	public PropertiesTableModel(Properties properties, boolean modelEditable) {
			fModelEditable = modelEditable;
			Vector fPropertyList = new Vector(properties.size());
			Iterator i = properties.keySet().iterator();
        	Object key = null;
        	while (i.hasNext()) {
        		key = i.next();
        		Vector property = new Vector(2);
        		property.add(key);
        		// Uses get rather than getProperty, so values are taken as the raw stored objects.
        		property.add(properties.get(key));
        		fPropertyList.add(property);
        	}
        	Vector headerList = new Vector(2);
        	headerList.add("key");
        	headerList.add("value");
        	setDataVector(fPropertyList, headerList);
		}
        
    	@Override
    	public Class getColumnClass(int columnIndex) {
    		// Every column reports String, so JTable uses its string renderer and editor for both
    		// key and value.
    		return String.class;
    	}

    	/**
    	 * Rebuilds a Properties object from DefaultTableModel's protected dataVector, row by row.
    	 * Duplicate keys collapse, with the later row winning, so the result can hold fewer
    	 * entries than the table has rows.
    	 */
    	public Properties getProperties() {
    		Properties p = new Properties();
    		for (Iterator i = dataVector.iterator(); i.hasNext();) {
				List property = (List) i.next();
				p.put(property.get(0), property.get(1));
			}
    		return p;
    	}

	    @Override
	    public int getColumnCount() {
	        return 2;
	    }
	    
    	@Override
    	public boolean isCellEditable(int rowIndex, int columnIndex) {
    		// Applies to all cells alike: the VM table passes false and the ini table passes true.
    		return fModelEditable;
    	}
    
    }
    
    public AboutPanel() {
        initialize();
    }

    private void initialize() {
    	this.noticePanel = new AboutNoticePanel();
        this.fTabbedPane = new JTabbedPane();
        this.fTabbedPane.setUI(new BlockDialogTabbedPanelUI());
        // Tab indices 0 to 2 (General, System, Notice) are what setLabels retitles, so this order
        // must stay in step with it.
        this.fTabbedPane.addTab("General", getSplashPanel());
        this.fTabbedPane.addTab("System", getJavaPanel());
        this.fTabbedPane.addTab("Notice", this.noticePanel);
        setLayout(new BorderLayout());
        add(this.fTabbedPane);
        
        // WHEN_IN_FOCUSED_WINDOW makes these shortcuts fire whenever the window containing the tab
        // pane has focus, not only when the tab pane itself does.
        this.fTabbedPane.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Hides the enclosing dialog before starting the BeanShell console. setVisible is
                // called on the lookup result, so this needs the panel to sit inside a JDialog.
                SwingUtilities.getAncestorOfClass(JDialog.class, AboutPanel.this).setVisible(false);
                Console.main(new String[0]);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        this.fTabbedPane.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Starts the memory monitor through its main method; the about dialog stays open.
                MemoryMonitor.main(new String[0]);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // toggles the developer tabs
        this.fTabbedPane.registerKeyboardAction(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
            	// The first press appends the three developer tabs after Notice, and the next
            	// press removes them. A later press builds fresh instances, so both property
            	// tables reflect the values current at that moment.
            	if (fVMPropertiesPanel == null) {
            		// Passing false makes the JVM system properties read-only.
            		TableSorter sortedVmTableModel = new TableSorter(new PropertiesTableModel(System.getProperties(), false));
                	JTable vmPropertiesTable = new JTable(sortedVmTableModel);
            		vmPropertiesTable.setDragEnabled(true);
            		sortedVmTableModel.addMouseListenerToHeaderInTable(vmPropertiesTable);
            		fVMPropertiesPanel = new JPanel(new BorderLayout());
            		fVMPropertiesPanel.add(new JScrollPane(vmPropertiesTable));
            		fTabbedPane.add("VMProperties", fVMPropertiesPanel);
            		fIniPropertiesPanel = new IniPropertiesPanel();
            		fTabbedPane.add(".ini-Properties", fIniPropertiesPanel);
                    fHiddenFeatuersPanel = new HiddenFeaturesPanel();
            		fTabbedPane.add("Hidden Features", fHiddenFeatuersPanel);
            	} else {
            		fTabbedPane.remove(fVMPropertiesPanel);
                    fTabbedPane.remove(fIniPropertiesPanel);
                    fTabbedPane.remove(fHiddenFeatuersPanel);
            		// Only this field is cleared because it alone serves as the toggle flag. The
            		// other two panels are replaced on the next show.
            		fVMPropertiesPanel = null;
            	}
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Builds the system text as lines of a localized label, a tab and a value, grouped into blocks
     * separated by blank lines. System.getProperty returns null for an unset key, and appending a
     * null String writes "null"; an unset sun.java2d.noddraw, for example, shows as "null".
     */
    protected String getJavaInfoString() {
        StringBuffer javaInfo = new StringBuffer();
  
        // append system properties for java
        javaInfo.append(Language.getString("dialog.aboutpanel.runtimename", "Runtime Name:") + " ");  
        javaInfo.append(System.getProperty("java.runtime.name"));  
        javaInfo.append("\n");  
  		javaInfo.append(Language.getString("dialog.aboutpanel.vmname", "VM Name:") + " \t");
        javaInfo.append(System.getProperty("java.vm.name"));  
        javaInfo.append("\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.vmversion", "VM Version:") + " \t");
        javaInfo.append(System.getProperty("java.vm.version"));
        javaInfo.append("\n");
        javaInfo.append(Language.getString("dialog.aboutpanel.nodirectdraw", "No DirectDraw:") + " \t");
        javaInfo.append(System.getProperty("sun.java2d.noddraw"));
        javaInfo.append("\n");
        javaInfo.append(Language.getString("dialog.aboutpanel.systemlocale", "System Locale:") + " \t");
        javaInfo.append(System.getProperty("user.language"));  
        javaInfo.append("\n\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.javahome", "Java Home:") + " \t");
        javaInfo.append(System.getProperty("java.home"));   
        javaInfo.append("\n");
        javaInfo.append(Language.getString("dialog.aboutpanel.workingdir", "Working Dir:") + " \t");
        javaInfo.append(System.getProperty("user.dir"));   
        javaInfo.append("\n");
        javaInfo.append(Language.getString("dialog.aboutpanel.classpath", "Classpath:") + " \t");
        javaInfo.append(System.getProperty("java.class.path")); 
        javaInfo.append("\n");
        javaInfo.append(Language.getString("dialog.aboutpanel.Librarypath", "Library Path:") + " \t");
        javaInfo.append(System.getProperty("java.library.path")); 
        javaInfo.append("\n");
        javaInfo.append(Language.getString("dialog.aboutpanel.inifile", "INI-file:") + " \t");
        javaInfo.append(LogoProperties.getUserPropertyFileName()); 
        javaInfo.append("\n\n");
        
        // append program information
  		javaInfo.append(Language.getString("dialog.aboutpanel.programversion", "Program Version:") + " \t");
  		javaInfo.append(Version.getCurrentVersion().toString());
  		javaInfo.append("\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.programtimestamp", "Program Timestamp:") + " \t");
  		javaInfo.append(Version.getCurrentVersion().getBuildTime());
  		javaInfo.append("\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.languageused", "Language Used:") + " \t");
  		javaInfo.append(Language.getLocale());
  		javaInfo.append("\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.languageversion", "Language Version:") + " \t");
  		javaInfo.append(Language.getString("language.version", ""));
  		javaInfo.append("\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.updates", "Updates:") + " \t");
  		String updateInfo = LogoProperties.instance().getProperty("update.log", "");
  		// Splits update.log on semicolons and puts each trimmed token on its own tab-indented
  		// line. For example, "a; b" yields "\ta\n\tb\n", while an empty property adds no lines.
  		StringTokenizer st = new StringTokenizer(updateInfo, ";");
  		while (st.hasMoreElements()) {
  			javaInfo.append("\t");
  			javaInfo.append(st.nextToken().trim());
  	  		javaInfo.append("\n");
  		}
  		javaInfo.append("\n");
  		
        // append Os-information
        javaInfo.append(Language.getString("dialog.aboutpanel.osname", "OS Name:") + " \t");
        javaInfo.append(System.getProperty("os.name"));  
        javaInfo.append("\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.osversion", "OS Version:") + " \t");
        javaInfo.append(System.getProperty("os.version"));   
        javaInfo.append("\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.processor", "Processor:") + " \t");
        javaInfo.append(System.getProperty("os.arch"));   
        javaInfo.append("\n\n");
        
        // append memory information
        // format numbers
        NumberFormat nf = NumberFormat.getInstance();
        Runtime runtime = Runtime.getRuntime();
  		javaInfo.append(Language.getString("dialog.aboutpanel.totaljavamemory", "Total Java Memory:") + " \t");
        // Memory is shown in units of 1000 bytes, truncated by integer division and grouped by the
        // default locale. For example, 268435456 bytes becomes 268435, shown as "268,435" in an
        // English locale.
        String s = nf.format(runtime.totalMemory() / 1000L);
        javaInfo.append(s);
        javaInfo.append(" kB\n");
  		javaInfo.append(Language.getString("dialog.aboutpanel.freejavamemory", "Free Java Memory:") + " \t");
        int lengthTotal = s.length();
        s = nf.format(runtime.freeMemory() / 1000L);
        // right-align the free memory value below the total memory value
        for (int i=0; i < (lengthTotal - s.length()); i++) {
            javaInfo.append(" ");
        }
        javaInfo.append(s);
        javaInfo.append(" kB\n");
  
        return javaInfo.toString();
  }
    
    /**
     * Builds the system tab on first use only, so its text, including the memory figures, is a
     * snapshot taken at that moment.
     */
    protected JPanel getJavaPanel() {
    	if (fJavaPanel == null) {
    		fJavaPanel = new JPanel(new BorderLayout());
    		JTextArea javaInfoArea = new JTextArea();
    		javaInfoArea.setEditable(false);
    		fJavaPanel.add(new JScrollPane(javaInfoArea));
            
            javaInfoArea.setText(getJavaInfoString());
            javaInfoArea.setFont(FontScaleUtil.getScaleFont());
            // The preferred size is 20 by 10 raster units.
            fJavaPanel.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 20, RasterConstants.RASTER_SIZE * 10));
    	}
    	return fJavaPanel;
    }
    
    /**
     * Created on first call; initialize calls this, so setLabels can rely on fSplashPanel being
     * set.
     */
    protected SplashPanel getSplashPanel() {
        if (fSplashPanel == null) {
            fSplashPanel = new SplashPanel();
        }
        return fSplashPanel;
    }
    
    @Override
    public String getTitle() {
        // Passes the application name as an extra argument alongside the key and the default title
        // pattern.
        return Language.getString("dialog.about.title" ,
                				  "About %",
                				  ApplicationUtil.getName());
    }
    
    @Override
    public void setLabels() {
        // Only the first three tabs are retitled; the developer tabs keep their fixed English
        // titles.
        fTabbedPane.setTitleAt(0, Language.getString("dialog.options.generalTab.label", "General"));
        fTabbedPane.setTitleAt(1, Language.getString("dialog.about.system", "System"));
        fTabbedPane.setTitleAt(2, Language.getString("dialog.about.notice.title", "Notice"));
        fSplashPanel.setLabels();
    }
}
