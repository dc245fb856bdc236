/*
 * Model for one text document: it keeps the text and the file it belongs to, and tells registered
 * ModelFileListeners when the file is replaced or a saved-status change is reported.
 */
package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.util.UntitledFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TextModel implements Model
{
	private File fFile;
	private boolean fModified;
	private List fModelFileListners;
	private String fText;
	
	
	
	public void addModelFileListener(ModelFileListener modelFileListener)
	{
		// Listeners equal to one already registered are not added twice.
		if(!getModelFileListeners().contains(modelFileListener)){
			getModelFileListeners().add(modelFileListener);
		}
	}

    public File getFile()
	{
		if(this.fFile==null){
			// Without an assigned file, an UntitledFile is created on first access and kept from
			// then on.
			this.fFile = new UntitledFile();
		}
		
		return this.fFile;
	}

    public void removeModelFileListener(ModelFileListener mfcl)
	{
    	getModelFileListeners().remove(mfcl);
		
	}

    public void setFile(File file)
	{
		// Listeners are told before the field changes, and the old file passed is the raw field,
		// which is null if getFile was never called.
		this.fireModelFileChangedEvent(fFile, file);
		this.fFile=file;
	}
    
    public boolean isModified()
	{
		return this.fModified;
	}
    
    protected void fireModelEvent(){
    	
    }		

    public void setModified(boolean modified)
	{
		
	}
	
	public void fireModelFileChangedEvent(File oldFile, File newFile){
    	// Notifying from a copy lets a listener add or remove listeners during the callback
    	// without a ConcurrentModificationException.
    	List clone = new ArrayList(getModelFileListeners());
    	
    	for(Iterator i =clone.iterator();i.hasNext();){
    		((ModelFileListener)i.next()).modelFileChanged(this, oldFile, newFile);
		}
    }

    public void fireModelSavedStatusChangedEvent(
		boolean oldStatus,
		boolean newStatus)
	{
    	
    	List clone = new ArrayList(getModelFileListeners());
    	
    	for(Iterator i =clone.iterator();i.hasNext();){
    		((ModelFileListener)i.next()).modelFileSavedStatusChanged(this, oldStatus, newStatus);
		}
	}

	public List getModelFileListeners()
	{
		if(this.fModelFileListners==null){
			this.fModelFileListners = new ArrayList(2);
		}
		
		return this.fModelFileListners;
	}

	public String getText()
	{
		return this.fText;
	}

	/**
	 * @param text The fText to set.
	 */
	public void setText(String text)
	{
		// The event fires before the new text is stored, so a listener calling getText still sees
		// the old text; the new status passed is always true.
		fireModelSavedStatusChangedEvent(fModified, true);
		
		this.fText = text;		
	}
}
