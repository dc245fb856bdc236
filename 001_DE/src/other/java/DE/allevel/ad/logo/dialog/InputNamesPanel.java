/*
 * Builds a two-column editor with input names on the left and output names on the right. Each name
 * appears as a label beside a text field, and each column sits in its own scroll pane. The name
 * arrays come from the InputNamesIfc once, in the constructor, and the vectors are filled in the
 * same order, so vector index i always belongs to name index i. loadFieldContents copies model
 * values into the fields, checkChanged compares them, and storeFieldContents writes them back and
 * refreshes the drawing.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.model.InputNamesIfc;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class InputNamesPanel extends DataInputPanel 
{
	protected InputNamesIfc inputNamesIfc;
	protected JLabel lblInputsHeader;
	public JLabel lblOutputsHeader;
	/**
	 * Element i is the label for inputNames[i]; the output vectors pair with outputNames the same
	 * way.
	 */
	protected Vector inputLabels;
	protected Vector inputTextFields;
	protected Vector outputLabels;
	protected Vector outputTextFields;
	/**
	 * Captured once in the constructor; every later loop runs over these arrays, so the number of
	 * fields stays fixed for the panel's life.
	 */
	protected String[] inputNames;
	protected String[] outputNames;
	
	
	public InputNamesPanel(InputNamesIfc inputNamesIfc)
	{
		this.inputNamesIfc=inputNamesIfc;
		// In the outer grid, row 0 holds the two headers and row 1 the two scroll panes, with
		// inputs in column 0 and outputs in column 1.
		setLayout(new GridBagLayout());
		GridBagConstraints gbc=null;
	    lblInputsHeader=new JLabel("Inputs");
	   	gbc=new GridBagConstraints();
	   	gbc.gridx=0;
	   	gbc.gridy=0;
	   	gbc.weightx=1.0;
	   	gbc.weighty=0.0;
	   	gbc.fill=gbc.BOTH;
        gbc.anchor=gbc.WEST;
	   	gbc.insets=new Insets(0, 5, 0, 5);	   
	   	add(lblInputsHeader,gbc);

        //inputNamesPanel
        JPanel pInputNames = new JPanel(new GridBagLayout());
   		JScrollPane spInputNames = new JScrollPane(pInputNames);
   		gbc=new GridBagConstraints();
	   	gbc.gridx=0;
	   	gbc.gridy=1;
	   	gbc.weightx=1.0;
	   	gbc.weighty=1.0;
	   	gbc.fill=gbc.BOTH;
	   	gbc.insets=new Insets(5, 5, 5, 5);	   
	   	add(spInputNames,gbc);

	   	inputNames=inputNamesIfc.getInputNames();
	   	inputLabels=new Vector(inputNames.length);
	   	inputTextFields=new Vector(inputNames.length);
	   	// Row i of the inner grid holds the label at natural width in column 0 and the text field,
	   	// taking all extra width, in column 1; an empty array leaves only the filler panel.
	   	for (int i=0; i<inputNames.length; i++)
	   	{
		    JLabel label=new JLabel(inputNames[i]);
	   	    gbc=new GridBagConstraints();
		    gbc.gridx=0;
		    gbc.gridy=i;
		    gbc.weightx=0.0;
		    gbc.weighty=0.0;
		    gbc.insets=new Insets(2, 5, 2, 5);
            inputLabels.add(label);
		    pInputNames.add(label, gbc);
		    JTextField textField=new JTextField();
		    gbc=new GridBagConstraints();
		    gbc.gridx=1;
		    gbc.gridy=i;
		    gbc.weightx=1.0;
		    gbc.weighty=0.0;
		    gbc.fill=gbc.HORIZONTAL;
		    gbc.insets=new Insets(0, 0, 0, 3);
            inputTextFields.addElement(textField);
		    pInputNames.add(textField, gbc);
		}
		// The filler at row 100 takes all leftover height (weighty 1.0), so the name rows stay
		// packed at the top instead of spreading out.
		gbc=new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=100;
		gbc.weightx=0.0;
		gbc.weighty=1.0;
		pInputNames.add(new JPanel(), gbc);

		//outputNamesPanel
		lblOutputsHeader=new JLabel("Outputs");
	   	gbc=new GridBagConstraints();
	   	gbc.gridx=1;
	   	gbc.gridy=0;
	   	gbc.weightx=1.0;
	   	gbc.weighty=0.0;
	   	gbc.fill=gbc.BOTH;
	   	gbc.insets=new Insets(0, 5, 0, 5);	   
        gbc.anchor=gbc.WEST;
		add(lblOutputsHeader,gbc);
        JPanel pOutputNames = new JPanel(new GridBagLayout());
		JScrollPane spOutputNames = new JScrollPane(pOutputNames);
		gbc=new GridBagConstraints();
		gbc.gridx=1;
		gbc.gridy=1;
		gbc.weightx=1.0;
		gbc.weighty=0.0;
		gbc.fill=gbc.BOTH;
		gbc.insets=new Insets(5, 5, 5, 5);	   
		add(spOutputNames,gbc);

		outputNames=inputNamesIfc.getOutputNames();
	   	outputLabels=new Vector(outputNames.length);
	   	outputTextFields=new Vector(outputNames.length);
		for (int i=0; i<outputNames.length; i++)
		{
		    JLabel label=new JLabel(outputNames[i]);
	   	    gbc=new GridBagConstraints();
		    gbc.gridx=0;
		    gbc.gridy=i;
		    gbc.weightx=0.0;
		    gbc.weighty=0.0;
		    gbc.insets=new Insets(2, 5, 2, 5);
            outputLabels.add(label);
		    pOutputNames.add(label, gbc);
		    JTextField textField=new JTextField();
		    gbc=new GridBagConstraints();
		    gbc.gridx=1;
		    gbc.gridy=i;
		    gbc.weightx=1.0;
		    gbc.weighty=0.0;
		    gbc.fill=gbc.HORIZONTAL;
		    gbc.insets=new Insets(0, 0, 0, 3);
            outputTextFields.add(textField);
		    pOutputNames.add(textField, gbc);
		}
		gbc=new GridBagConstraints();
		gbc.gridx=0;
		gbc.gridy=100;
		gbc.weightx=0.0;
		gbc.weighty=1.0;
		pOutputNames.add(new JPanel(), gbc);
 	}	
	
    /**
     * Keeps the computed height but widens to at least 400 pixels; for example, a width of 250
     * becomes 400 and 520 stays 520.
     */
    public Dimension getPreferredSize() 
    {
		Dimension preferredSize=super.getPreferredSize();
		preferredSize.width=Math.max(400, preferredSize.width);
		return preferredSize;
    }
	
	public String getTitle() 
	{
		return Language.getString("dialog.comments.title", "Comments");
	}


	/**
	 * Fields stay empty until this runs; each field's text is set from the model value looked up
	 * by the name at the same index.
	 */
	public void loadFieldContents()
	{
	   	for (int i=0; i<inputNames.length; i++)
	   	{
			String content=inputNamesIfc.getInputName(inputNames[i]);
			((JTextField)inputTextFields.elementAt(i)).setText(content);
		}
		for (int i=0; i<outputNames.length; i++)
		{
			// Output names go through the same getInputName lookup as input names.
			String content=inputNamesIfc.getInputName(outputNames[i]);
			((JTextField)outputTextFields.elementAt(i)).setText(content);
	   	}
    }

	public void setLabels()
	{
	    lblInputsHeader.setText(Language.getString("dialog.comments.inputCommentsPanel.label", "Inputs"));
	    lblOutputsHeader.setText(Language.getString("dialog.comments.outputCommentsPanel.label", "Outputs"));
	}
	
	/**
	 * Writes every field whether changed or not, then updates the drawing after both loops so it
	 * sees all new values; the drawing is marked modified even when no text differed.
	 */
	public void storeFieldContents()
	{
	   	for (int i=0; i<inputNames.length; i++)
	   	{
			String content=((JTextField)inputTextFields.elementAt(i)).getText();
			inputNamesIfc.setInputName(inputNames[i], content);
		}
		for (int i=0; i<outputNames.length; i++)
		{
			String content=((JTextField)outputTextFields.elementAt(i)).getText();
			inputNamesIfc.setInputName(outputNames[i], content);
	   	}
	   	LogoDrawing drawing=inputNamesIfc.getDrawing();
	   	drawing.updateInputNames();
	   	drawing.forceUpdate();
		drawing.setModified(true);
    }
	
    /*(non-Javadoc)
     * @see DE.allevel.ad.logo.app.comp.DataInputPanel#checkChanged()
     */
    public boolean checkChanged()
    {
    	String guiContent;
    	String modelContent;
		// Returns true at the first field whose text differs from the model value, checking inputs
		// before outputs; a null model value never equals the field text, so it counts as a
		// change.
		for (int i=0; i<inputNames.length; i++)
		{
			guiContent=((JTextField)inputTextFields.elementAt(i)).getText();	
			modelContent=inputNamesIfc.getInputName(inputNames[i]);
			if (!guiContent.equals(modelContent))
			{
				return true;
	   		}
	   	}
		for (int i=0; i<outputNames.length; i++)
		{
		   	guiContent=((JTextField)outputTextFields.elementAt(i)).getText();
			modelContent=inputNamesIfc.getInputName(outputNames[i]);
			if (!guiContent.equals(modelContent))
			{
				return true;
			}
	    }
	    return false;
	}	
}
