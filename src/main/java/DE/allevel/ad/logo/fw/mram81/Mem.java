/*
 * Translates absolute layout offsets into reads and writes on a Memory buffer. It also keeps a
 * table of registered record types, keyed by simple class name, with each type's offset, size and
 * count. Entries call the Put and Load helpers with absolute offsets, and each helper subtracts
 * the base set by SetMemory, so the buffer may hold any window of the layout. SetMemory must be
 * called before any Put or Load, and subclasses fill the table in their constructors.
 */
package DE.allevel.ad.logo.fw.mram81;

import DE.allevel.ad.logo.util.Memory;

import java.lang.reflect.Array;
import java.util.HashMap;

public class Mem
{
	/**
	 * Class.toString gives "class " plus the full name, so the text after the last dot is the
	 * simple name, such as "Tracedata". Two types with the same simple name would share one table
	 * slot.
	 */
	private static String GetClassShortName(Class<?> clsObj)
	{
		String entryClassName=clsObj.toString();
		int pos=entryClassName.lastIndexOf(".");
		return entryClassName.substring(pos+1);
	}

	private AccessableEntryRecord GetEntryRecord(Entry _entry)
	{
		if(_entry==null)
			return null;
		return GetEntryRecord(_entry.getClass());
	}

	public AccessableEntryRecord GetEntryRecord(Class<?> clsObj)
	{
		return GetAccessableEntry(GetClassShortName(clsObj));
	}
	
	/**
	 * A second registration under the same name replaces the first.
	 */
	protected void AddAccessableEntry(String _name,int _offset,int _size,int _count)
	{
		accessableEntries.put(_name, new AccessableEntryRecord(_name,_offset,_size,_count)); 
	}
	
	private AccessableEntryRecord GetAccessableEntry(String _name)
	{
		return accessableEntries.get(_name);
	}
	
	/**
	 * Returns -1 when the type has no registration.
	 */
	public int GetCount(Class<?> clsObj)
	{
		AccessableEntryRecord rec=GetEntryRecord(clsObj);
		if(rec==null)
			return -1;
		return rec.GetCount();
	}
	
	public void SetMemory(Memory _mem,int _offset)
	{
		m_mem=_mem;
		m_offset=_offset;
	}
	
	public boolean SetEntry(Entry _entry)
	{
		AccessableEntryRecord rec=GetEntryRecord(_entry);
		if(rec==null)
			return false;
		_entry.CompileIntoMemory(rec.GetOffset(),this);
		return true;
	}
	
	/**
	 * The slot address is the registered offset plus index times size. With Tracedata registered
	 * at 4122 with 28-byte slots and count 200, index 3 maps to 4206 and index 200 is refused.
	 */
	public boolean SetEntry(Entry _entry,int _index)
	
	{
		AccessableEntryRecord rec=GetEntryRecord(_entry);
		if((rec==null)||((_index<0)||(_index>=rec.GetCount())))
			return false;
		_entry.CompileIntoMemory(rec.GetOffset()+_index*rec.GetSize(),this);
		return true;
	}
	
	public boolean SetEntry(Entry[] _entry)
	{
		return true;
	}

	public boolean GetEntry(Entry _entry)
	{
		AccessableEntryRecord rec=GetEntryRecord(_entry);
		if(rec==null)
			return false;
		_entry.DeCompileFromMemory(rec.GetOffset(),this);
		return true;
	}

	public boolean GetEntry(Entry _entry,int _index)
	{
		AccessableEntryRecord rec=GetEntryRecord(_entry);
		if((rec==null)||((_index<0)||(_index>=rec.GetCount())))
			return false;
		_entry.DeCompileFromMemory(rec.GetOffset()+_index*rec.GetSize(),this);
		return true;
	}
	
	/**
	 * Subtracting the base turns the absolute offset into a buffer position, so with base 10521
	 * the offset 10569 becomes position 48.
	 */
	public void PutByte(int _offset,int _value)
	{
		m_mem.setPosition(_offset-m_offset);
		m_mem.put(_value);
	}

	public void PutWord(int _offset,int _value)
	{
		m_mem.setPosition(_offset-m_offset);
		m_mem.putWord(_value);
	}

	public void PutDWord(int _offset,int _value)
	{
		m_mem.setPosition(_offset-m_offset);
		m_mem.putDoubleWord(_value);
	}

	/**
	 * Sizes other than 1, 2 or 4 write nothing.
	 */
	public void PutInteger(int _offset,int _value,int _size)
	{
		switch(_size)
		{
		case 1:
			PutByte(_offset,_value);
			break;
		case 2:
			PutWord(_offset,_value);
			break;
		case 4:
			PutDWord(_offset,_value);
			break;
		}
	}

	public void PutEntry(int _offset,Entry _entry)
	{
		if(_entry==null)
			return;
		_entry.CompileIntoMemory(_offset,this);
	}

	/**
	 * Writes at most as many elements as the array holds, and PutEntry skips null elements.
	 */
	public void PutEntries(int _offset,Entry[] _entry,int _size,int _count)
	{
		int i;

		if(_entry==null)
			return;
		_count=Math.min(_entry.length,_count);
		for(i=0;i<_count;i++)
			PutEntry(_offset+i*_size,_entry[i]);
	}
	
	public void PutIntegers(int _offset,int[] _value,int _size,int _count)
	{
		int i;

		if(_value==null)
			return;
		_count=Math.min(_value.length,_count);
		for(i=0;i<_count;i++)
			PutInteger(_offset+i*_size,_value[i],_size);
	}
	
	public int LoadByte(int _offset)
	{
		return m_mem.get(_offset-m_offset);
	}

	public int LoadWord(int _offset)
	{
		return m_mem.getWord(_offset-m_offset);
	}

	public int LoadDWord(int _offset)
	{
		return m_mem.getDoubleWord(_offset-m_offset);
	}

	/**
	 * Any other size yields -1.
	 */
	public int LoadInteger(int _offset,int _size)
	{
		switch(_size)
		{
			case 1:
				return LoadByte(_offset);
			case 2:
				return LoadWord(_offset);
			case 4:
				return LoadDWord(_offset);
		}
		return -1;
	}
	
	/**
	 * The registration only decides whether loading happens; the data is read at the given offset,
	 * not at the registered one. Instantiation needs an accessible no-argument constructor, and
	 * null is returned if it fails.
	 */
	public Entry LoadEntry(int _offset,Class<?> entryType)
	{
		AccessableEntryRecord rec=GetEntryRecord(entryType);
		if(rec==null)
			return null;
		Entry ret=null;
		try
		{
			ret=(Entry)entryType.newInstance();
		}
		catch(InstantiationException e)
		{
		}
		catch(IllegalAccessException e)
		{
		}
		if(ret==null)
			return null;
		ret.DeCompileFromMemory(_offset,this);
		return ret;
	}

	/**
	 * Returns _count slots every time; a slot is null when LoadEntry fails for that type.
	 */
	public Entry[] LoadEntries(int _offset,Class<?> entryType,int _size,int _count)
	{
		// typed array so callers can cast the result to the concrete entry array type
		Entry[] ret=(entryType!=null)?(Entry[])Array.newInstance(entryType,_count):new Entry[_count];
		int i;

		for(i=0;i<_count;i++)
			ret[i]=LoadEntry(_offset+i*_size,entryType);
		return ret;
	}
	
	public int[] LoadIntegers(int _offset,int _size,int _count)
	{
		int[] ret=new int[_count];
		int i;

		for(i=0;i<_count;i++)
			ret[i]=LoadInteger(_offset+i*_size,_size);
		return ret;
	}
	
	private Memory m_mem;
	private int m_offset;
	private HashMap<String,AccessableEntryRecord> accessableEntries=new HashMap<String,AccessableEntryRecord>();
}
