/*
 * Keeps one shared, lazily created map from a message block number string to the line numbers
 * recorded under it. Callers add entries one at a time, read the live map through the getter and
 * empty it with the clear method, so every caller of getInstance sees the same entries until the
 * map is cleared.
 */
package DE.allevel.ad.logo.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadInfoManager {

    private static DownloadInfoManager instance = null;
    private Map<String, List<Integer>> discardUnicodesMessages = null;

    private DownloadInfoManager() {
        discardUnicodesMessages = new HashMap<String, List<Integer>>();
    }

    public static DownloadInfoManager getInstance() {
        // The first call creates the single instance, and every later call returns it.
        if (instance == null) {
            instance = new DownloadInfoManager();
        }
        return instance;
    }

    /**
     * Returns the live map itself, so changes made through it change this manager's state.
     */
    public Map<String, List<Integer>> getDiscardUnicodesMessages() {
        return discardUnicodesMessages;
    }

    public void addDiscardUnicodeMessage(String messageBlockNumber, int lineNumber) {
        List<Integer> lines = discardUnicodesMessages.get(messageBlockNumber);
        if (lines == null) {
            lines = new ArrayList<Integer>();
            lines.add(lineNumber);
            discardUnicodesMessages.put(messageBlockNumber, lines);
        } else {
            lines.add(lineNumber);
            // The list was already changed in place above, so this keeps the same list under the
            // key; a repeated line number is simply appended again, e.g. adding ("B3", 5) twice
            // gives [5, 5].
            discardUnicodesMessages.replace(messageBlockNumber, lines);
        }
    }

    public void clearDiscardUnicodesMessages() {
        discardUnicodesMessages.clear();
    }
}
