package DE.allevel.ad.logo.textedit;

import DE.allevel.ad.logo.app.Model;
import DE.allevel.ad.logo.app.ModelFileListener;
import DE.allevel.ad.logo.util.UntitledFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ein Objekt der Klasse TextModel enthlt die Textdaten
 * (String). 
 *
 ***** siehe javadoc: Model  *****
 *
 * @see  Model
 * @see  TextView
 * @see  TextEditor
 */
public class TextModel implements Model{

	/**
	 * Liste der Listener des Models
	 */
	private List 		fModelFileListners;
	
	/**
	 * Gibt an, ob das Model geaendert wurde.
	 */
	private boolean 	fModified;
	
	
	/**
	 * Das Textstring.
	 */
	private String		fText;
	
	/**
	 * Das Dokument.
	 */
	private File		fFile;
	
	/**
	 * Erzeugt ein leeres Textmodell.
	 *
	 ***** siehe javadoc: Model	 *****
	 */
	public TextModel(){

	}
	
	
	/**
	 * Fk einen Listener des Modells hinzu.
	 *
	 * @param	e ModelFileListener
	 * @see		ModelFileListener
	 ***** siehe javadoc: Model  *****
	 */
	public void addModelFileListener(ModelFileListener e){
		
		// A listener already contained (by equals) is not added again, so each one is notified
		// once per event.
		if(!getModelFileListeners().contains(e)){
			
			
			getModelFileListeners().add(e);
		}
	
	}
	
	
	/**
	 * Entferne einen Listener des Modells.
	 *
	 @param	mfcl ModelFileListener
	 @see		ModelFileListener
	 *
	 ***** siehe javadoc: Model	 *****
	 */
	public void removeModelFileListener(ModelFileListener mfcl){
		
		// Nothing happens if the listener was never registered.
		getModelFileListeners().remove(mfcl);
	
	}
	

	/**
	 * Liefert das File des Models zurck.
	 *
	 ***** siehe javadoc: Model  *****
	 */
	public File getFile(){
		
		// Never returns null. Without a set file, an unnamed UntitledFile is created once and
		// kept.
		if(fFile == null){
			fFile = new UntitledFile();
		}
		
		return fFile;
		
	}
	
	
	/**
	 * Veranlasst das Setzen des File des Models.
	 *
	 @param	file Die neue File ...
	 *
	 ***** siehe javadoc: Model	 *****
	 */
	public void setFile(File file){
		
		// The field is passed, not getFile(), so oldFile is null if no file was set or read
		// before.
		fireModelFileChangedEvent(fFile, file);
		// darf erst nach dem Event passteren damit die 
		// Listener bend den Editors.modelChanged() callback
		// noch mit dem alten File bedient werden knnen.
		fFile = file;
	}
	
	
	/**
	 * GettET das Modified-Flag dieses Model.
	 *
	 * @return	Boolscher Wert - true wenn das Model geaendert wurde
     ***** siehe javadoc: Model  *****
	 */
	public boolean isModified(){
		
		// fModified is never assigned in this class, so this returns false.
		return fModified;
	
	}
	
	
	/**
	 * Leere Implementierung; loest kein Event aus.
	 */
	protected void fireModelEvent(){
		
		
	}


	/**
	 * Leere Implementierung; das Modified-Flag wird nicht veraendert.
	 *
	 * @param	modified Flag
     ***** siehe javadoc: Model  *****
	 */
	public void setModified(boolean modified){
		
		
	}
	
	
	/**
	 * Lst ein ModelFileChanged-Event aus.
	 *
	 ***** siehe javadoc: Model	 *****
	 */
	public void fireModelFileChangedEvent(File  oldFile, File newFile){
		
		// Listeners are notified from a copy. A listener may add or remove listeners during
		// notification without disturbing the iteration.
		List clone = new ArrayList(getModelFileListeners());
		
		Iterator iterator = clone.iterator();
		
		while(iterator.hasNext()){
			
			
			  ((ModelFileListener)iterator.next()).modelFileChanged(
										this, oldFile, newFile);
		
		}
	
	}
	
	
	/**
	 * Lst ein ModelSavedStatusChanged-Event aus.
	 *
	 ***** siehe javadoc: Model	 *****
	 */
	public void fireModelSavedStatusChangedEvent(boolean oldSavedStatus, boolean newSaveStatus){
		
		// verwende diese Liste zum sichere Ausfhren der Funktion
		List clone = new ArrayList(getModelFileListeners());
		Iterator iterator = clone.iterator();
		while(iterator.hasNext()){
		
			((ModelFileListener)iterator.next()).modelFileSavedStatusChanged(
			this, oldSavedStatus, newSaveStatus);
			
		}
			
	}


	/**
	 * Liefert die Liste, die alle Listener des Models speichert.
	 *
	 * @see DE.allevel.ad.logo.app.Model#getModelFileListeners()
	 */
	public List getModelFileListeners(){
		
	    if(fModelFileListners == null){
	    	
	        // Created on first use with capacity 2.
	        fModelFileListners = new ArrayList(2);
	        
	    }
	    
	    return fModelFileListners;
	    
	}


	/**
	 * Liefert den Text des Models.
	 * 
	 * @return	String - der Text des Textmodells
	 */
	public String getText() {
		
		// null until setText() has been called.
		return fText;
	
	}
	
	public void setText(String text){

		// The event fires before the text is stored, so a listener calling getText() still sees
		// the previous text. It fires on every call, including each edit from TextView.
		fireModelSavedStatusChangedEvent(fModified, true);
		
		fText = text;
	
	}
	
}
