/*
 * Keeps a most-recently-used list of host IP strings with the newest at index 0; setHostIP caps
 * the list at MAX_HOST_IP_COUNT entries, and getHostIP returns the newest entry or "" when the
 * list is empty.
 */
package DE.allevel.ad.logo.model;

import java.util.ArrayList;

public class HostIPSetting {

    public static final int MAX_HOST_IP_COUNT = 16; 

    private ArrayList<String> availableHostIPList = new ArrayList<String>();

    public HostIPSetting() {
    }

    /**
     * Getter
     * 
     * @return Host IP
     */
    public String getHostIP() {
        if (availableHostIPList == null) {
            availableHostIPList = new ArrayList<String>();
        }
        return availableHostIPList.size() > 0 ? availableHostIPList.get(0) : "";
    }

    /**
     * @param hostIP
     *            IP of the Host.
     */
    public void setHostIP(String hostIP) {
        hostIP = hostIP.replace(" ", "");
        if (availableHostIPList == null) {
            availableHostIPList = new ArrayList<String>();
            
            availableHostIPList.add(hostIP);
        }
        else {
            // A repeated address is moved to the front instead of being duplicated: with [A, B],
            // setting B gives [B, A]. When the list already holds 16 entries, the last (oldest)
            // one is dropped before the insert.
            if (availableHostIPList.contains(hostIP)) {
                availableHostIPList.remove(hostIP);
            }
            if(availableHostIPList.size() == MAX_HOST_IP_COUNT) {
                availableHostIPList.remove(availableHostIPList.size() - 1);
            }
            
            availableHostIPList.add(0, hostIP);
        }
    }

    public ArrayList<String> getAvailableHostIPList() {
        return availableHostIPList;
    }

    public void setAvailableHostIPList(ArrayList<String> availableHostIPList) {
        // Stores the given list itself, not a copy, so later changes the caller makes to it show
        // up here.
        this.availableHostIPList = availableHostIPList;
    }
}
