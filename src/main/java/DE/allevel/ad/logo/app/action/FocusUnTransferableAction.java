package DE.allevel.ad.logo.app.action;

/**
 * Falls ein ActionManager ein ComponentTransferAction invoked, 
 * wenn eine JComponente außerhalb des (DrawingView) fokussiert ist, so geht der Fokus 
 * verloren. Um dem vorzubeugen, werden entsprechende Actions hier gelistet und 
 * im Actionmanager behandelt.
 */
public interface FocusUnTransferableAction {

}
