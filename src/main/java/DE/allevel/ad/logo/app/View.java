package DE.allevel.ad.logo.app;

import javax.swing.JComponent;

/**
 * An <code>View</code> is a controller class. Each view will have its own
 * GUI Components to display the models data. It will provide an implementation
 * of the GUI Components and set up the necessary listeners.
 */
public interface View extends Cloneable {
  /**
   * This method clones the View
   * @return a clone of the view
   */
  public Object clone();

  /**
   * Returns the editor which owns this view
   * @return the editor which owns this view
   */
  public Editor getEditor();

	/**
	 * Returns the model which the Editor edits.
	 * @return the model edited by the Editor instance
	 */
	public Model getModel();

	/**
	 * Sets the Model to be edited by this Editor. The Editor
	 * copies all necessary information from the Model to its
	 * internal structure.
	 */
	public void setModel(Model model);

  /**
   * This method delivers the view-representation, the component to be alligned
   * @return the view-representation, the component which is to be alligned
   */
  public JComponent getViewComponent();
}
