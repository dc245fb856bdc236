package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

/**
 * Settable properties of an analog value (AM, AO) in the logic diagram
 */
public class AnalogValueProperties
    extends  IntValueProperties
    implements Storable
{
    /**
     * Version number of the serialized form of this class.
     * @see StorableInput
     * @see StorableOutput
     */
    static final long serialVersionUID = -3431266890557903264L;

    /**
     * The constructor without this flag leaves it false.
     */
    private boolean fSuppressLeadingZeroes;

    /**
     * How many places after the decimal point is this value represented
     */
    private int fDecimalPlace;

   /**
    * Only for restoring; read fills every field afterwards.
    */
   public AnalogValueProperties()
    {
        //for restore only
    }

    public AnalogValueProperties(int pMin, int pMax, int pInc, int pValue, int pDecimalPlace, String pHintKey, String pAlternativeHintText)
    {
        super(pMin, pMax, pInc, pValue, pHintKey, pAlternativeHintText);
        fDecimalPlace = pDecimalPlace;
    }

    public AnalogValueProperties(int pMin, int pMax, int pInc, int pValue, int pDecimalPlace, boolean pSuppressLeadingZeroes, String pHintKey, String pAlternativeHintText)
    {
        super(pMin, pMax, pInc, pValue, pHintKey, pAlternativeHintText);
        fDecimalPlace = pDecimalPlace;
        fSuppressLeadingZeroes = pSuppressLeadingZeroes;
    }

	/**
	 * How many places after the decimal point
	 * @return the decimalPlace
	 */
	public int getDecimalPlace()
	{
		return fDecimalPlace;
	}

	/**
	 * Set the number of decimalplaces behind the comma
	 * @param pDecimalPlace the decimalPlace to set
	 */
	public void setDecimalPlace (int pDecimalPlace)
	{
		fDecimalPlace = pDecimalPlace;
	}

	/**
	 * If true then no leading zeroes are displayed
	 * @return the fSuppressLeadingZeroes
	 */
	public boolean isSuppressLeadingZeroes ()
	{
		return fSuppressLeadingZeroes;
	}

	/**
	 * If true then no leading zeroes are displayed
	 * @param pSuppressLeadingZeroes the fSuppressLeadingZeroes to set
	 */
	public void setSuppressLeadingZeroes (boolean pSuppressLeadingZeroes)
	{
		fSuppressLeadingZeroes = pSuppressLeadingZeroes;
	}

	/**
	 * Reads the object from storable input. Subclassers
	 * should implement this method in the following way:
	 * <pre>
	 * 		public void read(StorableInput dr) throws IOException {
	 *			super.read(dr);
	 *			... // do your reading here
	 * 		}
	 * </pre>
	 *
	 * @param dr the storable input
	 */
	@Override
	public void read(StorableInput dr) throws IOException {
		// The read order must mirror write exactly: superclass fields, then the decimal place as
		// int, then the flag as boolean. Reordering or inserting fields makes existing stored data
		// unreadable.
		super.read(dr);
        fDecimalPlace = dr.readInt();
        fSuppressLeadingZeroes = dr.readBoolean();
	}

	/**
	 * Write the object to the output. Subclassers should implement
	 * this method in the following way:
	 * <pre>
	 * 		public void write(StorableOutput dw) {
	 *			super.write(dw);
	 *			... // do your writing here
	 * 		}
	 * </pre>
	 *
	 * @param dw the storable output
	 */
	@Override
	public void write(StorableOutput dw) {
		super.write(dw);
        // Written after the superclass fields in the same order that read expects.
        dw.writeInt(fDecimalPlace);
        dw.writeBoolean(fSuppressLeadingZeroes);
	}
}
