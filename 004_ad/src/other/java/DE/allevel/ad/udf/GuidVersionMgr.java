/*
 * Keeps a history of block guids by version in a TreeMap whose keys are version strings packed
 * into longs, so the last key is the highest version. The getters read the newest entry, find the
 * version of a guid, or list all pairs in version order. compareTo relates two histories by their
 * oldest pair and their lengths. read and write persist the map as a count followed by key and
 * guid pairs.
 */
package DE.allevel.ad.udf;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class GuidVersionMgr implements Serializable, Storable {
	private static final long serialVersionUID = 1L;
	private SortedMap<Long, Long> map = new TreeMap<Long, Long>();

	public static final int GUID_COMPARE_LOWER = -1;
	public static final int GUID_COMPARE_EQUAL = 0;
	public static final int GUID_COMPARE_HIGHER = 1;
	public static final int GUID_COMPARE_NO_INTER = 2;

	public GuidVersionMgr() {
	};

	/**
	 * A guid given without a version is filed under "1.0.0".
	 */
	public GuidVersionMgr(long guid) {
		map.put(getLongValueOfVer("1.0.0"), guid);
	}

	public GuidVersionMgr(long guid, String version) {
		map.put(getLongValueOfVer(version), guid);
	}

	public boolean containsGuid(long guid) {

		return map.containsValue(guid);
	}

	/**
	 * Returns "" for an empty history.
	 */
	public String getVersion() {
		if (map.isEmpty()) {
			return "";
		}
		return getVersionFromLong(map.lastKey());
	}

	/**
	 * Scans in version order, so it returns the lowest version holding the guid, or null if there
	 * is none.
	 */
	public String getVersion(long guid) {
		for (Map.Entry<Long, Long> entry : map.entrySet()) {
			if (entry.getValue() == guid) {
				return GuidVersionMgr.getVersionFromLong(entry.getKey());
			}
		}
		return null;
	}

	/**
	 * Get the most recent block guid.
	 */
	public long getGuid() {
		// Returns 0 when nothing is recorded.
		if (map.size() == 0) {
			return 0;
		}
		return map.get(map.lastKey());
	}

	/**
	 * A version that is already present has its guid replaced.
	 */
	public void addGuid(String version, long guid) {
		map.put(getLongValueOfVer(version), guid);
	}

	public List<GuidVerPair> getGuidMap() {
		List<GuidVerPair> list = new ArrayList<GuidVerPair>();
		for (Map.Entry<Long, Long> entry : map.entrySet()) {
			list.add(new GuidVerPair(entry.getValue(), getVersionFromLong(entry.getKey())));
		}
		return list;
	}

	/**
	 * Returns NO_INTER when the lowest-version pairs differ; otherwise ranks by entry count, so
	 * the longer history is HIGHER.
	 */
	public int compareTo(GuidVersionMgr anotherMgr) {
		if (!getGuidMap().get(0).equals(anotherMgr.getGuidMap().get(0))) {
			return GUID_COMPARE_NO_INTER;
		} else if (getGuidMap().size() == anotherMgr.getGuidMap().size()) {
			return GUID_COMPARE_EQUAL;
		} else if (getGuidMap().size() > anotherMgr.getGuidMap().size()) {
			return GUID_COMPARE_HIGHER;
		} else {
			return GUID_COMPARE_LOWER;
		}
	}

	public boolean isSpecified() {
		return map.size() > 0;
	}

	/**
	 * Needs three numeric dot-separated parts; fewer parts or a non-number throws.
	 */
	public static long getLongValueOfVer(String ver) {
		String[] vers = ver.split("\\.");
		long high = Integer.parseInt(vers[0]);
		long mid = Integer.parseInt(vers[1]);
		long low = Integer.parseInt(vers[2]);
		// Packs "a.b.c" as a<<32 plus b<<16 plus c, e.g. "1.2.3" gives 4294967296 + 131072 + 3 =
		// 4295098371.
		return (high << 32) + (mid << 16) + low;
	}

	public static String getVersionFromLong(long value) {
		// Reverses the packing 16 bits per part: 4295098371 yields 1, 2 and 3, so "1.2.3".
		return "" + ((value >> 32) & 0xffff) + "." + ((value >> 16) & 0xffff) + "." + (value & 0xffff);
	}

	public static class GuidVerPair extends Pair<Long, String> {

		public GuidVerPair(Long guid, String version) {
			super(guid, version);
		}

		/**
		 * Hashes only the guid and ignores the version string.
		 */
		public int hashCode() {
			return first.hashCode();
		}

	}
	
	public void read(StorableInput dr) throws IOException {
		int mapSize = dr.readInt();
		if (mapSize > 0) {
			for (int i = 0; i < mapSize; i++) {
				// Java evaluates arguments left to right, so the key is read before the guid,
				// matching write; entries are added to whatever the map already holds.
				map.put(dr.readLong(), dr.readLong());
			}
		}
	}

	public void write(StorableOutput dw) {
		dw.writeInt(map.size());
		for (Map.Entry<Long, Long> entry : map.entrySet()) {
			dw.writeLong(entry.getKey());
			dw.writeLong(entry.getValue());
		}
	}
}
