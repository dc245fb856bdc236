package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.MemoryUsageTable;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo8Update1;
import DE.allevel.ad.logo.model.ParameterItemTableLogo8Update1;
import DE.allevel.ad.logo.model.TenMilliSeconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.UDFHardware;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AmplifierBlock;
import DE.allevel.ad.logo.model.block.AnalogComparatorBlock;
import DE.allevel.ad.logo.model.block.AnalogDeltaTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogFilterBlock;
import DE.allevel.ad.logo.model.block.AnalogMathsBlock;
import DE.allevel.ad.logo.model.block.AnalogMuxBlock;
import DE.allevel.ad.logo.model.block.AnalogTriggerBlock;
import DE.allevel.ad.logo.model.block.AnalogWatchdogBlock;
import DE.allevel.ad.logo.model.block.AndBlock;
import DE.allevel.ad.logo.model.block.AstronomicalClockBlock;
import DE.allevel.ad.logo.model.block.AsymPulseGeneratorBlock;
import DE.allevel.ad.logo.model.block.AverageValueBlock;
import DE.allevel.ad.logo.model.block.ClockBlock;
import DE.allevel.ad.logo.model.block.ComfortSwitchBlock;
import DE.allevel.ad.logo.model.block.CounterBlock;
import DE.allevel.ad.logo.model.block.Float2IntegerBlock;
import DE.allevel.ad.logo.model.block.HoursCounterBlock;
import DE.allevel.ad.logo.model.block.Integer2FloatBlock;
import DE.allevel.ad.logo.model.block.LatchingRelayBlock;
import DE.allevel.ad.logo.model.block.MathDetectionBlock;
import DE.allevel.ad.logo.model.block.MaxMinBlock;
import DE.allevel.ad.logo.model.block.MessageBlock;
import DE.allevel.ad.logo.model.block.NandBlock;
import DE.allevel.ad.logo.model.block.NorBlock;
import DE.allevel.ad.logo.model.block.NotBlock;
import DE.allevel.ad.logo.model.block.OffDelayBlock;
import DE.allevel.ad.logo.model.block.OnDelayBlock;
import DE.allevel.ad.logo.model.block.OnOffDelayBlock;
import DE.allevel.ad.logo.model.block.OrBlock;
import DE.allevel.ad.logo.model.block.PIDBlock;
import DE.allevel.ad.logo.model.block.PWMBlock;
import DE.allevel.ad.logo.model.block.PecAndBlock;
import DE.allevel.ad.logo.model.block.PecNandBlock;
import DE.allevel.ad.logo.model.block.PulseRelayBlock;
import DE.allevel.ad.logo.model.block.RampControlBlock;
import DE.allevel.ad.logo.model.block.RandomBlock;
import DE.allevel.ad.logo.model.block.RetentiveOnDelayBlock;
import DE.allevel.ad.logo.model.block.ShiftRegisterBlock;
import DE.allevel.ad.logo.model.block.SoftkeyBlock;
import DE.allevel.ad.logo.model.block.StairsSwitchBlock;
import DE.allevel.ad.logo.model.block.StopWatchBlock;
import DE.allevel.ad.logo.model.block.TriggerBlock;
import DE.allevel.ad.logo.model.block.WipingRelayBlock;
import DE.allevel.ad.logo.model.block.WipingRelayPECBlock;
import DE.allevel.ad.logo.model.block.XorBlock;
import DE.allevel.ad.logo.model.block.YearClockBlock;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileFromXmlUDFLogo8Update3;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.CompileWDToXmlUDF;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreToXml;
import DE.allevel.ad.logo.model.visitor.build.xml.StoreUDFToXmlLogo8Update3;
import DE.allevel.ad.udf.CompileFromXmlInSecurity;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFSecurityDecrpty;
import DE.allevel.ad.udf.UDFSecurityException;

import java.util.Dictionary;
import java.util.Hashtable;

import org.dom4j.Document;

/**
 * Logo8Update2 hardware with support for UDF blocks.
 */
public class Logo8Update2UDF
    extends Logo8Update2
    implements UDFHardware, UDFSecurityDecrpty
{

  /**
   * public constructor.
   */
  public Logo8Update2UDF ()
  {
    super ();
  }

  // accessing ------------------------------------------------------

  // PUBLIC =========================================

  /**
   * Return the communication ID of the hardware.
   */
  public int getID ()
  {
    // The literal has its top bit set, so as a Java int this ID is negative. Compare it against
    // the same hex literal, not by its sign.
    return 0xFF000083;
  }


  // compiling methods -----------------------------------------------------

  /**
   * getBlocksToXmlCompiler method
   *
   * @return Obtain a new compiler, which compiles from the block set of a logo occurence to xml.
   */
  public CompileWDToXml getBlocksToXmlCompiler ()
  {
    return new CompileWDToXmlUDF();
  }

  /**
   * getUDFToXmlStorer method
   *
   * @return Obtain a new storer, which stores a UDF to xml.
   */
  public StoreToXml getUDFToXmlStorer ()
  {
    return new StoreUDFToXmlLogo8Update3();
  }

  /**
   * getCompilerFromXml method
   *
   * @return Obtain a new compiler, which compiles from xml to a Logo Instance.
   */
  public CompileFromXml getCompilerFromXml ()
  {
    // A new compiler is returned on every call. compileWDFromXmlInSecurity and
    // compileUDFBlockFromXmlInSecurity cast this result to CompileFromXmlInSecurity, so the type
    // returned here must keep implementing that interface, or those calls fail with
    // ClassCastException.
    return new CompileFromXmlUDFLogo8Update3 ();
  }

  /**
     * Compiles <code>aDoc</code> to a UDFBlock.
     *
     * @param aDoc the xml document
     *
     * @return the compiled UDF block
     */
    public UDFBlock compileUDFBlockFromXml(Document aDoc)
    {
      // Each call gets a fresh compiler from getCompilerFromXml, so no compiler state carries over
      // from one document to the next.
      return getCompilerFromXml().compileUDFBlock(this, aDoc);
    }

  // system data ----------------------------------------------------
    /** Return the checksum of the given wiring diagram, which is kept as
     * the downloaded wiring diagram.
     *
     * @param wd WiringDiagram
     *
     * @return The checksum as integer.
     */
    public int getChecksum(WiringDiagram wd)
    {
      // Side effect: the given diagram becomes the stored downloaded diagram even when the caller
      // only wants a checksum. It is stored before the parent computes, so it stays stored even if
      // super.getChecksum throws.
      fDownloadedWiringDiagram = wd;
      return super.getChecksum(wd);
    }

    /**
     * Compiles aDoc to a wiring diagram in security mode. A UDFSecurityException from the compiler
     * passes through unchanged, and the cast relies on getCompilerFromXml returning a
     * CompileFromXmlInSecurity.
     */
    public WiringDiagram compileWDFromXmlInSecurity (Document aDoc) throws UDFSecurityException
      {
          return ((CompileFromXmlInSecurity)getCompilerFromXml()). compileInSecurity(this, aDoc);
      }

      /**
       * Compiles <code>aDoc</code> to UDFBlock in security mode.
       *
       * @param aDoc the xml document
       *
       * @return the compiled UDF block
       *
       * @throws UDFSecurityException
       */
      public UDFBlock compileUDFBlockFromXmlInSecurity(Document aDoc)
              throws UDFSecurityException
      {
          return ( (CompileFromXmlInSecurity) getCompilerFromXml()).compileUDFBlockInSecurity(this,
              aDoc);
      }

    // classes --------------------------------------------------------

    /**
     * class containing data on memory usage for blocks
     * dependent on memory system data
     */
    private static class BlockMemoryUsage extends MemoryUsageTable
    {
	/**
	 * Per-block memory figures keyed by block class. It holds the eight basic gates plus 38
	 * special blocks. Names such as Marker, UDF and Deputy from getBlockNamesArray have no class
	 * entry in this table or in the other two.
	 */
	protected void initializeTable ()
	{
	    put (AndBlock.class,12);
	    put (OrBlock.class,12);
	    put (NotBlock.class,8);
	    put (NandBlock.class,12);
	    put (NorBlock.class,12);
	    put (XorBlock.class,8);
	    put (PecAndBlock.class,12);
	    put (PecNandBlock.class,12);
	    put (OnDelayBlock.class,12);
	    put (OffDelayBlock.class,16);
	    put (PulseRelayBlock.class,12);
	    put (ClockBlock.class,24);
	    put (LatchingRelayBlock.class,12);
	    put (RetentiveOnDelayBlock.class,16);
	    put (HoursCounterBlock.class,32);
	    put (WipingRelayBlock.class,12);
	    put (CounterBlock.class,32);
	    put (TriggerBlock.class,16);
	    put (AsymPulseGeneratorBlock.class,20);
	    put (YearClockBlock.class,12);
	    put (OnOffDelayBlock.class,16);
	    put (RandomBlock.class,16);
	    put (StairsSwitchBlock.class,16);
	    put (ComfortSwitchBlock.class,20);
	    put (WipingRelayPECBlock.class,20);
	    put (MessageBlock.class,12);
	    put (AnalogTriggerBlock.class,20);
	    put (AnalogComparatorBlock.class,24);
	    put (SoftkeyBlock.class,12);
	    put (ShiftRegisterBlock.class,14);
	    put (AmplifierBlock.class,12);
	    put (AnalogWatchdogBlock.class,24);
	    put (AnalogDeltaTriggerBlock.class,20);
	    put (AnalogMuxBlock.class,20);
	    put (RampControlBlock.class,40);
	    put (PIDBlock.class,44);
	    put (AnalogMathsBlock.class,24);
	    put (PWMBlock.class,32);
	    put (MathDetectionBlock.class,16);
	    put (AstronomicalClockBlock.class,24);
	    put (AnalogFilterBlock.class,16);
	    put (AverageValueBlock.class,16);
	    put (MaxMinBlock.class,16);
	    put (StopWatchBlock.class,16);
	    put (Float2IntegerBlock.class,20);
	    put (Integer2FloatBlock.class,24);
	} // initializeTable
    } // class BlockMemoryUsage


    /**
     * class containing data on memory usage for blocks
     * dependent on memory system data
     */
    private static class BlockActualMemoryUsage extends MemoryUsageTable
    {
	/**
	 * Holds exactly the same 38 special blocks as BlockMemoryUsage, so keep the two key sets in
	 * step when adding a block. Every value here is lower than its BlockMemoryUsage counterpart,
	 * e.g. PIDBlock 15 against 44.
	 */
	protected void initializeTable ()
	{
	    // AND, OR, NOT, NAND, NOR, XOR, PECAND, PECNAND are not in Table
	    put (OnDelayBlock.class,4);
	    put (OffDelayBlock.class,6);
	    put (PulseRelayBlock.class,5);
	    put (ClockBlock.class,5);
	    put (LatchingRelayBlock.class,4);
	    put (RetentiveOnDelayBlock.class,6);
	    put (HoursCounterBlock.class,11);
	    put (WipingRelayBlock.class,4);
	    put (CounterBlock.class,10);
	    put (TriggerBlock.class,8);
	    put (AsymPulseGeneratorBlock.class,4);
	    put (YearClockBlock.class,2);
	    put (OnOffDelayBlock.class,6);
	    put (RandomBlock.class,6);
	    put (StairsSwitchBlock.class,4);
	    put (ComfortSwitchBlock.class,4);
	    put (WipingRelayPECBlock.class,6);
	    put (MessageBlock.class,2);
	    put (AnalogTriggerBlock.class,5);
	    put (AnalogComparatorBlock.class,11);
	    put (SoftkeyBlock.class,4);
	    put (ShiftRegisterBlock.class,2);
	    put (AmplifierBlock.class,4);
	    put (AnalogWatchdogBlock.class,9);
	    put (AnalogDeltaTriggerBlock.class,5);
	    put (AnalogMuxBlock.class,4);
	    put (RampControlBlock.class,14);
	    put (PIDBlock.class,15);
	    put (AnalogMathsBlock.class,4);
	    put (PWMBlock.class,7);
	    put (MathDetectionBlock.class,4);
	    put (AstronomicalClockBlock.class,4);
	    put (AnalogFilterBlock.class,4);
	    put (AverageValueBlock.class,4);
	    put (MaxMinBlock.class,4);
	    put (StopWatchBlock.class,8);
	    put (Float2IntegerBlock.class,6);
	    put (Integer2FloatBlock.class,6);
	} // initializeTable
    } // class BlockActualMemoryUsage


    /**
     * class containing data on REM memory usage for blocks
     * dependent on memory system data
     */
    private static class BlockREMMemoryUsage extends MemoryUsageTable
    {
	/**
	 * Only 23 block classes have REM entries. Blocks such as ClockBlock, TriggerBlock,
	 * RandomBlock, RampControlBlock, PWMBlock and the two conversion blocks are absent here,
	 * although both other tables list them.
	 */
	protected void initializeTable ()
	{
	    // AND, OR, NOT, NAND, NOR, XOR, PECAND, PECNAND have no representation in REM
	    put (OnDelayBlock.class,3);
	    put (OffDelayBlock.class,3);
	    put (PulseRelayBlock.class,1);
	    put (LatchingRelayBlock.class,1);
	    put (RetentiveOnDelayBlock.class,3);
	    put (HoursCounterBlock.class,9);
	    put (WipingRelayBlock.class,3);
	    put (CounterBlock.class,5);
	    put (AsymPulseGeneratorBlock.class,3);
	    put (OnOffDelayBlock.class,3);
	    put (StairsSwitchBlock.class,3);
	    put (ComfortSwitchBlock.class,3);
	    put (WipingRelayPECBlock.class,4);
	    put (SoftkeyBlock.class,2);
	    put (ShiftRegisterBlock.class,1);
	    put (PIDBlock.class,2);
	    put (AnalogMathsBlock.class,2);
	    put (AnalogWatchdogBlock.class,3);
	    put (MathDetectionBlock.class,1);
	    put (AstronomicalClockBlock.class,1);
	    put (AverageValueBlock.class,2);
	    put (MaxMinBlock.class,1);
	    put (StopWatchBlock.class,2);
	} // initializeTable
    } // class BlockREMMemoryUsage


    
    /**
     * A new jagged array is built on every call, so a caller may change the result without
     * affecting other callers. The rows differ in length (6, 9, 36 and 2 entries), so loop over
     * each row's own length.
     */
    protected static String[][] getBlockNamesArray ()
    {
        String blockNames[][] =
		{
		    { "Constant", "Marker","AnalogMarker","High","Low","VirtualOutput" },
		    { "Base", "And", "Or", "Not", "Xor", "Nand", "Nor", "PecAnd", "PecNand" },
		    { "Special", "OnDelay", "OffDelay", "PulseRelay", "Clock", "LatchingRelay",
		      "RetentiveOnDelay", "Counter", "HoursCounter", "WipingRelay", "Trigger", 
		      "AsymPulseGenerator", "YearClock", "OnOffDelay", "Random", "StairsSwitch", 
		      "ComfortSwitch", "WipingRelayPEC", "AnalogTrigger", "AnalogComparator",
		      "Amplifier","AnalogWatchdog","AnalogDeltaTrigger","Softkey","AnalogMux","RampControl","AnalogMaths","MathDetection","PWM",
		      "AstronomicalClock","AnalogFilter","AverageValue","MaxMin","StopWatch","Float2Integer","Integer2Float" },
		    { "UDF", "Deputy"}
		};
	return blockNames;
    }


    /**
     * addSupportItems method
     *
     * This method adds all keys to the cSystemInfoDict, which inform the system to which Logo version the configuration is adapted.
     *
     * @param aDict a dictionary, where the values of this method should be added.
     */
    protected static void addSupportItems (Hashtable aDict)
    {
      // The parent entries go in first so that the FALSE values below replace whatever
      // Logo8Update1 set for the same keys. Reversing the order would let the parent values win.
      Logo8Update1.addSupportItems(aDict);
      aDict.put ( "supportNetwork", Boolean.FALSE ); // no network
      aDict.put ( "supportAsiaLanguage", Boolean.FALSE ); // no Asia language
      aDict.put ( "supportWebServer", Boolean.FALSE ); // no Web Server
      aDict.put ( "supportSixLinesMessage", Boolean.FALSE );  // no six lines Message
      aDict.put ( "supportDrawableBlock", Boolean.FALSE ); // no drawable block
      aDict.put ( "DataLog", Boolean.FALSE ); // no Data Log
      aDict.put ( "supportDataTable", Boolean.FALSE ); // no data table
      aDict.put ( "SupportParamSync", Boolean.FALSE ); // no Parameter sync.
      aDict.put ( "supportTriggerAsParamSRC", Boolean.FALSE ); // no Trigger as parameter source
      aDict.put ( "supportMenuItemInStartScreenProperty", Boolean.FALSE ); // no menu item in start screen property
    }


    /**
     * static method
     *
     * @return a dictionary, which is used for system information
     */
    protected static Dictionary getSystemInfo ()
    {
      // Capacity 20 is only a starting size. With the eight section keys, three property keys and
      // ten support keys, more than 20 entries end up here, and Hashtable grows as needed.
      Hashtable dict = new Hashtable(20);
      // 1. section: all known blocks
      dict.put ("knownBlocks", getBlockNamesArray());
      
      // 2. section: the available base time units
      TimeUnit[] availableTimeUnits =
	    {
		new Hours(), new Minutes(), new TenMilliSeconds(), new HighResolutionSeconds()
	    };
      dict.put ("availableTimeUnits", availableTimeUnits );
      
      // 3. section: the max. values
int maxValues[]={
                100,
		Integer.MAX_VALUE,
		250,
                Integer.MAX_VALUE,
		Integer.MAX_VALUE,
		Integer.MAX_VALUE,

		0x08,
		0x04,
		0x00,
		0x00,
		
		64,
                0x08,
		0x0,
		4,
		4000,
	
		100,
		
		64,
		0,
		0,
		0,
		
        64,
        0,
        0,
        0,
        16,

        64,
        
        0, 0, 0,
        8, 30000
      } ;
      // maxValues has no names for its 31 entries, only positions. Inserting or removing an
      // element shifts the meaning of every later entry.
      dict.put( "maxValues", maxValues );
      
      // memory usage tables
      dict.put( "blockMemoryTable", new BlockMemoryUsage() );
      
      dict.put( "blockActualParameterMemory", new BlockActualMemoryUsage() );

      dict.put( "blockREMMemoryTable", new BlockREMMemoryUsage() );
      
      //ParameterItems
      dict.put( "parameterItemTable", new ParameterItemTableLogo8Update1() );
      //ParameterItem Identifiers
      dict.put( "parameterItemIdentifierTable", new ParameterItemIdentifierTableLogo8Update1() );

      // Both helpers run after the sections above. If either one puts a key already set above, the
      // helper's value is the one kept.
      addPropertyItems ( dict );
      
      addSupportItems(dict);
      
      return dict;
    }

    /**
     * addPropertyItems method
     *
     * This method adds all keys to the cSystemInfoDict, which inform the system about the property items of a logo.
     *
     * @param aDict a dictionary, where the values of this method should be added.
     */
    protected static void addPropertyItems (Hashtable aDict)
    {
      Logo8Update1.addPropertyItems( aDict );
      aDict.put( "udfInConnectorCount", 8 );
      aDict.put( "udfOutConnectorCount", 4 );
      aDict.put( "maxUDFParameter", 8 );
    }


    // member variables ===============================================

    /**
     * The serial version uid.
     */
    private static final long serialVersionUID = -2710883371812407870L;

    /** Property name of parameterItemIdentifierTable */
    public static final String PROP_PARAMETER_ITEM_IDENTIFIER_TABLE = "parameterItemIdentifierTable";

    /**
     * Runs once, when the class is initialised, so cSystemInfoDict has no "Logo8Update2UDF" entry
     * until this class is loaded. getSystemInfo and its helpers are static, so this always uses
     * this class's own versions, never a subclass's.
     */
    static
    {
	// store the information to the class cSystemInfoDict
	cSystemInfoDict.put ("Logo8Update2UDF", getSystemInfo());
    }

} // class Logo8Update2UDF
