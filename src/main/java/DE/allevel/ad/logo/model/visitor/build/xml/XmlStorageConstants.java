/*
 * Collects the string names of XML elements and attributes, plus fixed attribute values, for
 * documents holding diagrams, settings, a city list and network projects. Every field is a String
 * literal and implicitly public static final, so a class can implement the interface and use the
 * names unqualified, or refer to them through the interface. Several constants share one string,
 * such as Width, Height, Figure, Point, properties, name, type and path. Code that looks an
 * element or attribute up by one of these names must do so under the right parent. Only the string
 * value ever reaches the XML, so renaming a constant leaves the stored names unchanged, while
 * editing a value changes the name that is written and looked up.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

/***
 * XML based Diagramstorage <br>
 * Rules: <br>
 * starts with NODE or ATT represents a constant for a NODE Name or an
 * Attribute of a NODE<br>
 * starts with VALUE indicate constant values to set to a NODE Attribute <br>
 */
public interface XmlStorageConstants {
	/**
	 * The element name is City whatever the constant is called; code that reads the city list
	 * finds its entries by this exact string.
	 */
	public static final String NODE_ASTRONOMICL_CITY = "City";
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
	/**
	 * XML names are case-sensitive, so this Deleted element and the ATT_DELETED attribute
	 * "deleted" are distinct names and cannot be confused in a lookup.
	 */
	public static final String NODE_DELETED = "Deleted";
	public static final String NODE_DELETED_HISTORY = "DeletedHistory";
	public static final String NODE_DIAGRAM_NO = "Diagramno";
	public static final String NODE_DISPLAYED_HISTORY = "DisplayedHistory";
	public static final String NODE_FIGURE = "Figure";
	public static final String NODE_FIGURES = "Figures";
	public static final String NODE_GUID_LIST = "GuidList";
	/**
	 * The element is Guid, but the attribute in ATT_GUID is guidValue, so the two names differ in
	 * both text and case.
	 */
	public static final String NODE_GUID = "Guid";
	public static final String NODE_HISTORY = "History";
	public static final String NODE_HORIZONTAL = "Horizontal";
	public static final String NODE_IN_CONNECTOR = "InConnector";
	/**
	 * Same string as NODE_UDF_IN_CONNECTORS; both constants produce one InGroup element name, and
	 * changing one value without the other would split them apart.
	 */
	public static final String NODE_IN_GROUP = "InGroup";
	public static final String NODE_INSTALL_NAME = "Installationname";
	public static final String NODE_LINE = "Line";
	public static final String NODE_LINES = "Lines";
	public static final String NODE_LOCATOR = "Locator";
	public static final String NODE_MODE = "Mode";
	public static final String NODE_OPERATOR = "Operator";
	public static final String NODE_OPERATORS = "Operators";
	public static final String NODE_OUT_CONNECTOR = "OutConnector";
	/**
	 * Same string as NODE_UDF_OUT_CONNECTORS; the same pairing rule as InGroup applies.
	 */
	public static final String NODE_OUT_GROUP = "OutGroup";

	/**
	 * The page format names nest by prefix: Margin holds Left and Top, and Imagesize and Paper
	 * each hold their own Width and Height.
	 */
	public static final String NODE_PAGEFORMAT = "PageFormat";
	public static final String NODE_PAGEFORMAT_MARGIN = "Margin";
	public static final String NODE_PAGEFORMAT_MARGIN_LEFT = "Left";
	public static final String NODE_PAGEFORMAT_MARGIN_TOP = "Top";
	public static final String NODE_PAGEFORMAT_IMAGESIZE = "Imagesize";
	/**
	 * Width and Height are shared by the Imagesize and Paper children, so a name lookup alone
	 * cannot tell them apart; the search must start from the right parent element.
	 */
	public static final String NODE_PAGEFORMAT_IMAGESIZE_WIDTH = "Width";
	public static final String NODE_PAGEFORMAT_IMAGESIZE_HEIGHT = "Height";
	public static final String NODE_PAGEFORMAT_ORIENTATION = "Orientation";
	public static final String NODE_PAGEFORMAT_PAPER = "Paper";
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

	/**
	 * Unit and IsHighResolution carry the NODE_SENSOR_ prefix, which marks them as names used with
	 * the Sensor element.
	 */
	public static final String NODE_SENSOR = "Sensor";
	public static final String NODE_SENSOR_UNIT = "Unit";
	public static final String NODE_SENSOR_ISHIGHRESOULTION = "IsHighResolution";

	public static final String NODE_SHOW = "Show";
	/**
	 * The constant is NODE_SWITCH but the element text is IsSwitch; code must compare against the
	 * value, not the constant name.
	 */
	public static final String NODE_SWITCH = "IsSwitch";
	public static final String NODE_UDFBLOCK = "UDFBlock";
	public static final String NODE_UDF_IN_CONNECTORS = "InGroup";
	public static final String NODE_UDF_OUT_CONNECTORS = "OutGroup";
	public static final String NODE_USER = "User";
	/**
	 * Same string as NODE_NETWORK_PROJECT_VERSION, so diagram and network project documents use
	 * one Version element name.
	 */
	public static final String NODE_VERSION = "Version";
	public static final String NODE_VERTICAL = "Vertical";
	public static final String NODE_WRAP_TEXT = "WrapText";
	public static final String NODE_ZOOM = "Zoom";

	public static final String NODE_CONTAINED_LINES = "ContainedLines";
	/**
	 * Header and Body sit with the LOGO name below and carry the NODE_SECURITY_ prefix.
	 */
	public static final String NODE_SECURITY_HEADRE = "Header";
	public static final String NODE_SECURITY_BODY = "Body";
	/**
	 * Written in capitals, unlike the other element names here; a lookup with any other casing
	 * will not match.
	 */
	public static final String NODE_LOGO = "LOGO";

	/*
	 * for setting
	 */
	public static final String NODE_SETTING_PROPERTIES_ROOT = "properties";
	/**
	 * The setting names come in pairs, a plural container and an entry name: udflibpath with
	 * udfpathentry, ipaddresses with ipaddressentry, and dnsaddresses with dnsaddressentry. The
	 * ROOT name "properties" above is the same string as NODE_NETWORK_PROJECT_PROPERTIES.
	 */
	public static final String NODE_SETTING_PROPERTIES_UDFLIBPATH = "udflibpath";
	public static final String NODE_SETTING_PROPERTIES_UDFPATHENTRY = "udfpathentry";
	public static final String NODE_SETTING_PROPERTIES_IPADDRESSES = "ipaddresses";
	public static final String NODE_SETTING_PROPERTIES_IPADDRESSENTRY = "ipaddressentry";
	public static final String NODE_SETTING_PROPERTIES_DNSADDRESSES = "dnsaddresses";
	public static final String NODE_SETTING_PROPERTIES_DNSADDRESSENTRY = "dnsaddressentry";

	/*CityList*/
	public static final String NODE_CITYLIST_LONGITUDE = "Longitude";
	/**
	 * Longitude, Latitude and TimeZone are capitalised like the diagram element names, not lower
	 * case like the settings names above.
	 */
	public static final String NODE_CITYLIST_LATITUDE = "Latitude";
	public static final String NODE_CITYLIST_TIMEZONE = "TimeZone";
	
	/**
	 * BMConnectTypes and BMTypeSetting start with capitals while connectType starts in lower case;
	 * each must be matched exactly as written.
	 */
	public static final String NODE_SETTING_PROPERTIES_BMTYPELIST = "BMConnectTypes";
	public static final String NODE_SETTING_PROPERTIES_BMTYPESETTING = "BMTypeSetting";
	public static final String NODE_SETTING_PROPERTIES_CONNECTTYPE = "connectType";
	
	/**
	 * accessibleLogoEntryCount sits beside the table and entry names and, like them, starts in
	 * lower case.
	 */
	public static final String NODE_SETTING_ACCESSIBLE_LOGOTABLE = "accessibleLogos";
	public static final String NODE_SETTING_ACCESSIBLE_LOGOENTRIES = "accessibleLogoEntries";
	public static final String NODE_SETTING_ACCESSIBLE_LOGOENTRY = "accessibleLogoEntry";
	public static final String NODE_SETTING_ACCESSIBLE_LOGOENTRYCOUNT = "accessibleLogoEntryCount";
	/*
	 * for networkproject
	 */
	public static final String NODE_NETWORK_PROJECT_PROPERTIES = "properties";
	/**
	 * Same value as NODE_VERSION, so one element name serves both document kinds.
	 */
	public static final String NODE_NETWORK_PROJECT_VERSION = "Version";
	public static final String NODE_NETWORK_PROJECT_NAME = "name";
	public static final String NODE_NETWORK_PROJECT_AUTHOR = "author";
	/**
	 * The names CreationTime and LastChange carry no format; the text stored inside these elements
	 * is set elsewhere.
	 */
	public static final String NODE_NETWORK_PROJECT_CREATION_TIME = "CreationTime";
	public static final String NODE_NETWORK_PROJECT_LAST_CHANGE = "LastChange";
	public static final String NODE_NETWORK_PROJECT_CUSTOMER = "customer";
	public static final String NODE_NETWORK_PROJECT_COMMENT = "comment";
	/**
	 * Project is the network project root name, while NODE_NETWORK_PROJECT_PROPERTIES uses the
	 * same lower-case "properties" as the settings root.
	 */
	public static final String NODE_NETWORK_PROJECT_ROOT = "Project";
	public static final String NODE_NETWORK_PROJECT_DEVICES = "Devices";
	public static final String NODE_NETWORK_PROJECT_DEVICE = "Device";
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO = "NetworkInfo";
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO_IP = "IP";
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO_GATEWAY = "Gateway";
	public static final String NODE_NETWORK_PROJECT_NETWORKINFO_SUBNET = "Subnet";
	public static final String NODE_NETWORK_PROJECT_NONLOGO_PROGTAM = "Program";
	/**
	 * Figures, Figure, Connector, Points and Point here, and Zoom below, repeat the diagram
	 * element names, so network project and diagram data share these element names.
	 */
	public static final String NODE_NETWORK_PROJECT_FIGURES = "Figures";
	public static final String NODE_NETWORK_PROJECT_FIGURES_ZOOM = "Zoom";
	public static final String NODE_NETWORK_PROJECT_FIGURES_PAGES = "Pages";
	public static final String NODE_NETWORK_PROJECT_FIGURE = "Figure";
	public static final String NODE_NETWORK_PROJECT_CONNECTOR = "Connector";
	public static final String NODE_NETWORK_PROJECT_POINTS = "Points";
	public static final String NODE_NETWORK_PROJECT_POINT = "Point";
	public static final String NODE_NETWORK_PROJECT_ETHERNET_CONNECTIONS = "EthernetConnections";
	public static final String NODE_NETWORK_PROJECT_ETHERNET_CONNECTION = "EthernetConnection";
	/**
	 * The ethernet connection child names are camelCase with a lower-case first letter, unlike the
	 * capitalised elements above.
	 */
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
	public static final String NODE_NETWORK_PROJECT_IS_SINGLE_DIRECTION = "isSingleDirection";
	public static final String NODE_NETWORK_PROJECT_IS_DOUBLE_DIRECTION = "isDoubleDirection";
	public static final String NODE_NETWORK_PROJECT_EDITABLE = "editable";
	public static final String NODE_NETWORK_PROJECT_DATA_TRANSFER = "dataTransfer";
	public static final String NODE_NETWORK_PROJECT_TDE_HOSTIPSETTING = "hostipsetting";
	public static final String NODE_NETWORK_PROJECT_TDE_HOSTIP = "hostip";
	public static final String NODE_NETWORK_PROJECT_TDE_CHARSET = "charset";
	public static final String NODE_NETWORK_PROJECT_TDE_POWERONSCREEN = "poweronscreen";
	public static final String NODE_NETWORK_PROJECT_TDE_POWERONSCREEN_USEBMSETTING = "useBMPowerOnScreenSetting";
	/**
	 * The element name "type" is the same text as the attributes ATT_TYPE, ATT_NETWORK_DEVICE_TYPE
	 * and ATT_NETWORK_FIGURE_TYPE. Elements and attributes are looked up separately, so they do
	 * not collide.
	 */
	public static final String NODE_NETWORK_PROJECT_CON_TYPE = "type";
	// Modbus connection ports
	public static final String NODE_NETWORK_PROJECT_MODBUS_CON_LOCAL_PORT = "localPort";
	/**
	 * localPort and remotePort are kept apart from the settings port attribute, which is "port".
	 */
	public static final String NODE_NETWORK_PROJECT_MODBUS_CON_REMOTE_PORT = "remotePort";
	
	
	
	//////////////////////////////////////////    ATTRIBUTEs     /////////////////////////////////////
	public static final String ATT_AREA = "area";
	/**
	 * Attribute names start in lower case. An attribute is read from its owning element, so one
	 * name such as "index" or "name" can appear on many elements.
	 */
	public static final String ATT_BLOCK_NUMBER = "blockNumber";
	public static final String ATT_COLOR = "color";
	public static final String ATT_COMMENT_FIGURE = "commentFigure";
	public static final String ATT_COMMENTS = "comments";
	public static final String ATT_COMPONENT = "component";
	public static final String ATT_CONNECTABLE = "connectable";
	/**
	 * The stored attribute is custimizedName, and readers must match that exact spelling of the
	 * value.
	 */
	public static final String ATT_CUSTIMIZED_NAME = "custimizedName";
	public static final String ATT_DELETED = "deleted";
	public static final String ATT_DIRECTION = "direction";
	public static final String ATT_GUID = "guidValue";
	public static final String ATT_HARDWARE_NAME = "hardware";
	public static final String ATT_HEIGHT = "height";
	public static final String ATT_HIGH_MAX = "highMax";
	public static final String ATT_HIGH_MIN = "highMin";
	public static final String ATT_IDENTIFIER = "identifier";
	public static final String ATT_IN_COUNTER = "inCounter";
	public static final String ATT_INACTIVE = "inactive";
	/**
	 * The attribute text is "incre"; only this value, not the constant name, appears in the XML.
	 */
	public static final String ATT_INCREMENT = "incre";
	public static final String ATT_INDEX = "index";
	public static final String ATT_INVISIBLE_TEXT = "ivText";
	public static final String ATT_IS_BLOCK_COMMENT = "isBlockComment";
	public static final String ATT_IS_REFERENCE = "isReference";
	public static final String ATT_IS_VISIBLE = "visible";
	public static final String ATT_LOW_MAX = "lowMax";
	public static final String ATT_LOW_MIN = "lowMin";
	public static final String ATT_MAX = "max";
	public static final String ATT_MIN = "min";
	public static final String ATT_MONTHLY = "monthly";
	/**
	 * "name" is also the value of ATT_SETTING_PROPERTIES_IP_NAME and ATT_NETWORK_DEVICE_NAME, and
	 * of the element name NODE_NETWORK_PROJECT_NAME.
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
	 * x and y are also the values of ATT_NETWORK_POINT_X and ATT_NETWORK_POINT_Y, so points are
	 * written with the same attribute names in both document kinds.
	 */
	public static final String ATT_POINT_X = "x";
	public static final String ATT_POINT_Y = "y";
	public static final String ATT_POSITION = "position";
	public static final String ATT_PRIORITY = "priority";
	public static final String ATT_READ_ONLY = "readOnly";
	public static final String ATT_SIZE = "size";
	public static final String ATT_STYLE = "style";
	public static final String ATT_BOXSHOWSTATE = "boxShowState";
	/**
	 * The attribute is written as "key"; TIME_BASE appears only in the constant name.
	 */
	public static final String ATT_TIME_BASE_KEY = "key";
	public static final String ATT_TYPE = "type";
	public static final String ATT_UDF_PARAMETER_IDENTIFIER = "udfIden";
	public static final String ATT_VALIDITY = "validity";
	public static final String ATT_VALUE = "value";
	public static final String ATT_VERSION = "version";
	public static final String ATT_WIDTH = "width";
	public static final String ATT_ZOOM = "zoom";
	// for setting
	public static final String ATT_SETTING_PROPERTIES_UDFPATH = "path";
	
	/**
	 * selectedindex is all lower case, like the other setting attributes.
	 */
	public static final String ATT_SETTING_PROPERTIES_SELECTED_IP_INDEX = "selectedindex";
	
	/**
	 * ip, name, mask and gate are attribute names for one IP address entry.
	 */
	public static final String ATT_SETTING_PROPERTIES_IP = "ip";
	public static final String ATT_SETTING_PROPERTIES_IP_NAME = "name";
	public static final String ATT_SETTING_PROPERTIES_IP_MASK = "mask";
	public static final String ATT_SETTING_PROPERTIES_IP_GATE = "gate";

	public static final String ATT_SETTING_PROPERTIES_DNS = "dnsaddress";

	public static final String ATT_SETTING_PROPERTIES_PORT = "port";

	/**
	 * Same string as ATT_SETTING_PROPERTIES_UDFPATH; which path is meant depends on the element
	 * that carries it.
	 */
	public static final String ATT_DIAGRAM_PATH = "path";

	public static final String ATT_NETWORK_PROJECT_LSC_VERSION = "lscVersion";
	/**
	 * Same text as ATT_HARDWARE_NAME, so diagrams and network projects use the same hardware
	 * attribute name.
	 */
	public static final String ATT_NETWORK_PROJECT_HARDWARE = "hardware";
	public static final String ATT_NETWORK_DEVICE_NAME = "name";
	public static final String ATT_NETWORK_DEVICE_ID = "id";
	public static final String ATT_NETWORK_DEVICE_TYPE = "type";
	public static final String ATT_DYNAMIC_CONNECTION_NUMBER = "dynamicConnectionNumber";

	public static final String ATT_NETWORK_LOGO_DEVICE_DIAGRAM = "diagram";
	public static final String ATT_NETWORK_DEVICE_TOOL_PATH = "toolPath";
	/**
	 * diagramPath is a different attribute name from the "diagram" attribute above, so the two are
	 * never read in place of each other.
	 */
	public static final String ATT_NETWORK_NONLOGO_DEVICE_DIAGRAM_PATH = "diagramPath";
	public static final String ATT_NETWORK_FIGURE_TYPE = "type";
	public static final String ATT_NETWORK_FIGURE_LINE_TYPE = "lineType";
	/**
	 * A position value can be split on VALUE_NETWORK_FIGURE_POSITION_SEPARATOR, which is a comma.
	 */
	public static final String ATT_NETWORK_FIGURE_POSITION = "position";
	public static final String ATT_NETWORK_FIGURE_DEVICE_ID = "deviceId";
	public static final String ATT_NETWORK_CONNECTOR_INDEX = "index";
	public static final String ATT_NETWORK_POINT_X = "x";
	public static final String ATT_NETWORK_POINT_Y = "y";
	/**
	 * The data transfer attributes pair local and remote names, such as localAddress with
	 * remoteAddress, and localBitAddress with remoteBitAddress.
	 */
	public static final String ATT_NETWORK_DATATRANSFER_OPERATE_CODE = "operateCode";
	public static final String ATT_NETWORK_DATATRANSFER_DATA_UNIT = "dataUnit";
	public static final String ATT_NETWORK_DATATRANSFER_LOCAL_ADDRESS = "localAddress";
	public static final String ATT_NETWORK_DATATRANSFER_REMOTE_ADDRESS = "remoteAddress";
	public static final String ATT_NETWORK_DATATRANSFER_BLOCK_ADDRESS = "blockAddress";
	public static final String ATT_NETWORK_DATATRANSFER_BLOCK_BYTE_ADDRESS = "blockByteAddress";
	public static final String ATT_NETWORK_DATATRANSFER_LENGTH = "length";
	public static final String ATT_NETWORK_DATATRANSFER_LOCAL_DATABLOCK_TYPE = "localDataBlockType";
	public static final String ATT_NETWORK_DATATRANSFER_REMOTE_DATABLOCK_TYPE = "remoteDataBlockType";
	public static final String ATT_NETWORK_DATATRANSFER_LOCAL_BIT_ADDRESS = "localBitAddress";
	public static final String ATT_NETWORK_DATATRANSFER_REMOTE_BIT_ADDRESS = "remoteBitAddress";
	
	/**
	 * transferID and remoteUnitId differ in the case of the id suffix, and each must be matched
	 * exactly.
	 */
	public static final String ATT_NETWORK_DATATRANSFER_ID = "transferID";
	public static final String ATT_NETWORK_DATATRANSFER_REMOTE_UNITID = "remoteUnitId";
	/*
	 * accessible logos
	 */
	public static final String ATT_ACCESSIBLELOGOS_NAME = "acc_name";
	/**
	 * The acc_ prefix keeps these names apart from the plain name and ip attributes used by the
	 * settings.
	 */
	public static final String ATT_ACCESSIBLELOGOS_IP = "acc_ip";
	public static final String ATT_ACCESSIBLELOGOS_MSK = "acc_msk";
	public static final String ATT_ACCESSIBLELOGOS_GW = "acc_gw";
	public static final String ATT_ACCESSIBLELOGOS_MAC = "acc_mac";
	
	
	
	
	
	
	////////////////////////////////////////     ATTRIBUTE VALUE    ///////////////////////////////
	/**
	 * used by FIGURE and partner type attribute
	 */
	public static final String VALUE_UDF_BLOCK_FIGURE = "0";
	/**
	 * The figure type codes are the strings "0" to "5" and are compared as text, so a stored value
	 * such as "01" would match none of them.
	 */
	public static final String VALUE_BLOCK_FIGURE = "1";
	public static final String VALUE_LINE_FIGURE = "2";
	public static final String VALUE_TEXT_FIGURE = "3";
	public static final String VALUE_CUT_CONNECTION = "4";
	public static final String VALUE_UDF_COMMENT_FIGURE = "5";
	
	/**
	 * for connector direction attribute
	 */
	public static final String VALUE_START_CONNECTOR ="0";
	/**
	 * The direction values are "0" and "1" for the two ends, while "255" marks a connector that is
	 * not connected.
	 */
	public static final String VALUE_END_CONNECTOR = "1";
	public static final String VALUE_NOT_CONNECTED_CONNECTOR = "255";
	
	/**
	 * for connector type attribute
	 */
	public static final String VALUE_BLOCK_CONNECTOR = "0";
	/**
	 * The connector type codes reuse "0" to "3", which are also figure type and direction values.
	 * A value only has meaning together with the attribute it was read from.
	 */
	public static final String VALUE_CUTTED_CONNECTOR = "1";
	public static final String VALUE_PARAM_CONNECTOR = "2";
	public static final String VALUE_VIRTUAL_CONNECTOR = "3";
	/*
	 * for network project
	 */
	public static final String VALUE_NETWORK_PROJECT_VERSION_8_Dot_1 = "netProject8.1";
	/**
	 * A single comma, so each part of a value joined with it must not contain a comma of its own.
	 */
	public static final String VALUE_NETWORK_FIGURE_POSITION_SEPARATOR = ",";
	public static final String VALUE_NETWORK_UNEDITABLE_LINE_TYPE = "0";
	/**
	 * "0" and "1" here mark a network line as uneditable or editable, and are read from the
	 * lineType attribute.
	 */
	public static final String VALUE_NETWORK_EDITABLE_LINE_TYPE = "1";
	/**
	 * The network line codes 51 to 55 are distinct from one another but are not declared in
	 * numeric order, as 52 is the bus line listed after 53.
	 */
	public static final String VALUE_NETWORK_DEVICE_CONNECTION_LINE = "51";
	public static final String VALUE_NETWORK_DEVICE_MODBUS_CONNECTION_LINE = "53";
	public static final String VALUE_NETWORK_BUS_LINE = "52";
	public static final String VALUE_NETWORK_DEVICE_DISABLE_CONNECTION_LINE = "54";
	public static final String VALUE_NETWORK_DEVICE_MODBUS_DISABLE_CONNECTION_LINE = "55";
	
	
	
	
	
}
