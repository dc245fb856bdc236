package DE.allevel.ad.logo.util.zoomscale;

/**
 * Chooses how a zoom-scaled size is computed. Each constant's trailing comment states its rule.
 */
public enum CalculateType
{
	CALCULATE_SCALE,           // Only Scale
	CALCULATE_HEIGHT,          // All types, scale height
	CALCULATE_WIDTH,           // All types, scale width
	CALCULATE_REFERENCE_HEIGHT,  // Specify reference type to scale height
	CALCULATE_REFERENCE_WIDTH,   // Specify reference type to scale width
	CALCULATE_DEFAULT_100,     // The default will not scale when 100%
	CALCULATE_DEFAULT_150      // Enlarge the default icon height to 1.5 at 150%
}
