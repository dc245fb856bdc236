/*
 * Logical AND over a variable number of binary inputs, each evaluated in turn and folded into one
 * result, with true as the default input value and 20000 as the default order.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.VariableConnectorBaseBlock;
import DE.allevel.ad.logo.model.WiringDiagram;

/**
 * AndConnector
 * 
 */
public class AndBlock extends VariableConnectorBaseBlock
{
  static final long  serialVersionUID          =  5060694313342438420L;
	private int      andBlockSerializedDataVersion = 1;

	/**
	 * constructor for storables 
	 */
        public AndBlock()
        {
        }

        public AndBlock(WiringDiagram wiringDiagram)
        {
                super(wiringDiagram);
        }
        /**
 	 * calculate the boolean result of this block.
 	 *
 	 * @return the boolean result.
 	 */
        @Override
		protected boolean calculateBinaryValue()
        {
                // Starting at true makes an empty input list yield true; inputs true, false, true
                // fold to false.
                boolean result = true;

                int count = getInConnectorCount();

                // The &= operator does not short-circuit, so every connector is evaluated even
                // after one yields false.
                for (int i = 0; i < count; ++i)
                        result &= ((BinaryInBlockConnector)fInConnectors[i]).calculateBinaryValue();

                return result;
        }
	/**
	 * get default order
	 */
	@Override
		protected int getDefaultOrder()
	{
		return 20000;
	}
	/**
	 * True is the neutral value of AND, so an input that yields this default leaves the result
	 * unchanged.
	 */
	@Override
		protected boolean getDefaultInConnectorValue()
	{
		return true;
	}
}
