package DE.allevel.ad.logo.model.visitor.build;

/*******************************************************************************
 * Base class of the LOGO!-Compiler for LOGO! modules
 ******************************************************************************/
public class CompilerToLogo5 extends CompilerToLogo4 
{

}

// CompilerToLogo5
