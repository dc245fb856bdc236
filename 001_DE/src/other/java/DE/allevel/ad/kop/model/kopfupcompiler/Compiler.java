package DE.allevel.ad.kop.model.kopfupcompiler;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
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
 * Base class for all the KOP <=> FUP Compilers.
 *  
 *
 */

public abstract class Compiler {


    // ******************
    // ABSTRACT METHODS
    // ******************

    /**
     * @return the dictionary mapping blocks of the source diagram to the compiled blocks
     */
    public abstract Hashtable getBlockTranslationDict();
    

	/**
	 * This method copies the comments from oldDrawing to newDrawing
	 * 
	 * @param oldDrawing  drawing containing commentManager with comments
	 * @param newDrawing  target drawing
	 */
	public void transferComments(LogoDrawing oldDrawing, LogoDrawing newDrawing)
	{
		// get managers
		CommentManager oldCommentManager = oldDrawing.getCommentManager();
		CommentManager newCommentManager = newDrawing.getCommentManager();
		
		// get translation dictionary
		Hashtable blockTranslationDict = getBlockTranslationDict(); 
	
		// Only source blocks that have a compiled counterpart in the dictionary are visited;
		// blocks without a mapping get no comment.
		Enumeration blocksInOldDrawing = blockTranslationDict.keys(); 
	
		CommentParameter oldCommentParameter = null;
		CommentParameter newCommentParameter = null;
	
		Block blockInOldDrawing = null; 
		Block blockInNewDrawing = null;
				
		while (blocksInOldDrawing.hasMoreElements()) {
		
			// get the block (in old drawing) from the enumeration
			blockInOldDrawing = (Block) blocksInOldDrawing.nextElement();
		
			// get the same block in the compiler copy of the drawing 
			blockInNewDrawing = (Block) blockTranslationDict.get(blockInOldDrawing);
		
			// get the comment (reference from drawing) of block from old drawing
			oldCommentParameter = oldCommentManager.getCommentParameter(blockInOldDrawing);  
		
			// Only non-empty comment text is copied. The new comment manager must return a
			// parameter for every translated block. All figures that share the block's number
			// string get the comment, since one block may be drawn by several figures.
			if ((oldCommentParameter != null) &&
				(oldCommentParameter.getText() != null) && 
				(!oldCommentParameter.getText().equals(""))) 
			{
				// look up the blockFigure in new drawing
				newDrawing.getBlockFigure(blockInNewDrawing);
				
				// get the comment from the block 
				newCommentParameter = newCommentManager.getCommentParameter(blockInNewDrawing);
	
				// set the comment text from the old drawing
				newCommentParameter.setText(oldCommentParameter.getText());
			
				// set the comment in the block figure
				
				// get all block figures (for multiseries)
				Enumeration figures = newDrawing.getBlockFigures(blockInNewDrawing.getNumberString()).elements();
	
				// set comment in all
				while (figures.hasMoreElements()) {
					((BlockFigure)figures.nextElement()).setComment(newCommentParameter);
				}
			}
		}
	}

	/**
	 * Copies only valued referenceItems in the blockparameter.
	 * The not set valueItems are ignored.
	 * 
	 * @param originalWiringDiagram  where to read the valued referenceItems from and where to write 
	 * 								 values to use with the compiled wiringdiagram 
	 * @param newWiringDiagram 		where the referenceValues are needed
	 */
	public void transferParameterReferences(WiringDiagram originalWiringDiagram, WiringDiagram newWiringDiagram)
	{		
		ValueOrItemReference originalReference;
		ValueOrItemReference newReference;
		
		Block referencedBlockInNewDrawing = null;
		Block originalReferencedBlock = null;
		Block referencingBlockInNewDrawing = null;

		// scan original wiringDiagram for valued references
		Iterator blockIterator = originalWiringDiagram.getBlocks().iterator();
		// Requires that compilation has already filled the translation dictionary, because both
		// the referencing and the referenced blocks are looked up in it.
		while ( blockIterator.hasNext() )
		{
			Block originalBlock = (Block)blockIterator.next();
			BlockParameter originalBlockParameter = originalBlock.getParameter();
			
			// has the block a parameter?
			if ( originalBlockParameter != null ) { 
				
				//get valueOrReferenceItems..
				Iterator valueOrReferenceItems = originalBlockParameter.getParameterItems().getValueOrReferenceItems().iterator();
				while ( valueOrReferenceItems.hasNext() )
				{								
					//parameterItem holding possible valued reference
					ParameterItem originalReferencingItem = (ParameterItem)valueOrReferenceItems.next();
					// The item is bound to this block's parameter before its value is read, so the
					// value belongs to originalBlock.
					originalReferencingItem = originalReferencingItem.getInstanceForParameter(originalBlockParameter);
															
					originalReference = (ValueOrItemReference)originalReferencingItem.getValue();

					// is the referencing ItemParameter valued?
					if ( ( originalReference != null ) && 
					     ( originalReference.isReference() ))
					{		
						//the block referenced from origin pov
						originalReferencedBlock = originalReference.getReference().getParameter().getBlock();
					
						//get blocks in new wiringDiagram: referenced and referencing..
						referencedBlockInNewDrawing = (Block)this.getBlockTranslationDict().get(originalReferencedBlock);
						// Both the referenced and the referencing block must have compiled
						// counterparts in the dictionary; a missing mapping ends in a
						// NullPointerException further on.
						referencingBlockInNewDrawing = (Block)this.getBlockTranslationDict().get(originalBlock);						

						//get corresponding value parameter in new wiringDiagram
						newReference = (ValueOrItemReference)referencingBlockInNewDrawing.getParameter().getParameterItem(originalReferencingItem.getIdentifier()).getValue();
						// The reference is repointed to the translated block's parameter and to
						// its item with the same identifier, so it refers into the new diagram
						// instead of the original one.
						newReference.setParameter(referencedBlockInNewDrawing.getParameter());
						String parameterItemIdentifier = originalReference.getReference().getIdentifier();
						newReference.setReference(referencedBlockInNewDrawing.getParameter().getParameterItem(parameterItemIdentifier));
					}
				}
			}
		}
		
	}
}
