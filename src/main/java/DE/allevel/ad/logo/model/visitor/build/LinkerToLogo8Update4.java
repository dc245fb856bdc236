/*
 * Linker for this update that adds nothing to LinkerToLogo8Update3; the constructor passes the
 * hardware straight through.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.Hardware;

/**
 * Linker of this hardware update: parameters and messages are laid out as in the previous
 * update; the network and e-mail data are written by CompilerToLogo8Update4.
 */
public class LinkerToLogo8Update4 extends LinkerToLogo8Update3 {
	/**
	 * Constructor
	 *
	 * @param hw The hardware for linker
	 */
	public LinkerToLogo8Update4(Hardware hw) {
		super(hw);
	}
}
