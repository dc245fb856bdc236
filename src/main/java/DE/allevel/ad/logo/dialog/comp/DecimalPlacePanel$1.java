/*
 * Declares an empty package-private class with no fields or methods.
 */
package DE.allevel.ad.logo.dialog.comp;

class DecimalPlacePanel$1 {}
