/*
 * Keeps a table from each original block to the block created for it during a conversion. It uses
 * that table to carry block data into the converted diagram: comment texts, references between
 * parameter items, and the VM mapping of parameter items. Translations must be registered through
 * addBlockTranslation before the transfer methods run, because each of them looks blocks up in
 * that table.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.BlockVMMappingInfo;
import DE.allevel.ad.logo.model.CommentManager;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.ParameterItem;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.ValueOrItemReference;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * @see DE.allevel.ad.logo.model.CommentParameter
 */
public abstract class Compiler {
    
    public Compiler() {
    }
    
    /**
     * Being a Hashtable, it accepts no null key or value, and a put with a null throws
     * NullPointerException; a second put for the same original replaces the earlier translation.
     */
    private Hashtable<Block,Block> fBlockTranslationDict = new Hashtable<Block,Block>();
    
    public void addBlockTranslation(Block orignalBlock, Block newBlock) {
        fBlockTranslationDict.put(orignalBlock,newBlock);
    }
    
    public void removeBlockTranslation(Block keyBlock) {
        fBlockTranslationDict.remove(keyBlock);
    }
    
    public Block getBlockTranslation(Block original) {
        return fBlockTranslationDict.get(original);
    }
    
    public Enumeration<Block> getBlockTranslationKeys() {
        return fBlockTranslationDict.keys();
    }
    
    public void transferComments(LogoDrawing oldDrawing, LogoDrawing newDrawing) {
        CommentManager oldCommentManager = oldDrawing.getCommentManager();
        CommentManager newCommentManager = newDrawing.getCommentManager();
        // Only blocks that have a translation are visited; other blocks of the old drawing are
        // skipped.
        Enumeration blocksInOldDrawing = getBlockTranslationKeys();
        Block blockInOldDrawing = null;
        Block blockInNewDrawing = null;
        Enumeration figures;
        while (blocksInOldDrawing.hasMoreElements()) {
            blockInOldDrawing = (Block) blocksInOldDrawing.nextElement();
            blockInNewDrawing = getBlockTranslation(blockInOldDrawing);
            CommentParameter oldCommentParameter = oldCommentManager.getCommentParameter(blockInOldDrawing);
            
            // has the oldBlock a comment, which text is not ""
            if (oldCommentParameter != null && oldCommentParameter.getText() != null &&
                !oldCommentParameter.getText().equals("")) {
            	
            	CommentParameter newCommentParameter = newCommentManager.getCommentParameter(
                    blockInNewDrawing);
                newCommentParameter.setText(oldCommentParameter.getText());
                
                // Every figure returned for the new block's number string receives the same
                // comment parameter.
                figures = newDrawing.getBlockFigures(blockInNewDrawing.getNumberString()).elements();
                while (figures.hasMoreElements()) {
                    ((BlockFigure) figures.nextElement()).setComment(newCommentParameter);
                }
            }
        }

    }
    
    public void transferParameterReferences(WiringDiagram originalWiringDiagram, 
                                    WiringDiagram newWiringDiagram) {
        // all blocks of the originlWiringDiagram are asked if the have a parameter connection
        Block originalBlock;
        BlockParameter originalBlockParameter;
        Iterator blockIterator = originalWiringDiagram.getBlocks().iterator();
        
        while (blockIterator.hasNext()) {
            originalBlock = (Block) blockIterator.next();
            originalBlockParameter = originalBlock.getParameter();
            
            if (originalBlockParameter != null) {
                Iterator valueOrReferenceItems = originalBlockParameter.getParameterItems().
                                                            getValueOrReferenceItems().iterator();
                
                ParameterItem originalReferencingItem;
                ValueOrItemReference originalReference;

                while (valueOrReferenceItems.hasNext()) {
                    originalReferencingItem = (ParameterItem) valueOrReferenceItems.next();
                    // Each item is first resolved against this block's parameter, and that
                    // instance supplies both the value read here and the identifier used in the
                    // new block.
                    originalReferencingItem = originalReferencingItem.getInstanceForParameter(originalBlockParameter);
                    originalReference = (ValueOrItemReference) originalReferencingItem.getValue();

                    // only items which reference another item
                    if (originalReference != null && originalReference.getReference() != null) {
                        // meanwhile the referenced Block and the referencing Blocks are located in compiledDrawing
                        // now we needed to find these blocks and set the same mapping.

                        Block originalReferencedBlock = originalReference.getReference().getParameter().getBlock();
                        
                        // Both the referenced and the referencing block need translations. For
                        // example, if block 1's item "x" references block 2's item "y", then item
                        // "x" of block 1's translation is set to reference item "y" of block 2's
                        // translation.
                        Block newReferencdedBlock = getBlockTranslation(originalReferencedBlock);
                        Block referencingBlockInNewDrawing = getBlockTranslation(originalBlock);
                        ValueOrItemReference newReference = (ValueOrItemReference) referencingBlockInNewDrawing.getParameter().getParameterItem(
                            originalReferencingItem.getIdentifier()).getValue();
                        String parameterItemIdentifier = originalReference.getReference().getIdentifier();
                        
                        newReference.setReference(newReferencdedBlock.getParameter().getParameterItem(parameterItemIdentifier));
                    } 
                }
            }
        }
    }
    
    public BlockVMMappingInfo transferBlockMappingInfo(WiringDiagram originalWiringDiagram, 
            WiringDiagram newWiringDiagram) {
        // take a copy of the blockVMMapping Info, and adjust the ParameterItems
        BlockVMMappingInfo blockVMMappingInfo = originalWiringDiagram.getBlockVMMappingInfo().deepCopy();
        Iterator vmMapping = blockVMMappingInfo.getMappingInfo().iterator();
        BlockVMMappingInfo.Param2VMInfo info;
        Block originalBlock;
        boolean parameterItemFound;
        BlockParameter newBlockParameter;
        
        // For each mapping entry, the original blocks are scanned until a parameter item with
        // equal contents turns up; an entry with no such item keeps its old parameter item.
        while (vmMapping.hasNext()) {
            parameterItemFound = false;
            info = (BlockVMMappingInfo.Param2VMInfo) vmMapping.next();
            Iterator blockIterator = originalWiringDiagram.getBlocks().iterator();
            while (blockIterator.hasNext()) {
                originalBlock = (Block) blockIterator.next();
                BlockParameter originalBlockParameter = originalBlock.getParameter();
                if (originalBlockParameter != null) {
                    Iterator parameterItems =  originalBlockParameter.getParameterItems().iterator();
                    ParameterItem originalItem;
                    while (parameterItems.hasNext()) {
                        originalItem = (ParameterItem) parameterItems.next();
                        originalItem = originalItem.getInstanceForParameter(originalBlockParameter);
                        if (originalItem.isContentsEquals(info.paramItem)) {
                            // find the same Block in the new WiringDiagram
                            Block newBlock = getBlockTranslation(originalBlock);
                            newBlockParameter = newBlock.getParameter();
                            // The replacement is taken from the translated block by the old item's
                            // identifier, and the search stops at the first match, so equal items
                            // in later blocks are never considered.
                            info.paramItem = newBlockParameter.getParameterItem(info.paramItem.getIdentifier());
                            parameterItemFound = true;
                            break;
                        }
                    }
                }
                // Needed to leave the block loop as well, since the inner break ends only the item
                // loop.
                if (parameterItemFound) {
                    break;
                }
            }
        }
        
        return blockVMMappingInfo;
    }
}
