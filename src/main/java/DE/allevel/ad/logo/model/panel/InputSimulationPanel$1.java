/*
 * An empty package-private class with no fields, methods or behavior.
 */
package DE.allevel.ad.logo.model.panel;

class InputSimulationPanel$1 {}
