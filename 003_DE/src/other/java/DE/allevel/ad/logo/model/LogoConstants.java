package DE.allevel.ad.logo.model;

import java.awt.Color;

/**
 * Shared constants: property keys, memory-area names, resource indices and numeric codes. Every
 * implementing class inherits them all. Lookups match the string values, not the field names, so
 * renaming a field is harmless but changing its text is not.
 */
public interface LogoConstants {
	/**************************************************************************
	 * property strings
	 **************************************************************************/
	/**
	 * special thingies for digital input triggered programs
	 */
	final static String PROP_MAX_ANALOG_TRIGGER = "maxAnalogTriggerValue";
	
	final static String PROP_MIN_ANALOG_TRIGGER = "minAnalogTriggerValue";

	final static String PROP_DISPLAY_WIDTH = "displayWidth";
	/**
	 * The only widths defined for the displayWidth property: 24, 32 and 40.
	 */
	final static int PROP_DISPLAY_WIDTH_24 = 24;
	final static int PROP_DISPLAY_WIDTH_32 = 32;
	final static int PROP_DISPLAY_WIDTH_40 = 40;
	
	/**
	 * blockmode support based on old LOGO! zentrale optionen
	 */
	final static String SUP_BLOCKMODE = "blockmode";
	/**
	 * Feature-support keys. A key's text can differ from its field name, as with SUP_RTF_MESSAGE =
	 * "supportAsiaLanguage", so always go through the constant.
	 */
	final static String SUP_READ_FUNCTION_PARAMETER = "readFunctionParameter";
	final static String SUP_LONGCOUNTER = "longCounter";
	final static String SUP_ANY_DAY_CLOCK = "anyDayClock";
	final static String SUP_PULSE_CLOCK = "pulseClock";
	final static String SUP_YEAR_RANGE_PULSE_YEAR_CLOCK = "yearRangePulseYearClock";
	final static String SUP_ASYMPULSE_WITH_DIFFERENT_TIMEUNITS = "asymPulseWithDifferentTimeUnits";
	final static String SUP_MESSAGE_WITH_RECEIPT = "messageBlockWithReceipt";
	final static String SUP_MIXED_MESSAGE_TEXT_AND_PARAMETER = "mixedMessageTextAndParameter";
	final static String SUP_RTF_MESSAGE = "supportAsiaLanguage";
	final static String SUP_4_BASEBLOCK_INPUTS = "4BaseBlockInputs";
	final static String SUP_YEARCLOCK_EVERY_DAY = "yearClockEveryDay";
	final static String SUP_DATA_TRANSFER_NUMBER = "dataTransferNumber";
	final static String SUP_BLOCK_VM_MAPPING_NUMBER = "blockVMMappingNumber";
	
	final static String SUP_NEGATABLE_INPUTS = "negatableInputs";
	final static String SUP_NETWORK_FUNCTION = "supportNetwork";
	final static String SUP_PASSWORD_SIMPLE_ENCRYPT = "supportPasswordSimpleEncrypt";
	final static String SUP_PULSERELAY_SET_INPUT = "pulseRelayWithSetInput";
	final static String SUP_CLOCK_ONE_PROTECTION = "clockOneProtection";
	final static String SUP_TIMER_WITH_REM = "REMTimer";
	final static String SUP_ANALOG_WATCHDOG_WITH_REM = "REMWatchdog";
	final static String SUP_ONLINE_TEST = "onlineTest";
	final static String SUP_MSG_ONLINE_TEST = "SupportMessageOnlineTest";
	final static String SUP_DATA_TABLE = "supportDataTable";
	final static String SUP_PARAM_SYNC = "SupportParamSync";
	final static String SUP_HOURSCOUNTER_EXTENDED = "extHourscounter"; 
	final static String SUP_HOURSCOUNTER_TIMEBASE_H_M = "hoursCounterTimebase";
	final static String SUP_COUNTER_START_VALUE = "counter_startValue";
	final static String SUP_COUNTER_TWO_LIMES = "twoLimes";
	final static String SUP_HIGH_RESOLUTION_TIMER = "highResolutionTimer";
	final static String SUP_REF_TO_PARAMITEM = "referenceFunction";
	final static String SUP_COMFORTSWITCH_R_WARNING = "comfortSwitchResetWarning";
	final static String SUP_STAIRSWITCH_UDF_WARNING = "stairsSwitchWarning";
	final static String SUP_SOFTKEY_PROTECTION = "softkeyProtection";
	final static String SUP_MESSAGE_PROTECTION = "messageProtection";
	
	final static String SUP_WIPING_PEC_R = "wipingPecR";
	final static String SUP_0BA4_ANALOG_CALCULATION = "0BA4AnalogCalculation";
	final static String SUP_0BA5_ANALOG_CALCULATION = "0BA5AnalogCalculation";
	final static String SUP_ANALOG_VALUE_DECIMAL_PLACES = "AnalogValueDecimalPlaces";
	final static String SUP_FLOAT_INTEGER_VALUE_DECIMAL_PLACES = "FloatIntegerValueDecimalPlace";
	
	final static String SUP_USER_BLOCKNAME = "userBlockName";
	final static String SUP_ANALOG_COMPARATOR_ON_OFF = "analogComparatorOnOff";
	final static String SUP_SWT_EXTENDED = "swtExt";
	final static String SUP_USA_DST_NEW = "newRuleUsaDst";
	final static String SUP_TRIGGER_0BA4_CALCULATION = "0BA4Calculation";
	final static String SUP_READ_HOURCOUNTER_DATA = "readHourCounterWithoutCopy";
	final static String SUP_SW_VERSION = "swVersion";
	final static String SUP_SHOW_FW_VERSION = "supportShowFWVersion";
	final static String SUP_CLEAR_PROG = "supportClearUserProgram";
	final static String SUP_TRANSMISSION_POSSIBLE_TEST = "transmissionPossible";
	final static String SUP_COMBI_MODULE = "combiModule";
	
	final static String SUP_PROGRAMNAME = "prgName";
	final static String SUP_PASSWORD = "password";
	final static String SUP_STARTSCREEN = "startScreen";
	final static String SUP_AQ_IN_STOP = "aqStop";
	final static String SUP_AQ_VALUE_RANGE = "aqType";
	final static String SUP_ADDRESS_32_BIT = "AddressMode_Bit_32";
	/**
	 * This key contains a space and differs from SUP_STARTSCREEN ("startScreen") only in case and
	 * spacing. The two are separate keys and must not be merged.
	 */
	final static String SUP_POWER_ON_SCREEN = "Start Screen";
	
	final static String SUP_TWO_DELTA_ANALOG_WATCHDOG = "analogWatchdogWithTwoDelta";
	final static String SUP_ANALOG_WATCHDOG_RETENTIVIRY = "analogWatchdogWithRetentivity";
	
	// if property key contains such substring, a ai mode may be supported
	// such properties can be used as references (if not an number)
	final static String SUP_4_AI_CONFIG = "Analog_4_or_2_config"; 
	/**
	 * Its text contains no "Analog_4_or_2_config" substring, so a substring test on that key does
	 * not match it.
	 */
	final static String SUP_0_AI_CONFIG = "sup0ai_config";
	
	/* new references */
	final static String SUP_STAIRSSWITCH_REF = "StairsSwitch_ref";
	final static String SUP_WIPINGRELAY_REF = "WipingRelay_ref";
	final static String SUP_WIPINGRELAYPEC_REF = "WipingRelayPEC_ref";
	final static String SUP_ANALOGTRIGGER_REF = "AnalogTrigger_ref";
	final static String SUP_ANALOGCOMPARATOR_REF = "AnalogComparator_ref";
	final static String SUP_TRIGGER_REF = "Trigger_ref";
	final static String SUP_ANALOGWATCHDOG_REF = "AnalogWatchdog_ref";
	final static String SUP_TIME2PROPECTION_REF = "Time2Protection_ref";
	final static String SUP_HOURSCOUNTER_REF = "HoursCounter_ref";
	final static String SUP_COMM_BLOCK_NO_ACK = "commBlockModeWithoutAck";
	
	final static String SUP_MASTER_SLAVE_MODE = "masterSlave";

	/* support User defined function blocks */
	final static String SUP_UDF = "UDF";

	final static String SUP_MENU_ITEM = "supportMenuItemInStartScreenProperty";
	final static String SUP_PARAMETER_PROGRAMMING = "supportParameterProgramming";
	final static String SUP_WEB_SERVER = "supportWebServer";
	final static String SUP_SIX_LINE_MESSAGE = "supportSixLinesMessage";
	
	final static String SUP_SPECIAL_DRAWBLOCK = "supportDrawableBlock";
	final static String SUP_TRIGGER_PARAM_SRC = "supportTriggerAsParamSRC";
	final static String SUP_ASTRONOMICAL_TIME_OFFSET = "supportAstronomicalTimeOffset";

	final static String SUP_LAYOUT_MEMORY = "supportLayoutMemory";
	
	/**
	 * Separate key from SUP_ASTRONOMICAL_TIME_OFFSET ("supportAstronomicalTimeOffset"). The two
	 * texts differ, so a check on one never sees the other.
	 */
	final static String SUP_ASTRON_TIME_OFFSET = "supportAstroClockTimeOffset";
	final static String SUP_DYNAMIC_SERVER = "supportDynamicServer";
	final static String SUP_DIAGINFO_V8 = "supportDiagInfoV8";

	final static String SUP_DIAGINFO = "supportDiagInfo";
	final static String SUP_CLOCKSYNC_EM = "supportClockSyncEM";
	final static String SUP_COMPLEX_PASSWD = "supportComplexPwd";
	
	final static String SUP_MODBUS_PROTOCOL = "supportModbus";
	final static String SUP_DYNAMIC_CONNECTOR = "supportDynamicConnector";
	final static String SUP_NTP_PROTOCOL = "supportNtpProtocol";
	final static String SUP_CLOUD_TRANSFER = "supportCoudTransfer";
	final static String SUP_CLOUD_CONNECTION = "supportCloudConnection";
	final static String SUP_CERTIFICATE_UPDATE = "supportCAUpdate";
	
	final static String SUP_SR_RESET_CONNECTOR = "supportShiftRegisterResetConnector";
	final static String SUP_TRANSMISSION_RESET_DEVICE = "supportFactoryResetDevice";
	final static String SUP_IDEC_FS4_EASTERN_IONAMES = "supportIDECFS4EasternIONames";
	final static String SUP_M27_MESSAGE_CHARACTER = "supportM27MessageCharacter";
	
	final static int UDF_VALIDITY_FLAG_NORMAL = 0;
	final static int UDF_VALIDITY_FLAG_WARNING = 1; // compatible
	final static int UDF_VALIDITY_FLAG_ERROR = 2; // incompatible
	/**
	 * The error sub-codes 21 and 22 lie above the plain codes 0 to 2. A numeric maximum over
	 * several flags therefore picks 22, then 21, as the comment below states.
	 */
	final static int UDF_VALIDITY_FLAG_ERROR_1 = 21; // connector with conflict data types.
	final static int UDF_VALIDITY_FLAG_ERROR_2 = 22; // UDF version confliction.
	// the 22 is high priority than 21, higher than 1-10.
	final static String UDF_INITIAL_VERSION = "1.0.0";
	
	/**************************************************************************
	 * resources
	 **************************************************************************/
	final static int RES_PROGRAM_LINES = 0;
	/**
	 * Same index as RES_PROGRAM_LINES, so both names address slot 0.
	 */
	final static int RES_BLOCK_COUNT = 0;
	/**
	 * Resource indices run without gaps from 0 to 30. A table sized by them needs 31 entries.
	 */
	final static int RES_RAM = 1;
	final static int RES_REM = 2;
	final static int RES_PARAMETER = 3;
	final static int RES_TIMER = 4;
	final static int RES_STACK = 5;
	final static int RES_DIGITAL_INP = 6;
	final static int RES_DIGITAL_OUT = 7;
	final static int RES_DIGITAL_INP_ASI = 8;
	final static int RES_DIGITAL_OUT_ASI = 9;
	final static int RES_DIGITAL_MARKER = 10;
	final static int RES_ANALOG_INP = 11;
	final static int RES_MESSAGE = 12;
	final static int RES_ANALOG_OUT = 13;
	final static int RES_PROGRAM_MEMORY = 14;
	final static int RES_BLOCKNAMES = 15;
	final static int RES_ANALOG_MARKER = 16;
	final static int RES_KEY_INP = 17;
	final static int RES_SHIFT_REGISTER = 18;
	final static int RES_SHIFT_REGISTER_INP = 19;
	final static int RES_VIRTUAL_DIGITAL_OUTPUT = 20;
	final static int RES_TD_FUNCTION_KEY = 21;
	final static int RES_NETWORK_NODE = 22; // Q1...Qi
	final static int RES_ANALOG_NETWORK_NODE = 23; // AQ1...AQi
	final static int RES_UDF_TYPE = 24;
	final static int RES_UDF = 25;
	final static int RES_DATALOG = 26;
	final static int RES_SLAVE_DIGITAL_OUT = 27;
	final static int RES_SLAVE_ANALOG_OUT = 28;
	final static int RES_ANALOG_FILTER = 29;
	final static int RES_LAYOUT_MEMORY = 30;
	
	/**
	 * These are negative, so they never collide with the indices 0 to 30 above and are out of
	 * range for any table indexed by them.
	 */
	final static int RES_DEPUTY = -2;
	final static int RES_V = -3;
	final static int RES_D = -4;

	/**************************************************************************
	 * memory types
	 **************************************************************************/
	final static String PROGRAM_MEMORY = "Program";
	final static String PARAMETER_MEMORY = "Parameter";
	final static String ANCHOR_MEMORY = "Anker Q1...Qi";
	/* For LOGO! 0BA7 with network function */
	final static String ANCHOR_NETWORK_OUTPUT_MEMORY = "Anker network Q1...Qi";
	final static String ANCHOR_MEMORY2 = "Anker Q9...Qi";
	final static String ANCHOR_ASI_MEMORY = "ASi-Anker";
	final static String ANCHOR_MARKER_MEMORY = "Merker";
	final static String ANCHOR_SPECIAL_MARKER_MEMORY = "Special Merker";
	final static String RESERVED_MEMORY = "Reserviert";
	final static String MESSAGE_MEMORY = "Meldetext";
	final static String MESSAGE_RTF_MEMORY = "Message RTF";
	
	final static String PROGRAM_OFFSETTABLE_MEMORY = "ProgOffsetTabelle";
	final static String BLOCKNAME_OFFSETTABLE_MEMORY = "BlocknamenTabelle";
	final static String BLOCKNAME_MEMORY = "Blocknamen";
	final static String ANCHOR_ANALOG_MEMORY = "Analoganker";
	final static String ANCHOR_ANALOG_OUTPUT_MEMORY = "AnalogOuput";
	
	/* For LOGO! 0BA7 with AQ network function */
	final static String ANCHOR_NETWORK_ANALOG_OUTPUT_MEMORY="Network AQ";
	final static String ANCHOR_ANALOG_MARKER_MEMORY = "AnalogMarker";
	final static String EEPROM_INDEX_MEMORY = "EEPromIndexTable";
	final static String PROGRAM_INDEX_MEMORY = "Prog Index table";	
	final static String CONFIRM_BEFORE_COMM = "ConfirmBeforeComm";

	/* Saving file on Flash/SD before downloading */
	final static String COPY_TO_SD_CARD = "CopyToSDCard";
	
	final static String LOGO_IP_ADDRESS = "LOGOIpAddress";	
	final static String LOGO_MSK_ADDRESS = "LOGOMaskAddress";
	final static String DNS_ADDRESS = "DNSAddress";
	final static String DNS_PORT = "DNSPort";
	final static String CONN_INTERFACE_PORT = "port";
	
	final static String TYPE_SETTING_MEMORY = "TypeSetting";
	
	// internal address for properties in the ANAnkerBuffer
	// The memory (AnankerBuffer) with AI address is shared with other memory
	// (properties) to simplify memory allocation. Therefore it have to be
	// possible to get the current absolute used memory size in bytes.
	// This size need to be accessed from several components (descripitor, hw
	// configuration, resource manager, ...) and therefore this size and it's
	// address are stored in this variable.
	final static int AI_COUNT_MEMORY_INDEX = 0;
	/**
	 * Indices 0 and 1 into the shared buffer bookkeeping described above. They are slots, not byte
	 * addresses.
	 */
	final static int ANALOG_OUTPUT_MEMORY_INDEX = 1;
	
	final static String ANCHOR_VIRTUAL_MEMORY = "Virtuelle Anker";
	
	final static String ANCHOR_DATALOG_MEMORY = "Datalog Anchor";

	final static String UDF_MEMORY = "UDF Memory";
	
	// allocate in anchor
	final static String DATALOG_DATA_MEMORY = "Datalog Data Memory";
	// allocate in prop
	final static String DATALOG_PROFILE_MEMORY = "Datalog Profile Memory";
	final static String DATALOG_INDEX_MEMORY = "Datalog Index Memory";

	/* support S7 connection 0BA8 */	
	final static String NETWORK_MEMORY = "Network Memory";
	final static String SECURITY_MEMORY = "Security Memory";
	final static String SETTING_MEMORY = "Setting Memory";
	final static String IP_SETTING_MEMORY = "IP Setting Memory";
	final static String START_SCREEN_MEMORY = "Start Screen Memory";
	final static String AQ_TABLE_MEMORY = "AQ Table Memory";
	final static String AI_MODE_MEMORY = "AI Mode Memory";

	final static String AQ_TYPE_MEMORY = "AQ Type Memory";
	final static String PASSWORD_MEMORY = "Password Memory";
	final static String PROGRAM_NAME_MEMORY = "Program Name Memory";
	final static String DNS_S7_MEMORY = "DNS S7 Memory";
		
	final static String BLOCK_NAME_COUNT_MEMORY = "Block Name Count Memory";
	final static String FB_COUNT_MEMORY = "FB Count Memory";
	final static String LAYOUT_MEMORY = "Layout Memory";
	final static String MESSAGE_UNICODE_MEMORY = "Message Unicode Memory";
	final static String IONAME_UNICODE_MEMORY = "IO Name Unicode Memory";
	final static String SECURITY_HEADER_PART1_MEMORY = "Security Header Part1 Memory";
	final static String SECURITY_HEADER_PART2_MEMORY = "Security Header Part2 Memory";
	final static String PROGRAM_RESERVED_MEMORY = "Program Reserved Memory";
	final static String PROGRAM_MAC_MEMORY = "Program MAC Memory";
	
	/**
	 * Line IDs are not in declaration order. Text is 0x01, parameter 0x02, time 0x03, date 0x04,
	 * and 0xFF (255) marks a free line. Keep these values distinct, because they are matched as
	 * exact codes.
	 */
	final static int  MSG_LINE_ID_TIME = 0x03; 		// Time line ID 
	final static int  MSG_LINE_ID_TEXT = 0x01;		// Text line ID
	final static int  MSG_LINE_ID_PARA = 0x02; 		// Parameter line ID
	final static int  MSG_LINE_ID_FREE = 0xFF;		// Free line (Fetzensatz)ID 
	
	/**
	 * EN time and date take 0x05 and 0x06, after date 0x04.
	 */
	final static int MSG_LINE_ID_EN_TIME = 0x05;
	final static int MSG_LINE_ID_EN_DATE = 0x06;
	final static int MSG_LINE_ID_DATE = 0x04;
	
	/* support extend message */
	final static String PROP_MESSAGE_PRIORITY = "msgPrioCount";
	final static String RTF_MAX_PARAM_ITEM = "RTFMaxMessageParameterItem";
	final static String RTF_MAX_DATATIME_ITEM = "RTFMaxDataTimeItem";

	final static String RTF_BAR_GRAPH_ITEM = "RTFMaxBarGraphItem";
	final static String RTF_AI_FILTER_ITEM = "RTFMaxAIFilterItem";
	final static String RTF_IO_STATUS_ITEM = "RTFMaxIOStatusItem";
	final static String RTF_IO_STATUS_ITEM_TOTAL = "RTFMaxIOStatusItemTotal";
	final static String RTF_EXCEED_MAX_COUNT_ERR = "ExccedMaxCountError";
	final static String RTF_TIME_SCALE_ITEM = "RTFMaxTimeScale";
	final static String RTF_TIME_SCALE_ITEM_TOTAL = "RTFMaxTimeScaleTotal";

	final static String UDF_OUT_CONNECTOR_COUNT = "udfOutConnectorCount";
	final static String UDF_IN_CONNECTOR_COUNT = "udfInConnectorCount";

	final static String PROP_MAX_UDF_PARAMETER = "maxUDFParameter";
	final static String MAX_UDF_PA_ENCODING = "maxPAEncodingCountInUDF"; 

	// check whether message block need message number.
	final static String NEED_MESSAGE_NUMBER = "NeedMessageNumber";
	
	//
	// the default message number is "-1".
	//
	final static int DEFAULT_MESSAGE_NUMBER = -1;
	
	/* support Japanese language */
	final static String SUP_SJIS_ENCODING = "SupportJapaneseLanguage";
	
	/**
	 * The class= parameter follows the Java data-transfer MIME form and names the representation
	 * class as plain text. Moving or renaming that class, or WiringDiagram and BlockConnector
	 * below, requires editing these strings by hand.
	 */
	final static String CELLS_MIME_TYPE = 
		"application/x-java-logo-display-cells;class=java.util.List";
	final static String MIME_TYPE_DIAGRAM = 
		"application/LOGO_diagram;class=DE.allevel.ad.logo.model.WiringDiagram";
	final static String MIME_TYPE_BLOCK_CONNECTOR = 
		"application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector";
	/* VM address related */
	final static String VM_SIZE="VMSizeInByte"; /// property name for VM size ( max size )
	/**
	 * Property keys for start addresses per area. The lowercase prefix mirrors the area constants
	 * further down, for example "aq" for AQ.
	 */
	final static String VM_START_ADDRESS_N ="nStartAddress";
	final static String VM_START_ADDRESS_AN ="anStartAddress";
	final static String VM_START_ADDRESS_I ="iStartAddress";
	final static String VM_START_ADDRESS_AI ="aiStartAddress";
	final static String VM_START_ADDRESS_Q ="qStartAddress";
	final static String VM_START_ADDRESS_AQ ="aqStartAddress";
	final static String VM_START_ADDRESS_M ="mStartAddress";
	final static String VM_START_ADDRESS_AM ="amStartAddress";
	final static String VM_START_ADDRESS_NQ ="nqStartAddress";
	final static String VM_START_ADDRESS_NAQ ="naqStartAddress";
	final static String VM_ADDR_DIAGNOSTIC = "VM_ADDR_DIAGNOSTIC";
	final static String VM_MAX_VB = "vbAddress"; // max VB address 
	final static String VM_MAX_QB = "qbAddress"; // max QB address
	final static String VM_MAX_MB = "mbAddress"; // max MB address
	final static String VM_MAX_IB = "ibAddress";// max IB Address
	final static String VM_MAX_MODB_COMMON = "modbAddressCommon"; // max modb address
	/**
	 * Min and max keys come in pairs for NAQ and NAI. A range check needs both keys.
	 */
	final static String VM_MAX_MODB_HOLDINGREG_NAQ = "modbAddressHodingRegMaxNAQ"; // max modb holding register address for NAQ
	final static String VM_MIN_MODB_HOLDINGREG_NAQ = "modbAddressHodingRegMinNAQ"; // min modb holding register address for NAQ
	final static String VM_MAX_MODB_HOLDINGREG_NAI = "modbAddressHodingRegMaxNAI"; // max modb holding register address for NAI
	final static String VM_MIN_MODB_HOLDINGREG_NAI = "modbAddressHodingRegMinNAI"; // min modb holding register address for NAI
	
	final static String VM_MIN_MODB = "modbMinAddress"; // min modb address
	
	final static String VM_MAX_AI = "aiAddress";
	final static String VM_MAX_AQ = "aqAddress";
	final static String VM_MAX_AM = "amAddress";
	
	// constant string
	final static String VB_CONSTANT="VB";
	final static String VBIT_CONSTANT="V";
	final static String VW_CONSTANT = "VW";
	final static String MB_CONSTANT ="MB";
	final static String M_CONSTANT ="M";
	final static String QB_CONSTANT = "QB";
	final static String Q_CONSTANT = "Q";
	final static String IB_CONSTANT ="IB";
	final static String I_CONSTANT = "I";
	final static String DB_CONSTANT="DB";
	final static String AI_CONSTANT="AI";
	final static String AQ_CONSTANT="AQ";
	final static String AM_CONSTANT="AM";
	final static String VDW_CONSTANT = "VD";
	final static String NI_CONSTANT = "NI"; // network input
	final static String NQ_CONSTANT = "NQ"; // network output 
	final static String NAI_CONSTANT = "NAI";	// analog network input
	final static String NAQ_CONSTANT = "NAQ"; // analog network output
	
	// the constant string for Cursor key
	final static String CURSOR_KEY_CONSTANT = "Cursor Key";
	// the constant string for Function key
	final static String FUNCTION_KEY_CONSTANT = "Function Key";
	// the constant string for Shift register
	final static String SHIFT_REGISTER_CONSTANT = "Shift Register";
	
	// property string for download buffer size
	final static String DT_DOWN_BUFFER_SIZE = "DTDownBufferSize";
	
	final static String MODBUS_CONSTANT = "MODB"; //  for modbus properties
	
	//
	// Add Message RTF
	//
	final static int  MESSAGE_GENERATION_PLAIN = 1;
	/**
	 * Generation kinds run 1 to 3. No kind has the value 0.
	 */
	final static int  MESSAGE_GENERATION_RTF = 2;
	final static int  MESSAGE_GENERATION_SIX_LINES = 3;
	final static String DATABLE_MAXIMUM_LENGTH ="dataTableMaximumLength";
	/* this the enhanced IO setting to change the connection number */
	final static String MAXIMUM_NETWORK_CONNECTIONS ="maximumConnections";
	
	/* support to use timer function (timer or pulse..) with AQ as reference source */
	final static String SUP_TIMER_REF_SRC ="TimeValueAsReferenceSource";
	// support DataLog.
	final static String SUP_DATA_LOG ="DataLog";
	
	// if supports to configure I/O status content from text, then here the IO Status item reflects
	// to the content of I/O Status configuration.
	final static String SUP_TYPE_IO_STATUS_NAME = "TypeInStatusName";

	// supports to scale the time.
	final static String SUP_SCALE_TIME="supportScaleTime";
	
	// the maximum records for datalog.
	final static String MAX_DATALOG_RECORDS="maximumDatalogRecords";
	
	// the maximum number of user parameters for UDF.
	final static int MAX_NUMBER_UDF_PARAMETER = 8;
	
	/**
	 * 0x7FFF = 32767, the largest signed 16-bit value.
	 */
	final static int MAXIMUM_ANALOG_VALUE = 0x00007FFF;
	/**
	 * 0xFFFF8000 as a Java int is -32768, the smallest signed 16-bit value. Together with the
	 * maximum it spans exactly the signed 16-bit range.
	 */
	final static int MINIMUM_ANALOG_VALUE = 0xFFFF8000;
	
	public static final String LEFT = "LEFT";
	public static final String RIGHT = "RIGHT";
	
	public static final String USER_DEFINED ="User - defined";
	public static final String GERMANY_BERLIN="Germany - Berlin";	
	public static final String US_WASHINGTON="US - Washington";
	public static final String UK_LONDON="UK - London";
	public static final String FRANCE_PARIS="France - Paris";
	public static final String RUSSIA_MOSCOW="Russia - Moscow";
	public static final String NETHERLANDS_AMSTERDAM="Netherlands - Amsterdam";
	public static final String CHINA_BEIJING="China - Beijing";
	public static final String JAPAN_TOKYO="Japan - Tokyo";
	public static final String TURKEY_ANKARA="Turkey - Ankara";
	public static final String ITALY_ROME="Italy - Rome";
	public static final String SPAIN_MADRID="Spain - Madrid";
	
	// connection type.
	public static final String CONNECT_SERIAL = "Serial";
	public static final String CONNECT_DYNAMIC = "Dynamic";
	public static final String CONNECT_TCP = "Tcp";
	public static final String CONNECT_HTTP = "Http";
	
	/**
	 * 10 milli seconds is the unit of the time.
	 */
	public static final String SUP_TEN_MILLISECONDS_UNIT = "TenMilliSecondsUnit";
	
	/**
	 * Normal Mode will record that the Editor start state. 
	 */
	public static final int NORMAL_MODE = 0;
	/**
	 * Online Test Mode will record that the Editor enters to element status monitor.
	 */
	public static final int ONLINE_TEST_MODE = 1;
	/**
	 * Simulation Mode will record that the Editor enters into simulation mode.
	 */
	public static final int SIMULATION_MODE = 2;
	
	/**
	 * Bit-style codes. PROTECTION_SD = 1 and PROTECTION_PSW = 2, and PROTECTION_BOTH = 3 equals 1
	 * | 2.
	 */
	public static final int PROTECTION_NO = 0;
	public static final int PROTECTION_SD = 1;
	public static final int PROTECTION_PSW = 2;
	public static final int PROTECTION_BOTH = 3;
	
	/**
	 * These "_83" codes are one 0/1 value per feature, not the combined codes above. For example,
	 * PROTECTION_PSW_83 = 1, while PROTECTION_PSW = 2.
	 */
	public static final int PROTECTION_PSW_83 = 1;
	public static final int PROTECTION_NO_PSW_83 = 0;
	
	public static final int PROTECTION_SD_83 = 1;
	public static final int PROTECTION_NO_SD_83 = 0;
	
	/**
	 * Each disabled type is its enabled type plus 2: S7 0 -> 2, Modbus 1 -> 3.
	 */
	public static final int ETHERNETCONN_TYPE_S7 = 0;
	public static final int ETHERNETCONN_TYPE_MOD = 1;
	public static final int ETHERNETCONN_TYPE_S7_DISABLE = 2;
	public static final int ETHERNETCONN_TYPE_MOD_DISABLE = 3;
	
	/* The dynamic connections of the LOGO! */
	public static final String MAX_DYN_NETWORK_CONNECTIONS = "maxDynamicNetworkConnections";
	
	/**
	 * The UDF IDs set the top byte to 0xFF and keep the low byte. 0xFF000081 and 0x00000081 share
	 * 0x81 = 129. Because the top bit is set, the UDF IDs are negative as int, so compare IDs with
	 * == rather than ordering them.
	 */
	public static final int 	LOGO_ID_0BA8_1_UDF =  0xFF000081;		// 0BA8 with UDF
	public static final int 	LOGO_ID_0BA8_1 =  0x00000081;		// 0BA8 without UDF
	public static final int 	LOGO_ID_0BA8_3 =  0x00000083;		// 0BA8 0BA4
	public static final int 	LOGO_ID_0BA8_3_UDF=  0xFF000083;		// 0BA8 0BA4 with UDF
	/**
	 * Unlike the 0x81/0x83 pair, the UDF form here sets the low bit: 0x61 = 97 versus 0x60 = 96.
	 */
	public static final int 	LOGO_ID_0BA8UDF =  0x00000061;		// 0BA8 with UDF	96 + 1	= 97
	public static final int 	LOGO_ID_0BA8 =  0x00000060;		// 0BA8	96
	public static final int 	LOGO_ID_0BA7ES1 = 0x00000055; 		// 0BA7	80+5 ES1
	public static final int 	LOGO_ID_0BA7 = 0x00000050; 		// 0BA7	80
	public static final int 	LOGO_ID_0BA6ES2 = 0x00000045; 		// 0BA6	64+4+1 ES2
	public static final int 	LOGO_ID_0BA6ES1 = 0x00000044; 		// 0BA6	64+4
	public static final int 	LOGO_ID_0BA6 = 0x00000043; 		// 0BA6 64+3
	public static final int 	LOGO_ID_0BA5 =	0x00000042; 		// 0BA5 64+2
	public static final int 	LOGO_ID_0BA4 =	0x00000040; 		// 0BA4 64

	/* Function block: Float to Integer */
	public static final String FB_F2I = "Float2Integer";
	/* Function block: Integer to Float */
	public static final String FB_I2F = "Integer2Float";
	
	/**
	 * Twelve colours. The hex entry is RGB (35, 142, 104). The array is public and its elements
	 * can be reassigned, so writing one changes it for every user.
	 */
	public final static Color DEFAULT_MARK_LINE_COLORS[] = {
    	Color.GREEN,
    	Color.ORANGE,
    	Color.PINK,
    	Color.MAGENTA,
    	Color.RED,
    	Color.BLUE,
    	new Color(153,153,0), //dark yellow
    	Color.YELLOW,
    	Color.GRAY,
    	new Color(0x238E68),
    	new Color(153,51,255), //purple
    	Color.CYAN
	};		
	
	
	
}
