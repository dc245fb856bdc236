/*
 * Combo box editor that keeps a float in a right-aligned text field, always shown with three
 * decimals and held between 0.001 and 1000. setItem and getItem convert between numbers and text
 * through one DecimalFormat, and the input verifier calls getItem to repair or clamp the text when
 * focus leaves the field.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.util.Language;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;

public class FloatComboBoxEditor extends BasicComboBoxEditor
{
	private static final float MIN_VALUE = 0.001f;
	private static final float MAX_VALUE = 1000f;
	
	public FloatComboBoxEditor()
	{
		// With both limits at 3, every formatted value carries three decimals, so 1.5 shows as
		// "1.500" and 1000 as "1000.000".
		decimalFormat.setMaximumFractionDigits(3);
		decimalFormat.setMinimumFractionDigits(3);
	    editor.setDocument(new DoubleDocument());
	    editor.setBorder(null);
	    editor.setHorizontalAlignment(JTextField.RIGHT);
	    
	    editor.setInputVerifier(new InputVerifier(){

			public boolean verify(JComponent input)
			{
				// Fallback written back when the text does not parse to a number; it formats as
				// "0.100".
				float floatValue = 0.10f;
				Object item = getItem();
				if(item instanceof Float){
					floatValue = ((Float)item).floatValue();
				}
				else {
					editor.setText(decimalFormat.format(floatValue));
				}
				
				// Out-of-range values are replaced by the nearer limit, so 0 becomes "0.001" and
				// 2500 becomes "1000.000".
				if(floatValue < MIN_VALUE){
					editor.setText(decimalFormat.format(MIN_VALUE));
				}
				else if(floatValue > MAX_VALUE){
					editor.setText(decimalFormat.format(MAX_VALUE));
				}
				
				
				// Focus may always leave; bad input is corrected by rewriting the text, never
				// rejected.
				return true;
			}
	    	
	    });
	    
	    editor.setToolTipText(Language.getString("tooltip.floatComboBoxEditor.range", "Resolution should be between " + decimalFormat.format(MIN_VALUE) + " and " + decimalFormat.format(MAX_VALUE), //$NON-NLS-1$ //$NON-NLS-2$
	    		new Object[]{decimalFormat.format(MIN_VALUE),decimalFormat.format(MAX_VALUE)}));
	    
	}
	
	/**
	 * Field initializers run before the constructor body, so this format exists when the
	 * constructor configures it.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###0.###"); //$NON-NLS-1$
    
	public void setItem(Object anObject)
	{
		try {
			Number value = null;
			if(anObject instanceof Number){
				value = (Number) anObject;
			}
			else {
				// DecimalFormat.parse reads the longest leading number, so "12abc" yields 12; a
				// text that fails to parse leaves the field unchanged.
				value = decimalFormat.parse(anObject.toString());	
			}
			
			editor.setText(decimalFormat.format(value.floatValue()));
		}
		catch (ParseException e) {
		}
		
	}
    
    public Object getItem()
    {
    	String value = editor.getText();
    	try {
			Number number = decimalFormat.parse(value);
			return new Float(number.floatValue());
		}
		catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	// On a parse failure the raw String is returned instead of a Float, which is how the
    	// verifier and getValue detect unparseable text.
    	return value;
    	
    }
    
    public void setValue(Float value){
    	setItem(value);
    }
    
    public Float getValue(){
    	Object item = getItem();
    	// Text that does not parse gives the verifier's fallback value.
    	return item instanceof Float ? (Float) item : Float.valueOf(0.10f);
    }
}
