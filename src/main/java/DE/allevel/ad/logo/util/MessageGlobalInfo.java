package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * message global settings. include these info: -analog channel refreshing
 * interval -field ticker interval
 */
public class MessageGlobalInfo implements Serializable, Storable, Cloneable {

	/**
	 * Stored value must stay in step with read(); every field is written and read back in the same
	 * fixed order.
	 */
	public static final int MAX_BAR = 32;

	public static final int BAR_SIZE = 8;

	public static final int MAX_MESSAGE_TEXT = 50;

	public static final int TEXT_SIZE = 32;

	public static final int TEXT_SIZE_LOGO8 = 40;

	public static final int TEXT_EXTRA_LOGO8 = 5;

	/**
	 * Default line count, used when the hardware cannot show six-line messages.
	 */
	public static final int TEXT_LINE = 4;

	/**
	 * Line count forced by loadValuesFromIni for hardware that supports six-line messages.
	 */
	public static final int TEXT_LINE_LOGO8 = 6;

	/**
	 * Number of selectable charset slots, so valid slot indexes are 0 and 1 only.
	 */
	public static final int MAX_LANGUAGE_SELECTION = 2;

	public static final int MAX_IO_NAME_LEN = 8;


	public static final int TICKER_BY_CHAR = 0;

	public static final int TICKER_BY_LINE = 1;


	public final static String newFeaturePropertyString = "message.newFeature.select";
	
	public final static String characterSet1PropertyString = "message.characterSet1.select";
	public final static String characterSet2PropertyString = "message.characterSet2.select";
	
	
	public static final String newFeatureFourSixLine = "message.newFeature.messageLines";

	/**
	 * Changing this breaks Java deserialization of instances written with the current value.
	 */
	private final static long serialVersionUID = 5081859948187977327L;

	/**
	 * Asia charSet start number. it will use double byte number. such GBK,
	 * SJIS...
	 */
	private final static int ASIA_CHARSET_START_NUM = 128;

	/**
	 * Supported methods: 1. call the String.getBytes(String charSet). 2. if it
	 * has some special character that cannot be show by javaFonts we must write
	 * extra mapping for them.
	 */

	private static String[][] ISO885916_ENCODING_MAP = null;

	/**
	 * Pairs of charset name and numeric key. Keys of 128 and above are double-byte sets, as
	 * isBiWidthCharSet assumes. Built lazily and may be reset to null, after which the next lookup
	 * rebuilds it.
	 */
	private static String[][] CHAR_SET_MAP = null;

	private static String[][] SUP_LAN_MAP = null;

	/**
	 * getCharSetListAvailable returns these shared arrays themselves, so changing an element
	 * affects every instance.
	 */
	private static String[] charSetListWithoutSJIS = { "ISO8859_1",
			"ISO8859_5", "ISO8859_9", "ISO8859_16", "GBK" };

	private static String[] charSetListWithSJIS = { "ISO8859_1",
			"ISO8859_5", "ISO8859_9", "ISO8859_16", "GBK", "SJIS" };
	
	/**
	 * selected charSets for the message. It is used for exchanging data
	 * between field message dialog and rendering codes.
	 */
	protected int[] fSelectedCharSets;

	/**
	 * current default CharSet. when user input new character, it always use
	 * this CharSet to parse the character. If the character has no
	 * representation under this CharSet, it will use the
	 * SystemCharSet(ISO8859_1)
	 */
	protected int fCurCharSetID;
	
	// current character set ID including the M27 character set
	private int curCharSetIDWithM27 = 0;
	

	/**
	 * Index into fSelectedCharSets. M27_CHARACTER_SET is not a valid index there; it is only a
	 * value for curCharSetIDWithM27.
	 */
	public static int PRIMRARY_CHARACTER_SET = 0;

	public static int SECONDARY_CHARACTER_SET = 1;
	
	public static int M27_CHARACTER_SET = 2;
	

	private boolean fUseNewFeature;
	
	private int fTickerInterval;

	private int fAnalogRefreshInterval;

	/**
	 * Set only to TEXT_LINE or TEXT_LINE_LOGO8 by loadValuesFromIni, but setLineSetting accepts
	 * any value.
	 */
	private int fLineSetting;

	private Hardware fHardware;

	/**
	 * field message has set special global setting in MessageDialogParemeter
	 */
	public transient boolean fGlobalSettingFinished;

	/**
	 * Transient, so deepCopy and read() do not carry it over from the source object.
	 */
	private transient boolean supportJapaneseSJIS = true;
	
	public MessageGlobalInfo() {
		fSelectedCharSets = new int[2];
		fAnalogRefreshInterval = 1;
		fTickerInterval = 10;
		fCurCharSetID = 0;

		fLineSetting = TEXT_LINE;

		// Runs last, so it overrides the defaults above. With no hardware the line setting is
		// always TEXT_LINE and the new-feature flag comes from the stored properties.
		loadValuesFromIni(null);
	}


	public MessageGlobalInfo(Hardware hardware) {
		fSelectedCharSets = new int[2];
		fAnalogRefreshInterval = 1;
		fTickerInterval = 10;
		fCurCharSetID = 0;

		fLineSetting = TEXT_LINE;
		
		// The hardware must be set before loadValuesFromIni, which uses it to choose the line
		// setting.
		this.fHardware = hardware;
		if(hardware instanceof Logo8Update2) {
			// Starts on the value of M27_CHARACTER_SET for this hardware. Other hardware keeps 0.
			this.curCharSetIDWithM27 = 2;
		}

		loadValuesFromIni(fHardware);
	}
	
	
	/**
	 * Does not re-run loadValuesFromIni, so the line setting and new-feature flag keep the values
	 * chosen for the earlier hardware.
	 */
	public void setHardware(Hardware hardware) {
		this.fHardware = hardware;
	}

	/**
	 * @see Storable#read(StorableInput)
	 */
	public void read(StorableInput dr) throws IOException {

		fAnalogRefreshInterval = dr.readInt();

		fTickerInterval = dr.readInt();

		this.fCurCharSetID = dr.readInt();

		// The array length comes from the stream, not MAX_LANGUAGE_SELECTION. A stream with fewer
		// than two entries makes getSelectedCharSet fail for the missing slot.
		int charsetCount = dr.readInt();
		this.fSelectedCharSets = new int[charsetCount];
		for (int i = 0; i < this.fSelectedCharSets.length; i++) {
			this.fSelectedCharSets[i] = dr.readInt();
		}

		fUseNewFeature = dr.readBoolean();

		// line settings for six and four line message
		fLineSetting = dr.readInt();
		
		String hwName = dr.readString();
		// The literal "null" is the marker written for a missing hardware, so a hardware really
		// named "null" cannot round-trip.
		this.fHardware = hwName.equals("null") ? null : HardwareFactory.getInstance().createInstance(hwName);
		
		// Must stay the last field read, because write() puts it last.
		curCharSetIDWithM27 = dr.readInt();
	}

	/**
	 * @see Storable#write(StorableOutput)
	 */
	public void write(StorableOutput dw) {
		dw.writeInt(fAnalogRefreshInterval);

		dw.writeInt(fTickerInterval);

		dw.writeInt(fCurCharSetID);

		dw.writeInt(fSelectedCharSets.length);
		for (int i = 0; i < fSelectedCharSets.length; i++) {
			dw.writeInt(fSelectedCharSets[i]);
		}
		
		dw.writeBoolean(fUseNewFeature);

		// line settings for six and four line message
		dw.writeInt(fLineSetting);
		
		// A null hardware is written as the string "null", which read() maps back to null.
		if(fHardware != null) {
			dw.writeString(fHardware.getName());
		} else {
			dw.writeString("null");
		}
		
		dw.writeInt(curCharSetIDWithM27);
	}


	/**
	 * Copies by writing this object through StorableOutput and reading it back, so only fields
	 * handled in write()/read() are copied. Returns null if any step throws.
	 */
	public MessageGlobalInfo deepCopy() {
		MessageGlobalInfo clonedInfo = null;
		try {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream(200);
			StorableOutput so = new StorableOutput(outputStream);
			so.writeStorable(this);
			so.close();

			byte[] clipboard = outputStream.toByteArray();
			ByteArrayInputStream inputStream = new ByteArrayInputStream(clipboard);
			StorableInput si = new StorableInput(inputStream);

			// The copy gets a newly created hardware instance from its stored name, not this
			// object's hardware.
			clonedInfo = (MessageGlobalInfo) si.readStorable();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return clonedInfo;
	}

	private static String[][] getSupportedLanguageMap() {
		if (SUP_LAN_MAP == null) {
			SUP_LAN_MAP = new String[][] {
					{
							Language
									.getString("dialog.parameter.message.menu.iso88591",
											"ISO_8859_1: German, English, Italian, Spanish(partly), Dutch(partly)."),
							String.valueOf(1) },
					{
							Language.getString(
									"dialog.parameter.message.menu.iso88595",
									"ISO_8859_5: Russian."),
							String.valueOf(5) },
					{
							Language.getString(
									"dialog.parameter.message.menu.iso88599",
									"ISO_8859_9: Turkish."),
							String.valueOf(9) },
					{
							Language.getString(
									"dialog.parameter.message.menu.iso885916",
									"ISO_8859_16: French."),
							String.valueOf(16) },
					{
							Language.getString(
									"dialog.parameter.message.menu.gbk",
									"GBK: Chinese."),
							String.valueOf(128) },
					{
							Language.getString(
									"dialog.parameter.message.menu.sjis",
									"SJIS: Japanese(partly)."),
							String.valueOf(129) } };
		}
		return SUP_LAN_MAP;
	}

	/**
	 * Linear search comparing the charset as a decimal string. Returns null for an unknown key;
	 * for example, 128 gives the GBK entry and 7 gives null.
	 */
	public static String getSupportedLanguage(int charSet) {
		for (int i = 0; i < getSupportedLanguageMap().length; i++) {
			if (getSupportedLanguageMap()[i][1].equals(String.valueOf(charSet))) {
				return getSupportedLanguageMap()[i][0];
			}
		}
		return null;
	}

	public static String getSupportedLanguage(String charSetName) {
		int charSet = getCharSetKey(charSetName);
		return getSupportedLanguage(charSet);
	}

	private static String[][] getCharSetMap() {
		if (CHAR_SET_MAP == null) {
			CHAR_SET_MAP = new String[][] { { "ISO8859_1", "1" },
					{ "ISO8859_5", "5" }, { "ISO8859_9", "9" },
					{ "ISO8859_16", "16" }, {"GBK", "128"}, {"SJIS", "129"} };
		}
		return CHAR_SET_MAP;
	}

	public static String getCharSetName(int charSet) {
		for (int i = 0; i < getCharSetMap().length; i++) {
			if (getCharSetMap()[i][1].equals(String.valueOf(charSet))) {
				return getCharSetMap()[i][0];
			}
		}
		return null;
	}

	/**
	 * Returns -1 for an unknown name, and getSupportedLanguage(String) then yields null.
	 */
	public static int getCharSetKey(String charSetName) {
		for (int i = 0; i < getCharSetMap().length; i++) {
			if (getCharSetMap()[i][0].equals(charSetName)) {
				return new Integer(getCharSetMap()[i][1]).intValue();
			}
		}
		return -1;
	}

	/**
	 * GBK (128) and SJIS (129) are double-byte; every ISO8859 key is below 128.
	 */
	public static boolean isBiWidthCharSet(int charSet) {
		return charSet >= ASIA_CHARSET_START_NUM;
	}

	/**
	 * get the mapping array for ISO8859-16 with Unicode Usage: see detail in
	 * getISO885916Encoding
	 * 
	 * @return
	 */
	public static String[][] getISO885916UnicodeMap() {
		// Cached on first call for the whole process, so the hardware of the view active at that
		// moment decides the map for all later calls.
		if(ISO885916_ENCODING_MAP == null) {
			Hardware hardware = null;
			
			LogoDrawingView view = (LogoDrawingView) Application.getInstance().getActiveMDIManager().getActiveTopLevelView();
			if(view != null) {
				hardware = view.drawing().getWiringDiagram().getHardware();
			}
			
			// The old table is used only when hardware is known and is not Logo8Update4. No active
			// view or no hardware selects the extended table.
			if(hardware != null && (hardware instanceof Logo8Update4) == false) {
				ISO885916_ENCODING_MAP = getOldISO885916UnicodeMap(); 
			} else {
				ISO885916_ENCODING_MAP = getNewISO885916UnicodeMap();
			}			
		}
		return ISO885916_ENCODING_MAP;
	}

	public static String[][] getOldISO885916UnicodeMap() {
		String[][] oldISO885916_ENCODING_MAP = { { "a4", "\u20AC" }, // EURO
				{ "a7", "\u00A7" }, // §
				{ "a9", "\u00A9" }, // ©
				{ "ab", "\u00AB" }, // «
				{ "b0", "\u00B0" }, // °
				{ "b1", "\u00B1" }, // ±
				{ "bb", "\u00BB" }, // »
				{ "bc", "\u0152" }, // Œ
				{ "bd", "\u0153" }, // œ
				{ "c0", "\u00C0" }, // À
				{ "c2", "\u00C2" }, // Â
				{ "c6", "\u00C6" }, // Æ
				{ "c7", "\u00C7" }, // Ç
				{ "c8", "\u00C8" }, // È
				{ "c9", "\u00C9" }, // É
				{ "ca", "\u00CA" }, // Ê
				{ "cb", "\u00CB" }, // Ë
				{ "ce", "\u00CE" }, // Î
				{ "cf", "\u00CF" }, // Ï
				{ "d9", "\u00D9" }, // Ù
				{ "e0", "\u00E0" }, // à
				{ "e2", "\u00E2" }, // â
				{ "e6", "\u00E6" }, // æ
				{ "e7", "\u00E7" }, // ç
				{ "e8", "\u00E8" }, // è
				{ "e9", "\u00E9" }, // é
				{ "ea", "\u00EA" }, // ê
				{ "eb", "\u00EB" }, // ë
				{ "ee", "\u00EE" }, // î
				{ "ef", "\u00EF" }, // ï
				{ "f9", "\u00F9" }, // ù
		};
		return oldISO885916_ENCODING_MAP;
	}

	/**
	 * Keys must be lowercase hex, because getUnicodeChar builds its lookup key with
	 * Integer.toHexString.
	 */
	public static String[][] getNewISO885916UnicodeMap() {
		String[][] newISO885916_ENCODING_MAP = { { "a4", "\u20AC" }, // EURO
				{ "a7", "\u00A7" }, // §
				{ "a9", "\u00A9" }, // ©
				{ "ab", "\u00AB" }, // «
				{ "b0", "\u00B0" }, // °
				{ "b1", "\u00B1" }, // ±
				{ "bb", "\u00BB" }, // »
				{ "bc", "\u0152" }, // Œ
				{ "bd", "\u0153" }, // œ
				{ "c0", "\u00C0" }, // À
				{ "c2", "\u00C2" }, // Â
				{ "c6", "\u00C6" }, // Æ
				{ "c7", "\u00C7" }, // Ç
				{ "c8", "\u00C8" }, // È
				{ "c9", "\u00C9" }, // É
				{ "ca", "\u00CA" }, // Ê
				{ "cb", "\u00CB" }, // Ë
				{ "ce", "\u00CE" }, // Î
				{ "cf", "\u00CF" }, // Ï
				{ "d9", "\u00D9" }, // Ù
				{ "e0", "\u00E0" }, // à
				{ "e2", "\u00E2" }, // â
				{ "e6", "\u00E6" }, // æ
				{ "e7", "\u00E7" }, // ç
				{ "e8", "\u00E8" }, // è
				{ "e9", "\u00E9" }, // é
				{ "ea", "\u00EA" }, // ê
				{ "eb", "\u00EB" }, // ë
				{ "ee", "\u00EE" }, // î
				{ "ef", "\u00EF" }, // ï
				{ "f9", "\u00F9" }, // ù

				/* Following items are added for LOGO8 */
				{ "a1", Character.toString((char)0x104) }, //Ą    LATIN CAPITAL LETTER A WITH OGONE
				{ "a2", Character.toString((char)0x105) }, //ą    LATIN SMALL LETTER A WITH OGONE
				{ "a3", Character.toString((char)0x141) }, //Ł    LATIN CAPITAL LETTER L WITH STROKE
				{ "a5", Character.toString((char)0x201E) }, //„    DOUBLE LOW-9 QUOTATION MARK
				{ "a6", Character.toString((char)0x160) }, //Š    LATIN CAPITAL LETTER S WITH CARON
				{ "a8", Character.toString((char)0x161) }, //š    LATIN SMALL LETTER S WITH CARON
				{ "aa", Character.toString((char)0x218) }, //Ș    LATIN CAPITAL LETTER S WITH COMMA BELOW
				{ "ac", Character.toString((char)0x179) }, //Ź    LATIN CAPITAL LETTER Z WITH ACUTE
				{ "ad", Character.toString((char)0x00AD) }, //­    SOFT HYPHEN
				{ "ae", Character.toString((char)0x017A) }, //ź    LATIN SMALL LETTER Z WITH ACUTE
				{ "af", Character.toString((char)0x017B) }, //Ż    LATIN CAPITAL LETTER Z WITH DOT ABOVE
				{ "b2", Character.toString((char)0x010C) }, //Č	 LATIN CAPITAL LETTER C WITH CARON
				{ "b3", Character.toString((char)0x0142) }, //ł	 LATIN SMALL LETTER L WITH STROKE
				{ "b4", Character.toString((char)0x010E) }, //Ď	 LATIN CAPITAL LETTER D WITH CARON
				{ "b5", Character.toString((char)0x201C) }, //“	 LEFT DOUBLE QUOTATION MARK
				{ "b6", Character.toString((char)0x00B6) }, //¶	 PILCROW SIGN
				{ "b7", Character.toString((char)0x00B7) }, //·    MIDDLE DOT
				{ "b8", Character.toString((char)0x017E) }, //ž	 LATIN SMALL LETTER Z WITH CARON
				{ "b9", Character.toString((char)0x010D) }, //č	 LATIN SMALL LETTER C WITH CARON
				{ "ba", Character.toString((char)0x0219) }, //ș	 LATIN SMALL LETTER S WITH COMMA BELOW
				{ "be", Character.toString((char)0x0178) }, //Ÿ	 LATIN CAPITAL LETTER Y WITH DIAERESIS
				{ "bf", Character.toString((char)0x017C) }, //ż	 LATIN SMALL LETTER Z WITH DOT ABOVE
				{ "c1", Character.toString((char)0x00C1) }, //Á	 LATIN CAPITAL LETTER A WITH ACUTE
				{ "c3", Character.toString((char)0x0102) }, //Ă	 LATIN CAPITAL LETTER A WITH BREVE
				{ "c4", Character.toString((char)0x00C4) }, //Ä	 LATIN CAPITAL LETTER A WITH DIAERESIS
				{ "c5", Character.toString((char)0x0106) }, //Ć	 LATIN CAPITAL LETTER C WITH ACUTE
				{ "cc", Character.toString((char)0x00CC) }, //Ì	 LATIN CAPITAL LETTER I WITH GRAVE
				{ "cd", Character.toString((char)0x00CD) }, //Í	 LATIN CAPITAL LETTER I WITH ACUTE
				{ "d0", Character.toString((char)0x0110) }, //Đ	 LATIN CAPITAL LETTER D WITH STROKE
				{ "d1", Character.toString((char)0x0143) }, //Ń	 LATIN CAPITAL LETTER N WITH ACUTE
				{ "d2", Character.toString((char)0x00D2) }, //Ò	 LATIN CAPITAL LETTER O WITH GRAVE
				{ "d3", Character.toString((char)0x00D3) }, //Ó	 LATIN CAPITAL LETTER O WITH ACUTE
				{ "d4", Character.toString((char)0x00D4) }, //Ô	 LATIN CAPITAL LETTER O WITH CIRCUMFLEX
				{ "d5", Character.toString((char)0x0150) }, //Ő	 LATIN CAPITAL LETTER O WITH DOUBLE ACUTE
				{ "d6", Character.toString((char)0x00D6) }, //Ö	 LATIN CAPITAL LETTER O WITH DIAERESIS
				{ "d7", Character.toString((char)0x015A) }, //Ś	 LATIN CAPITAL LETTER S WITH ACUTE
				{ "d8", Character.toString((char)0x0170) }, //Ű	 LATIN CAPITAL LETTER U WITH DOUBLE ACUTE
				{ "da", Character.toString((char)0x00DA) }, //Ú	 LATIN CAPITAL LETTER U WITH ACUTE
				{ "db", Character.toString((char)0x00DB) }, //Û	 LATIN CAPITAL LETTER U WITH CIRCUMFLEX
				{ "dc", Character.toString((char)0x00DC) }, //Ü	 LATIN CAPITAL LETTER U WITH DIAERESIS
				{ "dd", Character.toString((char)0x0118) }, //Ę	 LATIN CAPITAL LETTER E WITH OGONE
				{ "de", Character.toString((char)0x021A) }, //Ț	 LATIN CAPITAL LETTER T WITH COMMA BELOW
				{ "df", Character.toString((char)0x00DF) }, //ß	 LATIN SMALL LETTER SHARP S 
				{ "e1", Character.toString((char)0x00E1) }, //á 		 LATIN SMALL LETTER A WITH ACUTE 
				{ "e3", Character.toString((char)0x0103) }, //ă 		 LATIN SMALL LETTER A WITH BREVE 
				{ "e4", Character.toString((char)0x00E4) }, //ä 		 LATIN SMALL LETTER A WITH DIAERESIS 
				{ "e5", Character.toString((char)0x0107) }, //ć 		 LATIN SMALL LETTER C WITH ACUTE 
				{ "ec", Character.toString((char)0x00EC) }, //ì 		 LATIN SMALL LETTER I WITH GRAVE
				{ "ed", Character.toString((char)0x00ED) }, //í	LATIN SMALL LETTER I WITH ACUTE
				{ "f0", Character.toString((char)0x0111) }, //đ	LATIN SMALL LETTER D WITH STROKE
				{ "f1", Character.toString((char)0x0144) }, //ń	LATIN SMALL LETTER N WITH ACUTE
				{ "f2", Character.toString((char)0x00F2) }, //ò	LATIN SMALL LETTER O WITH GRAVE
				{ "f3", Character.toString((char)0x00F3) }, //ó	LATIN SMALL LETTER O WITH ACUTE
				{ "f4", Character.toString((char)0x00F4) }, //ô	LATIN SMALL LETTER O WITH CIRCUMFLEX
				{ "f5", Character.toString((char)0x0151) }, //ő	LATIN SMALL LETTER O WITH DOUBLE ACUTE
				{ "f6", Character.toString((char)0x00F6) }, //ö	LATIN SMALL LETTER O WITH DIAERESIS
				{ "f7", Character.toString((char)0x015B) }, //ś	LATIN SMALL LETTER S WITH ACUTE
				{ "f8", Character.toString((char)0x0171) }, //ű	LATIN SMALL LETTER U WITH DOUBLE ACUTE
				{ "fa", Character.toString((char)0x00FA) }, //ú	LATIN SMALL LETTER U WITH ACUTE
				{ "fb", Character.toString((char)0x00FB) }, //û	LATIN SMALL LETTER U WITH CIRCUMFLEX
				{ "fc", Character.toString((char)0x00FC) }, //ü	LATIN SMALL LETTER U WITH DIAERESIS
				{ "fd", Character.toString((char)0x0119) }, //ę	LATIN SMALL LETTER E WITH OGONE
				{ "fe", Character.toString((char)0x021B) }, //ț	LATIN SMALL LETTER T WITH COMMA BELOW
				{ "ff", Character.toString((char)0x00FF) }, //ÿ	LATIN SMALL LETTER Y WITH DIAERESIS
		};
		return newISO885916_ENCODING_MAP;
	}

	private static String getISO8859UnicodeChar(String iso885916) {
		for (int i = 0; i < getISO885916UnicodeMap().length; i++) {
			if (getISO885916UnicodeMap()[i][0].equals(iso885916)) {
				return getISO885916UnicodeMap()[i][1];
			}
		}
		return null;
	}

	/**
	 * Only some ISO8859_16 characters cannot be got by new String( bytes,
	 * charSet), so write codes for them. Logo8 supports more letters than
	 * Logo7 so we extend this map for it.
	 * 
	 * @param unicode
	 * @return
	 */
	private static String getISO885916Encoding(String unicode) {
		// Reverse lookup, Unicode character to hex byte string. Returns null when the character is
		// not in the table in use.
		for (int i = 0; i < getISO885916UnicodeMap().length; i++) {
			if (getISO885916UnicodeMap()[i][1].equals(unicode)) {
				return getISO885916UnicodeMap()[i][0];
			}
		}
		return null;
	}

	/**
	 * Returns null when the character cannot be encoded in the charset.
	 */
	public static byte[] getCharsetEncoding(int charSet, char c) {
		byte[] ret = null;
		
		// Every charset stores characters up to 0x7F as one unchanged byte.
		if(c <= 0x7f) {	// ASCII characters are stored as they are
			ret = new byte[]{ (byte) c };
			
		} else if (charSet == 16) {	// ISO 8859-16 uses its own mapping table
			String retStr = MessageGlobalInfo.getISO885916Encoding(String.valueOf(c));
			if (retStr != null) {
				// Parses the hex key; for example, "e9" gives 0xE9, stored as byte -23.
				ret = new byte[] { (byte) Integer.parseInt(retStr, 16) };
			}
		} else { 
			String charSetName = null;
			if (charSet == 129) {
				// The SJIS key is encoded through the MS932 charset name rather than the name in
				// the charset map.
				charSetName = "MS932";
			} else {
				charSetName = getCharSetName(charSet);
			}
			try {
				ret = String.valueOf(c).getBytes(charSetName);
				// A single byte of 0x80 or above in a double-byte charset is rejected.
				if (MessageGlobalInfo.isBiWidthCharSet(charSet) && ret != null && ret.length == 1) { // もしかしてこいつは半角カタカナ？
					if ((ret[0] & 0xFF) >= 0x80 && (ret[0] & 0xFF) <= 0xFF) {
						ret = null;
					}
				}
				/*
				 * Get byte by code, not all java support charsets include
				 * GBK,SJIS need evavute the getting byte by create String
				 * object
				 */
				if (ret != null) {
					// getBytes substitutes a replacement byte for unmappable characters. Decoding
					// the result back and comparing it catches that case.
					String testString = new String(ret, charSetName);
					if (testString.equals(String.valueOf(c)) == false) {
						ret = null;
					}
				}
				if(charSet == 129 && ret != null && ret.length == 2) {
					// Masking undoes sign extension; for example, bytes 0x88,0x9F give ((-120 <<
					// 8) | 0x9F) & 0xFFFF = 0x889F.
					int charCode = ((ret[0] << 8 | (ret[1] & 0xFF)) & 0xffff);
					if(checkSJISSupports(charCode) == false) {
						ret = null;
					}
				}
			} catch (UnsupportedEncodingException e) {
				ret = null;
			}
		}
		
		return ret;
	}

	/**
	 * Get UnicodeChar for character encoding in character set
	 * 
	 * @param charSet
	 * @param encodingArr
	 * @return unicode char[0]
	 */
	public static char getUnicodeChar(int charSet, byte[] encodingArr) {
		String ret = null;
		if (charSet == 16 && (encodingArr[0] & 0xFF) <= 0x7f) {
			ret = String.valueOf((char) encodingArr[0]);
		} else if (charSet == 16) {
			// Uses only the first byte. A byte whose hex form is not a table key yields '?'.
			ret = MessageGlobalInfo
					.getISO8859UnicodeChar(Integer.toHexString(encodingArr[0] & 0xFF));
		} else {
			try {
				String charSetName = null;
				if(charSet == 129) {
					charSetName = "MS932";
				} else {
					charSetName = getCharSetName(charSet);
				}
				// A two-byte SJIS code outside checkSJISSupports stays undecoded and yields '?'.
				if(charSet == 129 && encodingArr.length == 2 ) {
					int charCode = ((encodingArr[0] << 8 | (encodingArr[1] & 0xFF)) & 0xffff);
					if(checkSJISSupports(charCode) == true) {
						ret = new String(encodingArr, charSetName);
					}
				} else {
					ret = new String(encodingArr, charSetName);
				}
			} catch (UnsupportedEncodingException e) {
			}
		}

		// A '?' result cannot be told apart from a real question mark. Only the first decoded
		// character is returned.
		if (ret == null || ret.length() == 0)
			return '?';
		else
			return ret.charAt(0);
	}
	
	/**
	 * Inclusive range; for example, 0x889F is accepted and 0x9873 is rejected.
	 */
	private static boolean checkSJISSupports(int charCodeInSJIS) {
		int startCode = 0x8140;
		int endCode = 0x9872;
		return charCodeInSJIS >= startCode && charCodeInSJIS <= endCode;
	}

	public String[] getCharSetListAvailable() {
		if (isSupportJapaneseSJIS()) {
			return charSetListWithSJIS;
		}
		return charSetListWithoutSJIS;
	}

	/**
	 * get selelcted CharSet for different position
	 * 
	 * @param charSetID
	 * @return
	 */
	public int getSelectedCharSet(int charSetID) {
		return fSelectedCharSets[charSetID];
	}

	/**
	 * A primary charSet and a secondary charSet should be checked before set
	 * them.
	 * 
	 * @param charSet
	 * @param charSetID
	 */
	public void setSelectedCharSets(int charSet, int charSetID) {
		// Invalid input leaves the slot unchanged and only prints to stderr. The charset must be a
		// key in the charset map and the slot must be 0 or 1.
		if (getCharSetName(charSet) != null && charSetID >= 0
				&& charSetID < MAX_LANGUAGE_SELECTION) {
			fSelectedCharSets[charSetID] = charSet;
		} else {
			System.err.println("MessageGlobalInfo.setSelectedCharSets() failed.");
		}
	}

	/**
	 * current default CharSetID. It shoule be 0: for a primary account charSet
	 * 1: for a secondary account charSet
	 * 
	 * @return
	 */
	public int getCurCharSetID() {
		return fCurCharSetID;
	}

	/**
	 * Set current default charset. It should be 0: for a primary account
	 * charSet 1: for a secondary account charSet
	 * 
	 * @param curCharSetID
	 */
	public void setCurCharSet(int curCharSetID) {
		// Out-of-range values keep the previous selection.
		if (curCharSetID >= 0
				&& curCharSetID < MAX_LANGUAGE_SELECTION) {
			this.fCurCharSetID = curCharSetID;
		} else {
			System.err.println("MessageGlobalInfo.setCurCharSet() failed.");
		}
	}

	public int getTickerInterval() {
		return fTickerInterval;
	}

	/**
	 * Set ticker interval, limited to the range 1 to 100.
	 * 
	 * @param tickerInterval
	 */
	public void setTickerInterval(int tickerInterval) {
		// Clamped; for example, 0 becomes 1 and 250 becomes 100.
		this.fTickerInterval = tickerInterval;
		if (this.fTickerInterval < 1) {
			this.fTickerInterval = 1;
		} else if (this.fTickerInterval > 100) {
			this.fTickerInterval = 100;
		}
	}

	public int getAnalogRefreshInterval() {
		return fAnalogRefreshInterval;
	}

	/**
	 * Set analog channel refreshing interval, at least 1.
	 * 
	 * @param analogRefreshInterval
	 */
	public void setAnalogRefreshInterval(int analogRefreshInterval) {
		// Only a lower bound; for example, -5 becomes 1 and large values are kept.
		this.fAnalogRefreshInterval = analogRefreshInterval;
		if (fAnalogRefreshInterval <= 0) {
			fAnalogRefreshInterval = 1;
		}
	}

	public void setLineSetting(int mLineSetting) {
		this.fLineSetting = mLineSetting;
	}

	public int getLineSetting() {
		return this.fLineSetting;
	}

	/**
	 * The hardware argument is used, not the stored field, and it must be non-null. On six-line
	 * hardware, dest 2 gives 40 columns and any other dest gives 32, whatever the charset.
	 * Otherwise a double-byte charset gives 32 and any other gives 24.
	 */
	public int getColsSetting(int charset, int dest, Hardware hardware) {
		int columns = 0;

		if (hardware.supports("supportSixLinesMessage")) {
			if (dest == 2)
				columns = TEXT_SIZE_LOGO8;
			else
				columns = TEXT_SIZE;
		} else {
			if (isBiWidthCharSet(charset)) {
				columns = 32;
			} else {
				columns = 24;
			}
		}

		return columns;
	}


	public boolean isFUseNewFeature() {
		return fUseNewFeature;
	}

	public void setFUseNewFeature(boolean useNewFeature) {
		fUseNewFeature = useNewFeature;
	}


	/**
	 * Saves only the new-feature flag and both charset slots. Intervals and line setting are not
	 * stored.
	 */
	public void saveAsDefault() {
		LogoProperties logoProperties = LogoProperties.instance();
		logoProperties.setBooleanProperty(newFeaturePropertyString, isFUseNewFeature());

		logoProperties.setIntProperty(characterSet1PropertyString, getSelectedCharSet(PRIMRARY_CHARACTER_SET));
		logoProperties.setIntProperty(characterSet2PropertyString, getSelectedCharSet(SECONDARY_CHARACTER_SET));
	}

	
	private void loadValuesFromIni(Hardware hardware) {
		LogoProperties logoProperties = LogoProperties.instance();
		
		// hardware with six-line messages always uses the new feature
		if(hardware != null && hardware.supports("supportSixLinesMessage")) {
			setFUseNewFeature(true);
			setLineSetting(MessageGlobalInfo.TEXT_LINE_LOGO8);			
		} else {
			setFUseNewFeature(logoProperties.getBooleanProperty(newFeaturePropertyString, false));
			setLineSetting(MessageGlobalInfo.TEXT_LINE);
		}
		
		// A missing property defaults to 1 (ISO8859_1). A stored value that is not a listed
		// charset is rejected, leaving the slot at its initial 0.
		setSelectedCharSets(logoProperties.getIntProperty(characterSet1PropertyString, 1), 			
							PRIMRARY_CHARACTER_SET);
		setSelectedCharSets(logoProperties.getIntProperty(characterSet2PropertyString, 1), 			
							SECONDARY_CHARACTER_SET);
	}

	public boolean isSupportJapaneseSJIS() {
		return supportJapaneseSJIS;
	}

	/**
	 * Turning support off moves any SJIS (129) slot to ISO8859_1 (1). Turning it back on does not
	 * restore the earlier slot values, and fCurCharSetID is not touched.
	 */
	public void setSupportJapaneseSJIS(boolean supportJapaneseSJIS) {
		this.supportJapaneseSJIS = supportJapaneseSJIS;
		for (int i = 0; i < fSelectedCharSets.length; i++) {
			if(supportJapaneseSJIS == false && fSelectedCharSets[i] == 129) {
				fSelectedCharSets[i] = 1;
				System.out.println("Set Charset " + i + " to ISO8859-1");
			}
		}
		// Forces a lazy rebuild on the next lookup; the rebuilt content is the same fixed table.
		CHAR_SET_MAP = null;
	}

	public int getCurCharSetIDWithM27() {
		return curCharSetIDWithM27;
	}

	public void setCurCharSetIDWithM27(int curCharSetIDWithM27) {
		this.curCharSetIDWithM27 = curCharSetIDWithM27;
	}
}
