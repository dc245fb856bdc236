/*
 * Collects the shared constants of the LOGO model, and holds no logic. It covers string keys for
 * device properties and feature-support flags, integer resource ids, names of memory areas,
 * address prefixes, message line ids, device type ids and a default colour table. Because it is an
 * interface, every field is implicitly public, static and final, and classes that implement it can
 * use the names without qualifying them. The primitive and String fields have constant
 * initialisers, which makes them compile-time constants. The Java compiler copies such constants
 * into each class that uses them, so a changed value only reaches a caller once that caller is
 * recompiled.
 */
package DE.allevel.ad.logo.model;

import java.awt.Color;

/**
 * Collection of constants used by the LOGO model.
 */
public interface LogoConstants {

	/**
	 * This field is declared without public, but interface fields are public, static and final
	 * regardless. It is therefore exactly as visible as the fields that spell the modifiers out,
	 * and the same holds for the minimum key below.
	 */
	static final String PROP_MAX_ANALOG_TRIGGER = "maxAnalogTriggerValue";

	static final String PROP_MIN_ANALOG_TRIGGER = "minAnalogTriggerValue";
	/**
	 * Key for the display width property. The three int constants that follow hold the widths 24,
	 * 32 and 40 that belong with it.
	 */
	public static final String PROP_DISPLAY_WIDTH = "displayWidth";

	public static final int PROP_DISPLAY_WIDTH_24 = 24;

	public static final int PROP_DISPLAY_WIDTH_32 = 32;

	public static final int PROP_DISPLAY_WIDTH_40 = 40;

	/**
	 * The SUP_ constants are feature keys. A lookup matches on the exact string value, not on the
	 * constant's name. Two constants with different strings are therefore separate entries, even
	 * when their names look alike.
	 */
	public static final String SUP_BLOCKMODE = "blockmode";

	public static final String SUP_READ_FUNCTION_PARAMETER = "readFunctionParameter";

	public static final String SUP_LONGCOUNTER = "longCounter";

	public static final String SUP_ANY_DAY_CLOCK = "anyDayClock";

	public static final String SUP_PULSE_CLOCK = "pulseClock";

	public static final String SUP_YEAR_RANGE_PULSE_YEAR_CLOCK = "yearRangePulseYearClock";

	public static final String SUP_ASYMPULSE_WITH_DIFFERENT_TIMEUNITS = "asymPulseWithDifferentTimeUnits";

	public static final String SUP_MESSAGE_WITH_RECEIPT = "messageBlockWithReceipt";

	public static final String SUP_MIXED_MESSAGE_TEXT_AND_PARAMETER = "mixedMessageTextAndParameter";

	/**
	 * The key string differs from the constant name. Lookups go by the string, so renaming the
	 * constant changes nothing stored, but editing the string changes which stored entry is found.
	 */
	public static final String SUP_RTF_MESSAGE = "supportAsiaLanguage";

	public static final String SUP_4_BASEBLOCK_INPUTS = "4BaseBlockInputs";

	public static final String SUP_YEARCLOCK_EVERY_DAY = "yearClockEveryDay";

	public static final String SUP_DATA_TRANSFER_NUMBER = "dataTransferNumber";

	public static final String SUP_BLOCK_VM_MAPPING_NUMBER = "blockVMMappingNumber";

	public static final String SUP_NEGATABLE_INPUTS = "negatableInputs";

	public static final String SUP_NETWORK_FUNCTION = "supportNetwork";

	public static final String SUP_PASSWORD_SIMPLE_ENCRYPT = "supportPasswordSimpleEncrypt";

	public static final String SUP_PULSERELAY_SET_INPUT = "pulseRelayWithSetInput";

	public static final String SUP_CLOCK_ONE_PROTECTION = "clockOneProtection";

	public static final String SUP_TIMER_WITH_REM = "REMTimer";

	public static final String SUP_ANALOG_WATCHDOG_WITH_REM = "REMWatchdog";

	public static final String SUP_ONLINE_TEST = "onlineTest";

	public static final String SUP_MSG_ONLINE_TEST = "SupportMessageOnlineTest";

	public static final String SUP_DATA_TABLE = "supportDataTable";

	public static final String SUP_PARAM_SYNC = "SupportParamSync";

	public static final String SUP_HOURSCOUNTER_EXTENDED = "extHourscounter";

	// need extention of the hours counter
	public static final String SUP_HOURSCOUNTER_TIMEBASE_H_M = "hoursCounterTimebase";

	/**
	 * This key is written with an underscore, unlike the camel-case keys around it. String
	 * matching is exact, so it must be used in exactly this form.
	 */
	public static final String SUP_COUNTER_START_VALUE = "counter_startValue";

	public static final String SUP_COUNTER_TWO_LIMES = "twoLimes";

	// high resolution timer
	public static final String SUP_HIGH_RESOLUTION_TIMER = "highResolutionTimer";

	// reference function is possible
	public static final String SUP_REF_TO_PARAMITEM = "referenceFunction";

	// support Semi-Transparent from Comfort Switch
	public static final String SUP_COMFORTSWITCH_R_WARNING = "comfortSwitchResetWarning";
	
	// support warning from Stairs Switch
	public static final String SUP_STAIRSWITCH_UDF_WARNING = "stairsSwitchWarning";

	// support softkey protection or not
	public static final String SUP_SOFTKEY_PROTECTION = "softkeyProtection";
	
	// support message protection or not
	public static final String SUP_MESSAGE_PROTECTION = "messageProtection";

	// wiping relay R has been reset warning.
	// support semi-transparent open
	public static final String SUP_WIPING_PEC_R = "wipingPecR";

	// For 0BA4 type, support float integer convert and analog calculation
	public static final String SUP_0BA4_ANALOG_CALCULATION = "0BA4AnalogCalculation";

	// For 0BA5 type, support float integer convert and analog calculation
	public static final String SUP_0BA5_ANALOG_CALCULATION = "0BA5AnalogCalculation";

	// Analog value decimal places exist
	public static final String SUP_ANALOG_VALUE_DECIMAL_PLACES = "AnalogValueDecimalPlaces";

	// Float Integer value decimal places exist
	public static final String SUP_FLOAT_INTEGER_VALUE_DECIMAL_PLACES = "FloatIntegerValueDecimalPlace";

	// Add User block name
	public static final String SUP_USER_BLOCKNAME = "userBlockName";

	// Analog comparator on off
	public static final String SUP_ANALOG_COMPARATOR_ON_OFF = "analogComparatorOnOff";

	// swt extended
	public static final String SUP_SWT_EXTENDED = "swtExt";
	// USA DST (Daylight-Saving Time) Changes
	public static final String SUP_USA_DST_NEW = "newRuleUsaDst";

	// 0BA4 calculation
	public static final String SUP_TRIGGER_0BA4_CALCULATION = "0BA4Calculation";

	// read data from hour counter without copy or cut program
	public static final String SUP_READ_HOURCOUNTER_DATA = "readHourCounterWithoutCopy";

	// support 0BA8 Uhrenaustausch
	public static final String SUP_SW_VERSION = "swVersion";

	// Show Firewmare version in menu Logo
	public static final String SUP_SHOW_FW_VERSION = "supportShowFWVersion";

	// Logo supports clear user program
	public static final String SUP_CLEAR_PROG = "supportClearUserProgram";

	// Support Transmission in Comfort Panel
	public static final String SUP_TRANSMISSION_POSSIBLE_TEST = "transmissionPossible";

	// Support combi modul
	public static final String SUP_COMBI_MODULE = "combiModule";

	// Support program name in online test
	public static final String SUP_PROGRAMNAME = "prgName";

	/**
	 * SUP_PASSWORD and SUP_COMPLEX_PASSWD further down carry different strings. Finding an entry
	 * under one says nothing about the other.
	 */
	public static final String SUP_PASSWORD = "password";

	public static final String SUP_STARTSCREEN = "startScreen";

	// support AQ in stop
	public static final String SUP_AQ_IN_STOP = "aqStop";

	// support AQ value range
	public static final String SUP_AQ_VALUE_RANGE = "aqType";

	// Support 32 bit Address
	public static final String SUP_ADDRESS_32_BIT = "AddressMode_Bit_32";

	/**
	 * This key is "Start Screen", with a capital letter and a space. SUP_STARTSCREEN is
	 * "startScreen". String equality is sensitive to case and whitespace, so the two keys never
	 * match each other.
	 */
	public static final String SUP_POWER_ON_SCREEN = "Start Screen";

	// support analog watchdog with two delta parameters
	public static final String SUP_TWO_DELTA_ANALOG_WATCHDOG = "analogWatchdogWithTwoDelta";

	// support analog watchdog with retentivity option
	public static final String SUP_ANALOG_WATCHDOG_RETENTIVIRY = "analogWatchdogWithRetentivity";

	// support Analog module with 2AI/4AI config.
	public static final String SUP_4_AI_CONFIG = "Analog_4_or_2_config";

	// support cost up device, only AI(0)
	public static final String SUP_0_AI_CONFIG = "sup0ai_config";

	// support Stairs Switch U/D Warning from firmware 
	public static final String SUP_STAIRSSWITCH_REF = "StairsSwitch_ref";

	// support 2 extended warnings of Window Relay from firmware 
	public static final String SUP_WIPINGRELAY_REF = "WipingRelay_ref";

	// support 1 extended warning of PEC Window Relay from firmware
	public static final String SUP_WIPINGRELAYPEC_REF = "WipingRelayPEC_ref";

	// support 1 extended warning of Analog Trigger from firmware
	public static final String SUP_ANALOGTRIGGER_REF = "AnalogTrigger_ref";

	// support extended warnings of Analog Comparator from firmware
	public static final String SUP_ANALOGCOMPARATOR_REF = "AnalogComparator_ref";

	// support extended warning of Trigger from firmware
	public static final String SUP_TRIGGER_REF = "Trigger_ref";

	// support extended warnings of Analog Watchdog from firmware
	public static final String SUP_ANALOGWATCHDOG_REF = "AnalogWatchdog_ref";

	// support extended warning of Time2Protection from firmware
	public static final String SUP_TIME2PROPECTION_REF = "Time2Protection_ref";

	// support extended warning of Hours Counter from firmware
	public static final String SUP_HOURSCOUNTER_REF = "HoursCounter_ref";

	/**
	 * The keys from here to the end of the SUP_ run follow the "support..." naming only loosely.
	 * Copy a key from its constant rather than retyping it, or a lookup will silently miss.
	 */
	public static final String SUP_COMM_BLOCK_NO_ACK = "commBlockModeWithoutAck";

	public static final String SUP_MASTER_SLAVE_MODE = "masterSlave";

	public static final String SUP_UDF = "UDF";

	public static final String SUP_MENU_ITEM = "supportMenuItemInStartScreenProperty";

	public static final String SUP_PARAMETER_PROGRAMMING = "supportParameterProgramming";

	public static final String SUP_WEB_SERVER = "supportWebServer";

	public static final String SUP_SIX_LINE_MESSAGE = "supportSixLinesMessage";

	public static final String SUP_SPECIAL_DRAWBLOCK = "supportDrawableBlock";

	public static final String SUP_TRIGGER_PARAM_SRC = "supportTriggerAsParamSRC";

	/**
	 * SUP_ASTRONOMICAL_TIME_OFFSET and SUP_ASTRON_TIME_OFFSET hold different strings. A lookup
	 * under one never finds an entry stored under the other.
	 */
	public static final String SUP_ASTRONOMICAL_TIME_OFFSET = "supportAstronomicalTimeOffset";

	public static final String SUP_LAYOUT_MEMORY = "supportLayoutMemory";

	public static final String SUP_ASTRON_TIME_OFFSET= "supportAstroClockTimeOffset";
	
	public static final String SUP_DYNAMIC_SERVER= "supportDynamicServer";
	
	/**
	 * SUP_DIAGINFO_V8 and SUP_DIAGINFO are two independent keys. One is not a prefix match for the
	 * other when compared with equals.
	 */
	public static final String SUP_DIAGINFO_V8= "supportDiagInfoV8";
	
	public static final String SUP_DIAGINFO= "supportDiagInfo";
	
	public static final String SUP_CLOCKSYNC_EM= "supportClockSyncEM";
	
	public static final String SUP_COMPLEX_PASSWD= "supportComplexPwd";
	
	public static final String SUP_MODBUS_PROTOCOL= "supportModbus";

	public static final String SUP_DYNAMIC_CONNECTOR = "supportDynamicConnector";
	
	public static final String SUP_NTP_PROTOCOL= "supportNtpProtocol";

	public static final String SUP_CLOUD_TRANSFER = "supportCoudTransfer";

	public static final String SUP_CLOUD_CONNECTION = "supportCloudConnection";

	public static final String SUP_CERTIFICATE_UPDATE = "supportCAUpdate";

	public static final String SUP_EMAIL_CONFIG = "supportEmailConfig";
	
	public static final String SUP_SR_RESET_CONNECTOR = "supportShiftRegisterResetConnector";

	public static final String SUP_TRANSMISSION_RESET_DEVICE = "supportFactoryResetDevice";
	
    public static final String SUP_IDEC_FS4_EASTERN_IONAMES= "supportIDECFS4EasternIONames";
    
    public static final String SUP_M27_MESSAGE_CHARACTER= "supportM27MessageCharacter";

	/**
	 * Validity flags are 0 for normal, 1 for warning and 2 for error, with 21 and 22 as two
	 * further error values. A test such as flag >= UDF_VALIDITY_FLAG_ERROR is true for 2, 21 and
	 * 22. An equality test against 2 is true only for 2.
	 */
	public static final int UDF_VALIDITY_FLAG_NORMAL= 0;

	public static final int UDF_VALIDITY_FLAG_WARNING= 1;

	public static final int UDF_VALIDITY_FLAG_ERROR= 2 ;

	public static final int UDF_VALIDITY_FLAG_ERROR_1= 21;

	public static final int UDF_VALIDITY_FLAG_ERROR_2= 22;
	
	/**
	 * Three-part dotted version text used as the starting UDF version.
	 */
	public static final String UDF_INITIAL_VERSION = "1.0.0";
	
	
	
	
	/**
	 * Resource ids mostly cover 0 to 30. The values 24 to 26 are declared after 27 and 28, and 27
	 * and 28 are each given to two names. Declaration order has no effect on the values.
	 */
	public static final int RES_PROGRAM_LINES = 0;

	/**
	 * This is an alias of RES_PROGRAM_LINES with the value 0, so both names pick the same
	 * resource. A switch can list only one of them as a case label, because duplicate case
	 * constants do not compile.
	 */
	public static final int RES_BLOCK_COUNT = RES_PROGRAM_LINES;

	public static final int RES_RAM = 1;

	public static final int RES_REM = 2;

	public static final int RES_PARAMETER = 3;

	public static final int RES_TIMER = 4;

	public static final int RES_STACK = 5;

	public static final int RES_DIGITAL_INP = 6;

	public static final int RES_DIGITAL_OUT = 7;

	/**
	 * RES_DIGITAL_INP_ASI (8) and RES_DIGITAL_OUT_ASI (9) share their values with RES_VX and
	 * RES_VR further down. An id of 8 on its own matches both names.
	 */
	public static final int RES_DIGITAL_INP_ASI = 8;

	public static final int RES_DIGITAL_OUT_ASI = 9;

	/**
	 * Ids 10 to 23 follow in declaration order, one per resource kind, with no gaps.
	 */
	public static final int RES_DIGITAL_MARKER = 10;

	public static final int RES_ANALOG_INP = 11;

	public static final int RES_MESSAGE = 12;

	public static final int RES_ANALOG_OUT = 13;

	public static final int RES_PROGRAM_MEMORY = 14;

	public static final int RES_BLOCKNAMES = 15;

	public static final int RES_ANALOG_MARKER = 16;

	public static final int RES_KEY_INP = 17;

	public static final int RES_SHIFT_REGISTER = 18;

	public static final int RES_SHIFT_REGISTER_INP = 19;

	public static final int RES_VIRTUAL_DIGITAL_OUTPUT = 20;

	public static final int RES_TD_FUNCTION_KEY = 21;

	public static final int RES_NETWORK_NODE = 22;

	public static final int RES_ANALOG_NETWORK_NODE = 23;

	/**
	 * The value 27 is also RES_SLAVE_DIGITAL_OUT. The two compare equal, so code that switches on
	 * ids, or maps them as keys, treats them as a single entry.
	 */
	public static final int RES_NETWORK_OUTPUT_NODE = 27;
	
	/**
	 * The value 28 is also RES_SLAVE_ANALOG_OUT, with the same consequence as the pair above:
	 * equal ids, one map entry, one possible case label.
	 */
	public static final int RES_ANALOG_NETWORK_OUTPUT_NODE = 28;

	/**
	 * These three ids fill 24 to 26, the run that comes numerically before the 27 and 28 declared
	 * above.
	 */
	public static final int RES_UDF_TYPE = 24;

	public static final int RES_UDF = 25;
	
	public static final int RES_DATALOG = 26;
	
	/**
	 * Same value as RES_NETWORK_OUTPUT_NODE. Comparing against either name gives the same result.
	 */
	public static final int RES_SLAVE_DIGITAL_OUT = 27;
	
	public static final int RES_SLAVE_ANALOG_OUT = 28;
	
	/**
	 * RES_ANALOG_FILTER (29) and RES_LAYOUT_MEMORY (30) are the highest non-negative ids. Together
	 * with 0 they span 31 values.
	 */
	public static final int RES_ANALOG_FILTER = 29;

	public static final int RES_LAYOUT_MEMORY = 30;
	
 	// internal used
    /**
     * A constant used to indicate a deputy function block. Deputy is not a real
     * virtual memory. But it will be easy for us to deal with if it is treated as a
     * virtual memory in the table of the device.
     */
    public static final int RES_DEPUTY = -2;

    /**
	 * Add relating internal used resource for V and D table.
	 */
	public static final int RES_V = -3;

	/**
	 * RES_DEPUTY (-2), RES_V (-3) and RES_D (-4) are negative, so they never equal any of the
	 * non-negative resource ids above. No resource id here is -1.
	 */
	public static final int RES_D = -4;
	
	// Number is different for V notation.
	public static final int RES_VX = 8;
	/**
	 * Together with RES_VX this repeats the values 8 and 9. Telling V-notation ids apart from the
	 * ASi ids needs information beyond the number.
	 */
	public static final int RES_VR = 9;
	
	
	// internal resources
	public static final String	PROGRAM_MEMORY						= "Program";
	/**
	 * The memory area names are plain text labels. Several contain spaces or non-English words, so
	 * they must be matched exactly as written.
	 */
	public static final String	PARAMETER_MEMORY					= "Parameter";
	/**
	 * ANCHOR_MEMORY and ANCHOR_MEMORY2 differ only in the text after "Anker". They are distinct
	 * labels.
	 */
	public static final String	ANCHOR_MEMORY						= "Anker Q1...Qi";
	public static final String	ANCHOR_NETWORK_OUTPUT_MEMORY		= "Anker network Q1...Qi";
	public static final String	ANCHOR_MEMORY2						= "Anker Q9...Qi";
	public static final String	ANCHOR_ASI_MEMORY					= "ASi-Anker";
	public static final String	ANCHOR_MARKER_MEMORY				= "Merker";
	public static final String	ANCHOR_SPECIAL_MARKER_MEMORY		= "Special Merker";
	public static final String	RESERVED_MEMORY						= "Reserviert";
	public static final String	MESSAGE_MEMORY						= "Meldetext";
	public static final String	MESSAGE_RTF_MEMORY					= "Message RTF";
	public static final String	PROGRAM_OFFSETTABLE_MEMORY			= "ProgOffsetTabelle";
	public static final String	BLOCKNAME_OFFSETTABLE_MEMORY		= "BlocknamenTabelle";
	public static final String	BLOCKNAME_MEMORY					= "Blocknamen";
	public static final String	ANCHOR_ANALOG_MEMORY				= "Analoganker";
	public static final String	ANCHOR_ANALOG_OUTPUT_MEMORY			= "AnalogOuput";
	public static final String	ANCHOR_NETWORK_ANALOG_OUTPUT_MEMORY	= "Network AQ";
	public static final String	ANCHOR_ANALOG_MARKER_MEMORY			= "AnalogMarker";
	public static final String	EEPROM_INDEX_MEMORY					= "EEPromIndexTable";
	public static final String	PROGRAM_INDEX_MEMORY				= "Prog Index table";
	/**
	 * These two strings sit among the memory names but are separate keys of their own.
	 */
	public static final String	CONFIRM_BEFORE_COMM					= "ConfirmBeforeComm";
	public static final String	COPY_TO_SD_CARD						= "CopyToSDCard";
	// for communication
	public static final String LOGO_IP_ADDRESS = "LOGOIpAddress";
	/**
	 * The communication keys (IP, mask, DNS address and port, interface port) are stored as text
	 * keys just like the feature keys.
	 */
	public static final String LOGO_MSK_ADDRESS = "LOGOMaskAddress";
	public static final String DNS_ADDRESS = "DNSAddress";
	public static final String DNS_PORT = "DNSPort";
	public static final String CONN_INTERFACE_PORT = "port";
	
	/**
	 * TYPE_SETTING_MEMORY is followed by two int positions, 0 and 1, that are declared alongside
	 * it.
	 */
	public static final String	TYPE_SETTING_MEMORY		=	"TypeSetting";
	public static final int AI_COUNT_MEMORY_INDEX = 0;
	public static final int ANALOG_OUTPUT_MEMORY_INDEX = 1;
	
	/**
	 * From here the memory labels use spaced, capitalised words. Most of them end in " Memory",
	 * but ANCHOR_VIRTUAL_MEMORY and ANCHOR_DATALOG_MEMORY do not.
	 */
	public static final String ANCHOR_VIRTUAL_MEMORY = "Virtuelle Anker";
	
	public static final String ANCHOR_DATALOG_MEMORY = "Datalog Anchor";
	
	public static final String UDF_MEMORY = "UDF Memory";
	
	public static final String DATALOG_DATA_MEMORY = "Datalog Data Memory";
	
	public static final String DATALOG_PROFILE_MEMORY = "Datalog Profile Memory";
	
	public static final String DATALOG_INDEX_MEMORY = "Datalog Index Memory";
	
	public static final String NETWORK_MEMORY = "Network Memory";

	public static final String SECURITY_MEMORY = "Security Memory";

	public static final String SETTING_MEMORY = "Setting Memory";
	
	public static final String IP_SETTING_MEMORY = "IP Setting Memory";

	public static final String START_SCREEN_MEMORY = "Start Screen Memory";
	
	public static final String AQ_TABLE_MEMORY = "AQ Table Memory";

	public static final String AI_MODE_MEMORY = "AI Mode Memory";

	public static final String AQ_TYPE_MEMORY = "AQ Type Memory";
	
	/**
	 * PASSWORD_MEMORY is a memory area label, separate from the feature key SUP_PASSWORD, which
	 * holds "password".
	 */
	public static final String PASSWORD_MEMORY = "Password Memory";

	public static final String PROGRAM_NAME_MEMORY = "Program Name Memory";
	
	public static final String DNS_S7_MEMORY = "DNS S7 Memory";
	
	public static final String BLOCK_NAME_COUNT_MEMORY = "Block Name Count Memory";
	
	public final static String FB_COUNT_MEMORY = "FB Count Memory";
	
	public final static String LAYOUT_MEMORY = "Layout Memory";
	

	public final static String MESSAGE_UNICODE_MEMORY = "Message Unicode Memory";
	
	public final static String IONAME_UNICODE_MEMORY = "IO Name Unicode Memory";
	
	/**
	 * The security header is named in four labels: part 1, part 2, descriptor and metadata. Each
	 * one is a separate string.
	 */
	public final static String SECURITY_HEADER_PART1_MEMORY = "Security Header Part1 Memory";
	
	public final static String SECURITY_HEADER_PART2_MEMORY = "Security Header Part2 Memory";
	
	/**
	 * PROGRAM_RESERVED_MEMORY and PROGRAM84_RESERVED_MEMORY are two distinct labels. So are
	 * HARDWARECONFIG_RESERVED_MEMORY and END_RESERVED_MEMORY.
	 */
	public static final String PROGRAM_RESERVED_MEMORY = "Program Reserved Memory";
	
	public static final String PROGRAM_MAC_MEMORY = "Program MAC Memory";
	
	public static final String DEVICE_NAME_MEMORY = "Device Name Memory";
	
	public static final String IP_FLAG_MEMORY = "IP Flag Memory";
	
	public static final String DHCP_ENABLE_MEMORY = "DHCP Enable Memory";

	public static final String HARDWARECONFIG_RESERVED_MEMORY = "HardwareConfig Reserved Memory";
	
	public static final String EMAIL_MEMORY = "Email Memory";

	public static final String PADDING_MEMORY = "Padding Memory";
	
	public static final String RETENTIVE_DATA_MEMORY = "Retentive Data Memory";
	
	public static final String PROGRAM84_RESERVED_MEMORY = "Program84 Reserved Memory";
	
	public static final String FB_CHANGE_TABLE_MEMORY = "FB Change Table Memory";
	
	public static final String END_RESERVED_MEMORY = "End Reserved Memory";

	public static final String END_HASH_MEMORY = "End Hash Memory";
	
	public static final String SECURITY_HEADER_DESCRIPTOR_MEMORY = "Security Header Descriptor Memory";
	
	public static final String SECURITY_HEADER_METADATA_MEMORY = "Security Header Metadata Memory";
	
	/**
	 * Message line ids, e.g. "Time", "Date", text or parameter lines.
	 */
	public static final int MSG_LINE_ID_TIME = 3;

	/**
	 * The line ids are not declared in numeric order. TEXT is 1, PARA 2, TIME 3, DATE 4, EN_TIME 5
	 * and EN_DATE 6. FREE, at 255, stands apart from the 1 to 6 run.
	 */
	public static final int MSG_LINE_ID_TEXT = 1;

	public static final int MSG_LINE_ID_PARA = 2;

	/**
	 * 255 is far above the other line ids, so a range test for 1 to 6 excludes it.
	 */
	public static final int MSG_LINE_ID_FREE = 255;

	public static final int MSG_LINE_ID_EN_TIME = 5;

	public static final int MSG_LINE_ID_EN_DATE = 6;

	public static final int MSG_LINE_ID_DATE = 4;
	
	/**
	 * Key for the message priority count property.
	 */
	public static final String PROP_MESSAGE_PRIORITY = "msgPrioCount";
	
	/**
	 * RTF limit keys. The IO status and time scale keys each come in two forms, a per-item key and
	 * a _TOTAL key, and both are looked up separately.
	 */
	public static final String RTF_MAX_PARAM_ITEM = "RTFMaxMessageParameterItem";
	
	public static final String RTF_MAX_DATATIME_ITEM = "RTFMaxDataTimeItem";
	
	public static final String RTF_BAR_GRAPH_ITEM = "RTFMaxBarGraphItem";
	
	public static final String RTF_AI_FILTER_ITEM = "RTFMaxAIFilterItem";
	
	public static final String RTF_IO_STATUS_ITEM = "RTFMaxIOStatusItem";
	
	public static final String RTF_IO_STATUS_ITEM_TOTAL = "RTFMaxIOStatusItemTotal";
	
	/**
	 * Unlike the RTFMax keys around it, this key string does not start with "RTF".
	 */
	public static final String RTF_EXCEED_MAX_COUNT_ERR = "ExccedMaxCountError";
	
	public static final String RTF_TIME_SCALE_ITEM = "RTFMaxTimeScale";
	
	public static final String RTF_TIME_SCALE_ITEM_TOTAL = "RTFMaxTimeScaleTotal";
	
	/**
	 * UDF output and input connector counts are kept under two separate keys.
	 */
	public static final String UDF_OUT_CONNECTOR_COUNT = "udfOutConnectorCount";
	
	public static final String UDF_IN_CONNECTOR_COUNT = "udfInConnectorCount";

	/**
	 * This is a key to be looked up, whereas MAX_NUMBER_UDF_PARAMETER further down is a fixed 8.
	 * Nothing here ties a value stored under this key to that 8.
	 */
	public static final String PROP_MAX_UDF_PARAMETER = "maxUDFParameter";
	
	public static final String MAX_UDF_PA_ENCODING = "maxPAEncodingCountInUDF";
	
	/**
	 * NEED_MESSAGE_NUMBER is a key string. DEFAULT_MESSAGE_NUMBER is the int default that goes
	 * with message numbers.
	 */
	public static final String NEED_MESSAGE_NUMBER = "NeedMessageNumber";
	
	/**
	 * The default is -1, which is negative and so never equals a non-negative message number.
	 */
	public static final int DEFAULT_MESSAGE_NUMBER = -1;

    
    /**
     * The Japanese language support key. It is independent of SUP_RTF_MESSAGE, whose string is
     * "supportAsiaLanguage".
     */
    public static final String SUP_SJIS_ENCODING = "SupportJapaneseLanguage";
    
	/**
	 * The string has the form "type;class=...", and names java.util.List as the carried object
	 * class.
	 */
	public static final String CELLS_MIME_TYPE =
		"application/x-java-logo-display-cells;class=java.util.List";

	/**
     * The MIME type for a wiring diagram
     */
    public static final String MIME_TYPE_DIAGRAM = "application/LOGO_diagram" +
                                                        ";class=DE.allevel.ad.logo.model.WiringDiagram";
     
    /**
     * The MIME type for a BlockConnector
     */
    public static final String MIME_TYPE_BLOCK_CONNECTOR = 
         "application/LOGO_blockConnector;class=DE.allevel.ad.logo.model.BlockConnector";
     
    /**** Virtual memory related ****/
    /**
     * key for V memory size in bytes
     */
    public static final String VM_SIZE = "VMSizeInByte";

    /**
     * Start address keys, one for each address area. The string is the area prefix in lower case
     * followed by "StartAddress".
     */
    public static final String VM_START_ADDRESS_N = "nStartAddress";

    public static final String VM_START_ADDRESS_AN = "anStartAddress";

    public static final String VM_START_ADDRESS_I = "iStartAddress";

    public static final String VM_START_ADDRESS_AI = "aiStartAddress";

    public static final String VM_START_ADDRESS_Q = "qStartAddress";

    public static final String VM_START_ADDRESS_AQ = "aqStartAddress";

    public static final String VM_START_ADDRESS_M = "mStartAddress";

    public static final String VM_START_ADDRESS_AM = "amStartAddress";

    public static final String VM_START_ADDRESS_NQ = "nqStartAddress";
    
    public static final String VM_START_ADDRESS_NAQ = "naqStartAddress";
    
    /**
     * Unlike the start address keys around it, this key string is identical to its constant name.
     */
    public static final String VM_ADDR_DIAGNOSTIC = "VM_ADDR_DIAGNOSTIC";
    
    public static final String VM_START_ADDRESS_VX = "vxStartAddress";
    
    public static final String VM_START_ADDRESS_VR = "vrStartAddress";
    
    
    
    // keys for different types of virtual devices
    /**
     * Max V memory alias counts.
     */
    public static final String VM_MAX_VB = "vbAddress";

    /**
     * Max Q bit counts.
     */
    public static final String VM_MAX_QB = "qbAddress";

    /**
     * Max merker bit counts.
     */
    public static final String VM_MAX_MB = "mbAddress";

    /**
     * Max I bit counts.
     */
    public static final String VM_MAX_IB = "ibAddress";
    
    // Modbus address limits
    public static final String  VM_MAX_MODB_COMMON = "modbAddressCommon";
    
    /**
     * Modbus holding register bounds come as min and max key pairs, one pair for NAQ and one for
     * NAI. Both ends have to be read to form a range.
     */
    public static final String VM_MAX_MODB_HOLDINGREG_NAQ = "modbAddressHodingRegMaxNAQ";
    
    public static final String VM_MIN_MODB_HOLDINGREG_NAQ = "modbAddressHodingRegMinNAQ";
    
    public static final String VM_MAX_MODB_HOLDINGREG_NAI = "modbAddressHodingRegMaxNAI";
    
    public static final String VM_MIN_MODB_HOLDINGREG_NAI = "modbAddressHodingRegMinNAI";
    
    /**
     * VR and VX maximum address keys. The V memory extension flag and the start address keys are
     * separate entries.
     */
    public static final String VM_MAX_VR = "vrAddress";

    public static final String VM_MAX_VX = "vxAddress";
    
    /**
     * A single Modbus minimum key. Alongside it, VM_MAX_MODB_COMMON gives a common maximum.
     */
    public static final String VM_MIN_MODB = "modbMinAddress";
   
    /**
     * AI, AQ and AM maximum address keys, looked up the same way as the other maximum keys.
     */
    public static final String VM_MAX_AI = "aiAddress";

    public static final String VM_MAX_AQ = "aqAddress";

    public static final String VM_MAX_AM = "amAddress";
    /**** VM_CONSTANTS and DB_CONSTANTS ****/
    /**
     * Name of V memory type and DB type
     */
    public static final String VB_CONSTANT = "VB";

    /**
     * V and VB have the same resId, but generated name is different by different rule.
     */
    public static final String VBIT_CONSTANT = "V";

    /**
     * VW adds the word-size prefix for V memory. It sits between the bit prefix "V" and the byte
     * prefix "VB".
     */
    public static final String VW_CONSTANT = "VW";

    /**
     * MB and M share a resource id, as the javadoc on M_CONSTANT says, but they yield different
     * name texts.
     */
    public static final String MB_CONSTANT = "MB";

    /**
     * M and MB have the same resId, but generated name is different by different rule.
     */
    public static final String M_CONSTANT = "M";

    public static final String QB_CONSTANT = "QB";

    /**
     * Q and QB have the same resId, but generated name is different by different rule.
     */
    public static final String Q_CONSTANT = "Q";

    public static final String IB_CONSTANT = "IB";

    /**
     * I and IB have the same resId, but generated name is different by different rule.
     */
    public static final String I_CONSTANT = "I";

    /**
     * DB is the data block prefix named in the javadoc on VB_CONSTANT.
     */
    public static final String DB_CONSTANT = "DB";

    public static final String AI_CONSTANT = "AI";

    public static final String AQ_CONSTANT = "AQ";

    public static final String AM_CONSTANT = "AM";

    /**
     * Byte and word prefixes for the VX and VR areas follow the same B and W pattern as VB and VW.
     */
    public static final String VXB_CONSTANT = "VXB";

    public static final String VRB_CONSTANT = "VRB";

    public static final String VXW_CONSTANT = "VXW";

    public static final String VRW_CONSTANT = "VRW";

    public static final String VX_CONSTANT = "VX";

    public static final String VR_CONSTANT = "VR";

    /**
     * The DW-named constants hold "VD", "VXD" and "VRD", without a W. Names built from them
     * therefore start with those texts.
     */
    public static final String VDW_CONSTANT = "VD";

    public static final String VXDW_CONSTANT = "VXD";

    public static final String VRDW_CONSTANT = "VRD";

    /**
     * Network input and output prefixes, in digital and analogue form.
     */
    public static final String NI_CONSTANT = "NI";

    public static final String NQ_CONSTANT = "NQ";

    public static final String NAI_CONSTANT = "NAI";

    public static final String NAQ_CONSTANT = "NAQ";
    
    /**
     * Cursor key, function key and shift register are labels with spaces, unlike the short
     * prefixes above.
     */
    public static final String CURSOR_KEY_CONSTANT = "Cursor Key";
    
    public static final String FUNCTION_KEY_CONSTANT = "Function Key";
    
    public static final String SHIFT_REGISTER_CONSTANT = "Shift Register";
    
    /**
     * Key for the data transfer down buffer size.
     */
    public static final String DT_DOWN_BUFFER_SIZE = "DTDownBufferSize";
    
    /**
     * The Modbus prefix is upper case. The Modbus address keys above use "modb" in lower case, so
     * the two never compare equal.
     */
    public static final String MODBUS_CONSTANT = "MODB";
    
    /**
     * The generation kinds are numbered 1 to 3. No kind is 0.
     */
    public static final int MESSAGE_GENERATION_PLAIN = 1;
    
    public static final int MESSAGE_GENERATION_RTF = 2;
    
    public static final int MESSAGE_GENERATION_SIX_LINES = 3;
    
    /**
     * Support of the V memory extension
     */
    public static final String SUP_V_MEMORY_EXTENSION = "supportVMemoryExtension";
    
    /**
     * Maximum data table length and maximum network connections are two separate keys. The latter
     * differs from MAX_DYN_NETWORK_CONNECTIONS further down.
     */
    public static final String DATABLE_MAXIMUM_LENGTH = "dataTableMaximumLength";
    
    public static final String MAXIMUM_NETWORK_CONNECTIONS = "maximumConnections";
    
    /**
     * Timer-as-reference-source and data log support keys.
     */
    public static final String SUP_TIMER_REF_SRC = "TimeValueAsReferenceSource";
    
    public static final String SUP_DATA_LOG = "DataLog";
    
    /**
     * Property for the type in the IO status name
     */
    public static final String SUP_TYPE_IO_STATUS_NAME = "TypeInStatusName";
    
    /**
     * Property for scale time
     */
    public static final String SUP_SCALE_TIME = "supportScaleTime";
    
    
    /**
     * Key for the maximum number of data log records.
     */
    public static final String MAX_DATALOG_RECORDS = "maximumDatalogRecords";

    /**
     * A fixed maximum of 8 UDF parameters.
     */
    public static final int MAX_NUMBER_UDF_PARAMETER = 8;
    
    /**
     * 32767 and -32768 are the bounds of a signed 16-bit value, equal to Short.MAX_VALUE and
     * Short.MIN_VALUE. The range is asymmetric, so negating -32768 gives 32768, which lies outside
     * it.
     */
    public static final int MAXIMUM_ANALOG_VALUE = 32767;
    
    public static final int MINIMUM_ANALOG_VALUE = -32768;

    // switch left/right
    public static final String LEFT = "LEFT", RIGHT = "RIGHT";
    
    // implementation of time zone
    // User defined
    public static final String USER_DEFINED = "User - defined";
    /**
     * Time zone labels take the form "Country - City", with spaces around the dash. USER_DEFINED
     * is the only one that names no city.
     */
    public static final String GERMANY_BERLIN = "Germany - Berlin";
    public static final String US_WASHINGTON = "US - Washington";
    public static final String UK_LONDON = "UK - London";
    public static final String FRANCE_PARIS = "France - Paris";
    public static final String RUSSIA_MOSCOW = "Russia - Moscow";
    public static final String NETHERLANDS_AMSTERDAM = "Netherlands - Amsterdam";
    public static final String CHINA_BEIJING = "China - Beijing";
    public static final String JAPAN_TOKYO = "Japan - Tokyo";
    public static final String TURKEY_ANKARA = "Turkey - Ankara";
    public static final String ITALY_ROME = "Italy - Rome";
    public static final String SPAIN_MADRID = "Spain - Madrid";
    
    // connection types
    public static final String CONNECT_SERIAL                ="Serial";
    /**
     * Connection type names are mixed case ("Tcp", "Http"), so comparisons have to match that case
     * exactly.
     */
    public static final String CONNECT_DYNAMIC             ="Dynamic";
    public static final String CONNECT_TCP                     ="Tcp";
    public static final String CONNECT_HTTP                   ="Http";
    
    /**
     * Key for the ten-millisecond time unit.
     */
    public static final String SUP_TEN_MILLISECONDS_UNIT = "TenMilliSecondsUnit";
    
    /**
     * Modes 0 to 2: normal, online test and simulation.
     */
    public static final int NORMAL_MODE = 0;
    public static final int ONLINE_TEST_MODE = 1;
    public static final int SIMULATION_MODE = 2;
    
    /**
     * PROTECTION_BOTH is 3, which is PROTECTION_SD (1) combined with PROTECTION_PSW (2), since 1 |
     * 2 = 3. A test such as (v & PROTECTION_PSW) != 0 holds for both 2 and 3.
     */
    public static final int PROTECTION_NO = 0;
    public static final int PROTECTION_SD = 1;
    public static final int PROTECTION_PSW = 2;
    public static final int PROTECTION_BOTH = 3;
    /**
     * Each _83 constant is either 0 or 1. PROTECTION_PSW_83 and PROTECTION_SD_83 are both 1, so
     * the value alone does not show which of the two is meant.
     */
    public static final int PROTECTION_PSW_83 = 1;
    public static final int PROTECTION_NO_PSW_83 = 0;
    public static final int PROTECTION_SD_83 = 1;
    public static final int PROTECTION_NO_SD_83 = 0;

    /**
     * Ethernet connection types: S7 and Modbus.
     */
    public static final int ETHERNETCONN_TYPE_S7 = 0;
    /**
     * Modbus is 1 and S7 is 0.
     */
    public static final int ETHERNETCONN_TYPE_MOD = 1;
    
    // disabled variants of the connection types
    public static final int ETHERNETCONN_TYPE_S7_DISABLE = ETHERNETCONN_TYPE_S7 + 2;
    /**
     * The disabled variants are the base type plus 2: S7_DISABLE is 2 and MOD_DISABLE is 3. Any
     * value of 2 or more is a disabled variant, and subtracting 2 gives back its base type.
     */
    public static final int ETHERNETCONN_TYPE_MOD_DISABLE = ETHERNETCONN_TYPE_MOD + 2;

    /**
     * key for the maximum number of dynamic network connections
     */
    public static final String MAX_DYN_NETWORK_CONNECTIONS = "maxDynamicNetworkConnections";
     
    /**
     * The _UDF ids ending in _1, _3 and _4 are negative. LOGO_ID_0BA8UDF is positive, at 97.
     */
    public static final int LOGO_ID_0BA8_1_UDF = -16777087;
    
    /**
     * The 0BA8 suffix ids are 129, 131 and 132. None of them is 130.
     */
    public static final int LOGO_ID_0BA8_1 = 129;

    public static final int LOGO_ID_0BA8_3 = 131;

	public static final int LOGO_ID_0BA8_4 = 132;

    public static final int LOGO_ID_0BA8_3_UDF = -16777085;
    
    public static final int LOGO_ID_0BA8_4_UDF = -16777084;

	/**
	 * 97 is one above LOGO_ID_0BA8 (96).
	 */
	public static final int LOGO_ID_0BA8UDF = 97;

    public static final int LOGO_ID_0BA8 = 96;

    /**
     * Among the positive ids, the value rises with the number in the name: 0BA4 is 64, 0BA5 66,
     * 0BA6 67 to 69, 0BA7 80 and 85, and 0BA8 96 and above. A test such as id >= LOGO_ID_0BA7
     * holds for 80, 85, 96, 97, 129, 131 and 132, but fails for the negative _UDF ids.
     */
    public static final int LOGO_ID_0BA7ES1 = 85;

    public static final int LOGO_ID_0BA7 = 80;

    /**
     * The 0BA6 family takes three consecutive values: 67, 68 for ES1 and 69 for ES2.
     */
    public static final int LOGO_ID_0BA6ES2 = 69;

    public static final int LOGO_ID_0BA6ES1 = 68;

    public static final int LOGO_ID_0BA6 = 67;

    /**
     * 65 lies between 0BA4 and 0BA5 and is not given to any id.
     */
    public static final int LOGO_ID_0BA5 = 66;

    public static final int LOGO_ID_0BA4 = 64;

    /**
     * Float to Integer/Integer to Float
     */
    public static final String FB_F2I = "Float2Integer";
    
    /**
     * Integer2Float pairs with FB_F2I above, and the two strings name opposite directions.
     */
    public static final String FB_I2F = "Integer2Float";
    
    // Default colors for 12 mark lines.
    public static final Color[] DEFAULT_MARK_LINE_COLORS = { 
        Color.GREEN, Color.ORANGE, Color.PINK, Color.MAGENTA,Color.RED,Color.BLUE,
        new Color(0x999900),Color.YELLOW,Color.GRAY,new Color(0x238E68),new Color(0x9933FF),Color.CYAN};
}
