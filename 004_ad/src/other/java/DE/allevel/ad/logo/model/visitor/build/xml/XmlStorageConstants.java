/*
 * Collects, as shared string constants, the element names, attribute names and fixed attribute
 * values of an XML storage format covering diagrams, page formats, settings, a city list,
 * accessible devices and network projects. Every field is implicitly public, static and final
 * because it sits in an interface, so a class can implement the interface to use the names
 * unqualified or refer to them through the interface name. There are no methods or state; the
 * constants only gain meaning through the code that writes or reads elements with them. Several
 * constants hold the same string, so a reader can tell such cases apart only by where the element
 * or attribute sits in the tree.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

/**
 * Each value is a compile-time constant, so Java copies it into every class that references it;
 * after changing a string, those classes must be recompiled or they keep the old text.
 */
public interface XmlStorageConstants {
	//************************** Xml Nodes ************************************//
	public static final String NODE_ASTRONOMICL_CITY = "City";
	/**
	 * Names are compared as exact strings: 'Properties' further down and the 'properties' of
	 * NODE_SETTING_PROPERTIES_ROOT differ only in case, so a case-sensitive match treats them as
	 * two different names.
	 */
	public static final String NODE_BLOCK = "Block";
	public static final String NODE_BLOCKS = "Blocks";
	public static final String NODE_CHECKED = "Checked";
	public static final String NODE_COMMENTS = "Comments";
	public static final String NODE_COMPANY = "Company";
	public static final String NODE_CONNECTOR = "Connector";
	public static final String NODE_CONTENT = "Content";
	public static final String NODE_CREATOR = "Creator";
	public static final String NODE_CUSTOMER = "Customer";
	public static final String NODE_CUSTOMIZED_IO = "CustomizedIO";
	public static final String NODE_DATE = "Date";
	public static final String NODE_DELETED = "Deleted";
	public static final String NODE_DELETED_HISTORY = "DeletedHistory";
	/**
	 * Declared final static rather than static final; the modifier order has no effect, and in an
	 * interface both modifiers are implied anyway.
	 */
	public final static String NODE_DIAGRAM_NO = "Diagramno";
	public static final String NODE_DISPLAYED_HISTORY = "DisplayedHistory";
	public static final String NODE_FIGURE = "Figure";
	public static final String NODE_FIGURES = "Figures";
	public static final String NODE_GUID_LIST = "GuidList";
	public static final String NODE_GUID = "Guid";
	public static final String NODE_HISTORY = "History";
	public static final String NODE_HORIZONTAL = "Horizontal";
	public static final String NODE_IN_CONNECTOR = "InConnector";
	public static final String NODE_IN_GROUP = "InGroup";
	public static final String NODE_INSTALL_NAME = "Installationname";
	public static final String NODE_LINE = "Line";
	public static final String NODE_LINES = "Lines";
	public static final String NODE_LOCATOR = "Locator";
	public static final String NODE_MODE = "Mode";
	public static final String NODE_OPERATOR = "Operator";
	public static final String NODE_OPERATORS = "Operators";
	public static final String NODE_OUT_CONNECTOR = "OutConnector";
	public static final String NODE_OUT_GROUP = "OutGroup";
	public static final String NODE_PAGEFORMAT = "PageFormat";
	public static final String NODE_PAGEFORMAT_MARGIN = "Margin";
	/**
	 * 'Left' and 'Top' are unique within this interface, but they only make sense beneath the
	 * Margin element.
	 */
	public static final String NODE_PAGEFORMAT_MARGIN_LEFT = "Left";
	public static final String NODE_PAGEFORMAT_MARGIN_TOP = "Top";
	public static final String NODE_PAGEFORMAT_IMAGESIZE = "Imagesize";
	/**
	 * 'Width' and 'Height' appear here for the image size and again for the paper size with
	 * identical values, so a reader must first locate the enclosing Imagesize or Paper element; a
	 * search by name alone across the whole page format cannot tell the two apart.
	 */
	public static final String NODE_PAGEFORMAT_IMAGESIZE_WIDTH = "Width";
	public static final String NODE_PAGEFORMAT_IMAGESIZE_HEIGHT = "Height";
	public static final String NODE_PAGEFORMAT_ORIENTATION = "Orientation";
	public static final String NODE_PAGEFORMAT_PAPER = "Paper";
	/**
	 * These hold the same strings as the image-size width and height, so the two pairs are
	 * interchangeable in any comparison; the separate constants only record which parent each use
	 * belongs to.
	 */
	public static final String NODE_PAGEFORMAT_PAPER_WIDTH = "Width";
	public static final String NODE_PAGEFORMAT_PAPER_HEIGHT = "Height";
	public static final String NODE_PARAMETER = "Parameter";
	public static final String NODE_PARAMETER_SET = "ParameterSet";
	public static final String NODE_PASSWORD = "Password";
	public static final String NODE_POINT = "Point";
	public static final String NODE_POINTS = "Points";
	public static final String NODE_PROJECT_NAME = "Projectname";
	public static final String NODE_PROTECTION = "Protection";
	public static final String NODE_PROPERTIES = "Properties";
	public static final String NODE_SAVED = "Saved";
	public static final String NODE_SHOW = "Show";
	/**
	 * NODE_SWITCH holds 'IsSwitch'. When matching stored text, search for the string, not the
	 * constant name.
	 */
	public static final String NODE_SWITCH = "IsSwitch";
	public static final String NODE_UDFBLOCK = "UDFBlock";
	/**
	 * These two share their values with NODE_IN_GROUP and NODE_OUT_GROUP. A UDF connector group
	 * and an ordinary in or out group therefore have the same element name and can only be told
	 * apart by their parent element.
	 */
	public static final String NODE_UDF_IN_CONNECTORS = "InGroup";
	public static final String NODE_UDF_OUT_CONNECTORS = "OutGroup";
	public static final String NODE_USER = "User";
	public static final String NODE_VERSION = "Version";
	public static final String NODE_VERTICAL = "Vertical";
	public static final String NODE_WRAP_TEXT = "WrapText";
	public static final String NODE_ZOOM = "Zoom";
	public static final String NODE_CONTAINED_LINES = "ContainedLines";
	
	/**
	 * 'properties' is also the value of NODE_NETWORK_PROJECT_PROPERTIES, so the settings root and
	 * the network project's properties element share one name. The settings names here are all
	 * lower case and must be matched in that form.
	 */
	public static final String NODE_SETTING_PROPERTIES_ROOT = "properties";
	public static final String NODE_SETTING_PROPERTIES_UDFLIBPATH = "udflibpath";
	public static final String NODE_SETTING_PROPERTIES_UDFPATHENTRY = "udfpathentry";
	public static final String NODE_SETTING_PROPERTIES_IPADDRESSES = "ipaddresses";
	public static final String NODE_SETTING_PROPERTIES_IPADDRESSENTRY = "ipaddressentry";
	public static final String NODE_SETTING_PROPERTIES_DNSADDRESSES = "dnsaddresses";
	public static final String NODE_SETTING_PROPERTIES_DNSADDRESSENTRY = "dnsaddressentry";
	
	/**
	 * Longitude, Latitude and TimeZone are held by no other constant, so each of these names is
	 * unique within the interface.
	 */
	public static final String NODE_CITYLIST_LONGITUDE = "Longitude";
	public static final String NODE_CITYLIST_LATITUDE = "Latitude";
	public static final String NODE_CITYLIST_TIMEZONE = "TimeZone";
	
	/**
	 * 'BMConnectTypes' and 'BMTypeSetting' are capitalised while 'connectType' starts in lower
	 * case; each must be used with exactly this case.
	 */
	public static final String NODE_SETTING_PROPERTIES_BMTYPELIST = "BMConnectTypes";
	public static final String NODE_SETTING_PROPERTIES_BMTYPESETTING = "BMTypeSetting";
	public static final String NODE_SETTING_PROPERTIES_CONNECTTYPE = "connectType";
	
	/* Accessible LOGO! devices */
	public static final String NODE_SETTING_ACCESSIBLE_LOGOTABLE = "accessibleLogos";
	/**
	 * No other constant shares any of these four accessible-device strings.
	 */
	public static final String NODE_SETTING_ACCESSIBLE_LOGOENTRIES = "accessibleLogoEntries";
	public static final String NODE_SETTING_ACCESSIBLE_LOGOENTRY = "accessibleLogoEntry";
	public static final String NODE_SETTING_ACCESSIBLE_LOGOENTRYCOUNT = "accessibleLogoEntryCount";
	
	/* Network project */
	public static final String NODE_NETWORK_PROJECT_PROPERTIES = "properties";
	/**
	 * 'name' here is an element name. The attributes with the same string, such as ATT_NAME, live
	 * in attribute positions, which XML keeps separate from element names, so they do not clash.
	 */
	public static final String NODE_NETWORK_PROJECT_NAME = "name";
	public static final String NODE_NETWORK_PROJECT_AUTHOR = "author";
	/**
	 * CreationTime and LastChange are capitalised while the neighbouring property names are lower
	 * case, so each string must be copied exactly rather than derived from a pattern.
	 */
	public static final String NODE_NETWORK_PROJECT_CREATION_TIME = "CreationTime";
	public static final String NODE_NETWORK_PROJECT_LAST_CHANGE = "LastChange";
	public static final String NODE_NETWORK_PROJECT_CUSTOMER = "customer";
	public static final String NODE_NETWORK_PROJECT_COMMENT = "comment";
	public static final String NODE_NETWORK_PROJECT_ROOT = "Project";
	public static final String NODE_NETWORK_PROJECT_DEVICES  = "Devices";
	public static final String NODE_NETWORK_PROJECT_DEVICE = "Device";
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO = "NetworkInfo";
	/**
	 * 'IP' here and the settings attribute 'ip' differ in case, and one is an element name while
	 * the other is an attribute name, so neither constant can stand in for the other.
	 */
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO_IP = "IP";
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO_GATEWAY = "Gateway";
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO_SUBNET = "Subnet";
	public static final String NODE_NETWORK_PROJECT_NONLOGO_PROGTAM = "Program";
	
	/**
	 * Figures, Zoom, Figure, Connector, Points and Point repeat the values of NODE_FIGURES,
	 * NODE_ZOOM, NODE_FIGURE, NODE_CONNECTOR, NODE_POINTS and NODE_POINT exactly. Diagram and
	 * network project documents therefore use the same element names for these parts; only 'Pages'
	 * is new.
	 */
	public static final String NODE_NETWORK_PROJECT_FIGURES = "Figures";
	public static final String NODE_NETWORK_PROJECT_FIGURES_ZOOM = "Zoom";
	public static final String NODE_NETWORK_PROJECT_FIGURES_PAGES = "Pages";
	public static final String NODE_NETWORK_PROJECT_FIGURE = "Figure";
	public static final String NODE_NETWORK_PROJECT_CONNECTOR = "Connector";
	public static final String NODE_NETWORK_PROJECT_POINTS = "Points";
	public static final String NODE_NETWORK_PROJECT_POINT = "Point";
	
	/**
	 * Connection names mix cases: the two collection names are capitalised, each field name starts
	 * in lower case, and 'connectionID' and 'remoteConnectionID' end in an upper-case 'ID'.
	 */
	public static final String NODE_NETWORK_PROJECT_ETHERNET_CONNECTIONS = "EthernetConnections";
	public static final String NODE_NETWORK_PROJECT_ETHERNET_CONNECTION = "EthernetConnection";
	public static final String NODE_NETWORK_PROJECT_IS_CLIENT = "isClient";
	public static final String NODE_NETWORK_PROJECT_CONNECTION_ID = "connectionID";
	public static final String NODE_NETWORK_PROJECT_REMOTE_IP = "remoteIP";
	public static final String NODE_NETWORK_PROJECT_STATION_ID = "stationID";
	public static final String NODE_NETWORK_PROJECT_ACCEPTED_IP = "acceptedIP";
	public static final String NODE_NETWORK_PROJECT_LOCAL_TSAP = "localTSAP";
	public static final String NODE_NETWORK_PROJECT_REMOTE_TSAP = "remoteTSAP";
	public static final String NODE_NETWORK_PROJECT_IS_FIX_REMOTEIP = "isFixRemoteIP";
	public static final String NODE_NETWORK_PROJECT_REMOTE_DEVICE_ID = "remoteDeviceID";
	public static final String NODE_NETWORK_PROJECT_REMOTE_CONNECTION_ID = "remoteConnectionID";
	/**
	 * isSingleDirection and isDoubleDirection are separate names, so a stored connection can carry
	 * both, either or neither; nothing in this interface ties them together.
	 */
	public static final String NODE_NETWORK_PROJECT_IS_SINGLE_DIRECTION = "isSingleDirection";
	public static final String NODE_NETWORK_PROJECT_IS_DOUBLE_DIRECTION = "isDoubleDirection";
	
	public static final String NODE_NETWORK_PROJECT_EDITABLE = "editable";
	public static final String NODE_NETWORK_PROJECT_DATA_TRANSFER = "dataTransfer";
	
	
	//**************************** Xml Attributes ********************************//
	
	public static final String ATT_AREA = "area";
	/**
	 * Attribute strings are mostly lower camel case, while most element strings start in upper
	 * case. For example, ATT_ZOOM 'zoom' and NODE_ZOOM 'Zoom' differ only in the first letter.
	 */
	public static final String ATT_BLOCK_NUMBER = "blockNumber";
	public final static String ATT_COLOR = "color" ;
	public static final String ATT_COMMENT_FIGURE = "commentFigure";
	public final static String ATT_COMMENTS = "comments" ;
	public final static String ATT_COMPONENT = "component" ;
	public static final String ATT_CONNECTABLE = "connectable";
	/**
	 * Copy this string exactly as it stands; its spelling does not follow the 'CustomizedIO' of
	 * NODE_CUSTOMIZED_IO.
	 */
	public static final String ATT_CUSTIMIZED_NAME = "custimizedName";
	public static final String ATT_DELETED = "deleted";
	public static final String ATT_DIRECTION = "direction";
	/**
	 * The GUID attribute is 'guidValue', not 'guid', so it stays distinct from the Guid element
	 * even under case-insensitive matching.
	 */
	public static final String ATT_GUID = "guidValue";
	/**
	 * 'hardware' is also the value of ATT_NETWORK_PROJECT_HARDWARE, so the two constants are
	 * interchangeable in any comparison.
	 */
	public static final String ATT_HARDWARE_NAME = "hardware";
	public final static String ATT_HEIGHT = "height" ;
	public static final String ATT_HIGH_MAX = "highMax";
	public static final String ATT_HIGH_MIN =  "highMin";
	public static final String ATT_IDENTIFIER = "identifier";
	public static final String ATT_IN_COUNTER = "inCounter";
	public static final String ATT_INACTIVE = "inactive";
	public static final String ATT_INCREMENT = "incre";
	/**
	 * 'index' is shared with ATT_NETWORK_CONNECTOR_INDEX, while 'parentIndex' is a separate name,
	 * so looking for 'index' never matches the parent index.
	 */
	public static final String ATT_INDEX = "index"; 
	public static final String ATT_INVISIBLE_TEXT = "ivText";
	public static final String ATT_IS_BLOCK_COMMENT = "isBlockComment";
	public static final String ATT_IS_REFERENCE = "isReference";
	public static final String ATT_IS_VISIBLE = "visible";
	public static final String ATT_LOW_MAX = "lowMax";
	public static final String ATT_LOW_MIN = "lowMin";
	public final static String ATT_MAX = "max";
	public final static String ATT_MIN = "min";
	public static final String ATT_MONTHLY = "monthly"; 
	/**
	 * 'name' is the value of four constants in all: this one, NODE_NETWORK_PROJECT_NAME,
	 * ATT_SETTING_PROPERTIES_IP_NAME and ATT_NETWORK_DEVICE_NAME. Three of them are attribute
	 * names.
	 */
	public static final String ATT_NAME = "name";
	public static final String ATT_NEGATED = "negate";
	public static final String ATT_OPCODE = "opcode";
	public static final String ATT_OUT_COUNTER = "outCounter";
	public static final String ATT_OWNER = "owner";
	public static final String ATT_PARENT = "parent";
	public static final String ATT_PARENT_INDEX = "parentIndex";
	public static final String ATT_PARTNER_FIGURE = "partner";
	/**
	 * 'x' and 'y' equal ATT_NETWORK_POINT_X and ATT_NETWORK_POINT_Y, so diagram points and network
	 * points use the same coordinate attribute names.
	 */
	public static final String ATT_POINT_X = "x";
	public static final String ATT_POINT_Y = "y";
	public static final String ATT_POSITION = "position";
	public static final String ATT_PRIORITY = "priority";
	public static final String ATT_READ_ONLY = "readOnly";
	public static final String ATT_SIZE = "size";
	public final static String ATT_STYLE = "style" ;
	public final static String ATT_BOXSHOWSTATE = "boxShowState" ;
	public static final String ATT_TIME_BASE_KEY = "key";
	/**
	 * 'type' is shared by three constants: this one, ATT_NETWORK_DEVICE_TYPE and
	 * ATT_NETWORK_FIGURE_TYPE. The element carrying the attribute decides which meaning applies.
	 */
	public final static String ATT_TYPE = "type" ;
	public static final String ATT_UDF_PARAMETER_IDENTIFIER = "udfIden";
	public static final String ATT_VALIDITY = "validity";
	public final static String ATT_VALUE = "value" ;
	public final static String ATT_VERSION = "version" ;
	public final static String ATT_WIDTH = "width" ;
	public final static String ATT_ZOOM = "zoom" ;
	
	/**
	 * 'path' is also the value of ATT_DIAGRAM_PATH, while ATT_NETWORK_NONLOGO_DEVICE_DIAGRAM_PATH
	 * uses the different string 'diagramPath'.
	 */
	public static final String ATT_SETTING_PROPERTIES_UDFPATH = "path";
	/**
	 * 'selectedindex' is all lower case, unlike 'parentIndex' and the other camel-case attributes,
	 * and must be matched in that form.
	 */
	public static final String ATT_SETTING_PROPERTIES_SELECTED_IP_INDEX = "selectedindex";
	public static final String ATT_SETTING_PROPERTIES_IP = "ip";
	public static final String ATT_SETTING_PROPERTIES_IP_NAME = "name";
	public static final String ATT_SETTING_PROPERTIES_IP_MASK = "mask";
	public static final String ATT_SETTING_PROPERTIES_IP_GATE = "gate";
	public static final String ATT_SETTING_PROPERTIES_DNS = "dnsaddress";
	public static final String ATT_SETTING_PROPERTIES_PORT = "port";
	
	public static final String ATT_DIAGRAM_PATH = "path";
	
	/* Network project */
	public static final String ATT_NETWORK_PROJECT_LSC_VERSION = "lscVersion";
	public static final String ATT_NETWORK_PROJECT_HARDWARE = "hardware";
	
	public static final String ATT_NETWORK_DEVICE_NAME = "name";
	public static final String ATT_NETWORK_DEVICE_ID = "id";
	public static final String ATT_NETWORK_DEVICE_TYPE = "type";
	
	public static final String ATT_DYNAMIC_CONNECTION_NUMBER = "dynamicConnectionNumber";
	/**
	 * 'diagram' and 'diagramPath' are distinct attributes, so a device can carry either without
	 * one being read as the other.
	 */
	public static final String ATT_NETWORK_LOGO_DEVICE_DIAGRAM = "diagram";
	public static final String ATT_NETWORK_DEVICE_TOOL_PATH = "toolPath";
	public static final String ATT_NETWORK_NONLOGO_DEVICE_DIAGRAM_PATH = "diagramPath";
	
	public static final String ATT_NETWORK_FIGURE_TYPE = "type";
	public static final String ATT_NETWORK_FIGURE_LINE_TYPE = "lineType";
	public static final String ATT_NETWORK_FIGURE_POSITION = "position";
	/**
	 * 'deviceId' ends in 'Id', the device's own id attribute is plain 'id', and connection names
	 * use 'ID'; each form must be matched exactly.
	 */
	public static final String ATT_NETWORK_FIGURE_DEVICE_ID = "deviceId";
	
	public static final String ATT_NETWORK_CONNECTOR_INDEX = "index";
	public static final String ATT_NETWORK_POINT_X = "x";
	public static final String ATT_NETWORK_POINT_Y = "y";
	
	/**
	 * The data-transfer strings carry no prefix, so 'length' or 'dataUnit' name only the attribute
	 * itself. Local and remote variants differ just by their 'local' or 'remote' start.
	 */
	public static final String ATT_NETWORK_DATATRANSFER_OPERATE_CODE = "operateCode";
	public static final String ATT_NETWORK_DATATRANSFER_DATA_UNIT = "dataUnit";
	public static final String ATT_NETWORK_DATATRANSFER_LOCAL_ADDRESS = "localAddress";
	public static final String ATT_NETWORK_DATATRANSFER_REMOTE_ADDRESS = "remoteAddress";
	public static final String ATT_NETWORK_DATATRANSFER_BLOCK_ADDRESS= "blockAddress";
	public static final String ATT_NETWORK_DATATRANSFER_BLOCK_BYTE_ADDRESS = "blockByteAddress";
	public static final String ATT_NETWORK_DATATRANSFER_LENGTH = "length";
	public static final String ATT_NETWORK_DATATRANSFER_LOCAL_DATABLOCK_TYPE = "localDataBlockType";
	public static final String ATT_NETWORK_DATATRANSFER_REMOTE_DATABLOCK_TYPE = "remoteDataBlockType";
	public static final String ATT_NETWORK_DATATRANSFER_LOCAL_BIT_ADDRESS = "localBitAddress";
	public static final String ATT_NETWORK_DATATRANSFER_REMOTE_BIT_ADDRESS = "remoteBitAddress";
	public static final String ATT_NETWORK_DATATRANSFER_ID = "transferID";
	
	
	/* Accessible LOGO! devices */
	public static final String ATT_ACCESSIBLELOGOS_NAME = "acc_name";
	/**
	 * All five accessible-device attributes share the 'acc_' prefix, so none equals another
	 * attribute here. For instance, 'acc_name' does not clash with 'name', and 'acc_ip' does not
	 * clash with 'ip'.
	 */
	public static final String ATT_ACCESSIBLELOGOS_IP = "acc_ip";
	public static final String ATT_ACCESSIBLELOGOS_MSK = "acc_msk";
	public static final String ATT_ACCESSIBLELOGOS_GW = "acc_gw";
	public static final String ATT_ACCESSIBLELOGOS_MAC = "acc_mac";
	
	
	//**************************** Figure Type Value *************************//
	/**
	 * The type of UDF-block figure.
	 */
	public static final String VALUE_UDF_BLOCK_FIGURE = "0";
	/**
	 * The type of block figure.
	 */
	public static final String VALUE_BLOCK_FIGURE = "1" ;
	/**
	 * The type of connector figure.
	 */
	public static final String VALUE_LINE_FIGURE = "2";
	/**
	 * The type of text figure.
	 */
	public static final String VALUE_TEXT_FIGURE = "3";
	/**
	 * The type of cut Connection.
	 */
	public static final String VALUE_CUT_CONNECTION = "4";
	/**
	 * The type of UDF Comment Figure.
	 */
	public static final String VALUE_UDF_COMMENT_FIGURE = "5";
	
	//***********************************************************************************//
	
	//***************************** Connector Position Value ********************************//
	/**
	 * The start position of a connector figure.
	 */
	public final static String VALUE_START_CONNECTOR = "0" ;
	
	/**
	 * The end position of a connector figure.
	 */
	public final static String VALUE_END_CONNECTOR = "1" ;
	
	
	
	//******************************* Connector Type Value ******************************//
	/**
	 * The type value of not connected end of a connector.
	 */
	public final static String VALUE_NOT_CONNECTED_CONNECTOR = "255";
	
	/** 
	 * Connector type constant; this type stands for : THE START OF THIS CONNECTOR IS CONNECTING TO A BLOCK.
	 */
	public static final String VALUE_BLOCK_CONNECTOR = "0" ;
	
	/**
	 * Connector type constant; this type stands for: START OF THIS CONNECTOR HAS BEEN CUT ,
	 * ITS END POINT WILL BE EITHER CONNECTING TO A BLOCK OR ANOTHER CUT POINT.  
	 */
	public static final String VALUE_CUTTED_CONNECTOR = "1" ;
	
	/** 
	 * Representation of parameter connector.
	 */
	public static final String VALUE_PARAM_CONNECTOR = "2" ;
	
	/**
	 * Representation of virtual connector.
	 */
	public static final String VALUE_VIRTUAL_CONNECTOR = "3" ;
	
	/*************************NetWork Project Attribute Specifics Const************************/
	public static final String VALUE_NETWORK_FIGURE_POSITION_SEPARATOR = ",";
	
	/**
	 * The figure, connector position, connector type and network line-type values overlap. '0'
	 * stands for a UDF block figure, a connector start, a block connector and an uneditable
	 * network line, and '1' likewise has four meanings, so a stored value only makes sense
	 * together with the attribute it sits in. The comma separator above is the only non-numeric
	 * value in this group.
	 */
	public static final String VALUE_NETWORK_UNEDITABLE_LINE_TYPE = "0";
	public static final String VALUE_NETWORK_EDITABLE_LINE_TYPE = "1";
	/**
	 * '51' and '52' differ from the small figure and connector codes and from '255' for an
	 * unconnected connector end, so these two line kinds never match those values even when
	 * compared without context.
	 */
	public static final String VALUE_NETWORK_DEVICE_CONNECTION_LINE = "51";
	public static final String VALUE_NETWORK_BUS_LINE = "52";
}
