package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.net.model.device.EthernetDevice;

import java.io.File;

public class UntitledFile extends File
{
  /**
  * new class for Untitled File to control 
  * the increment of the Untitled number
  * usage: if you need a filename with the name prexif Untitled
  **/

   static final long serialVersionUID = -3270674551216262127L;
   
   private int serializedDataVersion = 1;
   
   protected static int cUntitledFileNumber = 1;
  
   public UntitledFile() {
      super(checkFileNumber(Global.UNTITLED_NAME));
   }
  
  /**
   * Appends the lowest number, starting from the current counter, that no open view uses as its
   * file name with the extension stripped. Setting i to -1 rescans every view, because the raised
   * number may match a view already passed. The counter is static and only grows. Example: with
   * views name+1 and name+2 open and the counter at 1, the result is name+3.
   */
  private static String checkFileNumber(String name) {
	 Object[] views = Application.getInstance().getActiveMDIManager().getViews().toArray();
	 View testView = null;
	 String treeNodeName=null;
	 for(int i=0;i<views.length;i++){
		 testView = (View)views[i];
		 treeNodeName =  Util.stripFileExtension(testView.getModel().getFile().getName());
		 // name taken: try the next number and rescan all views
		 if(treeNodeName.equals(name+cUntitledFileNumber)){cUntitledFileNumber++; i=-1;}
	 }
     return name+cUntitledFileNumber;
  }  
   
  public UntitledFile(EthernetDevice device){
	   super(device.getName()+" "+Global.UNTITLED_PROJECT_NAME);
	  }    
   
  public UntitledFile(String name) {
      super(name);
   }
   /**
    *   can be overrride because File.toString uses
   the path instr. String.<br>
   Classes such as JFileChooser for example calls this
   method and displays the return string in their file list.
   */
   public String toString(){
	  return (getName());
   }
   
   /**
    *   can be overrride because File.getPath
   many classes ( eg. DirectoryChooser ) that use the path getter,
   to create an Untitled.project object !
   */
    public String getPath(){
	  return (getName());
   }
}
