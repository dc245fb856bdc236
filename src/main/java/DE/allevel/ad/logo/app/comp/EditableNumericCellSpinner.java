/*
 * Sets the numeric spinner up for table cells by switching its slider off right after the normal
 * construction.
 */
package DE.allevel.ad.logo.app.comp;

/**
 * Numeric spinner used as a table cell editor. A table cell has no room for the slider, so only
 * the text field and the arrow buttons are shown.
 */
public class EditableNumericCellSpinner extends EditableNumericSpinner
{
    public EditableNumericCellSpinner()
    {
        super();
        setSliderActive(false);
    }
}
