/*
 * A text field for decimal numbers limited by a digit mask and a min/max range. setPattern turns a
 * mask such as "-###.##" into a sign flag, integer and fraction digit limits and a DecimalFormat.
 * setValue clamps the number into the range, formats it and checks the text against those limits
 * before showing it, while getValue parses the text back through the same format. Range errors go
 * through a LogoError that is created from the bounds when first asked for.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.StringTokenizer;

public class DoubleJTextField extends LengthRestrictedJTextField
{
    /**
     * Set only by setPattern when the mask starts with '-'; it lets isValidString accept one
     * leading '-' or '+'.
     */
    boolean     fSign      = false;
    /**
     * Integer and fraction digit limits; setPattern replaces these defaults during construction.
     */
    int         fVorkommastellen = 3;
    int         fNachkommastellen = 2;
    public String pattern = "##.##";
    public double min = 0, max = 0;
    public LogoError error;
    /**
     * The default locale's separator, read once here; isValidString checks text against it, while
     * setPattern always splits the mask on '.'.
     */
    char fDecimalSeparator;

    protected DecimalFormat decimalFormat;
    
    public DoubleJTextField()
    {
        this( getDefaultPattern() );
    }

    public DoubleJTextField( String pattern )
    {
        setHorizontalAlignment( RIGHT );
        fDecimalSeparator = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();

        // Must run before setValue, because formatNumber needs the decimalFormat that setPattern
        // creates.
        setPattern( pattern );
        // With min and max both still 0, clamping turns any start value into the formatted zero,
        // e.g. "0.00" for the default mask.
        setValue( 0.0D );
    }

    public boolean checkChanged()
    {
        // Both sides go through parseNumber, so text that differs only in formatting, such as
        // "1.5" and "1.50", does not count as a change.
        return parseNumber( getInitialValue() ) != getValue();
    }

    public boolean checkValue()
    {
        boolean rw = true;
        double value = getValue();
        
        if( value > max || value < min )
            rw = false;
        
        if( rw==false && error != null )
            error.display();
        
        
        return rw;
    }

    public boolean checkValue(boolean r)
    {
        boolean rw = true;
        double value = getValue();
        
        // Accepts bounds in either order: with min 5 and max 1, a value of 3 passes the else
        // branch and 6 fails it.
        if( max>min )
        {
            if( value > max || value < min )
                rw = false;
        }
        else
        {
            if( value > min || value < max )
                rw = false;
        }
        // The error is shown only when r is true, so callers can also test quietly.
        if( r==true && rw==false && error != null )
            error.display();
        
        return rw;
    }

    /**
     * Creates a default error object, which uses several of the default global fields and parameters
     */
    public LogoError createDefaultError()
    {
        Object[] parameters=new Object[]
        {
            new Float(getMin()),new Float(getMax())
        };
        
        return createError("error.dialog.invalidFloatValue","Invalid Value. Please enter an value between " + getMin() + " and " + getMax() + ".");
    }

    /**
     * Creates an error object, which uses several specified fields and parameters
     */
    public LogoError createError(String ErrorKey, String DefaultErrorText)
    {
        Object[] parameters=new Object[]
        {
            new Float(getMin()),new Float(getMax())
        };
        
        return new LogoError(this,ErrorKey,DefaultErrorText,parameters,0,0);
    }

    String formatNumber( double number )
    {
        String numberString = decimalFormat.format( number );
        return numberString;
    }

    /**
     * @param value double
     * @return double
     */
    private double getCorrectValue( double value )
    {
        // min is applied first, so if min exceeds max the result ends at max: with min 5, max 1
        // and value 3, the value becomes 5 and then 1.
        if( value < min )
            value = min;
        if( value > max )
            value = max;
        return value;
    }

    public String getDefaultInitialValue()
    {
        return "0.00";
    }

    protected static String getDefaultPattern()
    {
        return "0.00";
    }
    
    /**
     * @return LogoError
     */
    public LogoError getError()
    {
        // Built from the bounds current at the first call; later setMin or setMax calls do not
        // rebuild it.
        if(error==null)
        {
        	error=createDefaultError();
        }
        return error;
    }

    /**
     * Getter für Attribut max
     *
     * @return double max
     */
    public double getMax()
    {
        return max;
    }

    /**
     * @return double
     */
    public double getMin()
    {
        return min;
    }

	public String getPattern()
	{
		return pattern;
	}

	public synchronized double getValue()
	{
		return parseNumber( getText() );
	}

	public boolean isValidString( String str )
    {
        // Without fSign a leading sign stays in the string and fails the digit check below.
        if( fSign && ( str.startsWith( "-" ) || str.startsWith( "+" ) ) )
            str = str.substring( 1 );
        int decimalPointPosition = str.indexOf( fDecimalSeparator );
        //without fraction digits only separators may follow the decimal point
        if( fNachkommastellen == 0 && decimalPointPosition != -1 )
        {
            for( int i = decimalPointPosition + 1; i < str.length(); i++ )
                if( str.charAt( i ) != fDecimalSeparator )
                    return false;
            str = str.substring( 0, decimalPointPosition );
        }
        //reject anything that is not a digit
        char[] cstr = str.toCharArray();
        for( int i = 0; i < cstr.length; i++ )
        {
            if( !Character.isDigit( cstr[i] ) && cstr[i] != fDecimalSeparator )
                return false;
        }
        // More than one separator is rejected.
        if( str.indexOf( fDecimalSeparator ) != str.lastIndexOf( fDecimalSeparator ) )
            return false;
        if( str.indexOf( fDecimalSeparator ) == -1 )
        {
            //decimal point not found
            return str.length() <= fVorkommastellen;
        }
        else if( str.startsWith( String.valueOf( fDecimalSeparator ) ) )
        {
            //decimal point found at beginning of string  
            return str.substring( 1 ).length() <= fNachkommastellen;
        }
        else
        {
            //decimal point found somewhere else in string
            StringTokenizer st = new StringTokenizer( str, String.valueOf( fDecimalSeparator ) );
            // For mask "##.##", "12.345" splits into "12" and "345", and the second token's three
            // digits exceed the limit of 2.
            if( st.hasMoreTokens() && st.nextToken().length() > fVorkommastellen )
                return false;
            if( st.hasMoreTokens() && st.nextToken().length() > fNachkommastellen )
                return false;

            return true;
        }
    }

    protected double parseNumber( String number )
    {
        Number n = null;
        try
        {
            n = decimalFormat.parse( number );
        }
        catch( ParseException pe )
        {
            // Unparseable text, including an empty field, reads as 0 instead of throwing.
            return 0D;
        }
        return n.doubleValue();
    }

	public void setError(LogoError newValue)
	{
		error=newValue;
	}

    /**
     * Sets the initial value for the content of the textfield. The configured pattern is respected.
     */
    public void setInitialValue( double newValue )
    {
        try
        {
            this.setValue( newValue );
        }
        catch( NumberFormatException e )
        {
            throw e;
        }
        // The formatted text, not the raw number, becomes the initial value, so checkChanged
        // compares like with like.
        super.setInitialValue( super.getText() );
    }

    /**
     * Setter für Attribut max
     *
     * @param newValue double
     */
    public void setMax( double newValue )
    {
        max = newValue;
    }

    /**
     * @param newValue double
     */
    public void setMin( double newValue )
    {
        min = newValue;
    }

    public void setPattern( String str ) throws IllegalArgumentException
    {

        // Holds the raw mask until it is overwritten further down with the mask without its sign.
        pattern = str;

        //handle sign pattern
        if( str.startsWith( "-" ) )
        {
            fSign = true;
            str = str.substring( 1 );

        }

        // Only '.' separates digits in the mask, whatever the locale.
        if( str.indexOf( "." ) != str.lastIndexOf( "." ) )
        {
            throw new IllegalArgumentException( Language.getString( "error.dialog.comp.floatTextField.decimalPoint", "More than one decimal points." ) );
        }

        //decimal point not found
        if( str.indexOf( "." ) == -1 )
        {
            fVorkommastellen = str.length();
            fNachkommastellen = 0;
        }
        //decimal point found at beginning of string  
        if( str.startsWith( "." ) )
        {
            fVorkommastellen = 0;
            fNachkommastellen = str.length() - 1;
        }
        //decimal point found somewhere else in string
        StringTokenizer st = new StringTokenizer( str, "." );
        // For "-###.##", after the sign is removed, the tokens "###" and "##" give 3 integer and 2
        // fraction digits.
        if( st.hasMoreTokens() )
        {
            fVorkommastellen = st.nextToken().length();
        }
        if( st.hasMoreTokens() )
        {
            fNachkommastellen = st.nextToken().length();
        }

        decimalFormat = new DecimalFormat( str );
        // Forces trailing zeros, so 1.5 with "0.00" formats as "1.50"; the separator is shown only
        // when fraction digits exist.
        decimalFormat.setMinimumFractionDigits( fNachkommastellen );
        decimalFormat.setDecimalSeparatorAlwaysShown( fNachkommastellen != 0 );

        pattern = str;
        // The width comes from the mask without its sign.
        setColumns( pattern.length() );
    }

    public synchronized void setValue( double newValue )
    {
        newValue = getCorrectValue( newValue );
        String valueString = formatNumber( newValue );
        // The formatted value must fit the digit limits: with mask "0.00" and max 150,
        // setValue(150) formats "150.00", which has three integer digits against a limit of 1, so
        // it throws.
        if( isValidString( valueString ) )
        {
            setText( valueString );
        }
        else
            throw new IllegalArgumentException( "Value passt nicht zur Formatmaske" );
    }
}
