/*
 * Empty package-private class with no fields or methods.
 */
package DE.allevel.ad.pdraw.standard;

class IconTextTooltip$1 {}
