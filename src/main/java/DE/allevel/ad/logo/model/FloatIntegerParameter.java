/*
 * Holds the settings of a parameter with a single or double precision data type, a VD address, a
 * resolution and a number of decimal places, plus output values kept only at run time. The data
 * type sets the address maximum, which getAddress re-applies on each call. The resolution is built
 * lazily on first access. read and write stream the persistent fields in one fixed order that must
 * stay matched.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.DoubleValueProperties;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;

import java.io.IOException;
import java.text.DecimalFormat;

public class FloatIntegerParameter extends ProtectionParameter
{
   private static final long serialVersionUID = 4782115149411906155L;
   
   public static final int MAX_EXT_INPUT = 999999999;
   public static final int MIN_EXT_INPUT = -999999999;

   /**
    * Index 0 and 1 line up with dataType values 0 and 1, the same mapping that getDataTypeString
    * uses.
    */
   public static final String[] TYPE_DATA =
      {Language.getString("dialog.parameter.FloatIngeter.Float" , "Single Precision"),
       Language.getString("dialog.parameter.FloatIngeter.Double", "Double Precision")};

   /**
    * The constructors force exactly three fraction digits, which overrides the two-digit pattern,
    * so 1.5 formats as 1.500.
    */
   protected final DecimalFormat formater = new DecimalFormat("############0.##");
   protected       int           dataType = 0;
  
   /**
    * The address maximum for each data type; getAddress applies one of them before returning the
    * address.
    */
   public static final int VD_MAX_FLOAT = 847;
   public static final int VD_MAX_DOUBLE = 843;
   
   protected IntValueProperties address = 
             new IntValueProperties(0, VD_MAX_FLOAT , 1, 0,
                  "error.floatInteger.address",
                  "Wrong VD address");          

   protected DoubleValueProperties resolution;   //Must be initialized separately; see method getResolution()
      
   /**
    * Transient and left out of write, so neither output value survives storing and reloading.
    */
   protected transient long extendedOutputValue;
   
   private transient int outputValue;  
   
   private int decimalPlace = 0;   
   
   public FloatIntegerParameter()
   {
      super();
      setRemanenceAvailable(false);
      formater.setMaximumFractionDigits(3);
      formater.setMinimumFractionDigits(3);
   }

   public FloatIntegerParameter(Block hostBlock)
   {
      super(hostBlock);
      setRemanenceAvailable(false);
      formater.setMaximumFractionDigits(3);
      formater.setMinimumFractionDigits(3);
   }

   public int getDataType()
   {
      return dataType;
   }

   public void setDataType(int dataType)
   {
      this.dataType = dataType;
   }
   
   public void setDataTypeString(String dataTypeParam)
   {
      // Only the exact string "Float" selects 0; any other text, including null, selects 1.
      if ("Float".equals(dataTypeParam))
         this.dataType = 0;
      else
         this.dataType = 1;
   }

   public String getDataTypeString()
   {
      // Any dataType other than 0 reports as "Double".
      return (dataType == 0 ? "Float" : "Double");
   }

   /**
    * @return Returns the address.
    */
   public IntValueProperties getAddress()
   {  
      // The maximum follows the current data type on every call, so switching to Double lowers it
      // from 847 to 843.
      if (this.dataType == 0)
         this.address.setMax(VD_MAX_FLOAT);
      else
      {
         this.address.setMax(VD_MAX_DOUBLE);
      }
      return address;
   }

   /**
    * @param newValue The address to set.
    */
   public void setAddress(IntValueProperties newValue)
   {
      // Copies into the existing object rather than storing the argument, but the next getAddress
      // call resets the maximum again.
      this.address.setMin(newValue.getMin());
      this.address.setMax(newValue.getMax());
      this.address.setCurrentValue(newValue.getCurrentValue());
   }

   /**
    * @return Returns the resolution.
    */
   public DoubleValueProperties getResolution()
   {
      if (resolution == null)
         resolution = new DoubleValueProperties(0.001, 1000., 0.1, 0.1, 3,
                                                "error.floatInteger.resolution",
                                                "Wrong resolution value");
      return resolution;
   }

   /**
    * @param resolution The resolution to set.
    */
   public void setResolution(DoubleValueProperties resolution)
   {
      // Only the current value is taken over; the range of the argument is ignored.
      this.getResolution().setCurrentValue(resolution.getCurrentValue());
   }

   public Float getResolutionValue()
   {
      // Narrows the stored double to float, so precision beyond float is lost.
      return (float) this.getResolution().getCurrentValue();
   }
   
   public void setResolutionValue(Float value)
   {
      this.getResolution().setCurrentValue(value.floatValue());
   }

   public int getOutputValue()
   {
      return outputValue;
   }
   
   public void setOutputValue(int value)
   {
      // Clamps to the signed 16-bit range: 40000 becomes 32767 and -50000 becomes -32768.
      outputValue = Math.min(0x7fff, value);
      outputValue = Math.max(-0x8000, outputValue);
   }

   public long getExtendedOutputValue()
   {
      return extendedOutputValue;
   }
  
   public void setExtendedOutputValue(long value)
   {
      // Unlike setOutputValue, no clamping is applied here.
      extendedOutputValue = value;
   }

   @Override
   public void read(StorableInput dr) throws IOException
   {      
      // Fields are read in the same order write emits them: superclass data, dataType, address,
      // resolution, decimalPlace.
      super.read(dr);
      this.dataType = dr.readInt();
      this.address = (IntValueProperties) dr.readStorable();
      this.resolution = (DoubleValueProperties)dr.readStorable();
      this.decimalPlace = dr.readInt();
   }
   
   @Override
   public void write(StorableOutput dw)
   {      
      super.write(dw);
      dw.writeInt(dataType);
      dw.writeStorable(address);
      // Writes the field itself, not getResolution(), so no default is created here.
      dw.writeStorable(resolution);
      dw.writeInt(decimalPlace);
   }

   public int getDecimalPlace()
   {
      return decimalPlace;
   }

   public void setDecimalPlace(int decimalPlace)
   {
      this.decimalPlace = decimalPlace;
   }
   
   public IntValueProperties getDecimalPlaceProperties()
   {
      // A new object on each call with range 0 to 3; edits to it do not flow back into
      // decimalPlace.
      return new IntValueProperties(0, 3, 1, decimalPlace, "error.dialog.invalidValue", "Invalid value");
   }

   public boolean isDecimalPlacesAvailable()
   {
      // Depends on the host block and its hardware.
      return getBlock().getHardware().supports("FloatIntegerValueDecimalPlace");
   }
}
