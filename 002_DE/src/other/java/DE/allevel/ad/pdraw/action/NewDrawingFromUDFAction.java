/*
 * Expands the single UDF block selected in the current view into a new editable drawing, or loads
 * its stored file when the factory reports state 0 for its GUID. prepareAction must run first: it
 * picks either the factory's block or a deep copy of the selected one. doIt then asks for the
 * password if one is set, creates a UDF editor view and inserts the inner blocks. It builds one
 * input or output block per connector, moves the links from the block's deputies to those new
 * blocks, renumbers nested UDF blocks, lays out the diagram and sets the hardware.
 */
package DE.allevel.ad.pdraw.action;

import CH.ifa.draw.framework.DrawingView;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.LogoHardwareFactory;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnectorEnumeration;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.simulation.SimulationTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.LayoutProducerUDF;
import DE.allevel.ad.udf.LogoComfortUDF;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.UDFEditorInfo;
import DE.allevel.ad.udf.UDFFactory;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.io.File;
import java.util.Vector;

import javax.swing.Action;

public class NewDrawingFromUDFAction extends LogoAction
{
    private static final long serialVersionUID = 7861848384971259229L;
    /**
     * Set by prepareAction and read by doIt; stays null when the selection is not exactly one UDF
     * block figure, or when the factory-block branch finds a nonzero block state.
     */
    private UDFBlock udfBlock = null;

    public NewDrawingFromUDFAction()
    {
        putValue(Action.NAME, "create udf from udf block");
        putValue("textKey", "pdraw.standard.loadToFigure");
        putValue(Action.SMALL_ICON, Global.getIcon("CreateUDF.gif"));
        putValue(SHORT_DESCRIPTION, Language.getStringNoTilde("pdraw.standard.loadToFigure", "Expand UDF"));
        // Lists the simulation tool and online test tool classes as contexts in which this action
        // is disabled.
        this.disabledContextVector = new Vector(2);
        this.disabledContextVector.add(SimulationTool.class);
        this.disabledContextVector.add(OnlineTestTool.class);
    }

    public boolean doIt()
    {
        // When the factory reports state 0 for this GUID, the file path the factory gives for it
        // is loaded as a document and no drawing is built; the null test comes first so getGuid is
        // never called on null.
        if ((this.udfBlock != null) && (UDFFactory.instance().getUDFBlockState(this.udfBlock.getGuid()) == 0))
        {
            Application.getInstance().loadDocument(new File(UDFFactory.instance().getUDFFilePath(this.udfBlock.getGuid())), false);

            return true;
        }

        if (this.udfBlock == null)
        {
            return false;
        }

        // A password is asked for only when the block has a non-empty one; any dialog result other
        // than 1 ends the action with false before a view is created.
        if (!(Util.isEmptyString(this.udfBlock.getPassword())) && (!(verifyPassword(this.udfBlock.getIdentifier(), this.udfBlock.getPassword()))))
        {
            return false;
        }

        // From here on a new document exists, and every later step works on this view's drawing,
        // editor and wiring diagram.
        View view = Application.getInstance().createView(new UDFEditorInfo().getEditorClassName(), false);
        Application.getInstance().addDocument(view);
        LogoDrawingUDF macroDrawing = (LogoDrawingUDF)((LogoDrawingView)view).drawing();
        LogoComfortUDF editor = (LogoComfortUDF)view.getEditor();
        WiringDiagramUDF wd = (WiringDiagramUDF)macroDrawing.getWiringDiagram();

        for (int i = 0; i < this.udfBlock.getBlocks().size(); ++i)
        {
            wd.insert((Block)this.udfBlock.getBlocks().get(i));
        }

        // Visits indices 0 to getInConnectorCount() minus 2, creating a digital input block for
        // signal type 0 and an analog one for type 1; each block takes the deputy's user-defined
        // name and is appended to the in-connector list in deputy order, which the rewiring loop
        // below indexes by i.
        for (int i = 0; i < this.udfBlock.getInConnectorCount() - 1; ++i)
        {
            int signalType = this.udfBlock.getInputDeputy(i).getOutConnector(0).getSignalType();

            Block block = null;

            if (signalType == 0)
            {
                block = new InputBlock(wd);
            }
            else if (signalType == 1)
            {
                block = new AnalogInputBlock(wd);
            }

            block.setUserDefinedName(this.udfBlock.getInputDeputy(i).getUserDefinedName());
            wd.getInConnectorBlocks().add(block);
            wd.insert(block);
        }

        // An output block is built for every out-connector: signal type 0 gives a digital output
        // block, any other value an analog one, and list order again matches the deputy index.
        for (int i = 0; i < this.udfBlock.getOutConnectorCount(); ++i)
        {
            int signalType = this.udfBlock.getOutputDeputy(i).getInConnector(0).getSignalType();

            Block block = null;

            if (signalType == 0)
                block = new OutputBlock(wd);
            else
                block = new AnalogOutputBlock(wd);

            block.setUserDefinedName(this.udfBlock.getOutputDeputy(i).getUserDefinedName());
            wd.getOutConnectorBlocks().add(block);
            wd.insert(block);
        }

        // The diagram's own UDF block receives the source identifier, parameters and both password
        // forms, and its connectors are set up from the input and output block lists just filled.
        UDFBlock newUdfBlock = wd.getUDFBlock();
        newUdfBlock.setIdentifier(this.udfBlock.getIdentifier());
        newUdfBlock.setUDFBlockParameter((UDFBlockParameter)this.udfBlock.getParameter());
        newUdfBlock.initInConnectors4EditMode(wd.getInConnectorBlocks());
        newUdfBlock.initOutConnectors4EditMode(wd.getOutConnectorBlocks());
        newUdfBlock.setPassword(this.udfBlock.getPassword());
        newUdfBlock.setEncryptedPassword(this.udfBlock.getEncryptedPassword());

        // Each link on a deputy's out-connector is reconnected to the out-connector of the new
        // input block at the same index; then every linked in-connector is disconnected from the
        // deputy and the deputy is cleared, so the links are moved rather than duplicated.
        for (int i = 0; i < this.udfBlock.getInConnectorCount() - 1; ++i)
        {
            InBlockConnectorEnumeration bclist = this.udfBlock.getInputDeputy(i).getOutConnector(0).getLinkedConnectors();
            OutBlockConnector obc = ((Block)wd.getInConnectorBlocks().get(i)).getOutConnector(0);

            while (bclist.hasMoreElements())
            {
                InBlockConnector in = (InBlockConnector)bclist.nextElement();
                obc.connect(in);
            }

            InBlockConnectorEnumeration connectors = this.udfBlock.getInputDeputy(i).getOutConnector(0).getLinkedConnectors();

            while (connectors.hasMoreElements())
            {
                connectors.nextElement().disconnect(this.udfBlock.getInputDeputy(i).getOutConnector(0));
            }

            this.udfBlock.getInputDeputy(i).getOutConnector(0).disconnectAll();
        }

        // Same move for outputs: the deputy's linked out-connectors are connected to the new
        // output block's in-connector, then the deputy's in-connector is cleared with
        // disconnectAll.
        for (int i = 0; i < this.udfBlock.getOutConnectorCount(); ++i)
        {
            OutBlockConnectorEnumeration bclist = this.udfBlock.getOutputDeputy(i).getInConnector(0).getLinkedConnectors();
            InBlockConnector obc = ((Block)wd.getOutConnectorBlocks().get(i)).getInConnector(0);

            while (bclist.hasMoreElements())
            {
                OutBlockConnector out = (OutBlockConnector)bclist.nextElement();
                obc.connect(out);
            }

            this.udfBlock.getOutputDeputy(i).getInConnector(0).disconnectAll();
        }

        // Nested UDF blocks whose number exceeds getMaxResource(25) are lowered by that amount;
        // for example, with a maximum of 64 a block numbered 70 becomes 6, while a block numbered
        // 64 is left unchanged.
        for (int i = 0; i < wd.getBlocks().size(); ++i)
        {
            Block blk = (Block)wd.getBlocks().get(i);

            if ((!(blk instanceof UDFBlock)) || (blk.getNumber() <= wd.getHardware().getMaxResource(25)))
                continue;
            blk.changeNumber(blk.getNumber() - wd.getHardware().getMaxResource(25));
        }

        LayoutProducerUDF layoutProducer = new LayoutProducerUDF((DrawingView)view, wd.getBlocks());
        layoutProducer.layout();
        // Clearing the undo buffer after the layout keeps the building steps out of the new
        // editor's undo history.
        editor.getActionManager().deleteUndoBuffer();

        // A failure while creating or setting the hardware is only printed; the new drawing stays
        // open and doIt still returns true, and an empty type string keeps the editor's current
        // hardware.
        try
        {
            String hwString = this.udfBlock.getRealHWType();

            if (!(Util.isEmptyString(hwString)))
            {
                Hardware hw = LogoHardwareFactory.getInstance().createInstance(hwString);
                editor.setHardware(hw);
            }
        }
        catch (Exception e)
        {
            System.out.println("Fail to retrieve hardware type...");
        }

        return true;
    }

    private boolean verifyPassword(String path, String password)
    {
        LogoComfortUDF.UDFPasswordPanel panel = new LogoComfortUDF.UDFPasswordPanel(path, password);
        SplittedDlg dlg = SplittedDlg.create(null, panel, 3);
        dlg.setTitle(Language.getString("dialog.info.udf.password.confirm.title", "UDF password"));
        dlg.show();

        // Only a control panel result of 1 counts as confirmed; every other result gives false.
        if (dlg.getControlPanel().getResult() == 1)
        {
            return true;
        }

        return false;
    }

    public boolean prepareAction()
    {
        super.prepareAction();
        // Reset first so a block chosen on an earlier run cannot carry over into this one.
        this.udfBlock = null;

        LogoDrawingView currentView = ((LogoComfort)getOwner()).view();
        Vector vector = currentView.selection();

        // Returns true whenever exactly one UDF block figure is selected, even if udfBlock stays
        // null; doIt then returns false.
        if ((vector.size() == 1) && (vector.get(0) instanceof UDFBlockFigure))
        {
            UDFBlock srcUDFBlock = (UDFBlock)((UDFBlockFigure)vector.get(0)).getBlock();

            // When the source flag is nonzero and the factory state for the GUID is 0, the
            // factory's block is used, but only if the selected block's own state is 0, otherwise
            // udfBlock stays null; in every other case a deep copy of the selected block is used.
            if ((srcUDFBlock.getSourceLocateFlag() != 0) && ((srcUDFBlock.getSourceLocateFlag() == 0) || (UDFFactory.instance().getUDFBlockState(srcUDFBlock.getGuid()) == 0)))
            {
                if (srcUDFBlock.getState() == 0)
                {
                    this.udfBlock = UDFFactory.instance().getUDFBlock(currentView.drawing().getWiringDiagram(), srcUDFBlock.getGuid());
                }
            }
            else
            	 this.udfBlock = ((UDFBlock)srcUDFBlock.deepCopy());
        
            return true;
        }

        return false;
    }
}
