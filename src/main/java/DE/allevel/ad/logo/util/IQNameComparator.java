/*
 * Orders strings by first character, then by second character when both are letters, otherwise
 * shorter first, with equal lengths compared lexically; each string needs at least two characters.
 */
package DE.allevel.ad.logo.util;

import java.util.Comparator;

public class IQNameComparator implements Comparator<String> {

	public int compare(String v_name, String h_name) {

		if (v_name.charAt(0) > h_name.charAt(0))
			return 1;
		else if (v_name.charAt(0) < h_name.charAt(0))
			return -1;
		else {

			if (Character.isLetter(v_name.charAt(1))
					&& Character.isLetter(h_name.charAt(1))
					&& v_name.charAt(1) > h_name.charAt(1))
				return 1;
			else if (Character.isLetter(v_name.charAt(1))
					&& Character.isLetter(h_name.charAt(1))
					&& v_name.charAt(1) < h_name.charAt(1))
				return -1;
			else {

				// Reached on a second-character tie or a non-letter, so "a10" sorts after "a9" by
				// length.
				if (v_name.length() == h_name.length())
					return v_name.compareTo(h_name);
				else if (v_name.length() > h_name.length())
					return 1;

				return -1;
			}
		}

	}
}
