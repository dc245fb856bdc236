/*
 * Holds fixed size limits for UDF data and converts between a sparse encoding and a dense index.
 * The encoding covers three ranges, 0x81–0xA0, 0x1C1–0x200 and 0x321–0x330, which pack end to end
 * into the indexes 0–31, 32–95 and 96–111. Over those ranges getPackedIndex and getPAEncoding are
 * exact inverses, and both return -1 outside them.
 */
package DE.allevel.ad.logo.model.visitor.build;

public class UDFConstants {

	  public static final int MAX_TYPE = 32; 
      public static final int MAX_MACRO =64;
      
      public static final int GUID_LEN = 8;
      public static final int MACRO_NAME_LEN = 8;
      
      public static final int MACRO_USER_DEFINED_NAME_LEN = 8;
      
      public static final int PASSWORD_LEN =10;
      public static final int MAX_INPUT = 8;
      public static final int MAX_OUTPUT = 4;
      public static final int MAX_PARAM = 8;
	  public static final int PARAM_NAME_LEN = 4;
	  
      public static final int MACRO_LINE_LEN = 86;
      public static final int MAX_OVERLAP_DEPTH = 8;
      public static final int MAX_PROGRAM_LINE = 500;
      
      public static final int TOP_UDF_LEN = 58;
      
      public static int getPackedIndex(int paEncoding){
    	  
    	  if (paEncoding >= 0x81 && paEncoding < 0xA1){ // 0x81 --- 0xA0
    		  return paEncoding - 0x81;
    	  } 
    	  else if (paEncoding >= 0x1C1 && paEncoding < 0x201){ // 0x1C1 --- 0x200
  			
    		  // e.g. 0x1C5 is 4 past 0x1C1, so it becomes 32 + 4 = 36.
    		  return paEncoding - 0x1C1 + 32;
  		  }
    	  else if (paEncoding >= 0x321 && paEncoding < 0x331){ //	0x321 --- 0x330
    		  
    		  return paEncoding - 0x321 + 96;
    	  }
    	  else 
    		  return -1;
    	  
      }
      
      public static int getPAEncoding(int packedIndex){
    	  
    	  if (packedIndex >= 0 && packedIndex < 32){
    		  return packedIndex + 0x81;
    	  } 
    	  else if (packedIndex >= 32  && packedIndex < 96){
    		  // This is the inverse of the second range, e.g. 36 gives 36 - 32 + 0x1C1 = 0x1C5.
    		  return packedIndex - 32 + 0x1C1;
    	  }
    	  else if (packedIndex >= 96 && packedIndex < 112){
    		 return packedIndex - 96 + 0x321; 
    	  }
    	  else 
    		  return -1;
      }
  
}
