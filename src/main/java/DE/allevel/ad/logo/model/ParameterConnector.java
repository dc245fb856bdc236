/*
 * Implementers expose, and let callers replace, the ParameterItem that the connector stands for.
 */
package DE.allevel.ad.logo.model;

/**
 * Interface implemented by connectors that are bound to a ParameterItem of their block.
 */
public interface ParameterConnector {
    /** returns the parameter item this connector stands for */
    ParameterItem getParameterItem();

    void setParameterItem(ParameterItem parameterItem);
}
