/*
 * Parameter object for base blocks, adding no fields or behaviour beyond BlockParameter.
 */
package DE.allevel.ad.logo.model;

public class BaseParameter extends BlockParameter {
	static final long serialVersionUID = 1L;
	private int inputParameterSerializedDataVersion = 1;

	public BaseParameter() {
	}
	public BaseParameter(Block owner) {
		super(owner);
	}
}
