/*
 * Builds a user-defined-function (UDF) wiring diagram from a dom4j XML document and recovers the
 * UDF's password from it. compile walks the nested UDFBlock elements depth-first and registers
 * every UDF in a number-keyed store shared with the parameter compiler. It then runs two deferred
 * passes over the collected UDFs, first their parameters and then their in/out groups and plain
 * blocks. Each block is wired through the reflective visit dispatch and connect. Drawing
 * properties come last, and the password check depends on a checksum of the finished diagram.
 */
package DE.allevel.ad.logo.model.visitor.build.xml;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.DrawingHistoryEntry;
import DE.allevel.ad.logo.model.DrawingProperties;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterItemIdentifierTableLogo7;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.model.hardware.Logo7;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.ElementCodeBlock;
import DE.allevel.ad.logo.util.EncryptAndDecrypt;
import DE.allevel.ad.logo.util.UDFXMLHandler;
import DE.allevel.ad.logo.util.Version;
import DE.allevel.ad.net.node.HasPasswordChecked;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockParameter;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

public class CompileFromXmlUDF extends CompileFromXmlLogo implements HasPasswordChecked
{

    //UDF blocks already created, keyed by block number
    protected Hashtable fUDFStorer;
    
    /**
     * One entry per UDF reached by parseUDF, innermost first and the top-level UDF last. compile
     * fills it and then replays it twice, so it must be emptied between documents, which compile
     * does after the passes.
     */
    protected ArrayList<NestedUDFXMLInfo> nestedUDFCacheList;
    
    /**
     * Pairs a UDF block with its own XML element and that element's Blocks child. The parameter
     * and child passes can then run after every UDF in the tree has been created.
     */
    class NestedUDFXMLInfo
    {
        private Element outerUDFBlockNode, blocksNode;
        private UDFBlock innerUDF;

        public NestedUDFXMLInfo(UDFBlock u, Element out, Element in)
        {
            outerUDFBlockNode = out;
            blocksNode = in;
            innerUDF = u;
        }
        
        public Element getOuterUDFBlockNode()
        {
            return outerUDFBlockNode;
        }

        public Element getBlocksNode()
        {
            return blocksNode;
        }

        public UDFBlock getInnerUDF()
        {
            return innerUDF;
        }
    };
    

    /**
     * Every call rebuilds the store and cache from scratch and overwrites the shared document,
     * hardware and diagram fields. Calls on one instance must therefore not overlap.
     */
    @Override
    public WiringDiagram compile(Hardware hw, Document document)
    {
        fDocument = document;
        fHardware = (Logo)hw;

        // Handing the same table to the parameter compiler lets it resolve UDF numbers to the
        // blocks created here. The cast assumes the hardware's parameter compiler is a
        // CompileParameterFromXmlUDF.
        fUDFStorer = new Hashtable();
        nestedUDFCacheList = new ArrayList<NestedUDFXMLInfo>();
        ((CompileParameterFromXmlUDF)fHardware.getParameterCompiler()).setfUDFStorer( fUDFStorer );
        // The root UDF element must exist and carry inCounter and outCounter attributes. Otherwise
        // the valueOf calls below fail.
        Element topUdfNode = (Element)fDocument.selectSingleNode("/LOGO/UDFBlock");
        
        fWiringDiagram = new WiringDiagramUDF(hw);
        UDFBlock udfBlock = ((WiringDiagramUDF)fWiringDiagram).getUDFBlock();
        udfBlock.setRealHWType(hw.getClass().getSimpleName());
        udfBlock.initInOutDeputyArray( 
        		Integer.valueOf(topUdfNode.attributeValue("inCounter")), 
        		Integer.valueOf(topUdfNode.attributeValue("outCounter")) );
        
        // Runs first so every nested UDF is in fUDFStorer before the passes below look blocks up
        // by number. A parameter item or connector that names a UDF then reaches the same
        // instance.
        parseUDF(udfBlock, topUdfNode);
        
        // All parameters are read before any child block is parsed and wired. The order of the
        // list only decides which UDF is handled first within each pass.
        for( NestedUDFXMLInfo nestUDF : nestedUDFCacheList )
        {
            parseUDFParameter(nestUDF.getInnerUDF(), nestUDF.getOuterUDFBlockNode());            
        }
        
        for(NestedUDFXMLInfo nestUDF : nestedUDFCacheList)
        {
            parseChildernWithoutNesting(nestUDF.getInnerUDF(), nestUDF.getBlocksNode());      
        }
        ((WiringDiagramUDF)fWiringDiagram).setUDFBlock( udfBlock );
        // The store is only needed while building. Clearing it keeps a later compile from reusing
        // blocks from this document.
        fUDFStorer.clear();
        nestedUDFCacheList.clear();
        
        // Properties are loaded after the diagram is complete because the password check inside
        // takes a checksum over fWiringDiagram.
        loadProperties(fWiringDiagram, document.getRootElement());
        return fWiringDiagram;
    }
    
    @Override
    public UDFBlock compileUDFBlock(Hardware hw, Document document)
    {
        // Reuses the full compile, then converts the resulting UDF for use mode. The diagram field
        // is dropped afterwards so the instance does not hold on to it.
        compile( hw, document );
        UDFBlock block = ((WiringDiagramUDF)fWiringDiagram).initUDFBlock4UseMode();
        fWiringDiagram = null;
        return block;
    }
    
    /**
     * Recurses into each nested UDFBlock before adding it to its parent. A child's own children
     * are therefore attached before the child is. The current UDF is queued only after all of its
     * nested UDFs, which yields the innermost-first order of nestedUDFCacheList.
     */
    protected void parseUDF(UDFBlock udfBlock, Element outerUDFBlockNode) //parse UDF Blocks in recursive method
    {
        
        Element blocksNode = outerUDFBlockNode.element( "Blocks" );
        
        Iterator udfIterator = blocksNode.elementIterator("UDFBlock");
        UDFBlock innerUDF = null;
        while( udfIterator.hasNext() )
        {
            Element innerUDFNode = (Element)udfIterator.next();
            int udfNumber = Integer.valueOf(innerUDFNode.attributeValue("blockNumber"));
            // The in/out counts matter only when the number is not yet in the store. An existing
            // block is returned unchanged.
            innerUDF = getUDFBlock( 
                                    udfNumber, 
                                    Integer.valueOf(innerUDFNode.attributeValue("inCounter")), 
                                    Integer.valueOf(innerUDFNode.attributeValue("outCounter")) );
            parseUDF(innerUDF, innerUDFNode);
            // Reapplies the XML block number after the recursive parse, so the inner UDF ends up
            // numbered as in the file.
            innerUDF.changeNumber( udfNumber );
            udfBlock.add(innerUDF);
        }
        
        nestedUDFCacheList.add( new NestedUDFXMLInfo(udfBlock, outerUDFBlockNode, blocksNode) );
    }
    
    
    /**
     * Reads identifier, comment, validity, the GUID list and the parameter items of one UDF. The
     * GuidList and Parameter children must both be present, and every numeric attribute must
     * parse.
     */
    protected void parseUDFParameter(UDFBlock udfBlock, Element udfNode)
    {
        UDFBlockParameter udfParam = (UDFBlockParameter)udfBlock.getParameter();
        
        udfBlock.setIdentifier(udfNode.attributeValue("identifier"));
        udfBlock.setComment(udfNode.attributeValue("comments"));
        udfBlock.setValidity(Integer.valueOf(udfNode.attributeValue("validity")));

        Iterator guidsIterator = udfNode.element("GuidList").elementIterator("Guid");
        
        while(guidsIterator.hasNext())
        {
            Element guidNode = (Element)guidsIterator.next();
            String version = guidNode.attributeValue("version");
            long guid = Long.valueOf(guidNode.attributeValue("value"));
            udfBlock.getGuidManager().addGuid(version, guid);
        }
        
        // Each child of Parameter names a block by opcode and number. Its element name is mapped
        // through the hardware's identifier table to the parameter identifier recorded with the
        // item.
        Iterator udfParamItems = udfNode.element( "Parameter" ).elementIterator();
        ParameterItemIdentifierTableLogo7 identifierTable = 
            (ParameterItemIdentifierTableLogo7)fHardware.getProperty( "parameterItemIdentifierTable" );
        while( udfParamItems.hasNext() )
        {
            Element paramItem = (Element)udfParamItems.next();
            int opcode = Integer.valueOf( paramItem.attributeValue("opcode") );
            int blockNumber = Integer.valueOf( paramItem.attributeValue("blockNumber") );
            Block block;
            if( ((Logo7)fWiringDiagram.getHardware()).getUDFRelatedOpcode("UDF") == opcode )
            {
                // A UDF target is looked up in the store, which parseUDF has already filled for
                // nested UDFs. The -1 counts are only used if no UDF with that number was
                // registered.
                block = getUDFBlock(blockNumber, -1, -1);
            }
            else
            {
                block = getBlock( opcode, blockNumber );
            }
            
            String orginalParamIdentifier = identifierTable.getOrigIdentifier( 
                                                                    block.getParameter(), 
                                                                    paramItem.getName() );
            udfParam.addItem( paramItem.attributeValue("name"), block, orginalParamIdentifier );
        }
        
    }
    
    /**
     * Handles the three kinds of direct children of a Blocks element: the InGroup members, the
     * OutGroup members, then the Block elements. Nested UDFBlock elements are not touched here
     * because parseUDF has already attached them.
     */
    protected void parseChildernWithoutNesting(UDFBlock udfBlock, Element udfBlocksNode)
    {
        Iterator inIterator = udfBlocksNode.element( "InGroup" ).elementIterator();
        // index counts only the deputy members of the group and fixes each deputy's slot in the
        // parent's input deputy array. For example, a group of deputy, ordinary block, deputy
        // fills slots 0 and 1.
        int index = 0;
        while( inIterator.hasNext() )
        {
            Element blockNode = (Element)inIterator.next();
            
            int opcode = Integer.valueOf( blockNode.attributeValue("opcode") );
            int blockNumber = Integer.valueOf( blockNode.attributeValue("blockNumber") );

            Block block;
            // Deputies get this diagram set explicitly. Ordinary blocks in the group are instead
            // registered as in-connector blocks of their own wiring diagram, which is assumed to
            // be a WiringDiagramUDF.
            if( ((Logo7)fWiringDiagram.getHardware()).getUDFRelatedOpcode("Deputy") == opcode )
            {
                block = getDeputyBlock(index++, blockNumber, udfBlock);
                block.setWiringDiagram(fWiringDiagram);
            }
            else
            {
                block = getBlock( opcode, blockNumber );
                ((WiringDiagramUDF)block.getWiringDiagram()).getInConnectorBlocks().add(block);
            }           
            acceptVisitor( block, blockNode );
        }
        
        
        Iterator outIterator = udfBlocksNode.element( "OutGroup" ).elementIterator();
        // The slot counter restarts because output deputies are stored in a separate array from
        // input deputies.
        index = 0;
        while( outIterator.hasNext() )
        {
            Element blockNode = (Element)outIterator.next();
            
            int opcode = Integer.valueOf( blockNode.attributeValue("opcode") );
            int blockNumber = Integer.valueOf( blockNode.attributeValue("blockNumber") );

            Block block;
            if( ((Logo7)fWiringDiagram.getHardware()).getUDFRelatedOpcode("Deputy") == opcode )
            {
                block = getDeputyBlock(index++, blockNumber, udfBlock);
                block.setWiringDiagram(fWiringDiagram);
            }
            else
            {
                block = getBlock( opcode, blockNumber );
                ((WiringDiagramUDF)block.getWiringDiagram()).getOutConnectorBlocks().add(block);
            }
            acceptVisitor( block, blockNode );
        }
        
        // Only elements named Block are read here. They become direct members of this UDF and are
        // then visited so that their settings and wiring are loaded.
        Iterator blocksIterator = udfBlocksNode.elementIterator("Block");        
        while( blocksIterator.hasNext() )
        {
            Element blockNode = (Element)blocksIterator.next();

            int opcode = Integer.valueOf( blockNode.attributeValue("opcode") );
            int blockNumber = Integer.valueOf( blockNode.attributeValue("blockNumber") );
            Block block = getBlock(opcode, blockNumber);
            udfBlock.add(block);
            acceptVisitor(block, blockNode);
        }
    }

    
    /**
     * Invokes the method named visit through ElementCodeBlock with the block and its XML element
     * as arguments. Any failure, including one thrown inside visit, is printed and rethrown as a
     * NoSuchMethodError that carries no cause.
     */
    protected void acceptVisitor( Block block, Element blockNode )
    {
        CodeBlock codeBlock = new ElementCodeBlock( this, "visit" );
        codeBlock.addParameter( block );
        codeBlock.addParameter( blockNode );
        try
        {
            codeBlock.execMethod();
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new NoSuchMethodError();
        }        
    }
    
    
    /**
     * Returns the registered UDF for a number, or creates and registers one. A block is created
     * once per number per compile, and later calls get the same instance whatever counts they
     * pass.
     */
    private UDFBlock getUDFBlock(int blockNumber, int inCount, int outCount)
    {
    	UDFBlock result = (UDFBlock)fUDFStorer.get(blockNumber);
        if( result != null )
        {
            return result;
        }
        
        result = new UDFBlock( fWiringDiagram, inCount+1, outCount );
        result.changeNumber( blockNumber );
        fUDFStorer.put(blockNumber, result);
        return result;
    }
    
    /**
     * Decodes the packed block number. The low six bits are the deputy number, bit 6 is the
     * binary/analog type, and a clear bit 7 means input. For example, 0x85 gives number 5, type 0,
     * output. An existing deputy in the parent's matching array with the same type and number is
     * reused; otherwise a new one is stored at index.
     */
    private DeputyBlock getDeputyBlock(int index, int blockNumber, UDFBlock parent)
    {
        int number = blockNumber & 0x3f;
        int adType = (blockNumber & 0x40) >> 6;
        boolean isInputType = ((blockNumber & 0x80) >> 7) == 0 ? true : false;
        DeputyBlock[] deputyBlocks;
        
        if(isInputType)
        {
            deputyBlocks = parent.getInputDeputies();
        }
        else
        {
            deputyBlocks = parent.getOutputDeputies();
        }
        
        // Null slots are skipped because deputies are filled in lazily as the XML refers to them.
        for(int i = 0; i < deputyBlocks.length; i++)
            if(deputyBlocks[i] != null)
                if( adType == deputyBlocks[i].getBinaryAnalogType() )
                    if( number == deputyBlocks[i].getNumber() )
                        return deputyBlocks[i];
        
        DeputyBlock deputy = new DeputyBlock();
        deputy.setBinaryAnalogType(adType);
        deputy.setNumber(number);
        deputy.setInputType(isInputType);
        deputy.setParent(parent);
        
        if(isInputType)
        {
            parent.setInputDeputy(index, deputy);
        }
        else
        {
            parent.setOutputDeputy(index, deputy);
        }
        
        return deputy;
    }
    
    /**
     * Wires each InConnector element of the block to output 0 of its source block. A connector
     * that refers to a deputy also supplies the owning UDF's number, counts and slot. The deputy
     * can then be found or created even if its group has not been parsed yet.
     */
    @Override
    protected void connect( Block source, Element blockNode )
    {
        Iterator connectorsNode = blockNode.elementIterator("InConnector");
        while( connectorsNode.hasNext() )
        {
            Element connectorNode = (Element)connectorsNode.next();
            InBlockConnector inConnector = 
                source.getInConnector( Integer.valueOf(connectorNode.attributeValue("index")) );
            // Negation is left unchanged on connectors whose signal type is 1. The negate
            // attribute is applied to all others.
            if( inConnector.getSignalType() != 1 )
            {
                inConnector.setNegated( 
                    Boolean.valueOf(connectorNode.attributeValue("negate")).booleanValue() );
            }
            
            int opcode = Integer.valueOf(connectorNode.attributeValue("opcode")).intValue();
            // A connector with opcode 255 is left unwired. Its negation setting above is still
            // applied.
            if (opcode != Integer.valueOf("255").intValue())
            {
                int blockNumber = Integer.valueOf(connectorNode.attributeValue("blockNumber")).intValue();
                Block target;
                if( ((Logo7)fWiringDiagram.getHardware()).getUDFRelatedOpcode("Deputy") == opcode )
                {
                    int parentNumber = Integer.valueOf(connectorNode.attributeValue("parent")).intValue();
                    int inCount = Integer.valueOf(connectorNode.attributeValue("inCounter")).intValue();
                    int outCount = Integer.valueOf(connectorNode.attributeValue("outCounter")).intValue();
                    int index = Integer.valueOf(connectorNode.attributeValue("parentIndex")).intValue();
                    UDFBlock parent = getUDFBlock(parentNumber, inCount, outCount);
                    target = getDeputyBlock(index, blockNumber, parent);
                }
                else
                {
                    target = getBlock(Integer.valueOf(opcode).intValue(), blockNumber);
                }
                OutBlockConnector outConnector = target.getOutConnector( 0 );
                inConnector.connect(outConnector);
            }
        }
    }
    
    /**
     * Reached through acceptVisitor for deputy blocks. It applies the user-defined name and then
     * wires the deputy's inputs like any other block.
     */
    public void visit(DeputyBlock block, Element blockNode)
    {
        block.setUserDefinedName(blockNode.attributeValue("name"));
        connect(block, blockNode);
    }
    
    /**
     * Every element read here must exist. A missing one makes element(...) return null and the
     * following getText() throw.
     */
    protected void loadProperties( WiringDiagram wd, Element root ) 
    {
        Element propertiesNode = root.element( "Properties" ); 
        DrawingProperties dp = wd.getDrawingProperties();
        dp.setCreator( propertiesNode.element( "Creator" ).getText() );
        dp.setProjectname( propertiesNode.element( "Projectname" ).getText() );
        dp.setInstallationname( propertiesNode.element( "Installationname" ).getText() );
        dp.setCustomer( propertiesNode.element( "Customer" ).getText() );
        dp.setDiagramnr( propertiesNode.element( "Diagramno" ).getText() );
        dp.setChecked( propertiesNode.element( "Checked" ).getText() );
        dp.setCompany( propertiesNode.element( "Company" ).getText() );
        dp.setVersion( propertiesNode.element( "Version" ).getText() );
        dp.setShowDialogAtNewFile( 
            Boolean.valueOf( propertiesNode.element( "Show" ).getText() ).booleanValue() );
        dp.setComment( propertiesNode.element( "Comments" ).getText() );
        dp.setPagesHorizontal( 
            Integer.valueOf( propertiesNode.element( "Horizontal" ).getText() ).intValue() );
        dp.setPagesVertical( 
            Integer.valueOf( propertiesNode.element( "Vertical" ).getText() ).intValue() );

        // Load History
        Element historyNode = propertiesNode.element( "History" );
        Iterator displayedIT = historyNode.elementIterator( "DisplayedHistory" );
        Element historyItem = null;
        DrawingHistoryEntry dhe = null;
        List displayedlist = new ArrayList();
        while( displayedIT.hasNext() )
        {
            dhe = new DrawingHistoryEntry();
            historyItem = (Element)displayedIT.next();

            // History entries with no child elements are skipped. Any entry that has children must
            // carry all of Date, User, Version, Comments and Saved.
            if( historyItem.elements().size() < 1 )
            {
                continue;
            }

            // Date holds a millisecond count since the epoch, as taken by the Date constructor.
            dhe.setChangeDate( 
                new Date( Long.valueOf(historyItem.element( "Date" ).getText()).longValue() ) );
            dhe.setUser( historyItem.element( "User" ).getText() );
            dhe.setSoftwareVersion( new Version(historyItem.element( "Version" ).getText()) );
            dhe.setChangeComment( historyItem.element( "Comments" ).getText() );
            dhe.setSaved( 
                Boolean.valueOf(historyItem.element( "Saved" ).getText()).booleanValue() );
            displayedlist.add( dhe );
        }
        dp.setDrawingHistory( displayedlist );

        // Deleted entries use the same layout as displayed ones, but with a Deleted flag instead
        // of Saved.
        List deletedlist = new ArrayList();
        Iterator deletedIT = historyNode.elementIterator( "DeletedHistory" );
        while( deletedIT.hasNext() )
        {
            dhe = new DrawingHistoryEntry();
            historyItem = (Element)deletedIT.next();
            if( historyItem.elements().size() < 1 )
            {
                continue;
            }
            dhe.setChangeDate( 
                new Date( Long.valueOf(historyItem.element( "Date" ).getText()).longValue() ) );
            dhe.setUser( historyItem.element( "User" ).getText() );
            dhe.setSoftwareVersion( new Version(historyItem.element( "Version" ).getText()) );
            dhe.setChangeComment( historyItem.element( "Comments" ).getText() );
            dhe.setDeleted( 
                Boolean.valueOf(historyItem.element( "Deleted" ).getText()).booleanValue() );
            deletedlist.add( dhe );
        }
        dp.setDeletedHistory( deletedlist );
        Element paperformatNode = propertiesNode.element( "PageFormat" );


        
        Element marginNode = paperformatNode.element( "Margin" );
        double paperMarginX = Double.valueOf( marginNode.element( "Left" ).getText() );
        double paperMarginY = Double.valueOf( marginNode.element( "Top" ).getText() );
        
        Element paperImageNode = paperformatNode.element( "Imagesize" );
        double paperImageWidth = 
            Double.valueOf( paperImageNode.element( "Width" ).getText() ).doubleValue();
        double paperImageHeight = 
            Double.valueOf( paperImageNode.element( "Height" ).getText() ).doubleValue();
        
        Element paperNode = paperformatNode.element( "Paper" );
        double paperWidth = 
            Double.valueOf( paperNode.element( "Width" ).getText() ).doubleValue();
        double paperHeight = 
            Double.valueOf( paperNode.element( "Height" ).getText() ).doubleValue();
        
        int pageOrientation = 
            Integer.valueOf(paperformatNode.element( "Orientation" ).getText()).intValue();
        
        Paper paper = new Paper();
        paper.setImageableArea( 
            paperMarginX, 
            paperMarginY, 
            paperImageWidth, 
            paperImageHeight );
        paper.setSize( paperWidth, paperHeight );
        PageFormat pageFormat = new PageFormat();
        pageFormat.setOrientation(pageOrientation);
        pageFormat.setPaper(paper);
        
        
        
        
        // The stored text is the encrypted form. decryptUDFPassword only sets the clear password
        // when the embedded checksum matches the current diagram.
        String cipherTxt = propertiesNode.element("Password").getText();
        ((WiringDiagramUDF)fWiringDiagram).getUDFBlock().setEncryptedPassword(cipherTxt);
        decryptUDFPassword(((WiringDiagramUDF)fWiringDiagram).getUDFBlock());
    }
    
    /**
     * Decrypts with the current diagram checksum as the key. The clear text is a two-digit length,
     * then that many checksum digits, then the password. For checksum 12345, the text "0512345abc"
     * gives the password "abc". If the text is too short, the length is not numeric, or the digits
     * differ from the current checksum, the password is marked destroyed instead.
     */
    private void decryptUDFPassword(UDFBlock block)
    {
        int checksumNow = this.fHardware.getChecksum( this.fWiringDiagram );
        
        String cipher = EncryptAndDecrypt.SymmetricalDESEncoding.
            decrypt(block.getEncryptedPassword(), String.valueOf(checksumNow));
        if (cipher.length() < 2)
        {
            block.setPasswordDestroyed(true);
        }
        else
        {
            try
            {
                Integer.parseInt(cipher.substring(0,2));
            }
            catch (NumberFormatException nfe)
            {
                //if it is not the right password.maybe it could be converted to int, but not definitely.
                //the following code may result to wrong password! 
                block.setPasswordDestroyed(true);
                return;
            }
            int checksumLength = Integer.parseInt(cipher.substring(0,2));
            // The length test keeps substring within bounds. For example, "09123" claims nine
            // checksum digits but has only three, so the password is marked destroyed rather than
            // throwing.
            if (checksumLength <= cipher.length() - 2
                && String.valueOf(checksumNow).equals( cipher.substring(2, 2 + checksumLength ) ) )
            {
                block.setPassword(cipher.substring(2 + checksumLength));
            }
            else 
            {
                block.setPasswordDestroyed(true);
            }
        }        
    }

    /**
     * Answers the question by fully compiling the file with the hardware named in the root
     * hardware attribute. It reports true only when decryption left a non-empty password, and it
     * replaces any diagram this instance held before.
     */
    @Override
    public boolean isHasPassword(String filePath) throws IOException
    {
        Document document = UDFXMLHandler.loadDocument(filePath);
        String hardwareName = document.getRootElement().valueOf( "@hardware" );
        Hardware hardware = HardwareFactory.getInstance().createInstance( hardwareName );
        compile( hardware, document );
        
        String password = ((WiringDiagramUDF)fWiringDiagram).getUDFBlock().getPassword();
        if (password == null || password.isEmpty())
        {
            return false;
        }
        else
        {
            return true;
        }
    }
}
