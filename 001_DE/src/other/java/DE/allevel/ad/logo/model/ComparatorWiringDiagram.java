package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.util.BlockEnumerator;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Link;
import DE.allevel.ad.logo.util.Util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class compares two wiring diagrams.
 * It knows the interfaces of the comparable blocks and decides if the same or not.
 *
 */

public class ComparatorWiringDiagram {
    
    /** All blocks which are compared are stored in this list and will not be compared twice. */
    protected ArrayList fComparedBlocks = new ArrayList();
    
    public ComparatorWiringDiagram() {
    }
    
    /**
     * Compares two lists with blocks block by block.
     * They stop when an all compared.
     *
     * @param blocks1 Start point to search.
     * @param blocks2 Second start point to search.
     * @param compareResult Stores all differences.
     */
    public void compareTo(List blocks1, List blocks2, DifferenceTableModel compareResult) {
        int count1 = blocks1.size();
        int count2 = blocks2.size();
        
        // Works on a copy, so the caller's list is untouched. Whatever is left after the loop had
        // no partner in blocks1.
        List comparedBlocks2 = new ArrayList( blocks2 );
        
        for ( int i = 0; i < count1; i++ ) {
            Block block = (Block) blocks1.get(i);
            int index = Util.indexOf( comparedBlocks2, block );
            if ( index > -1 ) {
                comparePath( block, (Block) comparedBlocks2.get( index ), compareResult );
                // node found, mark this
                comparedBlocks2.remove( index );
            } else {
                // block not found
                String[] text = new String[3];
                text[0] = block.getNumberString();
                text[1] = "";
                text[2] = Language.getString( "compare.notFound", "not found" );
                Object[] link = new Object[2];
                link[0] = block;
                link[1] = null;
                compareResult.add( text, link );
            }
        }
        
        // handle other blocks
        Iterator iter = comparedBlocks2.iterator();
        while ( iter.hasNext() ) {
            Block block = (Block) iter.next();
            // block not found
            String[] text = new String[3];
            text[0] = block.getNumberString();
            text[1] = Language.getString( "compare.notFoundOrNoAnchor", "not found or no anchor" );
            text[2] = "";
            Object[] link = new Object[2];
            link[0] = null;
            link[1] = block;
            compareResult.add( text, link );
        }
    }
    
    /**
     * Compares two blocks and their neighbours.
     *
     * @param block1 Block which is compared.
     * @param block2 Other block which is compared.
     * @param compareResult Stores all differences.
     */
    private void comparePath(Block block1, Block block2, DifferenceTableModel compareResult) {
        // Blocks are compared at most once per instance, and this also ends recursion on looped
        // wiring. Nothing here clears fComparedBlocks, so a later compareTo on the same instance
        // skips blocks marked earlier.
        if ( !fComparedBlocks.contains( block1 ) ) {
            // Marked before comparing, so recursion that comes back to block1 stops here.
            fComparedBlocks.add( block1 );
            boolean result = block1.compareTo(block2, compareResult);
            // Connections are followed only when the blocks match or are compatible. Otherwise the
            // walk stops at this block.
            if ( result || block1.isCompatibel( block2 ) ) {
                compareConnections( block1, block2, compareResult );
            }
        }
    }
    
    /**
     * Compares the in connections of two blocks and their neighbours.
     *
     * @param block1 Block which is compared.
     * @param block2 Other block which is compared.
     * @param compareResult Stores all differences.
     * @return  <code>true</code> if no differences, otherwise <code>false</code>
     */
    private boolean compareConnections(Block block1, Block block2, DifferenceTableModel compareResult) {
        boolean result = true;
        
        InBlockConnector[] con1 = block1.getInConnectors();
        // A first block without inputs counts as equal, whatever the second block has.
        if ( con1 == null )
            return true;
        InBlockConnector[] con2 = block2.getInConnectors();
        
        int count1 = con1.length;
        int count2=0;
        String diffMsg1 = "";
        String diffMsg2 = "";
        
        // count1 becomes the shorter input count, so the loop below only indexes pins present on
        // both blocks. The surplus pins are listed by name. Example: 3 against 5 inputs compares
        // pins 0 to 2 and reports pins 3 and 4 of the longer block. "not found" goes in the column
        // of the block that lacks them.
        if ( con1.length != con2.length ) {
            InBlockConnector[] con;
            if ( con1.length < con2.length ) {
                count1 = con1.length;
                count2 = con2.length;
                diffMsg1 = Language.getString( "compare.notFound", "not found" );
                con = con2;
            } else {
                count1 = con2.length;
                count2 = con1.length;
                diffMsg2 = Language.getString( "compare.notFound", "not found" );
                con = con1;
            }
            
            // build up msg "Input 7, 8 not found"
            StringBuffer buff = new StringBuffer();
            buff.append( block1.getLocalizedName( true ) ).append( " - " ).append( Language.getString( "block.Input", "Input" ) ).append( " " );
            for ( int i = count1; i < count2; i++ ) {
                // The separator goes before every name but the first.
                if ( i > count1 )
                    buff.append( ", " );
                buff.append( con[i].getName() );
            }
            String[] text = new String[3];
            text[0] = buff.toString();
            text[1] = diffMsg1;
            text[2] = diffMsg2;
            Object[] link = new Object[2];
            link[0] = this;
            link[1] = block2;
            compareResult.add( text, link );
            result = false;
        }
        
        // handle all INs which are available
        for ( int i = 0; i < count1; i++ ) {
            ArrayList compareConnectorResult = compareConnector( con1[i], con2[i], compareResult );
            
            // recursive compare all neighbours
            ArrayList con1Diff = (ArrayList) compareConnectorResult.get( 2 );
            ArrayList con2Diff = (ArrayList) compareConnectorResult.get( 3 );
            
            // check if left are other modules on the path
            if ( block2.getOutConnectorCount() > 0 )
                compareDifferentPath1( (ArrayList) compareConnectorResult.get( 0 ), block2.getOutConnector(0),false , compareResult );
            
            if ( block1.getOutConnectorCount() > 0 )
                compareDifferentPath1( (ArrayList) compareConnectorResult.get( 1 ), block1.getOutConnector(0),true, compareResult );
            
            // Blocks linked on both sides are paired by position, up to the shorter list. Any
            // surplus is left to the path search above.
            int count = con1Diff.size() < con2Diff.size() ? con1Diff.size() : con2Diff.size();
            
            for ( int k = 0; k < count; k++ ) {
                Block en1 = ((OutBlockConnector) con1Diff.get(k)).getOwner();
                comparePath( en1,
                ((OutBlockConnector) con2Diff.get(k)).getOwner(), compareResult );
            }
        }
        
        return result;
    }
    
    /**
     * Compares two visible input connectors and their neighbours.
     *
     * @param con1 First input connector to compare.
     * @param con2 Second input connector to compare.
     * @param compareResult Stores all differences.
     * @return  The result list of the linked connector comparison. The first element gives you all
     *				connectors which are not contained in the second input connector. With the second
     *				element you get all connectors which are not contained in the first input connector.
     *				The third and fourth elements hold the connectors found in both.
     */
    private ArrayList compareConnector(InBlockConnector con1, InBlockConnector con2, DifferenceTableModel compareResult) {
        // Filled by Util.getDifferences. Callers read elements 0 to 3 of it.
        ArrayList diffResult = new ArrayList();
        
        // compare negated
        if ( con1.isNegated() != con2.isNegated() ) {
            BlockConnector[] con = new BlockConnector[1];
            con[0] = con1;
            BlockConnector[] con_ = new BlockConnector[1];
            con_[0] = con2;
            String[] text = new String[3];
            text[0] = con1.getLocalizedName( true );
            text[1] = translateNegated( con1.isNegated() );
            text[2] = translateNegated( con2.isNegated() );
            Object[] link = new Object[2];
            link[0] = new Link( con, BlockConnector.class );
            link[1] = new Link( con_, BlockConnector.class );
            compareResult.add( text, link );
        }
        
        // get differences of linked connectors
        if ( Util.getDifferences( con1.getLinkedConnectorsList(), con2.getLinkedConnectorsList(), diffResult ) ) {
            String[] text = new String[3];
            Object[] link = new Object[2];
            StringBuffer buffer = new StringBuffer();
            // handle left
            ArrayList list1 = new ArrayList();
            ArrayList list2 = new ArrayList();
            // An unnamed input is labelled with its position on the owning block.
            buffer.append( con1.getOwner().getNumberString() ).append( " " ).
            append( Language.getString( "compare.input", "Input" ) ).
            append( " " ).append( con1.getName() != null ? con1.getName() : Integer.toString(con1.getOwner().getInConnectorPosition(con1)) ).
            append( " - " ).append( Language.getString( "compare.connectionTo", "Connection to" ) );
            text[0] = buffer.toString();
            Iterator iter = ((ArrayList)diffResult.get(0)).iterator();
            buffer = new StringBuffer();
            while ( iter.hasNext() ) {
                BlockConnector con = (BlockConnector) iter.next();
                Block block = con.getOwner();
                // Every entry starts with a comma, and substring(1) later drops the first one.
                buffer.append( "," );
                buffer.append( block.getNumberString() ).
                append( " [" ).append( Language.getString( "block."+block.getName(), "" ) ).append( "]" );
                // Each difference adds one link to both lists, so list1 and list2 stay the same
                // length. The own side gets the pair (this input, other connector), and the other
                // side gets only its input.
                BlockConnector[] con_ = new BlockConnector[2];
                con_[0] = con1;
                con_[1] = con;
                list1.add( new Link( con_, BlockConnector.class ) );
                con_ = new BlockConnector[1];
                con_[0] = con2;
                list2.add( new Link( con_, BlockConnector.class ) );
            }
            // With no entries the cell stays null.
            if ( buffer.length() > 0 )
                text[1] = buffer.substring( 1 );
            
            // handle right
            iter = ((ArrayList) diffResult.get(1)).iterator();
            buffer = new StringBuffer();
            while ( iter.hasNext() ) {
                BlockConnector con = (BlockConnector) iter.next();
                Block block = con.getOwner();
                buffer.append( "," );
                buffer.append( block.getNumberString() ).
                append( " [" ).append( Language.getString( "block."+block.getName(), "" ) ).append( "]" );
                BlockConnector[] con_ = new BlockConnector[2];
                con_[0] = con2;
                con_[1] = con;
                list2.add( new Link( con_, BlockConnector.class ) );
                con_ = new BlockConnector[1];
                con_[0] = con1;
                list1.add( new Link( con_, BlockConnector.class ) );
            }
            if ( buffer.length() > 0 )
                text[2] = buffer.substring( 1 );
            
            link[0] = list1;
            link[1] = list2;
            compareResult.add( text, link );
        }
        
        return diffResult;
    }
    
    /**
     * All OUT connectors of one input are compared with all OUT connectors of an other block.
     * With this method ones can compare different paths without the same blocks.
     * In a kind of honeycomb the algorithm will go on the way of the other blocks until a block is found
     * which was compared before.
     * If there is one out connector contained in both lists all blocks which are touched will be handled
     * as known blocks because they are compared now.
     *
     * @param outCon1 Connectors which are compared to out1 connectors.
     * @param outCon2 Connectors which are compared to out1 connectors.
     * @param compareResult Stores all differences.
     */
    private void compareDifferentPath(ArrayList outCon1, ArrayList outCon2, DifferenceTableModel compareResult) {
        
        Iterator iter1 = outCon1.iterator();
        Iterator iter2 = outCon2.iterator();
        OutBlockConnector out1, out2;
        ArrayList additionalBlocks = new ArrayList();
        
        // run through all OUT connectors and compare each out with the OUT blocks ow the other list
        // check all OUT pins and search them in the OUT blocks. if all OUT pins are found, the lists are equal!
        while ( iter1.hasNext() ) {
            out1 = (OutBlockConnector) iter1.next();
            
            while ( iter2.hasNext() ) {
                out2 = (OutBlockConnector) iter2.next();
                
                // find out1 in out2 list
                OutBlockConnector result = find( out1, out2.getOwner().getOutConnector(0) );
                
                if ( result != null ) {
                    // out pin is found
                    // get module of out1 and out2 and handle all additional modules
                    Block module1 = out1.getOwner();
                    Block module2 = result.getOwner();
                    additionalBlocks = synchronisationPointFound( module1, module2, out2, compareResult );
                }
            }
        }
        
        // handle additional modules
        putAdditionalBlocks( additionalBlocks, false, compareResult );
        
        // check all OUT pins and search them in the OUT blocks. if all OUT pins are found, the lists are equal!
        iter1 = outCon1.iterator();
        iter2 = outCon2.iterator();
        additionalBlocks.clear();
        while ( iter2.hasNext() ) {
            out2 = (OutBlockConnector) iter2.next();
            
            while ( iter1.hasNext() ) {
                out1 = (OutBlockConnector) iter1.next();
                
                // find out2 in out1 list
                OutBlockConnector result = find( out2, out1.getOwner().getOutConnector(0) );
                
                if ( result != null ) {
                    // out pin is found
                    // get module of out1 and out2 and handle all additional modules
                    Block module1 = result.getOwner();
                    Block module2 = out2.getOwner();
                    additionalBlocks = synchronisationPointFound( module1, module2, out1, compareResult );
                }
            }
        }
        
        // handle additional modules
        putAdditionalBlocks( additionalBlocks, true, compareResult );
    }
    
    /**
     * Just like the other compare different paths method.
     * But only one path is searched for OUT pins in the neighbour OUT pins.
     *
     * @param outCon1 Path which is compared to out1 connector.
     * @param out1 Connector which is compared to every out on outCon1.
     * @param flipLists If <code>true</code> the additional blocks in outCon1 blocks will be marked
     *		as additional blocks of source diagram. Otherwise this blocks will be stored in destination diagram.
     * @param compareResult Stores all differences.
     */
    private  void compareDifferentPath1(ArrayList outCon1, OutBlockConnector out1, boolean flipLists, DifferenceTableModel compareResult) {
        
        // Each connector of outCon1 is searched upstream of out1. flipLists chooses which diagram
        // each found block belongs to, and so the order of the pair given to comparePath.
        Iterator iter1 = outCon1.iterator();
        OutBlockConnector out2;
        ArrayList additionalBlocks = new ArrayList();
        
        // run through all OUT connectors and compare each out with the OUT blocks ow the other list
        // check all OUT pins and search them in the OUT blocks. if all OUT pins are found, the lists are equal!
        while ( iter1.hasNext() ) {
            out2 = (OutBlockConnector) iter1.next();
            
            // find out1 in out2 list
            OutBlockConnector result = find( out2, out1 );
            
            if ( result != null ) {
                // out pin is found
                // get module of out1 and out2 and handle all additional modules
                Block module1;
                Block module2;
                if ( flipLists ) {
                    module1 = result.getOwner();
                    module2 = out2.getOwner();
                } else {
                    module1 = out2.getOwner();
                    module2 = result.getOwner();
                }
                // Each match is reported as its own row, right after it is found.
                additionalBlocks = synchronisationPointFound( module1, module2, out1, compareResult );
                
                // handle additional modules
                putAdditionalBlocks( additionalBlocks, flipLists, compareResult );
            }
        }
    }
    
    /**
     * As soon as there is a block which appears in both paths, the paths will be marked as compared.
     * This means that the algorithm thinks that up to here both diagrams are exactly equal.
     *
     * @param block1 Block which is compared with the second block.
     * @param block2 Block which is compared with the first block.
     * @param startPoint OUT connector which gives you the path to mark all blocks as "done".
     * @param compareResult Stores all differences.
     * @return		All blocks of the path which were not compared before.
     */
    private ArrayList synchronisationPointFound(Block block1, Block block2, OutBlockConnector startPoint, DifferenceTableModel compareResult) {
        ArrayList result = new ArrayList();
        
        // compare this two blocks
        comparePath( block1, block2, compareResult );
        
        // all blocks which follows this path are now compared
        BlockEnumerator elem = new BlockEnumerator( startPoint.getOwner(), true );
        while ( elem.hasMoreElements() ) {
            Block module = (Block) elem.nextElement();
            
            // store added modules
            if ( !Util.containsEqual( fComparedBlocks, module ) )
                result.add( module );
            
            // mark each block as done
            fComparedBlocks.add( module );
        }
        
        return result;
    }
    
    /**
     * Marks blocks of one path as additional blocks.
     *
     * @param additionalBlocks List of blocks which will be appended in compare result.
     * @param inSourceDiagram If <code>true</code> the additional blocks will be marked
     *		as additional blocks of source diagram. Otherwise this blocks will be stored in destination diagram.
     * @param compareResult Stores all differences.
     */
    private void putAdditionalBlocks(List additionalBlocks, boolean inSourceDiagram, DifferenceTableModel compareResult) {
        // put additional blocks list element in one tuple
        if ( additionalBlocks.size() > 0 ) {
            String[] text = new String[3];
            text[0] = Language.getString( "compare.additionalBlocks", "additional block(s)" );
            Object[] link = new Object[2];
            StringBuffer buffer = new StringBuffer();
            Iterator iter2 = additionalBlocks.iterator();
            while ( iter2.hasNext() ) {
                Block block = (Block) iter2.next();
                buffer.append( block.getNumberString() ).append( ",");
            }
            if ( inSourceDiagram ) {
                // length() - 1 drops the trailing comma. The link slot of the other diagram stays
                // null.
                text[1] = buffer.substring( 0, buffer.length() - 1 );
                text[2] = "";
                link[0] = additionalBlocks;
            } else {
                text[1] = "";
                text[2] = buffer.substring( 0, buffer.length() - 1 );
                link[1] = additionalBlocks;
            }
            compareResult.add( text, link );
        }
    }
    
    /**
     * Searches for the OUT connector depth-first along the linked IN connectors.
     * The search gives up as soon as a right terminal is reached.
     *
     * @param searchConnector The connector which is searched.
     * @param startConnector OUT connector at which ones the algorithm starts the search.
     * @return		Found OUT connector or null.
     */
    private OutBlockConnector find(OutBlockConnector searchConnector, OutBlockConnector startConnector) {
        return find( searchConnector, startConnector, new IdentityHashMap() );
    }
    
    private OutBlockConnector find(OutBlockConnector searchConnector, OutBlockConnector startConnector, Map visited) {
        // Depth-first search upstream through the linked OUT connectors of every input of the
        // start block. Each block is entered only once, so looped wiring ends the search.
        if ( visited.put( startConnector.getOwner(), Boolean.TRUE ) != null )
            return null;
        InBlockConnector[] cons = startConnector.getOwner().getInConnectors();
        if ( cons == null )
            return null;
        for ( int i = 0; i < cons.length; i++ ) {
            
            OutBlockConnectorEnumeration olinks = cons[i].getLinkedConnectors();
            while ( olinks.hasMoreElements() ) {
                OutBlockConnector con = olinks.nextElement();
                
                // The match test comes before the terminal test, so a matching connector on a
                // right-terminal block is still found.
                if ( con.isEqual( searchConnector ) )
                    return con;
                
                // Reaching a right terminal ends the whole search with null, and the remaining
                // inputs are not searched.
                if ( con.getOwner().isRightTerminal() )
                    return null;
                
                OutBlockConnector con1 = find( searchConnector, con, visited );
                if ( con1 != null )
                    return con1;
            }
            
        }
        
        return null;
    }
    
    private String translateNegated(boolean negated) {
        String key = "global." + (negated ? "negated" : "notNegated");
        // The key doubles as its own fallback text.
        return Language.getString( key, key );
    }
}
