package DE.allevel.ad.logo.model;

import java.io.IOException;
import java.util.Collection;

/**
 * Builds and manages instances of hardware.
 */
public abstract class HardwareFactory {
	private static HardwareFactory fInstance = null;

	/**
	 * Loaded by reflection on the first call and reused afterwards. Class.newInstance needs an
	 * accessible no-arg constructor and passes on any exception that constructor throws. The four
	 * caught failures are rethrown as IllegalArgumentException.
	 */
	public static HardwareFactory getInstance() throws IllegalArgumentException {
		if (fInstance == null)
			try {
				fInstance = (HardwareFactory) Class.forName("DE.allevel.ad.logo.model.LogoHardwareFactory").newInstance();
			} catch (NoSuchMethodError e) {
				throw new IllegalArgumentException("Class DE.allevel.ad.logo.model.LogoHardwareFactory does not seem to have a no-arg constructor");
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("No class: DE.allevel.ad.logo.model.LogoHardwareFactory");
			} catch (InstantiationException e) {
				throw new IllegalArgumentException("Cannot instantiate: DE.allevel.ad.logo.model.LogoHardwareFactory");
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Class (DE.allevel.ad.logo.model.LogoHardwareFactory) not accessible");
			}
		return fInstance;
	}

	/**
	 * Get the hardware with the identifier.
	 */
	public abstract Hardware getHardware(int identifier);

	/**
	 * Get an array with the resources' names.
	 */
	public abstract String[] getResourceNames();

	/**
	 * Create an instance of the hardware.
	 */
	public abstract Hardware createInstance();

	/**
	 *  Erzeugt einen Hardwarevertreter fuer die uebergebene Resource
	 * 	@param hardwareIDName - Name der Resource
	 * 	@return hardware - Einen Hardware Vertreter der einem Resourcen Namen enspricht
	 */
	public abstract Hardware createInstance(String hardwareIDName) throws IOException;

	/**
	 * Get an array with the available hardware.
	 */
	public abstract Hardware[] getAvailableHardware();

	/**
	 * Get the hardware with the highest order.
	 */
	public Hardware getMaxHardware() {
		// Sorts the array returned by getAvailableHardware in place. An empty array makes the
		// last-element access throw ArrayIndexOutOfBoundsException.
		Hardware[] hardware = this.getAvailableHardware();
		hardware = sort(hardware);
		return hardware[hardware.length - 1];
	}

	public abstract Collection getNames();

	//
	// Utility method
	//

	/**
	 * Sort this array in ascending order.<br>
	 *
	 */
	public Hardware[] sort(Hardware[] array) {
		int k = 0;

		// Insertion sort by getOrder, in place. Because the scan stops at an equal order, elements
		// with equal order keep their relative position. Example: orders 3,1,2 become 1,2,3.
		for (int i = 1; i < array.length; i++) {
			int j = i - 1;
			boolean gotPos = false;
			while (j >= 0)
				if (array[i].getOrder() < array[j].getOrder())
					j--;
				else {
					gotPos = true;
					break;
				}
			// If no element with a lower or equal order was found, the value goes to index 0.
			j = gotPos ? j + 1 : 0;
			Hardware val = array[i];
			for (k = i - 1; k >= j; k--)
				array[k + 1] = array[k];
			array[j] = val;
		}
		return array;
	}
}
