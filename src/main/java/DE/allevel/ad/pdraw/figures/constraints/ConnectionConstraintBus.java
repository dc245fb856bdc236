package DE.allevel.ad.pdraw.figures.constraints;

/**
 * Interface for the predictor of a CS ethernet connection.
 */
public interface ConnectionConstraintBus
{
}
