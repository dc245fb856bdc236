/*
 * Holds the message-wide text settings: ticker and analog refresh intervals, the two selectable
 * character sets and which one is current, the line count and the hardware. It also converts
 * single characters between Unicode and the byte codes of those character sets. Constructors set
 * defaults, then loadValuesFromIni overrides the new-feature flag, the line count and both charset
 * selections from LogoProperties. read and write must keep the same field order, since deepCopy
 * clones by writing this object through StorableOutput and reading it back. The static maps are
 * built lazily and shared by all instances.
 */
package DE.allevel.ad.logo.util;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MessageGlobalInfo implements Serializable, Storable, Cloneable {
	public static final int MAX_BAR = 32;
	public static final int BAR_SIZE = 8;
	
	public static final int MAX_MESSAGE_TEXT = 50;
	/**
	 * Column count getColsSetting returns for bi-width charsets, and on six-line hardware for any
	 * destination other than 2.
	 */
	public static final int TEXT_SIZE = 32;
	/**
	 * Column count getColsSetting returns on six-line hardware when dest is 2.
	 */
	public static final int TEXT_SIZE_LOGO8 = 40;
	public static final int TEXT_EXTRA_LOGO8 = 5;
	/**
	 * Default line count; TEXT_LINE_LOGO8 replaces it when the hardware supports six-line
	 * messages.
	 */
	public static final int TEXT_LINE = 4;
	public static final int TEXT_LINE_LOGO8 = 6;
	
	/**
	 * Length of fSelectedCharSets at construction and exclusive upper bound for the slot IDs
	 * accepted by setSelectedCharSets and setCurCharSet.
	 */
	public static final int MAX_LANGUAGE_SELECTION = 2;
	public static final int MAX_IO_NAME_LEN = 8;
	
	public static final int TICKER_BY_CHAR = 0;
	public static final int TICKER_BY_LINE = 1;
	
	/**
	 * Keys into LogoProperties; the first three are read by loadValuesFromIni and written by
	 * saveAsDefault.
	 */
	public static final String newFeaturePropertyString = "message.newFeature.select";
	public static final String characterSet1PropertyString = "message.characterSet1.select";
	public static final String characterSet2PropertyString = "message.characterSet2.select";
	public static final String newFeatureFourSixLine = "message.newFeature.messageLines";
	
	/**
	 * Charset keys at or above this are bi-width for isBiWidthCharSet; in CHAR_SET_MAP these are
	 * GBK (128) and SJIS (129).
	 */
	private static final int ASIA_CHARSET_START_NUM = 128;
	private static final long serialVersionUID = 5081859948187977327L;
	
	/**
	 * Each static table stays null until its getter first runs.
	 */
	private static String[][] ISO885916_ENCODING_MAP = null;
	
	/**
	 * setSupportJapaneseSJIS sets this back to null, so the next getCharSetMap call rebuilds it
	 * with the same rows.
	 */
	private static String[][] CHAR_SET_MAP = null;
	
	private static String[][] SUP_LAN_MAP = null;
	
	/**
	 * getCharSetListAvailable picks one of these by the SJIS flag; they differ only by the
	 * trailing SJIS entry.
	 */
	private static String[] charSetListWithoutSJIS = {"ISO8859_1", "ISO8859_5", "ISO8859_9", "ISO8859_16", "GBK"};
	private static String[] charSetListWithSJIS = {"ISO8859_1", "ISO8859_5", "ISO8859_9", "ISO8859_16", "GBK", "SJIS"};
	
	/**
	 * Charset keys, as in CHAR_SET_MAP, per language slot: slot 0 is primary and slot 1 secondary.
	 * read replaces the array with whatever length was stored.
	 */
	protected int[] fSelectedCharSets;
	
	/**
	 * Index of the active slot in fSelectedCharSets; setCurCharSet keeps it within
	 * 0..MAX_LANGUAGE_SELECTION-1.
	 */
	protected int fCurCharSetID;
	/**
	 * The hardware constructor sets this to 2 for Logo8Update2 and otherwise it stays 0; it is the
	 * last field in write and read.
	 */
	private int curCharSetIDWithM27 = 0;
	
	public static int PRIMRARY_CHARACTER_SET = 0;
	public static int SECONDARY_CHARACTER_SET = 1;
	
	public static int M27_CHARACTER_SET = 2;
	
	
	
	private boolean fUseNewFeature;
	/**
	 * Defaults to 10; setTickerInterval clamps it to 1..100.
	 */
	private int fTickerInterval;
	
	/**
	 * Defaults to 1; setAnalogRefreshInterval keeps it at 1 or more.
	 */
	private int fAnalogRefreshInterval;
	
	/**
	 * After loadValuesFromIni this is TEXT_LINE or TEXT_LINE_LOGO8; setLineSetting accepts any
	 * value.
	 */
	private int fLineSetting;
	
	
	private Hardware fHardware;
	
	
	/**
	 * Neither constructor sets this and write does not store it.
	 */
	public transient boolean fGlobalSettingFinished;
	
	
	//default supports Japanese 
	private transient boolean supportJapaneseSJIS = true; 
	
	/**
	 * With no hardware, loadValuesFromIni takes the property path: the stored new-feature flag and
	 * TEXT_LINE lines.
	 */
	public MessageGlobalInfo() {
		fSelectedCharSets = new int[MAX_LANGUAGE_SELECTION];
		fAnalogRefreshInterval = 1;
		fTickerInterval = 10;
		fCurCharSetID = 0;
		fLineSetting = TEXT_LINE;
    loadValuesFromIni(null);
	}
	
	/**
	 * Uses the same defaults as the no-arg constructor. The hardware then decides the M27 slot
	 * and, if it supports six-line messages, turns the new feature on with TEXT_LINE_LOGO8 lines.
	 */
	public MessageGlobalInfo(Hardware hardware) {
		fSelectedCharSets = new int[MAX_LANGUAGE_SELECTION];
		fAnalogRefreshInterval = 1;
		fTickerInterval = 10;
		fCurCharSetID = 0;
		fLineSetting = TEXT_LINE;
		fHardware = hardware;
		if (hardware instanceof Logo8Update2) {
			curCharSetIDWithM27 = 2;
		}
		// Must run after fHardware and fSelectedCharSets are set, because it checks the hardware
		// and writes into the array.
		loadValuesFromIni(fHardware);
	}
	
	/**
	 * Only replaces the reference; the line setting and new-feature flag loaded for the earlier
	 * hardware stay unchanged.
	 */
	public void setHardware(Hardware hw) {
		fHardware = hw;
	}

	/**
	 * Reads fields in exactly the order write emits them; changing one side alone breaks stored
	 * data and deepCopy. The string "null" means no hardware, and any other name is rebuilt
	 * through HardwareFactory.
	 */
	public void read(StorableInput dr) throws IOException {
        fAnalogRefreshInterval = dr.readInt();
        fTickerInterval = dr.readInt();
        fCurCharSetID = dr.readInt();
        int charSetCount = dr.readInt();
        fSelectedCharSets = new int[charSetCount];
        
        for (int i = 0; i < fSelectedCharSets.length; i++) {
            fSelectedCharSets[i] = dr.readInt();
        }
        
        fUseNewFeature = dr.readBoolean();
        fLineSetting = dr.readInt();
        
        String hwName = dr.readString();
        fHardware = hwName.equals("null") ? null : HardwareFactory.getInstance().createInstance(hwName);
        
        curCharSetIDWithM27 = dr.readInt();
	}
	
    public void write(StorableOutput dw) {
        dw.writeInt(fAnalogRefreshInterval);
        dw.writeInt(fTickerInterval);
        dw.writeInt(fCurCharSetID);
        // The count goes before the entries so read can size the array.
        dw.writeInt(fSelectedCharSets.length);

        for (int i = 0; i < fSelectedCharSets.length; i++) {
            dw.writeInt(fSelectedCharSets[i]);
        }

        dw.writeBoolean(fUseNewFeature);
        dw.writeInt(fLineSetting);
        
        if (fHardware != null) {
        	dw.writeString(fHardware.getName());
        } else {
        	// Sentinel that read turns back into null hardware.
        	dw.writeString("null");
        }
        
        dw.writeInt(curCharSetIDWithM27);
    }
	
	/**
	 * Copies exactly the fields handled by write and read, so the hardware is recreated by name
	 * rather than shared. Any exception is printed and null is returned.
	 */
	public MessageGlobalInfo deepCopy() {
		MessageGlobalInfo clonedItem = null;

        try {
        	ByteArrayOutputStream tempBout = new ByteArrayOutputStream(200);
            StorableOutput so = new StorableOutput(tempBout);
            so.writeStorable(this);
            so.close();

            byte[] clipboard = tempBout.toByteArray();

            ByteArrayInputStream tempIn = new ByteArrayInputStream(clipboard);
            StorableInput si = new StorableInput(tempIn);
            clonedItem = (MessageGlobalInfo) si.readStorable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clonedItem;
    }
	
	/**
	 * Display text per charset key; the second column uses the same keys as getCharSetMap. The
	 * localized strings are fetched once, on first call.
	 */
	private static String[][] getSupportedLanguageMap() {
		if (SUP_LAN_MAP == null) {
			SUP_LAN_MAP = new String[][] {
					{Language.getString("dialog.parameter.message.menu.iso88591","ISO_8859_1: German, English, Italian, Spanish(partly), Dutch(partly)."), "1"},
					{Language.getString("dialog.parameter.message.menu.iso88595","ISO_8859_5: Russian."), "5"},
					{Language.getString("dialog.parameter.message.menu.iso88599","ISO_8859_9: Turkish."), "9"},
					{Language.getString("dialog.parameter.message.menu.iso885916","ISO_8859_16: French."), "16"},
					{Language.getString("dialog.parameter.message.menu.gbk","GBK: Chinese."), "128"},
					{Language.getString("dialog.parameter.message.menu.sjis","SJIS: Japanese(partly)."), "129"}
				};
		} 
		
		return SUP_LAN_MAP;
	}
	
	/**
	 * Compares keys as decimal strings, e.g. 5 matches "5" and returns that row's text; an unknown
	 * key returns null.
	 */
	public static String getSupportedLanguage(int charSet) {
		for (int i = 0; i < getSupportedLanguageMap().length; i++) {
			if (getSupportedLanguageMap()[i][1].equals(String.valueOf(charSet))) {
				return getSupportedLanguageMap()[i][0];
			}
		}
		return null;
	}
	
	/**
	 * An unknown name gives key -1, which matches no row, so the result is null.
	 */
	public static String getSupportedLanguage(String charSetName) {
		int charSet = getCharSetKey(charSetName);
		return getSupportedLanguage(charSet);
	}
	
	private static String[][] getCharSetMap() {
		if (CHAR_SET_MAP == null) {
			CHAR_SET_MAP = new String[][] {
					{"ISO8859_1", "1"},
					{"ISO8859_5", "5"},
					{"ISO8859_9", "9"},
					{"ISO8859_16", "16"},
					{"GBK", "128"},
					{"SJIS", "129"}
				};
		} 
		
		return CHAR_SET_MAP;
	}
	
	/**
	 * Returns null for keys not in the map; setSelectedCharSets relies on this to reject unknown
	 * keys.
	 */
	public static String getCharSetName(int charSet) {
		for (int i = 0; i < getCharSetMap().length; i++) {
			if (getCharSetMap()[i][1].equals(String.valueOf(charSet))) {
				return getCharSetMap()[i][0];
			}
		}
		return null;
	}
	
	/**
	 * Exact, case-sensitive name match; returns -1 when the name is absent.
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
	 * E.g. 128 and 129 are bi-width; the ISO8859 keys 1, 5, 9 and 16 are not.
	 */
	public static boolean isBiWidthCharSet(int charSet) {
		return charSet >= ASIA_CHARSET_START_NUM;
	}
	
	/**
	 * Pairs lowercase hex byte strings with the single character each maps to for charset 16; only
	 * these characters and ASCII can be encoded there.
	 */
	public static String[][] getISO885916UnicodeMap() {
		if (ISO885916_ENCODING_MAP == null) {
			ISO885916_ENCODING_MAP = new String[][] {
					{"a4", "\u20AC"},//'€' 
					{"a7", "\u00a7"},//'§' 
					{"a9", "\u00a9"},//'©' 
					{"ab", "\u00ab"},//'«' 
					{"b0", "\u00b0"},//'°' 
					{"b1", "\u00b1"},//'±' 
					{"bb", "\u00bb"},//'»' 
					{"bc", "\u0152"},//'Œ' 
					{"bd", "\u0153"},//'œ' 
					{"c0", "\u00c0"},//'À' 
					{"c2", "\u00c2"},//'Â'
					{"c6", "\u00c6"},//'Æ'
					{"c7", "\u00c7"},//'Ç'
					{"c8", "\u00c8"},//'È'
					{"c9", "\u00c9"},//'É'
					{"ca", "\u00ca"},//'Ê'
					{"cb", "\u00cb"},//'Ë'
					{"ce", "\u00ce"},//'Î'
					{"cf", "\u00cf"},//'Ï'
					{"d9", "\u00d9"},//'Ù'
					{"e0", "\u00e0"},//'à'
					{"e2", "\u00e2"},//'â'
					{"e6", "\u00e6"},//'æ'
					{"e7", "\u00e7"},//'ç'
					{"e8", "\u00e8"},//'è'
					{"e9", "\u00e9"},//'é'
					{"ea", "\u00ea"},//'ê'
					{"eb", "\u00eb"},//'ë'
					{"ee", "\u00ee"},//'î'
					{"ef", "\u00ef"},//'ï'
					{"f9", "\u00f9"},//'ù'
				};
		}
		
		return ISO885916_ENCODING_MAP;
	}
	
	private static String getISO8859UnicodeChar(String iso885916) {
		for (int i = 0; i < getISO885916UnicodeMap().length; i++) {
			if (getISO885916UnicodeMap()[i][0].equals(iso885916)) {
				return getISO885916UnicodeMap()[i][1];
			}
		}
		return null;
	}
	
	private static String getISO885916Encoding(String unicode) {
		for (int i = 0; i < getISO885916UnicodeMap().length; i++) {
			if (getISO885916UnicodeMap()[i][1].equals(unicode)) {
				return getISO885916UnicodeMap()[i][0];
			}
		}
		return null;
	}
	
	/**
	 * Returns the byte code of one character for a charset key, or null if it cannot be
	 * represented. Key 16 uses the local table; every other key uses a JVM charset and then
	 * discards results that fail the checks below.
	 */
	public static byte[] getCharsetEncoding(int charSet, char c) {
		byte[] ret = null;
		if (c <= 0x007F) {
			// Characters up to 0x7F pass through as one byte for every charset.
			ret = new byte[] {(byte) c};
		} else if (charSet == 16) {//Process the French charset
			// Only table characters encode: a row keyed "a9" yields the single byte 0xA9, and
			// anything else leaves null.
			String retStr = getISO885916Encoding(String.valueOf(c));
			if (retStr != null) {
				ret = new byte[] {(byte) Integer.parseInt(retStr, 16)};
			}
		} else {
			String charSetName = null;
			// Key 129 encodes through MS932 rather than its map name.
			if (charSet == 129) {
				charSetName = "MS932";
			} else {
				charSetName = getCharSetName(charSet);
			}
			
			try {
				ret = (String.valueOf(c)).getBytes(charSetName);
				// For bi-width charsets a single byte of 0x80 or above is rejected, so only ASCII
				// single bytes are kept there.
				if (isBiWidthCharSet(charSet) && ret != null && ret.length == 1) {
					if ((ret[0] & 0xff) >= 0x80 && (ret[0] & 0xff) <= 0xFF) {
						ret = null;
					}
				}
				
				// Drops any result that does not decode back to the same character, such as a
				// replacement byte.
				if (ret != null) {
					final String testString = new String(ret, charSetName);
					if (!testString.equals(String.valueOf(c))) {
						ret = null;
					}
				}
				
				// Two-byte SJIS codes must also lie in the range checkSJISSupports accepts.
				if (charSet == 129 && ret != null && ret.length == 2) {
					// Packs the bytes big-endian; the mask removes the sign bits of ret[0]. E.g.
					// bytes 0x88, 0x9F give 0x889F.
					int charCode = (ret[0] << 8 | (ret[1] & 0xff)) & 0xFFFF;
					if (!checkSJISSupports(charCode)) {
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
	 * Reverses getCharsetEncoding: decodes a byte code for a charset key into one character. It
	 * returns '?' when decoding fails or a two-byte SJIS code lies outside the accepted range. For
	 * charset 16 encodingArr needs at least one byte.
	 */
	public static char getUnicodeChar(int charSet, byte[] encodingArr) {
		String ret = null;
		// Charset 16 bytes up to 0x7F are ASCII and used as-is.
		if (charSet == 16 && (encodingArr[0] & 0xff) <= 0x7f) {
			ret = String.valueOf((char) encodingArr[0]);
		} else if (charSet == 16) {//Process the French charset
			// Integer.toHexString gives lowercase hex with no leading zero, which matches the
			// table's key form.
			ret = getISO8859UnicodeChar(Integer.toHexString(encodingArr[0] & 0xff));
		} else {
			try {
				String charSetName = null;
				if (charSet == 129) {
					charSetName = "MS932";
				} else {
					charSetName = getCharSetName(charSet);
				}
				
				// Out-of-range two-byte SJIS codes leave ret null, which becomes '?'.
				if (charSet == 129 && encodingArr.length == 2) {
					int charCode = (encodingArr[0] << 8 | (encodingArr[1] & 0xff)) & 0xFFFF;
					if (checkSJISSupports(charCode)) {
						ret = new String(encodingArr, charSetName);
					}
				} else {
					ret = new String(encodingArr, charSetName);
				}
			} catch (UnsupportedEncodingException ue) {
			}
		}
		
		// Only the first decoded character is returned; any further decoded characters are
		// ignored.
		if (ret == null || ret.length() == 0) {
			return '?';
		}
		return ret.charAt(0);
	}
	
	/**
	 * Accepts 0x8140 through 0x9872 inclusive, e.g. 0x889F passes and 0x989F does not.
	 */
	private static boolean checkSJISSupports(int charCodeInSJIS) {
		int startCode = 0x81 << 8 | 0x40;
		int endCode = 0x9872;
		return charCodeInSJIS >= startCode && charCodeInSJIS <= endCode;
	}
	
	public String[] getCharSetListAvailable() {
		if (this.isSupportJapaneseSJIS()) {
			return charSetListWithSJIS;
		} else {
			return charSetListWithoutSJIS;
		}
	}
	
	/**
	 * Indexes the array directly, so an ID outside its length throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public int getSelectedCharSet(int charSetID) {
		return fSelectedCharSets[charSetID];
	}
	
	/**
	 * Rejects keys not in CHAR_SET_MAP and slots outside 0..MAX_LANGUAGE_SELECTION-1. It prints an
	 * error instead of throwing, so the old value stays.
	 */
	public void setSelectedCharSets(int charSet, int charSetID) {
		if (getCharSetName(charSet) != null && charSetID >= 0 && charSetID < MAX_LANGUAGE_SELECTION) {
			fSelectedCharSets[charSetID] = charSet;
		} else {
			System.err.println("MessageGlobalInfo.setSelectedCharSets() failed.");
		}
	}
	
	public int getCurCharSetID() {
		return fCurCharSetID;
	}
	
	/**
	 * An out-of-range ID prints an error and leaves the current slot unchanged.
	 */
	public void setCurCharSet(int curCharSetID) {
		if (curCharSetID >= 0 && curCharSetID < MAX_LANGUAGE_SELECTION) {
			fCurCharSetID = curCharSetID;
		} else {
			System.err.println("MessageGlobalInfo.setCurCharSet() failed.");
		}
	}
	
	public int getTickerInterval() {
		return fTickerInterval;
	}
	
	/**
	 * E.g. 0 becomes 1 and 150 becomes 100.
	 */
	public void setTickerInterval(int tickerInterval) {
		fTickerInterval = tickerInterval;
		if (fTickerInterval < 1) {
			fTickerInterval = 1;
		} else if (fTickerInterval > 100) {
			fTickerInterval = 100;
		}
	}
	
	public int getAnalogRefreshInterval() {
		return fAnalogRefreshInterval;
	}
	
	/**
	 * Zero or negative becomes 1; there is no upper bound.
	 */
	public void setAnalogRefreshInterval(int analogRefreshInterval) {
		fAnalogRefreshInterval = analogRefreshInterval;
		if (fAnalogRefreshInterval <= 0) {
			fAnalogRefreshInterval = 1;
		}
	}
	
	public void setLineSetting(int setting) {
		fLineSetting = setting;
	}
	
	public int getLineSetting() {
		return fLineSetting;
	}
	
	/**
	 * Returns characters per line from the hardware argument, not fHardware. Six-line hardware
	 * gives 40 when dest is 2 and 32 otherwise, whatever the charset. Other hardware gives 32 for
	 * bi-width charsets and 24 for single-width ones, e.g. key 128 gives 32 and key 1 gives 24.
	 */
	public int getColsSetting(int charset, int dest, Hardware hardware) {
		int columns = 0;
		
		if (hardware.supports("supportSixLinesMessage")) {
			if (dest == 2) {
				columns = TEXT_SIZE_LOGO8;//40 columns
			} else {
				columns = TEXT_SIZE;//32 columns
			}
			
		} else {
			if (isBiWidthCharSet(charset)) {
				//Bi-width charset
				columns = TEXT_SIZE;//32 columns
			} else {
				//Single-width charset
				columns = 24;//24 columns
			}
		}		
		
		return columns;
	}
	
	public boolean isFUseNewFeature() {
		return fUseNewFeature;
	}
	
    public void setFUseNewFeature(boolean newFeature) {
        this.fUseNewFeature = newFeature;
    }
    
    /**
     * Stores only the new-feature flag and the slot 0 and 1 charsets, which loadValuesFromIni
     * reads back; fSelectedCharSets needs at least two entries.
     */
    public void saveAsDefault() {
    	LogoProperties logoProperties = LogoProperties.instance();
    	
    	logoProperties.setBooleanProperty(newFeaturePropertyString, isFUseNewFeature());
    	logoProperties.setIntProperty(characterSet1PropertyString, getSelectedCharSet(0));
    	logoProperties.setIntProperty(characterSet2PropertyString, getSelectedCharSet(1));
	}
    
    /**
     * Six-line hardware turns the new feature on whatever the stored property says. Otherwise the
     * stored flag is used with TEXT_LINE. Each slot defaults to key 1 when no property is stored.
     * A stored key missing from CHAR_SET_MAP is rejected and leaves the slot at 0 on a new object.
     */
    private void loadValuesFromIni(Hardware hardware) {
    	LogoProperties logoProperties = LogoProperties.instance();
    	
		if (hardware != null && hardware.supports("supportSixLinesMessage")) {
			setFUseNewFeature( true );
			
			setLineSetting(TEXT_LINE_LOGO8);
		} else {
			setFUseNewFeature(logoProperties.getBooleanProperty(newFeaturePropertyString, false));
			setLineSetting(TEXT_LINE);
		}
		
        setSelectedCharSets(logoProperties.getIntProperty(characterSet1PropertyString, 1), 0);
        setSelectedCharSets(logoProperties.getIntProperty(characterSet2PropertyString, 1), 1);
    }

	public boolean isSupportJapaneseSJIS() {
		return supportJapaneseSJIS;
	}

	/**
	 * Turning SJIS off moves any slot holding key 129 to key 1, a charset that
	 * getCharSetListAvailable still offers. Turning it on changes no slot.
	 */
	public void setSupportJapaneseSJIS(boolean supportJapaneseSJIS) {
		this.supportJapaneseSJIS = supportJapaneseSJIS;
		
		for (int i = 0; i < fSelectedCharSets.length; i++) {
			if (!supportJapaneseSJIS && fSelectedCharSets[i] == 129) {
				fSelectedCharSets[i] = 1;
				System.out.println("Set Charset " + i + " to " + "ISO8859-1");
			}
		}
		CHAR_SET_MAP = null;
	}

	public int getCurCharSetIDWithM27() {
		return curCharSetIDWithM27;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setCurCharSetIDWithM27(int curCharSetIDWithM27) {
		this.curCharSetIDWithM27 = curCharSetIDWithM27;
	}
	
}
