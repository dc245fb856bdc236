package CH.ifa.draw.util;

import java.io.IOException;

/**
 * This interface is used to externalize a class.
 *
 * <b>Interface:</b>
 * <ul>
 *    <li>read(StorableInput input): initialize instance</li>
 *    <li>write(StorableOutput output): externalize instance</li>
 * </ul>
 */
public interface Storable {

	/**
	 * Initializes this existing instance from the input and may throw IOException, while write
	 * declares no checked exception.
	 */
	void read(StorableInput input) throws IOException;
	void write(StorableOutput output);
}
