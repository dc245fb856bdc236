package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.util.Util;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * IP field for subnet masks. An empty field is prefilled with a /24 mask when it gains focus.
 */
public class SubnetMaskJTextField extends IPAddressJTextField {

    public SubnetMaskJTextField ()
    {
        addFocusListener(new SubnetFocusListener());
    }
              
    // if new subnet mask empty, then fill it.
    class SubnetFocusListener extends FocusAdapter 
    {
        public void focusGained(FocusEvent evt) 
        {            
            String subnet = ((JTextComponent)evt.getSource()).getText();
            // The dotted blank pattern counts as empty, just like null or "".
            if (subnet == null  || subnet.equals("") || subnet.equals("   .   .   .   ")) 
            {
                ((JTextComponent)evt.getSource()).setText("255.255.255.  0");
            }
        }
    }      
    
    /*
     * check the subnet mask is legal
     */
    public static boolean isSubnetLegal(String subnet) {
       if (!isIPAddressLegal(subnet)) 
           return false; 
       
      // if it is 255.255.255.255, return false
       if("255.255.255.255".equals(subnet))
          return false; 
      
       String[] subnets = subnet.split("\\.");  
       
     // first field should be 255 if it is legal 
       if(!"255".equals(subnets[0])) 
        return false;
              
      // convert it to binary String, check if zeros are after ones 
       String binarySubnet = "";
       for (String each : subnets) {
           if (each == null || each.equals("")) 
               return false;
           binarySubnet = binarySubnet.concat(Util.addLeadingZeros(Integer.toBinaryString(Integer.valueOf(each)), 8));
        }
       
       int last = binarySubnet.lastIndexOf("1");
       
       if (binarySubnet.substring(0,last+1).contains("0") || binarySubnet.substring(last+1).contains("1")) {
          return false;
       }
      
      return true;
   } 
}
