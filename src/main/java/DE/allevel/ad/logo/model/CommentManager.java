package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.model.block.HighBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Verwaltet die Kommentare zu den Blöcken, geschlüsselt nach dem Blocknamen.
 */
public class CommentManager implements Serializable {
	static final long serialVersionUID = 6650271596113012551L;
	private int commentManagerSerializedDataVersion = 2;
	
	/**
	 * liefert die Comment Parameter zu dem Block; fehlt er, wird er angelegt
	 * 
	 * @param block
	 * @return der Kommentar zu dem Block
	 */
	public CommentParameter getCommentParameter(Block block){
		// Only a lookup, yet it creates and stores an empty comment when none exists, so
		// containsCommentedForBlock is true afterwards.
		return getCommentParameter(getKey(block));
	}

	/**
	 * This is called when an ObjectInputStream tries to read this object.
	 * This is where we check the serializedDataVersion number and do any necessary conversions.
	 * This method must be private to work!
	 * 
	 * @param s
	 * @throws ClassNotFoundException
	 * @throws IOException
	 */
	private void readObject(ObjectInputStream s)throws ClassNotFoundException, IOException {
		s.defaultReadObject();
		// The field is set by defaultReadObject. A stream written without it leaves 0, which also
		// triggers the conversion.
		if(commentManagerSerializedDataVersion < 2) {
			commentManagerSerializedDataVersion = 2;
			
			// V2: remove leading zeroes in block names
			removeLeadingZeroesInBlockNames();
		}
	}

	private void removeLeadingZeroesInBlockNames() {
		Hashtable newCommentHashtable = new Hashtable(fHashtable.size());
		// "B007" becomes "B7". Zeros that are only followed by further zeros are consumed, so
		// "B000" becomes "B". Anything after the digits is kept as the postfix.
		Pattern p = Pattern.compile("(\\D*)(?:0*)(\\d*)(.*)");	//$NON-NLS-1$
		for (Iterator iter = fHashtable.keySet().iterator(); iter.hasNext();) {
			String blockName = (String) iter.next();
			Object commentParameter = fHashtable.get(blockName);
			
			Matcher m = p.matcher(blockName);
			m.matches();
			String blockNumberPrefix = m.group(1);
			String blockNumberWithoutLeadingZeroes = m.group(2);
			
			// If two old names reduce to the same key, only one of their comments survives,
			// whichever the iteration reaches last.
			newCommentHashtable.put(blockNumberPrefix + blockNumberWithoutLeadingZeroes + m.group(3), commentParameter);
		}
		fHashtable = newCommentHashtable;
	}
	
	/**
     * Hashtable object that contains the comments which are associated with the
     * blocks. The key is the name of the block.
     * 
     */
    protected Hashtable	fHashtable = new Hashtable();
	    
    
    /**
     * Fügt einen Kommentar zu einem Block hinzu
     * 
     * @param block 
     *              der Block
     * @param commentParameter
     *              Kommentar zu dem Block
     * @return der bisherige Kommentar zu dem Block oder null
     */
    public CommentParameter addCommentParameter(Block block, CommentParameter commentParameter)
    {
    	// alle alten Listeners müssen geloescht werden
    	// sonst sammelt sich z.B. bei einer Rueckgaengig-Ausfuehrung eine Menge von alten Listeners
    	// an und die Signale stauen sich     	
    	removeCommentListeners(block);

        return (CommentParameter)fHashtable.put(getKey(block), commentParameter);
    }
    
    
    private Object getKey(Block block){
    	String blockString = ""; //$NON-NLS-1$
    	
    	// HighBlocks on hardware other than Logo7 take their number from the static
    	// HighBlock.getKeyNumber(), not from the block itself. Blocks with the same prefix and
    	// postfix therefore share one key.
    	if ((block instanceof HighBlock) && !(block.getHardware() instanceof Logo7)) {
    		blockString = block.getNumberPrefix()
			+ HighBlock.getKeyNumber() + block.getNumberPostfix();
    	}
    	else {
    		blockString = block.getNumberPrefix() + block.getNumber()
			+ block.getNumberPostfix();    		
    	}
    	
    	return blockString;
    }
    
    /**
     * liefert die zu dem Block optional angegebenen Kommentaren
     */
    private CommentParameter getCommentParameter(Object key)
    {
    	CommentParameter parameter = null;        

    	parameter = (CommentParameter)fHashtable.get(key);        
        
        // A missing entry is created and stored, so this never returns null.
        if (parameter == null)
        {
            CommentParameter commentParameter = new CommentParameter();
            fHashtable.put(key, commentParameter);            
            return commentParameter;
        }
        
        return parameter;
    }

    /**
     * liefert ob zu dem Block optional Kommentaren vorhanden ist.
     * 
     * @param block der Block
     */
    public boolean containsCommentedForBlock(Block block)
    {
    	return fHashtable.containsKey(getKey(block));
    }
    
    private void removeCommentListeners(Block block) {

    	CommentParameter commentParameter = (CommentParameter)fHashtable.get(getKey(block));
    	if (commentParameter == null) return;
    	
	    commentParameter.removeAllParameterSetListeners();
	    
	}

    
    /**
     * löscht den Kommentar für bei dem Block
     *  
     * @param block der Block
     */
    public void removeCommentParameter(Block block)
    {
    	// alle alten Listeners muessen geloescht werden
    	removeCommentListeners(block);
        fHashtable.remove(getKey(block));
    }
    
    
    
    /**
     * Gibt alle Kommentare auf der Konsole aus.
     */
    public void print() 
    {
		Enumeration keys = fHashtable.keys();
		Object key = null;
        
		while (keys.hasMoreElements())
		{
			key = keys.nextElement();
			System.out.println(key + " = " + fHashtable.get(key));
		}
    }
}
