package DE.allevel.ad.logo.util;

public class SortUtil {
    private SortUtil() {
    }

    /**
     * sort the array by the toString method of Object
     * @param source the array to be sorted
     * @param ascending the sorting orientation
     */
    public static void insertSort(Object[] source, boolean ascending) {
        String temp;
        Object tempObject;
        int in, out;

        // Insertion sort on the toString values. Elements with equal strings are moved past each
        // other, so their original order is not kept. A null element throws NullPointerException.
        for (out = 1; out < source.length; out++) {
            tempObject = source[out];
            temp = tempObject.toString();
            in = out;

            if (ascending) {
                while ((in > 0) && (source[in - 1].toString().compareTo(temp) >= 0)) {
                    source[in] = source[in - 1];
                    in--;
                }
            } else {
                while ((in > 0) && (source[in - 1].toString().compareTo(temp) <= 0)) {
                    source[in] = source[in - 1];
                    in--;
                }
            }

            source[in] = tempObject;
        }
    }
}
