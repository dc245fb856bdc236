/*
 * Base linker visitor that writes references into the memory last passed to setMemory. Each
 * setReference puts one value at that memory's current position, so callers must set the memory
 * before a connector or parameter accepts this visitor. A parameter connector is resolved by
 * visiting its linked parameter. A pseudo parameter writes nothing.
 */
package DE.allevel.ad.logo.model.visitor.build;

import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.PseudoParameter;
import DE.allevel.ad.logo.model.Visitable;
import DE.allevel.ad.logo.util.Memory;

/*******************************************************************************
 * Basis class of the LOGO!-Linker
 ******************************************************************************/
public abstract class LinkerToLogo extends Visitor {
    static final long serialVersionUID = 1L;

    /**
     * ParameterBlock connection
     */
    public Object visit(final PseudoParameter pBlockParameter) {
        // Pseudo parameters add no reference bytes.
        return null;
    }

    /**
     * ParameterBlock connection
     */
    public Object visit(final ParameterInBlockConnector pParameterInConnector) {
        final Visitable lParameterConnection = pParameterInConnector.getLinkedParameter();

        lParameterConnection.acceptVisitor(this);
        return null;
    }

    /**
     * Subclasses must override this, because the base version always throws.
     */
    public int convertToPrgLine(final int pSchemaBlockNumber) {
        throw new RuntimeException("Method Hardware.convertToPrgLine(int) not redefined");
    }

    private int       serializedDataVersion = 1;

    Hardware          fHardware             = null;
    protected Memory  fMemory               = null;

    /**
     * The subclass linker writes these as the first byte of a parameter block: EE_USED for
     * protected entries and EE_WRITE otherwise.
     */
    protected final static int EE_USED  = 0xF0;
    protected final static int EE_WRITE = 0xF1;
    protected final static int EE_FREE = 0x00;

    protected final static int UNUSED = 0x00;

    public LinkerToLogo(final Hardware pHardware) {
        fHardware = pHardware;
        // init runs inside this constructor, before any subclass field initializers, so a subclass
        // init must not depend on them.
        init();
    }

    @Override
    public void init() {
    }

    public void setMemory(final Memory pMemory) {
        fMemory = pMemory;
    }

    /**
     * fMemory must already be set through setMemory, or this fails on null.
     */
    protected void setReference(final int pReference) {
        fMemory.put(pReference);
    }

    /**
     * Parameter types with no matching overload in a subclass end up here and fail.
     */
    public Object visit(final BlockParameter pBlockParameter) throws NoSuchMethodException {
        throw new NoSuchMethodException("LinkerToLogo.visit(" + pBlockParameter + ") not implemented");
    }
}
