/*
 * An editable combo box of Block items that filters its list as the user types. Each key release
 * rebuilds the model from allBlocks by a wildcard match on localized names, swaps it in only when
 * the names differ, and reopens the popup. Mouse presses open the popup and clear the text. An
 * empty or missing selection restores the full list and the index saved when the popup last
 * opened. setAllBlocks must run before any typing or selection, because filtering and restoring
 * read allBlocks and defaultModel.
 */
package DE.allevel.ad.logo.dialog.comp;

import DE.allevel.ad.logo.model.Block;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class TableEditableComboBox extends JComboBox 
								implements KeyListener, ItemListener, MouseListener
{
	private static final long serialVersionUID = -9066236377382144522L;
	
	/**
	 * The full, unfiltered list. doSearch shows it for empty input and selectedDefaultItem
	 * restores it.
	 */
	private ComboBoxModel<Block> defaultModel = null;
	private List<Block> allBlocks = null;
	/**
	 * Saved on each showPopup and reapplied by selectedDefaultItem, so an escaped search keeps the
	 * previous choice.
	 */
	private int lastSelecedIndex = 0;
	/**
	 * checkIsSpecialKey reads it to skip the search for the key that follows Ctrl, as in Ctrl+C.
	 */
	private int lastKeyCode = -1;
	
	/**
	 * Listens for mouse and key events on the editor text field, and for mouse events on child
	 * component 0, which is cast to JButton.
	 */
	public TableEditableComboBox()
	{
		super();
		setEditable(true);
		((JTextField)this.editor.getEditorComponent()).addMouseListener(this);
        ((JTextField)this.editor.getEditorComponent()).addKeyListener(this);
        ((JButton)this.getComponent(0)).addMouseListener(this);
        this.addItemListener(this);
	}

	public void setAllBlocks(List blocks)
	{
		allBlocks = blocks;
		// toArray copies the list, so defaultModel keeps this snapshot. Filtering instead iterates
		// allBlocks as it currently is.
		defaultModel = new DefaultComboBoxModel<Block>(allBlocks.toArray(new Block[0]));
	}
	
	/**
	 * The match ignores case on the localized name and is anchored at the start. For example,
	 * "ti*r" matches "timer", ? matches at most one character, and all others match themselves.
	 */
	private List<Block> getFilterResult(String intputText)
	{
		String regex = ".*"; //all
		// Pattern.quote wraps the text as \Q...\E. Closing and reopening the quote around each
		// wildcard lets only * and ? act as regex, so "ti*r" becomes \Qti\E.*\Qr\E followed by .*.
		if (!intputText.equals(""))
			regex = Pattern.quote(intputText.toLowerCase())
						.replace("*", "\\E.*\\Q")
						.replace("?", "\\E.?\\Q")
						+ ".*";
		List<Block> result = new ArrayList<Block>();
		for (Block block : allBlocks)
			if (block.getLocalizedName(true).toLowerCase().matches(regex))
				result.add(block);
		return result;
	}
	
	/**
	 * Returns true when the key should not trigger a search. Backspace always searches.
	 * lastKeyCode is updated only in the modifier branch here; keyReleased records it otherwise.
	 */
	private boolean checkIsSpecialKey(KeyEvent e)
	{
		//支持 BackSpace 仍应该进行进行搜索
		if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
			return false;
		
		//支持 Ctrl + A 进行全选而不应进行搜索
		if(e.isControlDown() 
				&& e.getKeyCode() == KeyEvent.VK_A)
			return true;
		
		//避免用户按下特殊按键时引起重新搜索;以下特殊按键不影响搜索内容
		if(e.getKeyCode() == KeyEvent.VK_ESCAPE
				|| e.getKeyCode() == KeyEvent.VK_SHIFT
				|| e.getKeyCode() == KeyEvent.VK_CONTROL
				|| e.getKeyCode() == KeyEvent.VK_ALT
				|| lastKeyCode == KeyEvent.VK_CONTROL	//ctrl+c/z/v
				)
		{
			lastKeyCode = e.getKeyCode();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void keyReleased(KeyEvent e)
	{
		if(checkIsSpecialKey(e))
			return;
		
		doSearch();
		// Recorded after the search, so the next key release can tell that it followed Ctrl.
		lastKeyCode = e.getKeyCode();
	}
	
	private void doSearch()
	{
		String intputText = ((JTextField)this.editor.getEditorComponent())
								.getText()
								.trim();
		
		ComboBoxModel model;
		if (null != intputText && !intputText.equals(""))
		{
			model = new DefaultComboBoxModel<Block>(getFilterResult(intputText).toArray(new Block[0]));
		}
		else
			model = defaultModel;
		
		// Names are compared in order, so typing that yields the same list leaves the model and
		// its selection untouched.
		if (!checkIsSame(this.getModel(), model))
		{
			this.setModel(model);
		}
		
		// Calls super.showPopup, not the override, so neither the saved index nor the typed text
		// is reset. Writing the trimmed text back keeps the editor showing the input after a model
		// swap.
		super.showPopup();
		((JTextField)this.editor.getEditorComponent()).setText(intputText);
	}
	
	/**
	 * Equal only when sizes match and the names agree position by position. Every element is cast
	 * to Block.
	 */
	private boolean checkIsSame(ComboBoxModel m1, ComboBoxModel m2)
	{
		if (m1.getSize() == m2.getSize())
		{
			for (int i = 0; i < m1.getSize(); i++)
				if (!((Block)(m1.getElementAt(i))).getName().equals(((Block)(m2.getElementAt(i))).getName()))
					return false;
			return true;
		}
		return false;
	}

	@Override
	public void keyPressed(KeyEvent e)
	{}
	
	@Override
	public void mousePressed(MouseEvent e)
	{
		showPopup();
	}
	
	/**
	 * Saves the current index before opening, then clears the editor so the user starts a fresh
	 * filter.
	 */
	public void showPopup()
	{
		lastSelecedIndex = this.getSelectedIndex();
		super.showPopup();
		((JTextField)this.editor.getEditorComponent()).setText("");
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// An empty item or no selection restores the full list and the previous choice.
		if (e.getItem().toString().equals("") 
				|| this.getSelectedIndex() == -1)	//remain last select when press ESC
			selectedDefaultItem();
	}
	
	private void selectedDefaultItem()
	{
		this.setModel(defaultModel);
		// If the saved index is past the end of the full list, -1 is used, leaving nothing
		// selected.
		lastSelecedIndex = lastSelecedIndex >= this.getModel().getSize() ? -1 : lastSelecedIndex;
		this.setSelectedIndex(lastSelecedIndex);
	}
	
	@Override
	public void keyTyped(KeyEvent e)
	{}
	
	@Override
	public void mouseClicked(MouseEvent e)
	{
		((JTextField)this.editor.getEditorComponent()).setText("");
	}
	
	@Override
	public void mouseReleased(MouseEvent e)
	{}
	
	@Override
	public void mouseEntered(MouseEvent e)
	{}
	
	@Override
	public void mouseExited(MouseEvent e)
	{}
	
}
