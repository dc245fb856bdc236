package DE.allevel.ad.logo.dialog.comp.display;

/**
 * Interface for a cell-editor
 * 
 */
public interface EditorVisitor {

  /**
   * Visit BarDisplayElement-editor
   */
  public void visitBarDisplayElement(BarDisplayElement barDisplayElement);

  /**
   * Visit an IONameDisplayElement-editor
   */
  public void visitIONameDisplayElement(IONameDisplayElement ioNameDisplayElement);

  /**
   * Visit ScaleTimeDisplayElement-editor
   */
  public void visitScaleTimeDisplayElement(ScaleTimeDisplayElement displayElement);

}
