/*
 * Shows the thing names listed at log-in in a one-column, read-only table and lets the user choose
 * between creating a new thing and using one of these. The create option is selected at start and
 * keeps the table disabled; choosing the existing option enables the table, and switching back
 * clears any row selection. When an existing thing is used, the checks require a selected row with
 * a valid name, and only then is that name stored as the thing name. AWSSelectThingModel reads
 * isCreateNewThing to pick the next step.
 */
package DE.allevel.ad.logo.dialog.wizard.cloud.aws;

import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterJTable;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardInputPanel;
import DE.allevel.ad.logo.dialog.wizard.WizardPanelModel;
import DE.allevel.ad.logo.dialog.wizard.cloud.RegisterThingModel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * To let user select thing to be registered
 *
 */
public class AWSSelectThingPanel extends WizardInputPanel implements ChangeListener{

	private JRadioButton jrbUsingExsitingThing;
	private JRadioButton jrbCreateNewThing;
	private JTable rjtThings;
	
	private static final long serialVersionUID = 1L;
	
	
	public AWSSelectThingPanel(WizardPanelModel panelModel){
		super(panelModel);
		initialize();
	}
	
	private void initialize(){
		setName("AWSSelectThingPanel");
		setLayout(new BorderLayout());
		
		jrbUsingExsitingThing = new JRadioButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.usingExistingThing", "Using existing thing"));
		jrbCreateNewThing = new JRadioButton(Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.createNewThing", "Create a new thing"));
		// A new thing is the default, which matches the table starting disabled below.
		jrbCreateNewThing.setSelected(true);
		
		ButtonGroup group = new ButtonGroup();
		// Only the create button is listened to. In a button group its selection flips whenever
		// the other button is chosen, so this one listener covers both buttons.
		jrbCreateNewThing.addChangeListener(this);
		group.add(jrbCreateNewThing);
		group.add(jrbUsingExsitingThing);
		
		VerticalRasterPanel mainPanel = new VerticalRasterPanel();
		
		HorizontalRasterPanel btnsContentPanel = new HorizontalRasterPanel();
				
		btnsContentPanel.addHorizontalRasterGap();
		
		VerticalRasterPanel btnsPanel = new VerticalRasterPanel();
		btnsPanel.add(jrbCreateNewThing);
		btnsPanel.add(jrbUsingExsitingThing);
		
		btnsContentPanel.add(btnsPanel);
		
		mainPanel.add(btnsContentPanel);
		
		mainPanel.addVerticalRasterGap();
		
		// Rows are filled from the model in loadFieldContents. Cells can never be edited, so the
		// table serves only for picking a row.
		TableModel model = new DefaultTableModel(getTableHeaders(), 0){
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex){
				return false;
			}
		};
		
		this.rjtThings = new RasterJTable(model);
		// Disabled to match the default create option; stateChanged turns it on and off.
		this.rjtThings.setEnabled(false);
		this.rjtThings.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shows the full name as a tool tip for names too long for the column.
		this.rjtThings.getColumnModel().getColumn(0).setCellRenderer(new ToolTipCellRenderer());
		
		JScrollPane scrollpane = new JScrollPane(this.rjtThings);
		scrollpane.setPreferredSize(new Dimension(400, 280));
		
		HorizontalRasterPanel tableContentPanel = new HorizontalRasterPanel();		
		tableContentPanel.addHorizontalRasterGap();
		tableContentPanel.add(scrollpane);
		
		mainPanel.add(tableContentPanel);
		
		add(mainPanel);
	}
	
	/**
	 * Renderer for the cells of thing name table, shows tool tip of the cells value  
	 *
	 */
	class ToolTipCellRenderer extends DefaultTableCellRenderer{
	
		private static final long serialVersionUID = 1L;
	
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){
	
			// The default renderer returns itself as a JLabel already holding the value's text,
			// and that text is reused as the tool tip.
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			label.setToolTipText(label.getText());
			return label;
		}
	}
	
	private String[] getTableHeaders(){
		return new String[]{
			Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.name", "Name")
		};
	}
	
	public void clearupFieldContents(){
		// Removes the first row until none are left, which empties the table without replacing its
		// model.
		while(this.rjtThings.getRowCount() > 0){
			((DefaultTableModel)this.rjtThings.getModel()).removeRow(0);
		}
	}

	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public void setLabels() {
		this.title = Language.getString("dialog.logoSetting.online.cloudConnectionSettings.aws.selectThing", "Select Thing");
	}

	@Override
	public void loadFieldContents() {
		
		// Cleared first so showing the panel again lists the current names once, instead of adding
		// them after the old rows.
		clearupFieldContents();
		
		for(String thingName : ((RegisterThingModel)this.panelModel.getWizardModel()).getExistingThingNames()){
			((DefaultTableModel)this.rjtThings.getModel()).addRow(new Object[]{
				thingName
			});
		}
	}

	@Override
	public boolean checkFieldContents() {
		if(jrbCreateNewThing.isSelected()){
			return true;
		}
		
		if(this.rjtThings.getSelectedRow() > -1){
			String selectedThingName = this.rjtThings.getValueAt(this.rjtThings.getSelectedRow(), 0).toString();
			//To check if the thing name contains only alphanumeric characters and/or the following: -_
			if(!Pattern.matches("^[\\p{Alnum}-_]*$", selectedThingName)){
				JOptionPane.showMessageDialog(this, 
						Language.getString("wizard.cloud.aws.error.invalidThingName", "Must contain only alphanumeric characters and/or the following: -_"),
						getTitle(), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		else{
			JOptionPane.showMessageDialog(this,
					Language.getString("wizard.cloud.aws.error.noSelectedThing", "Please select a thing to continue."),
					getTitle(), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		return true;
	}

	@Override
	public void storeFieldContents() {
		// Relies on checkFieldContents having passed, which ensures a selected row when the
		// existing option is on. With the create option, nothing is stored here.
		if(!jrbCreateNewThing.isSelected()){
			((RegisterThingModel)this.panelModel.getWizardModel()).setThingName(this.rjtThings.getValueAt(this.rjtThings.getSelectedRow(), 0).toString());
		}
	}

	public boolean isCreateNewThing(){
		return jrbCreateNewThing.isSelected();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Runs on every change of the button's model, such as rollover or press, not only on
		// selection, so it reapplies the same state many times and has to stay idempotent.
		// Clearing the selection keeps a stale row from being stored after the user switches to
		// create.
		if(jrbCreateNewThing.isSelected()){
			this.rjtThings.setEnabled(false);
			this.rjtThings.getSelectionModel().clearSelection();
		}
		else{
			this.rjtThings.setEnabled(true);
		}
	}

}
