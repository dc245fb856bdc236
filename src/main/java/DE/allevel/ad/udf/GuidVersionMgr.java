package DE.allevel.ad.udf;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Maps packed version numbers to guids, sorted by key, so the last entry always holds the highest
 * version.
 */
public class GuidVersionMgr implements Serializable, Storable {
	private static final long serialVersionUID = 1L;

	// key: 64-bit value in which bits 32 and up hold the high part of the version,
	// bits 16-31 hold the middle part of the version
	// and bits 0-15 hold the lower part of the version
	// value: 64-bit value for guid
	private SortedMap<Long, Long> map = new TreeMap<Long, Long>();

	public GuidVersionMgr() {
	}

	public GuidVersionMgr(long guid) {
		// A guid given without a version is stored under 1.0.0.
		map.put(getLongValueOfVer("1.0.0"), guid);
	}

	public GuidVersionMgr(long guid, String version) {
		map.put(getLongValueOfVer(version), guid);
	}

	public boolean containsGuid(long guid) {
		return map.containsValue(guid);
	}

	/**
	 * 
	 * @return the biggest version number
	 */
	public String getVersion() {
		if (map.isEmpty())
			return "";
		return getVersionFromLong(map.lastKey());
	}

	public String getVersion(long guid) {

		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			// The map ascends by version, so a guid stored under several versions reports its
			// lowest one. The result is null when the guid is absent.
			if ((Long) entry.getValue() == guid) {
				long guidLong = (Long) entry.getKey();
				return getVersionFromLong(guidLong);
			}
		}
		return null;
	}

	public long getGuid() {
		// 0 stands for no guid when the map is empty.
		if (map.size() == 0)
			return 0;
		return map.get(map.lastKey());
	}

	public void addGuid(String version, long guid) {
		// A version that is already present has its guid replaced.
		map.put(getLongValueOfVer(version), guid);
	}

	public List<GuidVerPair> getGuidMap() {
		List<GuidVerPair> list = new ArrayList<GuidVerPair>();
		// pair.getFirst(): guid; pair().getSecond(): version
		for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
			Entry entry = (Entry) it.next();
			GuidVerPair guidVerPair = new GuidVerPair((Long) entry.getValue(), getVersionFromLong((Long) entry.getKey()));
			list.add(guidVerPair);
		}
		return list;
	}

	public static final int GUID_COMPARE_LOWER = -1;
	public static final int GUID_COMPARE_EQUAL = 0;

	public static final int GUID_COMPARE_HIGHER = 1;

	public static final int GUID_COMPARE_NO_INTER = 2;

	/**
	 * Compare current manager to another manager
	 * 
	 * @param anotherMgr
	 *            another GuidVersionManager
	 * @return 0 if equal; 1 if current finds other's guid in its map; -1 if other finds current's guid in its
	 *         map; 2 if no intersection
	 */
	public int compareTo(GuidVersionMgr anotherMgr) {
		// Only the lowest-version pair of each manager is compared, and the result then depends on
		// entry counts alone. An empty map on either side throws IndexOutOfBoundsException.
		if (!getGuidMap().get(0).equals(anotherMgr.getGuidMap().get(0))) {
			return GUID_COMPARE_NO_INTER;
		}
		else if (getGuidMap().size() == anotherMgr.getGuidMap().size()) {
			return GUID_COMPARE_EQUAL;
		}
		else if (getGuidMap().size() > anotherMgr.getGuidMap().size()) {
			return GUID_COMPARE_HIGHER;
		}
		else {
			return GUID_COMPARE_LOWER;
		}
	}

	public boolean isSpecified() {
		return map.size() > 0;
	}

	// inner class
	public static class GuidVerPair extends Pair<Long, String> {
		public GuidVerPair(Long guid, String version) {
			super(guid, version);
		}

		@Override
		public int hashCode() {
			// The hash depends on the guid only, not on the version.
			return first.hashCode();
		}
	}

	/**
	 * Get the 64-bit value for a version string in the form x.x.x
	 */
	public static long getLongValueOfVer(String ver) {
		// Needs at least three dot-separated integers: fewer parts throw
		// ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException. For example,
		// "1.2.3" gives (1<<32)+(2<<16)+3 = 4295098371. Middle or low parts above 65535 spill into
		// the next field, so sorting by this value follows version order only while they fit in 16
		// bits.
		String[] vers = ver.split("\\."); //$NON-NLS-1$
		long high = Integer.parseInt(vers[0]);
		long mid = Integer.parseInt(vers[1]);
		long low = Integer.parseInt(vers[2]);
		return (high << 32) + (mid << 16) + low;
	}

	public static String getVersionFromLong(long value) {
		// Each part is masked to 16 bits, so a high part above 65535 does not survive a round
		// trip.
		return "" + ((value >> 32) & 0xFFFF) + "." + ((value >> 16) & 0xFFFF) + "." + (value & 0xFFFF); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/*******************************************************************************************************
	 * ***************************** Implementation of interface Storable **************************
	 ******************************************************************************************************/
	/**
	 * Read data from DrawRead object
	 */
	public void read(StorableInput dr) throws IOException {
		int mapSize = dr.readInt();
		if (mapSize > 0) {
			for (int i = 0; i < mapSize; i++) {
				// Arguments evaluate left to right, so the key is read before the value, which
				// matches the order of write. Entries are added to the current contents rather
				// than replacing them, and a count of zero or less reads nothing.
				map.put(dr.readLong(), dr.readLong());
			}
		}
	}

	/**
	 * Write data to DrawWrite object
	 */
	public void write(StorableOutput dw) {
		dw.writeInt(map.size());
		for (Entry<Long, Long> entry : map.entrySet()) {
			dw.writeLong(entry.getKey());
			dw.writeLong(entry.getValue());
		}
	}
}
