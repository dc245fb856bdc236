package DE.allevel.ad.logo.model.cloud;

/**
 * Marker interface for register parameters.
 * 
 *
 */
public interface ICloudRegisterParameters {

	// Marker interface.
}
