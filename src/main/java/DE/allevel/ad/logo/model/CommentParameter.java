package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;

public class CommentParameter extends Parameter {

	static final long serialVersionUID = 0;
	
	/**
	 * The stored version of the serialized data of the CommentParameter.
	 */
	// this field is used for saved documents.
	@SuppressWarnings("unused")
	private int commentParameterSerializedDataVersion = 1;
	
	protected String fText;

	public String getParameterText() {
		return getText();
	}

	public String getText() {
		return fText;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);

		fText = dr.readString();
	}

	public void setText(String text) {
		fText = text;
	}

	public String toString() {
		return fText;
	}

	public void write(StorableOutput dw) {
		super.write(dw);

		// Null text is stored as "" so that readString always gets a string; the field itself
		// becomes "", so getText returns "" after saving.
		if (fText == null)
			fText = "";
		dw.writeString(fText);
	}
}
