/*
 * Lists three cloud providers, each with a fixed integer code from 1 to 3.
 */
package DE.allevel.ad.logo.util.cloud;

public enum Cloud {
	AWS(1),
	Azure(2),
	Ali(3);
	
	private int cloudCode;
	
	 private Cloud(int code) {
		 this.cloudCode = code;
	}
	 
	 public int getCloudCode() {
		 return this.cloudCode;
	 }
	 
}
