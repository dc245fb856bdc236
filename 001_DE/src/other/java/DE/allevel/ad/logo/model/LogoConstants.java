/*
 * Shared constants for the hardware model: string keys for properties and for supported features,
 * integer resource indices, names that label memory regions, and ids for the kinds of lines in a
 * message text. As interface fields they are all implicitly public, static and final. Logo1 and
 * Logo2 use the memory names unqualified when they build their memory tables. Lookups go by the
 * string values, not by the constant names, so each key is the text it holds.
 */
package DE.allevel.ad.logo.model;

/**
 * This interface holds the public constants of the Logo! model.
 */
public interface LogoConstants {
	
	/* Property fuer den maximalen analogen Triggerwert */
    public static final String PROP_MAX_ANALOG_TRIGGER = "maxAnalogTriggerValue";
    /* Property fuer den minimalen analogen Triggerwert */
    public static final String PROP_MIN_ANALOG_TRIGGER = "minAnalogTriggerValue";
	
	
	/* Zusaetzliche Informationen aufgrund meta file
	 * (LABEL, ASK_USER, HTML_TEXT)
	 */
	
	public static final String PROP_DISPLAY_WIDTH		= "displayWidth";									//ASCII
	/**
	 * Two variants of the display-width key, one for ASCII text and one for Asian characters, kept
	 * beside the general displayWidth key.
	 */
	public static final String PROP_DISPLAY_WIDTH_1		= "displayWidthForAscii";
	public static final String PROP_DISPLAY_WIDTH_2		= "displayWidthForAsiaCharacter";

	// Hier folgen die Implementation-Informationen
	
	public static final String SUP_BLOCKMODE 					= "blockmode";						//ASCII
	/**
	 * Each SUP_ key names a feature that a hardware type may support. The string itself is the
	 * key, so changing a value changes which entry is found.
	 */
	public static final String SUP_READ_FUNCTION_PARAMETER 		= "readFunctionParameter";			//ASCII
	public static final String SUP_LONGCOUNTER 					= "longCounter";					//ASCII
	public static final String SUP_ANY_DAY_CLOCK 				= "anyDayClock";					//ASCII
	public static final String SUP_PULSE_CLOCK 					= "pulseClock";						//ASCII
	public static final String SUP_YEAR_RANGE_PULSE_YEAR_CLOCK 	= "yearRangePulseYearClock";		//ASCII
	public static final String SUP_ASYMPULSE_WITH_DIFFERENT_TIMEUNITS 	= "asymPulseWithDifferentTimeUnits"; 	//ASCII
	public static final String SUP_MESSAGE_WITH_RECEIPT			= "messageBlockWithReceipt"; 		//ASCII
	public static final String SUP_MIXED_MESSAGE_TEXT_AND_PARAMETER = "mixedMessageTextAndParameter"; //ASCII
	/**
	 * The constant name and its value differ here; lookups use the string "supportAsiaLanguage".
	 */
	public static final String SUP_RTF_MESSAGE					= "supportAsiaLanguage"; 			//ASCII //Asia: Message RTF text
	public static final String SUP_4_BASEBLOCK_INPUTS			= "4BaseBlockInputs"; 				//ASCII
	public static final String SUP_YEARCLOCK_EVERY_DAY			= "yearClockEveryDay"; 				//ASCII
	public static final String SUP_NEGATABLE_INPUTS				= "negatableInputs"; 				//ASCII
	public static final String SUP_PULSERELAY_SET_INPUT			= "pulseRelayWithSetInput"; 		//ASCII
	public static final String SUP_CLOCK_ONE_PROTECTION 		= "clockOneProtection"; 			//ASCII
	public static final String SUP_TIMER_WITH_REM 				= "REMTimer"; 						//ASCII
	public static final String SUP_ANALOG_WATCHDOG_WITH_REM 	= "REMWatchdog"; 					//ASCII
	public static final String SUP_ONLINE_TEST					= "onlineTest"; 					//ASCII
	public static final String SUP_HOURSCOUNTER_EXTENDED 		= "extHourscounter"; 				//ASCII
	public static final String SUP_HOURSCOUNTER_TIMEBASE_H_M 	= "hoursCounterTimebase"; 			//ASCII
	public static final String SUP_COUNTER_START_VALUE 			= "counter_startValue"; 			//ASCII
	public static final String SUP_COUNTER_TWO_LIMES 			= "twoLimes"; 						//ASCII
	public static final String SUP_HIGH_RESOLUTION_TIMER 		= "highResolutionTimer"; 			//ASCII
	public static final String SUP_REF_TO_PARAMITEM 			= "referenceFunction"; 				//ASCII
	public static final String SUP_COMFORTSWITCH_R_WARNING		= "comfortSwitchResetWarning"; 		//ASCII
	public static final String SUP_STAIRSWITCH_UDF_WARNING		= "stairsSwitchWarning"; 			//ASCII
	public static final String SUP_SOFTKEY_PROTECTION			= "softkeyProtection"; 				//ASCII
	public static final String SUP_MESSAGE_PROTECTION			= "messageProtection"; 				//ASCII
	public static final String SUP_WIPING_PEC_R					= "wipingPecR"; 					//ASCII
	public static final String SUP_0BA4_ANALOG_CALCULATION		= "0BA4AnalogCalculation"; 			//ASCII
	/**
	 * Two separate keys for the 0BA4 and 0BA5 variants. SUP_TRIGGER_0BA4_CALCULATION further down
	 * uses yet another string, "0BA4Calculation", so it is not the same key as
	 * "0BA4AnalogCalculation".
	 */
	public static final String SUP_0BA5_ANALOG_CALCULATION		= "0BA5AnalogCalculation"; 			//ASCII
	public static final String SUP_ANALOG_VALUE_DECIMAL_PLACES	= "AnalogValueDecimalPlaces"; 		//ASCII
	public static final String SUP_USER_BLOCKNAME				= "userBlockName"; 					//ASCII
	public static final String SUP_ANALOG_COMPARATOR_ON_OFF		= "analogComparatorOnOff"; 			//ASCII
	public static final String SUP_SWT_EXTENDED					= "swtExt"; 						//ASCII
	public static final String SUP_USA_DST_NEW					= "newRuleUsaDst"; 					//ASCII
	public static final String SUP_TRIGGER_0BA4_CALCULATION		= "0BA4Calculation";  				//ASCII
	public static final String SUP_READ_HOURCOUNTER_DATA		= "readHourCounterWithoutCopy"; 	//ASCII
	public static final String SUP_SW_VERSION					= "swVersion"; 						//ASCII
	public static final String SUP_TRANSMISSION_POSSIBLE_TEST	= "transmissionPossible"; 			//ASCII
	public static final String SUP_COMBI_MODULE					= "combiModule"; 					//ASCII
	public static final String SUP_PROGRAMNAME					= "prgName"; 						//ASCII
	public static final String SUP_PASSWORD						= "password"; 						//ASCII
	public static final String SUP_STARTSCREEN					= "startScreen"; 					//ASCII
	public static final String SUP_AQ_IN_STOP					= "aqStop"; 						//ASCII
	public static final String SUP_AQ_VALUE_RANGE				= "aqType"; 						//ASCII
	public static final String SUP_ADDRESS_32_BIT				= "AddressMode_Bit_32"; 			//ASCII
	/**
	 * Not the same key as SUP_STARTSCREEN: "Start Screen" and "startScreen" differ in case and in
	 * the space.
	 */
	public static final String SUP_POWER_ON_SCREEN				= "Start Screen"; 					//ASCII
	public static final String SUP_TWO_DELTA_ANALOG_WATCHDOG	= "analogWatchdogWithTwoDelta"; 							//ASCII
	public static final String SUP_ANALOG_WATCHDOG_RETENTIVIRY	= "analogWatchdogWithRetentivity"; 							//ASCII
	public static final String SUP_4_AI_CONFIG					= "Analog_4_or_2_config"; 												//ASCII
	
	/**
	 * The _ref keys form one group, one per block type name; each one is a separate key.
	 */
	public static final String SUP_STAIRSSWITCH_REF				= "StairsSwitch_ref"; 												//ASCII
	public static final String SUP_WIPINGRELAY_REF				= "WipingRelay_ref"; 												  //ASCII
	public static final String SUP_WIPINGRELAYPEC_REF			= "WipingRelayPEC_ref"; 			   					    //ASCII
	public static final String SUP_ANALOGTRIGGER_REF			= "AnalogTrigger_ref"; 												//ASCII
	public static final String SUP_ANALOGCOMPARATOR_REF			= "AnalogComparator_ref";																//ASCII
	public static final String SUP_TRIGGER_REF					= "Trigger_ref";																//ASCII
	public static final String SUP_ANALOGWATCHDOG_REF			= "AnalogWatchdog_ref";																//ASCII
	public static final String SUP_TIME2PROPECTION_REF			= "Time2Protection_ref";																																  //ASCII
	public static final String SUP_HOURSCOUNTER_REF				= "HoursCounter_ref";		
	
	
	/*
	 * Resourcen-Namen fuer getResource-Methode der Hardware.
	 * (.cbp)
	 */
	public static final int RES_PROGRAM_LINES  	= 0;
	/**
	 * RES_BLOCK_COUNT reuses index 0, so it selects the same resource slot as RES_PROGRAM_LINES.
	 */
	public static final int RES_BLOCK_COUNT		= 0;
	/**
	 * Indices 0 to 21 are positions in LogoHardwareFactory.fResourceNames. For example,
	 * RES_PARAMETER = 3 selects "Parameter" and RES_TD_FUNCTION_KEY = 21 selects
	 * "TDFunctionKeyInput". A new resource therefore needs an entry in both lists at the same
	 * position.
	 */
	public static final int RES_RAM         	= 1;
	public static final int RES_REM        		= 2;
	public static final int RES_PARAMETER    	= 3;
	public static final int RES_TIMER      		= 4;
	public static final int RES_STACK      		= 5;
	public static final int RES_DIGITAL_INP  	= 6;
	public static final int RES_DIGITAL_OUT 	= 7;
	public static final int RES_DIGITAL_INP_ASI		= 8;
	public static final int RES_DIGITAL_OUT_ASI		= 9;
	public static final int RES_DIGITAL_MARKER		= 10;
	public static final int RES_ANALOG_INP			= 11;
	public static final int RES_MESSAGE				= 12;
	public static final int RES_ANALOG_OUT			= 13;
	public static final int RES_PROGRAM_MEMORY		= 14;
	public static final int RES_BLOCKNAMES			= 15;
	public static final int RES_ANALOG_MARKER		= 16;
	public static final int RES_KEY_INP				= 17;
	public static final int RES_SHIFT_REGISTER		= 18;
	public static final int RES_SHIFT_REGISTER_INP	= 19;
	public static final int RES_VIRTUAL_DIGITAL_OUTPUT = 20;
	public static final int RES_TD_FUNCTION_KEY = 21;

	/*
	 * Namen der Speicherbereiche
	 */
	public static final String PROGRAM_MEMORY        	= "Program";
	/**
	 * Memory region names. Logo1 and Logo2 pass ANCHOR_ASI_MEMORY, ANCHOR_MARKER_MEMORY and
	 * RESERVED_MEMORY as the names of their anchor regions, and Logo2 passes MESSAGE_MEMORY for
	 * its message region.
	 */
	public static final String PARAMETER_MEMORY    		=  "Parameter";
	public static final String ANCHOR_MEMORY      		=  "Anker Q1...Qi";
	public static final String ANCHOR_MEMORY2      		=  "Anker Q9...Qi";
	public static final String ANCHOR_ASI_MEMORY   		=  "ASi-Anker";
	public static final String ANCHOR_MARKER_MEMORY 	=  "Merker";
	public static final String ANCHOR_SPECIAL_MARKER_MEMORY 	=  "Special Merker"; //ASCII
	public static final String RESERVED_MEMORY     		=  "Reserviert";

	/*
	 * (MESSAGE)
	 */
	public static final String MESSAGE_MEMORY			= "Meldetext";
	/**
	 * A separate region name from MESSAGE_MEMORY, used for the RTF form of message texts.
	 */
	public static final String MESSAGE_RTF_MEMORY		= "Message RTF";

	/*
	 * (ASIA)
	 */
	public static final String  PROGRAM_OFFSETTABLE_MEMORY = "ProgOffsetTabelle";
	/**
	 * Names for the block-name offset table and for the block-name region itself, next to the
	 * program offset table above.
	 */
	public static final String  BLOCKNAME_OFFSETTABLE_MEMORY	= "BlocknamenTabelle";
	public static final String  BLOCKNAME_MEMORY			= "Blocknamen";
	
	public static final String ANCHOR_ANALOG_MEMORY ="Analoganker"; //ASCII
	public static final String TYPE_SETTING_MEMORY = "TypeSetting"; //ASCII
	/**
	 * Unlike the string names around them, these two are plain int positions, 0 and 1, and must
	 * stay distinct.
	 */
	public static final int AI_COUNT_MEMORY_INDEX			= 0;
	public static final int ANALOG_OUTPUT_MEMORY_INDEX   	= 1;
    /**
     * Region name for the virtual anchors, written like the other anchor names.
     */
    public static final String 	ANCHOR_VIRTUAL_MEMORY      		=  "Virtuelle Anker"; //ASCII


    //ASCII: MESSAGE_LINE_ID
	public static final int MSG_LINE_ID_TIME = 0x03;
	/**
	 * Message line ids: text is 1, parameter 2, time 3, date 4, and 5 and 6 are the EN time and
	 * date forms; 0xFF (255) marks a free line. No two ids are equal, and each fits in one
	 * unsigned byte.
	 */
	public static final int MSG_LINE_ID_TEXT = 0x01;
	public static final int MSG_LINE_ID_PARA = 0x02;
	public static final int MSG_LINE_ID_FREE = 0xFF;
	public static final int MSG_LINE_ID_EN_TIME = 5;
	public static final int MSG_LINE_ID_EN_DATE = 6;
	public static final int MSG_LINE_ID_DATE = 4;	//ASCII

    /**
     * Liefert die max. Anzahl der Texte der Message-Box.
     */
    public static final String PROP_MESSAGE_PRIORITY = "msgPrioCount"; //ASCII

    /**
     * Properties fuer maximale Anzahl von einzelnen Teilen des
     * Messagetextes (Unicode).
     */
    public static final String RTF_MAX_PARAM_ITEM = "RTFMaxMessageParameterItem"; //ASCII : Asia
    /**
     * Caps on the number of parameter parts and date or time parts within one RTF message text.
     */
    public static final String RTF_MAX_DATATIME_ITEM = "RTFMaxDataTimeItem"; 	  //ASCII: Asia

    /**
     * Properties fuer maximale Anzahl von Eintraegen im
     * Messageblock.
     */
    public static final String RTF_BAR_GRAPH_ITEM = "RTFMaxBarGraphItem"; 	// Asia: for Message RTF (the old Balkengrafik)
    /**
     * Caps on AI filter and I/O status entries in an RTF message block, beside the bar-graph cap
     * above.
     */
    public static final String RTF_AI_FILTER_ITEM = "RTFMaxAIFilterItem"; 	// Asia: for Message RTF
    public static final String RTF_IO_STATUS_ITEM = "RTFMaxIOStatusItem"; 	// Asia: for Message RTF

    /**
     * Exccede max message record count error message.
     */
    public static final String RTF_EXCEED_MAX_COUNT_ERR = "ExccedMaxCountError"; //Asia: for Message RTF

    /**
     * Property for need message number of message block.
     */
    public static final String NEED_MESSAGE_NUMBER = "NeedMessageNumber"; // ASCII
    /**
     * Default of -1 for the message number that goes with the NeedMessageNumber key.
     */
    public static final int    DEFAULT_MESSAGE_NUMBER = -1;

    /**
     * Support Japanese language.
     */
    public static final String SUP_SJIS_ENCODING = "SupportJapaneseLanguage"; //ASCII

    /**
     * Display cells MIME type.
     */
    public static final String CELLS_MIME_TYPE = "application/x-java-logo-display-cells;class=java.util.List";
}
