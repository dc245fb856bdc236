/*
 * Represents a constant block that is a left terminal of a wiring diagram, with type "Constant"
 * and default order 100. Its opcode is looked up on the Logo hardware by name and number.
 */
package DE.allevel.ad.logo.model;

public class ConstantBlock extends Block {

    /** used for serialization */
    static final long serialVersionUID = 6694787466984120702L;
    /** version number for serialization */
    private int constantBlockSerializedDataVersion = 1;

    public ConstantBlock() {
    }

    public ConstantBlock(WiringDiagram owner) {
        super( owner );
    }

    protected int getDefaultOrder() {
       return 100;
    }
    
    /**
     * A number of zero or less gives the bare prefix, and 3 gives the prefix followed by "3".
     */
    public String getNumberString(int number) {
        String result;
        if ( number > 0 )
            result = getNumberPrefix() + Integer.toString( number );
        else
            result = getNumberPrefix();
        return result;
    }
    
    public boolean isLeftTerminal() {
        return true;
    }
    
    /**
     * If the lookup fails, its IllegalArgumentException is rethrown as a RuntimeException that
     * names the class.
     */
    public int getOpcode() throws RuntimeException {
        int result = 0;
        try {
            result = ((Logo)getWiringDiagram().getHardware()).getOpcodeCO( getName(), getNumber() );
        } catch (IllegalArgumentException e) {
            throw new RuntimeException( getClass() + ">>getOpcode() not implemented" );
        }
        return result;
    }
    
    public int getOpcode( Hardware module, int otherBlocks ) throws IllegalArgumentException {
        return ((Logo)module).getOpcodeCO( getName(), otherBlocks );
    }
    
    public String getType() {
        return "Constant";
    }
    
}
