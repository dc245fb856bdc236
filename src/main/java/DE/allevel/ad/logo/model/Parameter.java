/*
 * Base class for block parameters: it keeps a lazily created list of parameter-set listeners,
 * notifies them with a message text that defaults to getParameterText, and builds the editing
 * panels. Persistence and the parameter text are empty defaults that subclasses override.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.panel.ParameterPanel;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Parameter base class
 *
 */
public abstract class Parameter implements Serializable, Storable{
  
  static final long serialVersionUID = -1974908105414663506L;
  private int parameterSerializedDataVersion = 1;
  
         /**
          * Transient, so it is null after deserialization; every access goes through
          * getParameterSetListeners, which recreates it.
          */
         protected transient Vector fParameterSetListeners;
         
         
         /**
          * Parameter constructor comment.
          */
         public Parameter() 
         {
         }
         /**
          * addParameterSetListener method comment.
          */
         public void addParameterSetListener(ParameterSetListener l) 
         {
                   Vector parameterSetListeners = getParameterSetListeners();
                   // A listener already in the list is not added twice, so each listener is
                   // notified once per event.
                   if (!parameterSetListeners.contains(l)) 
                   {
                             parameterSetListeners.addElement(l);
                   }
         }
         
         /**
          * fireParameterSetEvent method comment.
          */
         public void fireParameterSetEvent() {
                   
                   fireParameterSetEvent(this.getParameterText());
         }
         
         /**
          * fireParameterSetEvent method comment.
          */
         public void fireParameterSetEvent(String message) {
                   // With no listeners, nothing is copied or notified.
                   if (!getParameterSetListeners().isEmpty()) {
                             Vector l;
                             synchronized (this) {
                                       // Notifying a copy lets a listener add or remove listeners
                                       // without changing the current pass.
                                       l = (Vector)fParameterSetListeners.clone();
                                       
                             }
                             for (int i = 0; i < l.size(); i++) {
                                       ParameterSetListener pul = (ParameterSetListener)l.elementAt(i);
                                       pul.parameterSet(this, message);
                             }
                   }
         }
         
         
         
         /**
          * getPanels method comment
          */
         public Vector getPanels(boolean simulationMode) {
                   Vector panels = new Vector();
                   try {
                             // If panel creation throws IOException, the trace is printed and the
                             // empty vector created above is returned.
                             panels = ParameterPanel.createPanels(this, simulationMode);
                   } 
                   catch (IOException e) {
                             e.printStackTrace();
                   }
                   
                   return panels;
                   
         }
         
         /**
          * getParameterSetListeners method comment
          */
         public Vector getParameterSetListeners() {
                   if (fParameterSetListeners == null) {
                             fParameterSetListeners = new Vector();
                   }
                   return fParameterSetListeners;
         }
         

         /**
          * Default text is empty; it is also the default message of fireParameterSetEvent().
          */
         public String getParameterText()
         {
            return "";
         }
         /* 
          * @see CH.ifa.draw.util.Storable#read(CH.ifa.draw.util.StorableInput)
          */
         public void read(StorableInput dr) throws IOException {
            
         }
         
         /**
          * removeAllParameterSetListeners method comment.
          */
         public void removeAllParameterSetListeners() {
                   getParameterSetListeners().removeAllElements();
         }
         /**
          * removeParameterSetListener method comment.
          */
         public void removeParameterSetListener(ParameterSetListener l) {
                   getParameterSetListeners().removeElement(l);
         }
         /**
          * write method comment.
          * @param dw CH.ifa.draw.util.StorableOutput
          */
         public void write(StorableOutput dw) {
            
         }

         public boolean isValueOrReference() {
            
            return false;
         }
}
