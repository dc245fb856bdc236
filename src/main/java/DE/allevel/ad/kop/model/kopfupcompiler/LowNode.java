/*
 * Constant-false input node: compiling it inserts a single LowBlock once; unlike HighNode, it adds
 * no entry to the translation table.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.LowBlock;

public class LowNode extends InputNode
{
	public Block compileToFup(WiringDiagram wd, CompilerKopToFup compiler)
	{
		if(fFupBlock == null) {
			fFupBlock = new LowBlock();
			wd.insert(fFupBlock);
		}
		return fFupBlock;
	}

	public String getDescriptor()
	{
		return "low";
	}
}
