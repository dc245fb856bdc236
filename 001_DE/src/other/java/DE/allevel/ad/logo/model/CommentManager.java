package DE.allevel.ad.logo.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains the comment parameter for every commented block.
 * The blocks are identified by block number.
 */
public class CommentManager implements Serializable {

	static final long serialVersionUID = 6650271596113012551L;
	
	/**
	 * The stored version of the serialized data of the CommentManager.
	 */
	// this field is used for saved documents.
	@SuppressWarnings("unused")
	private int commentManagerSerializedDataVersion = 2;
	
	public CommentParameter getCommentParameter(Block block) {
		return getCommentParameter(getKey(block));
	}
	
	/**
	 * Overwritten to update older versions of the serialized file.
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		s.defaultReadObject();
		
		// Files saved before version 2 are migrated once; the raised version is saved with the
		// document.
		if (commentManagerSerializedDataVersion < 2) {
			// now update
			commentManagerSerializedDataVersion = 2;		

			// older versions stored block names with leading zeroes
			removeLeadingZeroesInBlockNames();
		}
	}
	
	private void removeLeadingZeroesInBlockNames(){
		Hashtable newCommentHashtable = new Hashtable(fHashtable.size());
		Object commentParameter;
		String blockName;
		String blockNumberWithoutLeadingZeroes;
		
		// Example: "B007" gives prefix "B" and number "7", so the key becomes "B7"; "B000" becomes
		// "B". Anything after the digits is kept as the postfix.
		Pattern p = Pattern.compile("(\\D*)(?:0*)(\\d*)(.*)");
		
		for (Iterator iter = fHashtable.keySet().iterator(); iter.hasNext();) {
			blockName = (String)iter.next();
			commentParameter = fHashtable.get(blockName);
			Matcher m = p.matcher(blockName);
			m.matches();
			String blockNumberPrefix = m.group(1);
			blockNumberWithoutLeadingZeroes = m.group(2);
			// If two old keys collapse into the same new key, only one of their comments survives.
			newCommentHashtable.put(blockNumberPrefix
					+blockNumberWithoutLeadingZeroes + m.group(3), commentParameter);
		}
		
		fHashtable = newCommentHashtable;
	}
	
	/**
	 * Keys are the block name strings built by getKey; values are CommentParameter.
	 */
	protected Hashtable fHashtable = new Hashtable();
	
	public CommentParameter addCommentParameter(Block block, CommentParameter commentParameter) {
		return (CommentParameter) fHashtable.put(getKey(block), commentParameter);
	}
	
	private Object getKey(Block block) {
		// The key must have the same form the migration produces: prefix, number without leading
		// zeroes, postfix.
		String blockString = block.getNumberPrefix() + block.getNumber() + block.getNumberPostfix();
		return blockString;
	}
	
	private CommentParameter getCommentParameter(Object key) {
		CommentParameter parameter = null;
		parameter = (CommentParameter) fHashtable.get(key);
		// A lookup never returns null: it creates and stores an empty parameter, so
		// containsCommentedForBlock is true afterwards.
		if (parameter == null) {
			CommentParameter commentParameter = new CommentParameter();
			fHashtable.put(key, commentParameter);
			return commentParameter;
		}

		return parameter;
	}
	
	public boolean containsCommentedForBlock(Block block) {
		return fHashtable.containsKey(getKey(block));
	}
	
	public void removeCommentListeners(Block block) {
		CommentParameter commentParameter = (CommentParameter) fHashtable.get(getKey(block));
		// Blocks without a comment are ignored.
		if (commentParameter == null) {
			return;
		}
		commentParameter.removeAllParameterSetListeners();
	}
	
	public void removeCommentParameter(Block block) {
		fHashtable.remove(getKey(block));
	}

	public void print() {
		Enumeration keys = fHashtable.keys();
		Object key = null;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			System.out.println(key +" = " +fHashtable.get(key));
		}
	}
}
