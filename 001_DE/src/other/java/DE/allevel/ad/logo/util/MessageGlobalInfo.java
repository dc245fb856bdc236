package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * This class encapsulates the global settings for the coding and display of the
 * Message blocks: the selected character sets, the current character set, the
 * ticker interval and the analog refresh interval.
 *
 * For the sake of easy use, some methods are also defined as static. They are
 * utility methods for the character set mapping.
 */
public class MessageGlobalInfo implements Serializable, Storable, Cloneable {

	/** The maximal analog bar number */
	public final static int MAX_BAR = 32;
	/** The size of each analog bar */
	public final static int BAR_SIZE = 8;
	/** A message text may contain up to "MAX_MESSAGE_TEXT" chars */
	public final static int MAX_MESSAGE_TEXT = 50;
	/** A message screen contains 4 lines. */
	public final static int TEXT_LINE = 4;
	/** A message line contains up to "TEXT_SIZE" chars. */
	public final static int TEXT_SIZE = 32;

	/** Up to max 2 character sets can be selected. */
	public final static int MAX_LANGUAGE_SELECTION = 2;

	/** The maximal number of IO names. */
	public final static int MAX_IO_NAME = 20;
	/** The maximal length of an IO name. */
	public final static int MAX_IO_NAME_LEN = 8;

	/** Text should be ticked by character */
	public final static int TICKER_BY_CHAR = 0;
	/** Text should be ticked by line */
	public final static int TICKER_BY_LINE = 1;

	/** Property key storing whether the new message feature is used. */
	public final static String newFeaturePropertyString = "message.newFeature.select";

	/** Property key storing the first selected character set. */
	public final static String characterSet1PropertyString = "message.characterSet1.select";

	/** Property key storing the second selected character set. */
	public final static String characterSet2PropertyString = "message.characterSet2.select";

	/**
	 * Must stay fixed so that objects stored by Java serialization can still be read.
	 */
	private static final long serialVersionUID = 5081859948187977327L;

	/** Character set keys starting here belong to double width char sets */
	private final static int ASIA_CHARSET_START_NUM = 128;

	/** Mapping of ISO 8859-16 codes (as hex strings) to the related unicode characters. */
	private static String[][] ISO885916_ENCODING_MAP = null;

	/** Maps each char set name to its integer key (stored as String). */
	private static String[][] CHAR_SET_MAP = null;
	/** Maps the language display names to the char set keys. */
	private static String[][] SUP_LAN_MAP = null;

	/** Char sets offered to the user, without and with Japanese SJIS. */
	private static String[] charSetListWithoutSJIS= {"ISO8859_1","ISO8859_5","ISO8859_9","ISO8859_16","GBK"};
	private static String[] charSetListWithSJIS= {"ISO8859_1","ISO8859_5","ISO8859_9","ISO8859_16","GBK","SJIS"};
	
	protected int[] fSelectedCharSets = new int[MAX_LANGUAGE_SELECTION];

	protected int fCurCharSetID;

	private boolean fUseNewFeature;

	private int fTickerInterval;
	private int fAnalogRefreshInterval = 1;

	public transient boolean fGlobalSettingFinished;

	public MessageGlobalInfo()
	{
		fTickerInterval = 10;
		fCurCharSetID = 0;

		// Unknown keys in the properties are rejected by setSelectedCharSets, so such a slot keeps
		// its initial 0.
		loadValuesFromIni();
	}

	/**
	 * Reads the settings from the given input.
	 */
	public void read(StorableInput dr) throws IOException
	{
		// The field order must stay identical to write(); any change makes stored files
		// unreadable.
		fAnalogRefreshInterval = dr.readInt();
		fTickerInterval = dr.readInt();
		fCurCharSetID = dr.readInt();

		int charSetCount = dr.readInt();
		// The array length comes from the stream, so after reading it may differ from
		// MAX_LANGUAGE_SELECTION, and indices 0 and 1 used elsewhere are not guaranteed.
		fSelectedCharSets = new int[charSetCount];
		for(int i=0; i < fSelectedCharSets.length; ++i)
		{
			fSelectedCharSets[i] = dr.readInt();
		}
		fUseNewFeature = dr.readBoolean();
	}

	/**
	 * Writes the settings to the given output.
	 */
	public void write(StorableOutput dw)
	{
		dw.writeInt(fAnalogRefreshInterval);
		dw.writeInt(fTickerInterval);
		dw.writeInt(fCurCharSetID);

		//for selected char sets
		dw.writeInt(fSelectedCharSets.length);
		for(int i=0; i < fSelectedCharSets.length; ++i)
		{
			dw.writeInt(fSelectedCharSets[i]);
		}
		dw.writeBoolean(fUseNewFeature);
	}

	/**
	* Creates a "real copy" of a message global INFO.
	*
	* @return the "real copy" of a message global info, or null if copying failed.
	*/
	public MessageGlobalInfo deepCopy()
	{
		MessageGlobalInfo clonedInfo = null;
		try
		{
			// Copying writes this object to a byte buffer and reads it back, so the copy holds
			// exactly the fields handled by write() and read(); transient fields are not copied.
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
			StorableOutput so = new StorableOutput(outputStream);
			so.writeStorable(this);
			so.close();
			byte[] clipboard = outputStream.toByteArray();

			ByteArrayInputStream inputStream = new ByteArrayInputStream(clipboard);
			StorableInput si = new StorableInput(inputStream);
			clonedInfo = (MessageGlobalInfo) si.readStorable();
		}
		catch(Exception e)
		{
			// Any failure is only printed, and the method then returns null.
			e.printStackTrace();
		}
		return clonedInfo;
	}

	/////////////////////////////////////////////////////////////////////
	// static methods, utility methods to set up/use char set related vars

	/**
	 * Returns a two-dimensional String array which has the language display name in the first sub-array
	 * element and the related char set key in the second sub-array element.
	 */
	private static String[][] getSupportedLanguageMap() {
		if (SUP_LAN_MAP == null) {
			SUP_LAN_MAP = new String[][] {
					// ISO_8859_1: German, English, Italian, Spanish(partly), Dutch(partly).
					{ Language.getString("dialog.parameter.message.menu.iso88591", "ISO_8859_1: German, English, Italian, Spanish(partly), Dutch(partly)."), "1" },
					// ISO_8859_5: Russian.
					{ Language.getString("dialog.parameter.message.menu.iso88595", "ISO_8859_5: Russian."), "5" },
					// ISO_8859_9: Turkish.
					{ Language.getString("dialog.parameter.message.menu.iso88599", "ISO_8859_9: Turkish."), "9" },
					// ISO_8859_16: French.
					{ Language.getString("dialog.parameter.message.menu.iso885916", "ISO_8859_16: French."), "16" },
					// GBK: Chinese.
					{ Language.getString("dialog.parameter.message.menu.gbk", "GBK: Chinese."), "128" },
					// SJIS: Japanese(partly)
					{ Language.getString("dialog.parameter.message.menu.sjis", "SJIS: Japanese(partly)."), "129" }
			};
		}
		return SUP_LAN_MAP;
	}

	/**
	 * Returns the supported language (a proper display name, being included in
	 * the internal mapping list) related to the specified char set key
	 * or "null" if not found.
	 */
	public static String getSupportedLanguage(int charSet) {
		for(int i = 0; i < getSupportedLanguageMap().length; i++) {
			// Keys are stored as strings, so the int is compared through its decimal form, e.g. 16
			// as "16".
			if (getSupportedLanguageMap()[i][1].equals(String.valueOf(charSet))) {
				return getSupportedLanguageMap()[i][0];
			}
		}
		return null;
	}

	/**
	 * Returns the supported language (a proper display name, being included in
	 * the internal mapping list) related to the specified character set
	 * name or "null" if not found.
	 */
	public static String getSupportedLanguage(String charSetName) {
		int charSet = getCharSetKey(charSetName);
		return getSupportedLanguage(charSet);
	}

	/**
	 * Returns a two-dimensional String array which has the char set name in the
	 * first sub-array element and the related char set key (please remember that it
	 * should be converted to int) in the second sub-array element. This array
	 * could be used to map the charset key to the charset name or vice versa.
	 */
	private static String[][] getCharSetMap()
	{
		if(CHAR_SET_MAP == null)
		{
			CHAR_SET_MAP = new String[][]{
					{"ISO8859_1", "1"},{"ISO8859_5", "5"},
					{"ISO8859_9", "9"},{"ISO8859_16", "16"},{"GBK", "128"},
					{"SJIS", "129"} };
		}
		return CHAR_SET_MAP;
	}

	/**
	 * Returns the char set name related to the specified char set key or "null"
	 * if not found.
	 *
	 * @param charSet The second (int) char set value of a two-dimensional String
	 * array (which is returned by "getCharSetMap()"), that a related char set name
	 * should be found for.
	 */
	public static String getCharSetName(int charSet)
	{
		for(int i=0; i < getCharSetMap().length; i++)
		{
			if((getCharSetMap()[i][1]).equals(String.valueOf(charSet)))
			{
				return getCharSetMap()[i][0];
			}
		}
		return null;
	}

	/**
	 * Returns the char set key related to the specified char set name or "-1" if
	 * not found.
	 *
	 * @param charSetName The first (String) char set value of a two-dimensional
	 * String array (which is returned by "getCharSetMap()"), that a related char
	 * set key should be found for.
	 */
	public static int getCharSetKey(String charSetName)
	{
		for(int i=0; i < getCharSetMap().length; i++)
		{
			if((getCharSetMap()[i][0]).equals(charSetName))
			{
				return (new Integer(getCharSetMap()[i][1])).intValue();
			}
		}
		return -1;
	}

	public static boolean isBiWidthCharSet(int charSet)
	{
		// GBK (128) and SJIS (129) are the double width sets.
		return (charSet >= ASIA_CHARSET_START_NUM);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// From now on, follows some static utility methods. For the unicode char set mapping

	/**
	 * Get the ISO 8859-16 encoding map (from char set specific code to unicode char) */
	private static String[][] getISO885916UnicodeMap()
	{
		if(ISO885916_ENCODING_MAP == null)
		{
			ISO885916_ENCODING_MAP = new String[][]
			                                     {{"a4", "\u20ac"},
			                                     {"a7", "\u00a7"},
			                                     {"a9", "\u00a9"},
			                                     {"ab", "\u00ab"},	// left guillemot
			                                     {"b0", "\u00b0"},
			                                     {"b1", "\u00b1"},
			                                     {"bb", "\u00bb"},	// right guillemot
			                                     {"bc", "\u0152"},
			                                     {"bd", "\u0153"},
			                                     {"c0", "\u00c0"},	// A grave
			                                     {"c2", "\u00c2"},	// A circonflexe
			                                     {"c6", "\u00c6"},	// AE
			                                     {"c7", "\u00c7"},	// C cedille
			                                     {"c8", "\u00c8"},	// E grave
			                                     {"c9", "\u00c9"},	// E aigu
			                                     {"ca", "\u00ca"},	// E circonflexe
			                                     {"cb", "\u00cb"},	// E trema
			                                     {"ce", "\u00ce"},	// I circonflexe
			                                     {"cf", "\u00cf"},	// I trema
			                                     {"d9", "\u00d9"},	// U grave
			                                     {"e0", "\u00e0"},	// a grave
			                                     {"e2", "\u00e2"},	// a circonflexe
			                                     {"e6", "\u00e6"},
			                                     {"e7", "\u00e7"},	// c cedille
			                                     {"e8", "\u00e8"},	// e grave
			                                     {"e9", "\u00e9"},	// e aigu
			                                     {"ea", "\u00ea"},	// e circonflexe
			                                     {"eb", "\u00eb"},	// e trema
			                                     {"ee", "\u00ee"},	// i circonflexe
			                                     {"ef", "\u00ef"},	// i trema
			                                     {"f9", "\u00f9"}};	// u grave
		}
		return ISO885916_ENCODING_MAP;
	}

	/**
	 * Returns the unicode char related to the given ISO 8859-16 code (as hex
	 * string), or null if it is not in the map.
	 */
	private static String getISO8859UnicodeChar(String iso885916)
	{
		for(int i=0; i < getISO885916UnicodeMap().length; i++)
		{
			if((getISO885916UnicodeMap()[i][0]).equals(iso885916))
			{
				return getISO885916UnicodeMap()[i][1];
			}
		}
		return null;
	}

	/**
	 * Returns the ISO 8859-16 code (as hex string) of the given unicode char,
	 * or null if it is not in the map.
	 */
	private static String getISO885916Encoding( String unicode)
	{
		for(int i=0; i < getISO885916UnicodeMap().length; i++)
		{
			if( (getISO885916UnicodeMap()[i][1]).equals(unicode) )
			{
				return getISO885916UnicodeMap()[i][0];
			}
		}
		return null;
	}

	/**
	 * Get the encoding of the char in the given char set, or null if the char
	 * set can not encode it.
	 * ISO_8859_16 only supports the chars of the encoding map.
	 */
	public static byte[] getCharsetEncoding(int charSet, char c)
	{
		byte[] ret = null;
		// Chars up to 0x7F are returned as one byte for every key, even for keys unknown to the
		// map.
		if(c <= 0x7F) // ASCII chars are encoded the same in all char sets
		{
			ret = new byte[]{(byte)c};
		}
		else if (charSet==16){
			String retStr = getISO885916Encoding(String.valueOf(c));
			if( retStr != null )
				ret = new byte[]{(byte)Integer.parseInt(retStr,16)};
		}
		else
		{

			String charSetName = null;
			if(charSet==129){
				// Key 129 is encoded with the MS932 code page, not with the "SJIS" name from the
				// char set map.
				charSetName="MS932";// Japanese: use the MS932 code page.
			}
			else{
				charSetName = getCharSetName(charSet);
			}

			try{
				ret = String.valueOf(c).getBytes(charSetName);

				//no mapping for double width char set
				if ( isBiWidthCharSet(charSet) && ret!=null && ret.length == 1
						&& ( ret[0] & 0xFF ) >=128 && ( ret[0] & 0xFF ) <=255)
					ret = null;

				//to be safe, check again with mapping both to string
				if(ret!=null){
					// getBytes substitutes a replacement byte for unmappable chars instead of
					// failing, so decoding the bytes back and comparing them to the input is what
					// detects chars the set cannot encode.
					String testString = new String(ret, charSetName);
					if(!testString.equals(String.valueOf(c)))
						ret = null;
				}
				// only the supported SJIS range is allowed
				if(charSet==129 && ret!=null&&ret.length==2){
					// The first byte is sign-extended by the int cast, so the 0xFFFF mask is
					// needed to drop those bits; bytes 0x82 and 0xA0 give 0x82A0.
					int charCode = (((int) ret[0] << 8) | ((int) ret[1] & 0xff) )& 0xFFFF;
					if(! checkSJISSupports(charCode))
						ret=null;
				}

			}catch(java.io.UnsupportedEncodingException e){
				ret = null;
			}
		}

		return ret;
	}

	//solve unicode char from a specific charset, '?' if not possible
	public static char getUnicodeChar(int charSet, byte[] encodingArr)
	{
		String ret=null;
		if(charSet==16){
			// Only the first byte is used. toHexString gives lowercase without a leading zero,
			// which matches the two-digit lowercase keys of the map; ASCII bytes up to 0x7F
			// decode to themselves, as getCharsetEncoding writes them.
			if((encodingArr[0]&0xff) <= 0x7F)
				ret = String.valueOf((char)encodingArr[0]);
			else
				ret = getISO8859UnicodeChar(Integer.toHexString(encodingArr[0]&0xff));
		}else{
			try
			{
				String charSetName = null;
				if(charSet==129){
					charSetName = "MS932";
				}else
					charSetName = getCharSetName(charSet);
				// only the supported SJIS range is allowed
				if(charSet==129&&encodingArr.length==2){
					int charCode = (((int) encodingArr[0] << 8) | ((int) encodingArr[1] & 0xff) ) & 0xFFFF;
					if(checkSJISSupports(charCode))
						ret	= new String(encodingArr, charSetName);
				}
				else
					ret	= new String(encodingArr, charSetName);
			}
			catch(UnsupportedEncodingException e) {ret=null;}
		}
		// A null or empty decoding result is reported as '?'; only the first char of a longer
		// result is returned.
		if(ret == null || ret.length() == 0)
			ret = "?";

		return ret.charAt(0);
	}

	// Returns whether the SJIS code lies in the range offered to the users
	private static boolean checkSJISSupports(int charCodeInSJIS){
		//in the lowest area
		int startCode=0x8140;
		int endCode=0x9872;
		return charCodeInSJIS>=startCode&&charCodeInSJIS<=endCode;
	}

	////////////////////////////////////////////////////////////////////////////////
	// From now on, follows some public methods, to get/set things of the global info

	/**
	 * Get the available char set names. The Japanese char set "SJIS" is only
	 * included if it is supported.
	 */
	public String[] getCharSetListAvailable(){
		// The shared static arrays are returned as they are, so changing an element changes the
		// list for every instance.
		if(isSupportJapaneseSJIS())
			return charSetListWithSJIS;
		else
			return charSetListWithoutSJIS;
	}

	/**
	 * Get the user-selected char set. The parameter is the index of the selection,
	 * from zero to MessageGlobalInfo.MAX_LANGUAGE_SELECTION-1.
	 */
	public int getSelectedCharSet(int charSetID){
		// The index is not checked; values outside the array length throw
		// ArrayIndexOutOfBoundsException.
		return fSelectedCharSets[charSetID];
	}

	/**
	 * Set the user-selected char set. The charSetID parameter is the index of
	 * the selection, from zero to MessageGlobalInfo.MAX_LANGUAGE_SELECTION-1
	 */
	public void setSelectedCharSets(int charSet, int charSetID){
		// Keys not in the char set map and indices outside 0..MAX_LANGUAGE_SELECTION-1 are
		// rejected with a message, leaving the slot unchanged. Key 129 is accepted here whatever
		// isSupportJapaneseSJIS() returns.
		if(getCharSetName(charSet)!=null && charSetID>=0 && charSetID<MessageGlobalInfo.MAX_LANGUAGE_SELECTION)
			fSelectedCharSets[charSetID]=charSet;
		else
			System.err.println("MessageGlobalInfo.setSelectedCharSets() failed.");
	}

	public int getCurCharSetID(){
		return fCurCharSetID;
	}

	public void setCurCharSet(int curCharSetID){
		if(curCharSetID>=0&&curCharSetID<MessageGlobalInfo.MAX_LANGUAGE_SELECTION)
			fCurCharSetID = curCharSetID;
		else
			System.err.println("MessageGlobalInfo.setCurCharSet() failed.");
	}

	public int getTickerInterval()
	{
		return fTickerInterval;
	}

	/**
	 * Sets the ticker interval, limited to the range 1..100.
	 */
	public void setTickerInterval(int tickerInterval) {
		// Values are clamped, e.g. 0 becomes 1 and 250 becomes 100.
		fTickerInterval = tickerInterval;

		if( fTickerInterval < 1 )
		{
			fTickerInterval = 1;
		}
		else if( fTickerInterval > 100 )
		{
			fTickerInterval = 100;
		}
	}

	public int getAnalogRefreshInterval() {
		return fAnalogRefreshInterval;
	}

	/**
	 * Sets the analog refresh interval; values below 1 are set to 1.
	 */
	public void setAnalogRefreshInterval(int analogRefreshInterval) {
		fAnalogRefreshInterval = analogRefreshInterval;

		// Zero and negative values become 1; there is no upper limit.
		if( fAnalogRefreshInterval <= 0 )
		{
			fAnalogRefreshInterval = 1;
		}
	}

	public boolean isFUseNewFeature() {
		return fUseNewFeature;
	}

	public void setFUseNewFeature(boolean useNewFeature) {
		fUseNewFeature = useNewFeature;
	}

	public void saveAsDefault() {
		LogoProperties logoProperties = LogoProperties.instance();
		logoProperties.setBooleanProperty(MessageGlobalInfo.newFeaturePropertyString, isFUseNewFeature());
		// TICKER_BY_CHAR and TICKER_BY_LINE are used here only for their values 0 and 1, as
		// indices of the two char set slots.
		logoProperties.setIntProperty(MessageGlobalInfo.characterSet1PropertyString, getSelectedCharSet(MessageGlobalInfo.TICKER_BY_CHAR));
		logoProperties.setIntProperty(MessageGlobalInfo.characterSet2PropertyString, getSelectedCharSet(MessageGlobalInfo.TICKER_BY_LINE));
	}

	private void loadValuesFromIni() {
		LogoProperties logoProperties = LogoProperties.instance();
		setFUseNewFeature(logoProperties.getBooleanProperty(MessageGlobalInfo.newFeaturePropertyString, false));
		// When the property is missing, the slot gets key 1 (ISO8859_1).
		setSelectedCharSets(logoProperties.getIntProperty(MessageGlobalInfo.characterSet1PropertyString, 1), MessageGlobalInfo.TICKER_BY_CHAR);
		setSelectedCharSets(logoProperties.getIntProperty(MessageGlobalInfo.characterSet2PropertyString, 1), MessageGlobalInfo.TICKER_BY_LINE);
	}

	public boolean isSupportJapaneseSJIS() {
		return supportJapaneseSJIS;
	}

	public void setSupportJapaneseSJIS(boolean supportJapaneseSJIS) {
		this.supportJapaneseSJIS = supportJapaneseSJIS;
		for (int i =0; i < this.fSelectedCharSets.length; i++) {
			// When SJIS is switched off, every slot holding key 129 falls back to key 1
			// (ISO8859_1).
			if (!supportJapaneseSJIS && this.fSelectedCharSets[i] == 129) {
				this.fSelectedCharSets[i] = 1;
				System.out.println("Set Charset " + i + " to ISO8859-1");
			}
		}
		// The map is shared by all instances; clearing it makes the next lookup build it again.
		CHAR_SET_MAP = null;
	}

	/**
	 * Being transient, this is not restored by Java deserialization and is then false, because
	 * field initializers do not run in that case.
	 */
	private transient boolean supportJapaneseSJIS = true;
}
