package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.ProgramException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base class for all data input JPanels. 
 * Includes methods for setting the label strings of the components, performing the necessary field checks and loading/storing values.
 */
public abstract class DataInputPanel extends JPanel 
{
    JButton fOkButton;

    public JButton getOkButton()
    {
        return fOkButton;
    }

    public void setOkButton(JButton newValue)
    {
        fOkButton = newValue;
    }

    /**
     * Can be overwritten to check if the model data has changed.
     * 
     * @return By default this method will always return true.
     */
    public boolean checkChanged()
    {
        // Returning true makes every panel count as changed unless a subclass compares its model
        // data.
        return true;
    }

    /**
     * Can be overwritten to provide dialog-specific checks. 
     * If an error is found it should create an error object and call it's display() method 
     * 
     * @return true if everything is ok, or the default value if this method has not been overwritten
     * @see DE.allevel.ad.logo.util.LogoError
     */
    public boolean checkFieldContents()
    {
        return true;
    }

    /**
     * This method is called when the dialog tries to close. Subclasses should override this method
     * to remove any listeners the panel might have added to the model data.
     */
    public void closeEvent()
    {
    }

    /**
     * This method is used to determine which help resource and bounds information this dialog has. It resolves to
     * "dialog." followed by the simple class name without its last five characters (the word "Panel").
     */
    public String getHelpIdString()
    {
        // Create the base string
        StringBuffer sb = new StringBuffer("dialog." );

        // Remove the package name(s) from the class name
        String s = getClass().getName();
        // lastIndexOf returns -1 for a class without a package, so the whole name is kept, and a
        // nested class keeps its "Outer$" prefix. The last five characters are always cut, whether
        // or not the name ends in Panel: FooPanel gives "dialog.Foo".
        s = s.substring( s.lastIndexOf( "." ) + 1, s.length() );

        // Append the resulting string
        sb.append( s );

        // Remove the word Panel
        return sb.substring( 0, sb.length() - 5 );
    }

    /**
     * This method is used to get the title of the dialog when it is created as a window.
     * 
     * @return The dialog's title bar text
     */
    public String getTitle()
    {
        // Returns the component name, which setLabels sets from this method; subclasses override
        // this to supply the real title.
        return getName();
    }

    /**
     * Returns true (can be overwritten if this is not the case)
     * 
     * @return true
     */
    public boolean isResizable()
    {
        return true;
    }

    /**
     * Loads the data from the model in this method. The fields of the dialog should be 
     * given values to represent the model data.
     * 
     * @throws ProgramException
     */
    public void loadFieldContents() throws ProgramException
    {
    }

    /**
     * Sets the label strings of all compents on this panel. Can be overwritten if desired.
     * When overwriting you should call super.setLabels()
     */
    public void setLabels()
    {
        // Without an overridden getTitle this writes the current name back unchanged.
        setName( getTitle() );	
    }

    /**
     * Stores the new data to the model.
     */
    public void storeFieldContents()
    {
    }

    /**
     * Returns a String describing this object.
     * 
     * @return The class of this object, its hashCode and its title
     */
    public String toString()
    {
        // The title goes on its own line after the class name and hash code.
        return new StringBuffer( getClass().getName() )
        .append( "@" )
        .append( hashCode() )
        .append( "\n" )
        .append( getTitle() ).toString();
    }

	public String getBoundsID()
	{
		// Window bounds are stored under the same key as the help resource.
		return getHelpIdString();
	}
	
	public Icon getIcon() 
	{
		return null;
	}
}
