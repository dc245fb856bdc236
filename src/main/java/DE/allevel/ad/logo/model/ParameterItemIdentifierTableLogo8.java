/*
 * Reuses the Logo7 identifier mapping and lookups unchanged, adding no members of its own.
 */
package DE.allevel.ad.logo.model;

public class ParameterItemIdentifierTableLogo8 extends ParameterItemIdentifierTableLogo7 {
}
