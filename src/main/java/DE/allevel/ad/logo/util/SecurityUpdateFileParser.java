/*
 * Reads one text update file from SecurityProxy's input stream at construction and keeps three
 * results: a hexadecimal payload version, a manifest byte array and an ordered list of fragment
 * byte arrays. Parsing goes line by line: a manifest or fragment marker opens a block, the lines
 * after it are concatenated, and a line starting with "}" closes the block and turns the collected
 * text into bytes. Any failure while reading or parsing leaves the constructor as a bare
 * IllegalArgumentException. A static map pairs two certificate key codes with trust anchor names.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.security.SecurityProxy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * SecurityUpdateFileParser : parses UpdateFile
 */
public class SecurityUpdateFileParser {

    /**
     * Set from the last closed manifest block; stays null if the file has none or the block never
     * closes before end of file.
     */
    private byte[] manifest;

    /**
     * One entry per closed fragment block, in file order.
     */
    private List<byte[]> fragments = new ArrayList<byte[]>();

    /**
     * Stays 0 when no payload version line appears.
     */
    private int payloadVersion;

    private static final String CERTIFICATE_UPDATE_FILE = "cr_updatefile.uf";

    private static final String UPDATEFILE_EXTENSION = "_updatefile.uf";

    private static final String PAYLOAD_VERSION = "payload version :";

    private static final String MANIFEST_DATA = "Manifest Data , size :";

    private static final String FRAGMENT_DATA = "Fragment number:";

    public static final int SECURITY_CERTIFICATE_PRODUCT_KEY = 4;

    public static final int SECURITY_CERTIFICATE_ROOT_KEY = 6;

    /**
     * LinkedHashMap keeps insertion order, so iteration yields the product key (4) before the root
     * key (6).
     */
    static LinkedHashMap<Integer, String> trustAnchorUpdateFileMap = new LinkedHashMap<Integer, String>();
    static {
        trustAnchorUpdateFileMap.put(SECURITY_CERTIFICATE_PRODUCT_KEY, "logo_product");
        trustAnchorUpdateFileMap.put(SECURITY_CERTIFICATE_ROOT_KEY, "logo_root");
    };

    /**
     * <code>SecurityUpdateFileParser</code> constructor.
     * 
     * @param taName trust anchor name, the update file name is derived from it
     */
    public SecurityUpdateFileParser(final String taName) {
        // The argument passed on is a full file name, e.g. "logo_root" becomes
        // "logo_root_updatefile.uf".
        parse(taName + UPDATEFILE_EXTENSION);
    }

    /**
     * parse certificate update file
     */
    private void parseCertificateUpdateFile() {

        try (BufferedReader in = new BufferedReader(new InputStreamReader(SecurityProxy.getInstance()
                .getInputStream(CERTIFICATE_UPDATE_FILE)))) {

            String line = null;
            String strData = "";
            boolean isManifestStarts = false;
            boolean isFragmentStarts = false;

            while ((line = in.readLine()) != null) {

                if (line.trim().startsWith(PAYLOAD_VERSION)) {
                    parsePayloadVersion(line);
                } else if (line.trim().startsWith(MANIFEST_DATA)) {

                    if (isManifestStarts || isFragmentStarts) {
                        throw new IllegalArgumentException();
                    }
                    isManifestStarts = true;
                } else if (line.trim().startsWith(FRAGMENT_DATA)) {

                    if (isManifestStarts || isFragmentStarts) {
                        throw new IllegalArgumentException();
                    }
                    isFragmentStarts = true;
                } else if (line.trim().startsWith("}")) {

                    if (isManifestStarts) {
                        manifest = parseByteArray(strData);
                        strData = "";
                        isManifestStarts = false;
                    }

                    if (isFragmentStarts) {
                        fragments.add(parseByteArray(strData));
                        strData = "";
                        isFragmentStarts = false;
                    }

                } else if (isManifestStarts || isFragmentStarts) {
                    strData += line;
                    continue;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The parameter holds the full file name built by the constructor.
     */
    private void parse(final String taName) {

        try (BufferedReader in = new BufferedReader(new InputStreamReader(SecurityProxy.getInstance()
        			.getInputStream(taName)))) {

            String line = null;
            String strData = "";
            boolean isManifestStarts = false;
            boolean isFragmentStarts = false;

            // Lines are trimmed only for the prefix tests; block lines are stored untrimmed and
            // joined with no separator, so a hex list split across lines needs its commas at the
            // line ends.
            while ((line = in.readLine()) != null) {

                if (line.trim().startsWith(PAYLOAD_VERSION)) {
                    parsePayloadVersion(line);
                } else if (line.trim().startsWith(MANIFEST_DATA)) {

                    // Blocks can't nest: a second marker before the closing "}" rejects the file.
                    if (isManifestStarts || isFragmentStarts) {
                        throw new IllegalArgumentException();
                    }
                    isManifestStarts = true;
                } else if (line.trim().startsWith(FRAGMENT_DATA)) {

                    if (isManifestStarts || isFragmentStarts) {
                        throw new IllegalArgumentException();
                    }
                    isFragmentStarts = true;
                } else if (line.trim().startsWith("}")) {

                    if (isManifestStarts) {
                        // A later manifest block replaces an earlier one.
                        manifest = parseByteArray(strData);
                        strData = "";
                        isManifestStarts = false;
                    }

                    if (isFragmentStarts) {
                        fragments.add(parseByteArray(strData));
                        strData = "";
                        isFragmentStarts = false;
                    }

                } else if (isManifestStarts || isFragmentStarts) {
                    strData += line;
                    continue;
                }
            }
        } catch (Exception e) {
            // Every exception, including the IllegalArgumentExceptions thrown above, is replaced
            // by a new one with no cause or message, so callers can't tell the failures apart.
            throw new IllegalArgumentException();
        }
    }

    private void parsePayloadVersion(final String line) {

        // The line has to hold exactly one colon, the one in the marker: "payload version : 1A"
        // splits into two parts, and "1A" parses as hex 26.
        String[] strs = line.split(":");
        if (strs.length != 2) {
            throw new IllegalArgumentException();
        }
        try {
            payloadVersion = Integer.parseInt(strs[1].trim(), 16);
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException();
        }
    }

    private byte[] parseByteArray(final String data) {

        // The collected text has to contain exactly one "{"; the part after it is split on commas,
        // and each entry loses its first two characters (the 0x prefix) before being parsed as
        // hex. Example: "{0x1F, 0xA0" gives 31 and 160, stored as the bytes 31 and -96.
        String[] strs = data.split("\\{");
        if (strs.length != 2) {
            throw new IllegalArgumentException();
        }
        try {
            String[] strHexs = strs[1].trim().split(",");
            byte[] result = new byte[strHexs.length];
            for (int index = 0; index < strHexs.length; index++) {
                String hex = strHexs[index].trim().substring(2, strHexs[index].trim().length());
                result[index] = (byte) (Integer.parseInt(hex, 16) & 0xFF);
            }
            return result;
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * get manifest
     * 
     * @return manifest
     */
    public byte[] getManifest() {
        // Returns the stored array itself, not a copy.
        return manifest;
    }

    /**
     * get fragments
     * 
     * @return fragments
     */
    public List<byte[]> getFragments() {
        // Returns the live list, so changes made by a caller show up in later calls.
        return fragments;
    }

    /**
     * get payload version
     * 
     * @return payload version
     */
    public int getPayloadVersion() {
        return payloadVersion;
    }

    /**
     * get trust anchor update file map
     * 
     * @return trust anchor update file map
     */
    public static LinkedHashMap<Integer, String> getTrustAnchorUpdateFileMap() {
        return trustAnchorUpdateFileMap;
    }
}
