/*
 * Shows a label that turns blue with a hand cursor while the mouse is over it and runs an Action
 * when clicked, both only while hasLink is true. One LabelMouseAdapter, made in init and added to
 * the label, reads hasLink from the enclosing label on each event, so setNeedLink takes effect at
 * the next hover or click.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;
import javax.swing.JLabel;

/**
 * A label that behaves like a link: it is highlighted while the mouse is over
 * it and runs its action when clicked. The action can be given in the
 * constructor or later with addAction. Clicking can be switched off with
 * setNeedLink(false).
 */
public class LinkedLabel extends JLabel {
		LabelMouseAdapter mouseAdapter;
    	private static final long serialVersionUID = 1L;
		private String normalText;
    	private String linkedText;
    	/**
    	 * True from construction; setNeedLink(false) stops both the highlight and the click
    	 * action.
    	 */
    	private boolean hasLink;
    	
    	public LinkedLabel(String text,Action action){
			super(text);
			this.hasLink=true;
			init(text,  action);
    	}
    	
    	public LinkedLabel(String text){
			super(text);
			this.hasLink=true;
			init(text,  null);
    	}
    	
    	public void setNeedLink(boolean value){
    		this.hasLink=value;
    	}

		/**
		 * Both constructors go through here, so each label gets exactly one adapter.
		 */
		private void init(String text,  Action action) {
			normalText=text;
			linkedText="<html><a>"+text+"</a></html>";
                        mouseAdapter=new LabelMouseAdapter(action);
			addMouseListener(mouseAdapter);
		}


    	
    
    	/**
    	 * Replaces the adapter's action rather than adding one; only the latest is run.
    	 */
    	public void addAction(Action action){
                    mouseAdapter.setAction(action);
                }
    	
    	/**
    	 * Always resets the text to the constructor text, so text set later with setText is
    	 * replaced on the next hover or exit.
    	 */
    	public void renderText(boolean hasLink){
    		if (hasLink){
    			this.setText(normalText);
    			this.setForeground(Color.BLUE);
    			this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    		}else{
    			
    			this.setText(normalText);
    			this.setForeground(Color.BLACK);
    			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		}
    	}
    	
    	/**
    	 * inner class for mouse listener
    	 */
    	class LabelMouseAdapter implements MouseListener{
                        private Action action;

                        public LabelMouseAdapter(Action action){
                            this.action=action;
                        }
                        
                        public void setAction(Action action){
                            this.action=action;
                        }
    		public void mouseEntered(MouseEvent e) {
    			LinkedLabel enteredLabel =(LinkedLabel)e.getSource();
    			// With hasLink false this draws the plain black look with the default cursor.
    			enteredLabel.renderText(hasLink);
    		}

    		public void mouseExited(MouseEvent e) {
    			LinkedLabel enteredLabel =(LinkedLabel)e.getSource();
                enteredLabel.renderText(false);
            }
    		
			public void mouseClicked(MouseEvent e) {
				
				if (!hasLink) return;
			

				LinkedLabel enteredLabel =(LinkedLabel)e.getSource();

				// A label built without an action does nothing on click until addAction supplies
				// one.
				if( action != null ) {
				      ActionEvent event = new ActionEvent(enteredLabel,
				                                          ActionEvent.ACTION_PERFORMED,
				                                          "mouseClick");
				      action.actionPerformed(event);
				}
    		}

			public void mousePressed(MouseEvent e) {
				
			}

			public void mouseReleased(MouseEvent e) {
				
			}
    		
    	}

}
