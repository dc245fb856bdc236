/*
 * Base for records that serialize themselves at given offsets. The public pair locates the
 * index-th registered slot through a fresh MemV8_1 and returns false when the type is unregistered
 * or the index is out of range.
 */
package DE.allevel.ad.logo.fw.mram81;

import DE.allevel.ad.logo.util.Memory;

public abstract class Entry
{
	public boolean Compile2Memory(Memory _mem,int _offset,int _index)
	{
		MemV8_1 m=new MemV8_1();
		m.SetMemory(_mem,_offset);
		return m.SetEntry(this,_index);
	}
	
	public boolean DeCompileFromMemory(Memory _mem,int _offset,int _index)
	{
		MemV8_1 m=new MemV8_1();
		m.SetMemory(_mem,_offset);
		return m.GetEntry(this,_index);
	}

	abstract void CompileIntoMemory(int _offset,Mem _mem);
	abstract void DeCompileFromMemory(int _offset,Mem _mem);
}
