/*
 * Makes a JButton that paints its border only while the mouse is over it and the button is
 * enabled; each constructor calls init, which hides the border and focus ring and adds the
 * listeners that switch the border.
 */
package DE.allevel.ad.logo.app.comp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class RolloverButton extends JButton {
    public RolloverButton() {
        super();
        init();
    }
    
    public RolloverButton(String name) {
        super(name);
        init();
    }
    
    public RolloverButton(String name, Icon icon) {
        super(name, icon);
        init();
    }
    
    public RolloverButton(Icon icon) {
        super(icon);
        init();
    }
    
    public void init() {
        setBorderPainted(false);
        setFocusPainted(false);
        final JButton button = this;
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                // A disabled button gets no border on hover, but leaving always clears it.
                if (isEnabled()) {
                    button.setBorderPainted(true);
                }
            }
            public void mouseExited(MouseEvent me) {
                button.setBorderPainted(false);
            }
        });
        addAncestorListener(new AncestorListener(){
            public void ancestorAdded(AncestorEvent event){
            }
            
            public void ancestorMoved(AncestorEvent event) {
            }
            
            // On removal from the hierarchy no exit may arrive, so the hover border is cleared
            // here instead.
            public void ancestorRemoved(AncestorEvent event){
                setBorderPainted(false);
            }
        });
    }
}
