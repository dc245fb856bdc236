/*
 * Constant-true input node: compiling it yields a HighBlock in the function plan, created once and
 * recorded against the contact-plan block it stands for.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.HighBlock;

/**
 *
 * Special <code>InputNode</code> that represents a defined 'true' value.
 *
 * @see InputNode
 */
public class HighNode extends InputNode {
	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler)
	{
		if(fFupBlock == null) {
			fFupBlock = new HighBlock();
			wd.insert(fFupBlock);
			compiler.getBlockTranslationDict().put(fKopBlock, fFupBlock);
		}
		return fFupBlock;
	}

	public HighNode()
	{
	}

	/**
	 * CompilerKopToFup passes the left power rail's block here.
	 */
	public HighNode(Block kopBlock) {
		fKopBlock = kopBlock;
	}

	public String getDescriptor()
	{
		return "High";
	}
}
