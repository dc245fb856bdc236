package DE.allevel.ad.logo.model;

/**
 * Parameter table of this generation: it has the same blocks and items as the table it extends.
 */
public class ParameterItemTableLogo8 extends ParameterItemTableLogo7
{
}
