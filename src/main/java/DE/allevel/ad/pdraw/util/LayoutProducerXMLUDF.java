/*
 * Rebuilds a UDF editor drawing from a dom4j layout document, matching each XML figure node to a
 * block already held by the wiring diagram. The constructor reads zoom and page settings from
 * /LOGO/Properties and needs the view's drawing to be a LogoDrawing. layout() then walks
 * /LOGO/Figures: UDF frames, blocks and cut-connection markers come first, then lines that join
 * their connectors, then free text. Lines and cut markers that share an identifier reach the same
 * CutConnectFigure through a per-layout map. The drawing is marked unmodified at the end, so a
 * freshly loaded layout does not count as an edit.
 */
package DE.allevel.ad.pdraw.util;

import CH.ifa.draw.framework.Connector;
import CH.ifa.draw.framework.DrawingView;
import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.comm.ThreadTasks;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.CommentParameter;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.ParameterConnector;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.AnalogInputBlock;
import DE.allevel.ad.logo.model.block.AnalogOutputBlock;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.util.zoomscale.FontScaleUtil;
import DE.allevel.ad.pdraw.figures.BlockFigure;
import DE.allevel.ad.pdraw.figures.BlockIfcFigure;
import DE.allevel.ad.pdraw.figures.CommentTextFigure;
import DE.allevel.ad.pdraw.figures.CutConnectFigure;
import DE.allevel.ad.pdraw.figures.FixedElbowConnection;
import DE.allevel.ad.pdraw.figures.InputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.InputIfcFigure;
import DE.allevel.ad.pdraw.figures.OutputCutConnectFigure;
import DE.allevel.ad.pdraw.figures.OutputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamInputIfcFigure;
import DE.allevel.ad.pdraw.figures.ParamOutputIfcFigure;
import DE.allevel.ad.pdraw.figures.constraints.CuttedConnectionConstraint;
import DE.allevel.ad.pdraw.figures.constraints.InputLineConstraint;
import DE.allevel.ad.pdraw.figures.constraints.OutputLineConstraint;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;
import DE.allevel.ad.udf.EditUDFFigure;
import DE.allevel.ad.udf.LogoDrawingUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.UDFBlockFigure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.dom4j.Document;
import org.dom4j.Element;

public class LayoutProducerXMLUDF
{
   /**
    * Lookups and additions go through this view's drawing, which the code casts to LogoDrawing
    * and, for UDF parts, to LogoDrawingUDF.
    */
   private DrawingView fView;
   /**
    * Holds the block models; figures are found by opcode and block number, and the loader does not
    * create model blocks itself.
    */
   private WiringDiagram fWD;
   private Document fDocument;
   /**
    * The /LOGO/Figures element; each child carries a "type" attribute that layout() uses to choose
    * a loader.
    */
   private Element fFiguresNode;
   /**
    * Maps a cut-marker identifier to its figure, so every line end and marker node that names the
    * same identifier gets one shared figure; it lives only during one layout() call.
    */
   private Hashtable<String, CutConnectFigure> fCuttedFigureStorer;
   /**
    * Block figures whose boxShowState was false; they are hidden together after every figure has
    * been placed.
    */
   private ArrayList<BlockFigure> hiddenBlockList = new ArrayList<BlockFigure>();
   
   public LayoutProducerXMLUDF(DrawingView view, Document document)
   {
      fCuttedFigureStorer = new Hashtable<String, CutConnectFigure>();
      this.fView = view;
      this.fWD = ((LogoDrawing)fView.drawing()).getWiringDiagram();
      this.fDocument = document;
      // Both nodes are taken from fixed absolute paths, and a missing Properties or Zoom element
      // fails here with a NullPointerException.
      this.fFiguresNode = (Element) this.fDocument.selectSingleNode("/LOGO/Figures");
      Element propertiesNode = (Element) this.fDocument
            .selectSingleNode("/LOGO/Properties");
      // The zoom text must be a plain integer, and it is applied before any figure is positioned.
      Element zoomNode = propertiesNode.element("Zoom");
      ((LogoDrawingView)fView).getZoomManager()
            .setZoom(Integer.valueOf(zoomNode.getText()));
      ((LogoDrawing)view.drawing()).setPageFormat(loadPageFormat(propertiesNode));
   }
   
   public void layout()
   {
      Element figureNode = null;
      // The first loop only sorts nodes; nothing is drawn until the ordered list is replayed
      // below.
      Iterator<Element> figureIT = this.fFiguresNode.elementIterator();
      LinkedList<Element> lList = new LinkedList<Element>();
      List<Element> textFigures = new ArrayList<Element>();
      while (figureIT.hasNext())
      {
         figureNode = figureIT.next();
         // Lines (type 2) are appended so they load after every figure their connectors may point
         // to, since connect() needs those figures to exist.
         if (figureNode.attributeValue("type").equals("2"))
         {
            lList.add(figureNode);
         }
         else if (figureNode.attributeValue("type").equals("3"))
         {
            // Text figures (type 3) are kept apart and loaded after everything else, through
            // loadTextFigures.
            textFigures.add(figureNode);
         }
         else
         {
            // All other nodes are pushed to the front, which reverses their file order: nodes
            // A(type 1), B(type 2), C(type 0) end up as C, A, B.
            lList.add(0, figureNode);
         }
      }
      
      figureIT = lList.iterator();
      while (figureIT.hasNext())
      {
         figureNode = figureIT.next();
         String type = figureNode.attributeValue("type");
         if (type.equals("0"))
         {
            // Type 0 places the UDF edit area and its input and output mini figures.
            loadUDFFigure(figureNode);
         }
         else if (type.equals("1"))
         {
            loadBlockFigure(figureNode);
         }
         else if (type.equals("2"))
         {
            loadLineFigure(figureNode);
         }
         else if (type.equals("5"))
         {
        	 // Type 5 does not create a figure; it fills the single comment figure the UDF drawing
        	 // already owns.
        	 CommentTextFigure figure = ((LogoDrawingUDF)fView.drawing()).getUDFCommentTextFigure();
        	 loadCommentFigure(figure, figureNode);
         }
         else if (type.equals("4"))
         {
        	 // Type 4 positions a cut-connection marker, which creates or reuses the shared figure
        	 // by identifier.
        	 loadCuttedFigure(figureNode);
         }
      }
      
      // Types other than 0 to 5 are read but ignored.
      loadTextFigures(textFigures);
      // Hiding starts only after all figures and lines exist, and it runs on its own thread.
      ThreadTasks.ShowHideBox showHideThread = new ThreadTasks.ShowHideBox(this.hiddenBlockList, false,null);
		showHideThread.setNeedChangeModified(false);  // 不需要修改状态
		showHideThread.start();
      ((LogoDrawing)fView.drawing()).setModified(false);
      // Descriptions are set last so that every cut figure already has its partner.
      setDescription();
      // getCuttedConnFigure reads this map, so each instance supports one layout() call.
      fCuttedFigureStorer = null;
   }

   /**文本块后加载*/
   private void loadTextFigures(List<Element> textFigures)
   {
      // Each text node gets a new CommentTextFigure that is added to the view before its position,
      // font and text are applied.
      for (Element textFigure : textFigures)
      {
         CommentTextFigure figure = new CommentTextFigure();
         fView.add(figure);
         loadCommentFigure(figure, textFigure);
      }
   }
   
   protected Point parsePoint(String pointString)
   {
      Point ret = null;
      // A null string is not caught, since the tokenizer is built outside the try block.
      StringTokenizer sT = new StringTokenizer(pointString, ",");
      
      try
      {
         // Expects "x,y", so "120,45" gives (120,45); any missing or non-integer token lands in
         // the catch.
         ret = new Point(Integer.valueOf(sT.nextElement().toString()), Integer.valueOf(sT.nextElement().toString()));
      }
      catch(Exception e)
      {
         // Bad input falls back to the origin instead of aborting the load, so that figure is
         // drawn at (0,0).
         ret = new Point(0, 0);
      }
      return ret;
   }
   
   protected Rectangle parseRectangle(String pointString)
   {
      Rectangle ret = null;
      StringTokenizer sT = new StringTokenizer(pointString, ",");
      
      try
      {
         // Expects "x,y,width,height"; position values must be integers, while size values may be
         // decimals.
         int pointX = Integer.valueOf(sT.nextElement().toString());
         int pointY = Integer.valueOf(sT.nextElement().toString());
         Dimension d = new Dimension();
         // Dimension.setSize(double, double) rounds up, so "10,20,30.5,40" gives a 31 by 40
         // rectangle at (10,20).
         d.setSize(Double.valueOf(sT.nextElement().toString()), Double.valueOf(sT.nextElement().toString()));
         ret = new Rectangle(new Point(pointX, pointY), d);
      }
      catch(Exception e)
      {
         // Any parse failure yields an empty rectangle at the origin.
         ret = new Rectangle();
      }
      return ret;
   }
   
   protected void connect(Element figureNode, FixedElbowConnection connection)
   {
      // The first two Connector children are read as start and end; fewer than two throws
      // NoSuchElementException.
      Iterator connectorIT = figureNode.elementIterator("Connector");
      Element startElement = (Element)connectorIT.next();
      Element endElement = (Element)connectorIT.next();
      
      Connector startConor;
      Connector endConor;
      
      //check the start connector
      if (startElement.attributeValue("type").equals("1"))
      {
         startConor = getCuttedConnector(true, startElement, connection);
      }
      else if (startElement.attributeValue("identifier") == null)
      {
         startConor = getBlockConnector(startElement);
      }
      else
      {
         startConor = getParameterBoxConnector(startElement);
      }
      
      //check the end connector
      if (endElement.attributeValue("type").equals("1"))
      {
         // When both ends are cut ends, this call replaces the constraint set for the start, so
         // the end side decides it.
         endConor = getCuttedConnector(false, endElement, connection);
      }
      else if( endElement.attributeValue("identifier") == null)
      {
         endConor = getBlockConnector(endElement);
      }
      else
      {
         endConor = getParameterBoxConnector(endElement);
      }
      
      // Both ends must resolve to non-null connectors, or the owner() checks below fail.
      connection.connectStart(startConor);
      connection.connectEnd(endConor);
      
      // A cut end leaves a line constraint whose container is shared with both cut figures; once
      // both halves of a cut link have been loaded, that container links the model's in and out
      // connectors.
      if (connection.getConstraint() instanceof InputLineConstraint || connection.getConstraint() instanceof OutputLineConstraint)
      {
         CuttedConnectionConstraint ccConstraint = (CuttedConnectionConstraint) connection.getConstraint().container;
         InBlockConnector inConnector = ccConstraint.getInBlockConnector();
         OutBlockConnector outConnector = ccConstraint.getOutBlockConnector();
         if (inConnector != null && outConnector != null)
         {
            inConnector.connect(outConnector);
         }
      }
      
      // A line from a parameter-box output to a parameter-box input also joins the model
      // connectors directly, not only the figures.
      if (startConor.owner() instanceof ParamOutputIfcFigure && endConor.owner() instanceof ParamInputIfcFigure)
      {
         InBlockConnector inConnector = (InBlockConnector) ((ParamInputIfcFigure)endConor.owner()).getBlockConnector();
         OutBlockConnector outConnector = (OutBlockConnector) ((ParamOutputIfcFigure)startConor.owner()).getBlockConnector();
         inConnector.connect(outConnector);
      }
   }
   
   protected void updateIOFigurePosition(Element ioNode)
   {
         // The opcode and blockNumber pair identifies the block; its figure is found or created,
         // then moved to the saved position.
         Block block = this.fWD.getBlock(Integer.valueOf(ioNode.attributeValue("opcode")), 
               Integer.valueOf(ioNode.attributeValue("blockNumber")));

         BlockFigure blockFigure = getBlockFigure(block);
         blockFigure.moveTo(parsePoint(ioNode.attributeValue("position")));
   }
   
   protected Connector getBlockConnector(Element connectorElement)
   {
      Block block = this.fWD.getBlock(Integer.valueOf(connectorElement.attributeValue("opcode")), 
            Integer.valueOf(connectorElement.attributeValue("blockNumber")));
      BlockFigure blockFigure = getBlockFigure(block);
      
      // The index selects from the figure's pin list, so it must be within range for that block's
      // inputs or outputs.
      int index = Integer.valueOf(connectorElement.attributeValue("index"));
      BlockIfcFigure ifcFigure;
      
      // Direction "0" picks an output pin; any other value picks an input.
      if (connectorElement.attributeValue("direction").equals("0"))
      {
         ifcFigure = (BlockIfcFigure)blockFigure.getOutputIfcFigures().get(index);
      } else
      {
         ifcFigure = (BlockIfcFigure)blockFigure.getInputIfcFigures().get(index);
      }
      
      // Pin figures are asked for their connector at (0,0), so the coordinates passed do not
      // depend on where the pin sits.
      return ifcFigure.connectorAt(0, 0);
   }
   
   protected Connector getParameterBoxConnector(Element connectorElement)
   {
      Block block = this.fWD.getBlock(Integer.valueOf(connectorElement.attributeValue("opcode")), 
            Integer.valueOf(connectorElement.attributeValue("blockNumber")));
      
      BlockFigure blockFigure = getBlockFigure(block);
      // Parameter pins are matched by their parameter item identifier, not by position in the map.
      String identifier = connectorElement.attributeValue("identifier");
      
      //output block
      if (connectorElement.attributeValue("direction").equals("0"))
      {
         Map<Integer, OutputIfcFigure> paramOutputFigures = blockFigure.getParameterBoxFigure().getOutputFiguresMap();
         for (Map.Entry<Integer, OutputIfcFigure> entry : paramOutputFigures.entrySet()) 
         {
            if (((ParameterConnector)((ParamOutputIfcFigure)entry.getValue()).getBlockConnector())
                  .getParameterItem().getIdentifier().equals(identifier))
            {
               return entry.getValue().connectorAt(0, 0);
            }
         }
      } else
      {
         Map<Integer, InputIfcFigure> paramInputFigures = blockFigure.getParameterBoxFigure().getInputFiguresMap();
         for (Map.Entry<Integer, InputIfcFigure> entry : paramInputFigures.entrySet()) 
         {
            if (((ParameterConnector)((ParamInputIfcFigure)entry.getValue()).getBlockConnector())
                  .getParameterItem().getIdentifier().equals(identifier))
            {
               return entry.getValue().connectorAt(0, 0);
            }
         }
      }
      // Returns null when no pin matches the identifier in the chosen direction.
      return null;
   }
   
   protected CutConnectFigure getCuttedConnFigure(boolean start, String hashcode)
   {
      // A figure already stored under this identifier is returned whatever the start flag, so the
      // first request decides whether it is an output or input marker.
      CutConnectFigure ret = fCuttedFigureStorer.get(hashcode);
      if (ret == null)
      {
         if (start)
         {
            // New markers are created at (0,0) and added to the view at once; loadCuttedFigure
            // moves them to their saved spot.
            ret = new OutputCutConnectFigure(new Point(0,0));
         }
         else
         {
            ret = new InputCutConnectFigure(new Point(0,0));
         }
         fCuttedFigureStorer.put(hashcode, ret);
         fView.add(ret);
      }
      return ret;
   }
   
   protected Connector getCuttedConnector(boolean start, Element connectorElement, FixedElbowConnection connection)
   {
      // The figure for this end and its partner are both created or reused by identifier, then
      // paired in both directions.
      CutConnectFigure figure = getCuttedConnFigure(start, connectorElement.attributeValue("identifier"));
      CutConnectFigure partner = getCuttedConnFigure(!start, connectorElement.attributeValue("partner"));

      figure.setPartner(partner);
      partner.setPartner(figure);
      
      // A start end gets an InputLineConstraint and an end gets an OutputLineConstraint; connect()
      // later checks for these types.
      if(start)
      {
         connection.setConstraint(new InputLineConstraint(connection));
      }
      else
      {
         connection.setConstraint(new OutputLineConstraint(connection));
      }
      
      // If the marker already belongs to a shared container, for example from the partner's line,
      // this line joins that container; otherwise a new container is shared by the line and both
      // markers.
      if (figure.getConstraint().getContainer() != null)
      {
         CuttedConnectionConstraint cuttedConnectionConstraint = (CuttedConnectionConstraint)figure.getConstraint().getContainer();
         
         connection.getConstraint().setContainer(figure.getConstraint().getContainer());
      }
      else
      {
         CuttedConnectionConstraint cuttedConnectionConstraint = new CuttedConnectionConstraint();
         
         connection.getConstraint().setContainer(cuttedConnectionConstraint);
         figure.getConstraint().setContainer(cuttedConnectionConstraint);
         partner.getConstraint().setContainer(cuttedConnectionConstraint);
      }
      
      // The connector is requested at the marker's current top-left corner.
      Point location = figure.displayBox().getLocation();
      return figure.connectorAt(location.x, location.y);
   }
   
   protected BlockFigure getBlockFigure(Block block, boolean... flags)
   {
      // Figures already in the drawing are reused, so calling this again for the same block does
      // not duplicate it.
      BlockFigure ret = ((LogoDrawing)this.fView.drawing()).getBlockFigure(block);
      
      if (ret == null)
      {
         // Exact class checks mean subclasses of the four I/O block types fall through to the
         // general branches.
         if ( (block.getClass() == InputBlock.class) || (block.getClass() == AnalogInputBlock.class) 
         		|| (block.getClass() == OutputBlock.class )|| (block.getClass() == AnalogOutputBlock.class) )
         {
            EditUDFFigure editUDFFigure = ((LogoDrawingUDF)fView.drawing()).getEditUDFFigure();
            ret = editUDFFigure.getMiniBlockFigure(block);
            if (ret == null)
            {
               // Missing I/O figures become mini figures inside the UDF edit frame, filed under
               // the input or output list by block class, and are not added to the view directly.
               ret = editUDFFigure.new MiniBlockFigure(block, new Point());
    
               if ((block.getClass() == InputBlock.class) ||(block.getClass() == AnalogInputBlock.class) )
               {
                  editUDFFigure.getInputfigures().add(ret);
               }
               else
               {
                  editUDFFigure.getOutputfigures().add(ret);
               }
               
               editUDFFigure.add(ret);
            }
         }
         else if (block.getClass() == UDFBlock.class )
         {
            // The flags are passed only to new UDF and ordinary block figures; both start at the
            // origin and callers move them.
            ret = new UDFBlockFigure((UDFBlock) block, new Point(), flags);
            fView.add(ret);
         }
         else
         {
            ret = new BlockFigure(block, new Point(), flags);
            fView.add(ret);
         }
      }
      return ret;
   }
   
   protected void loadBlockFigure(Element figureNode)
   {
      Block block = this.fWD.getBlock(Integer.valueOf(figureNode.attributeValue("opcode")), 
            Integer.valueOf(figureNode.attributeValue("blockNumber")));
      Point point = parsePoint(figureNode.attributeValue("position"));
      // Passes true as the figure flag, unlike the other lookups, which pass none.
      BlockFigure blockFigure = getBlockFigure(block, true);
      
      blockFigure.moveTo(point);
      
      // new Boolean(String) is true only for "true", ignoring case, so any other value present,
      // such as "no", hides the block; a missing attribute leaves it shown.
      if (figureNode.attributeValue("boxShowState") != null && !new Boolean(figureNode.attributeValue("boxShowState")))
      {
			hiddenBlockList.add(blockFigure);
      }
   }
   
   protected void loadUDFFigure(Element figureNode)
   {
      ((LogoDrawingUDF)fView.drawing()).getEditUDFFigure()
            .setEditArea(parseRectangle(figureNode.attributeValue("area")));
      
      // Both InGroup and OutGroup must be present; each child is handled by
      // updateIOFigurePosition.
      Iterator<Element> inputIT = figureNode.element("InGroup").elementIterator();
      
      while (inputIT.hasNext())
      {
         updateIOFigurePosition(inputIT.next());
      }
      
      Iterator<Element> outputIT = figureNode.element("OutGroup").elementIterator();
      while (outputIT.hasNext())
      {
         updateIOFigurePosition(outputIT.next());
      }
   }
   
   protected void loadLineFigure(Element figureNode)
   {
      FixedElbowConnection connection = new FixedElbowConnection();
      // A grouped line does not draw itself; each child under ContainedLines is loaded recursively
      // as a separate line.
      Element containedLines = figureNode.element("ContainedLines");
      if (containedLines != null)
      {
         Iterator<Element> it = containedLines.elementIterator();
         while (it.hasNext())
         {
            Element lineNode = it.next();
            loadLineFigure(lineNode);
         }
      }
      else
      {
         // Bend points are added in document order before the ends are connected, then the line
         // joins the view.
         Iterator<Element> it = figureNode.element("Points").elementIterator();
         while (it.hasNext())
         {
            Element element =  it.next();
            connection.addPoint(Integer.valueOf(element.attributeValue("x")),
                  Integer.valueOf(element.attributeValue("y")));
         }
         
         connect(figureNode, connection);
         fView.add(connection);
      }
   }
   
   protected void loadCommentFigure(CommentTextFigure figure, Element figureNode)
   {
      // The figure is placed first, then its font, colour and text are set.
      Point position = parsePoint(figureNode.attributeValue("position"));
      
      figure.moveTo(position);
      
      Element contentNode = figureNode.element("Content");
      // The font comes from FontScaleUtil using the saved family name, style and size.
      Font font = FontScaleUtil.getScaleFont(contentNode.attributeValue("type"), 
            Integer.valueOf(contentNode.attributeValue("style")), Integer.valueOf(contentNode.attributeValue("size")));
      figure.setFont(font);
      
      // Color(int) reads only the low 24 bits as RGB, so a value of 255 gives pure blue.
      figure.setAttribute("TextColor", new Color(Integer.valueOf(contentNode.attributeValue("color"))));
      
      String comment = contentNode.getText();
      figure.setText(comment);
      
      // An opcode marks a comment attached to a block; without it the comment stands free.
      if (figureNode.attributeValue("opcode") != null)
      {
         BlockFigure observor = getBlockFigure(fWD.getBlock(Integer.valueOf(figureNode.attributeValue("opcode")),
               Integer.valueOf(figureNode.attributeValue("blockNumber"))));
         
         CommentParameter commentParameter = ((LogoDrawing) fView.drawing()).
               getCommentManager().getCommentParameter(observor.getBlock());
         
         // Only when isBlockComment is "true", ignoring case, does the text also become the
         // block's own comment parameter and the figure become the block's comment figure; in both
         // cases the figure is connected to the block.
         if (Boolean.valueOf(figureNode.attributeValue("isBlockComment")))
         {
            commentParameter.setText(comment);
            
            observor.setCommentFigure(figure);
   
            figure.setCommentParameter(commentParameter);
         }
         
         figure.connect(observor);
      }
      
      // An optional WrapText element fixes the wrap box size and turns wrapping on.
      Element wraptextNode = figureNode.element("WrapText");
      
      if(wraptextNode != null)
      {
         figure.setWrapTextDimension(Integer.valueOf(wraptextNode.attributeValue("width")), Integer.valueOf(wraptextNode.attributeValue("height")));
         figure.setWrapText(true);
      }
   }
   
   protected void loadCuttedFigure(Element figureNode)
   {
      boolean start;
      // Direction "1" marks the input side; any other value, including a missing attribute, counts
      // as the start side.
      if (figureNode.attributeValue("direction").equals("1"))
      {
         start = false;
      } else
      {
         start = true;
      }
      CutConnectFigure figure = getCuttedConnFigure(start, figureNode.attributeValue("identifier"));
      CutConnectFigure partner = getCuttedConnFigure(!start, figureNode.attributeValue("partner"));
      
      // Only this side's partner link is set here; getCuttedConnector sets both directions.
      figure.setPartner(partner);
      
      Point point = parsePoint(figureNode.attributeValue("position"));

      figure.moveTo(point);
   }
   
   protected void setDescription()
   {
      // Runs over every figure in the drawing, so cut markers made through lines and through
      // marker nodes are all covered.
      Iterator it = ((LogoDrawing)fView.drawing()).getFigures().iterator();
      Figure figure;
      while (it.hasNext())
      {
         figure = (Figure) it.next();
         if (figure instanceof CutConnectFigure)
         {
            ((CutConnectFigure)figure).setDescription((LogoDrawing)fView.drawing());
         }
      }
   }
   
   protected PageFormat loadPageFormat(Element propertiesNode)
   {
      PageFormat pageFormat;
      Paper paper;
      Element paperformatNode = propertiesNode.element("PageFormat");
      
      Element marginNode = paperformatNode.element("Margin");
      // Margins, imageable size and paper size are read in the units stored in the document and
      // applied to a fresh Paper.
      double paperMarginX = Double.valueOf(marginNode.element("Left").getText());
      double paperMarginY = Double.valueOf(marginNode.element("Top").getText());
      
      Element paperImageNode = paperformatNode.element("Imagesize");
      double paperImageWidth = Double.valueOf(paperImageNode.element("Width").getText());
      double paperImageHeight = Double.valueOf(paperImageNode.element("Height").getText());
      
      Element paperNode = paperformatNode.element("Paper");
      double paperWidth = Double.valueOf(paperNode.element("Width").getText());
      double paperHeight = Double.valueOf(paperNode.element("Height").getText());
      
      // PageFormat.setOrientation accepts only LANDSCAPE, PORTRAIT or REVERSE_LANDSCAPE; any other
      // stored value throws IllegalArgumentException.
      int pageOrientation = Integer.valueOf(paperformatNode.element("Orientation").getText());
      paper = new Paper();
      paper.setImageableArea(paperMarginX, paperMarginY, paperImageWidth, paperImageHeight);
      paper.setSize(paperWidth, paperHeight);
      
      pageFormat = new PageFormat();
      pageFormat.setOrientation(pageOrientation);
      pageFormat.setPaper(paper);
      
      return pageFormat;
   }
}
