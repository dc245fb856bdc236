package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JList;
import javax.swing.JTextField;

/**
 * Block name search text field.
 * 
 */
public class BlockSearchTextFiled
        extends JTextField
{

    private static final long serialVersionUID = -2888435482335264895L;

    /** Default search string: block name... - Displayed while the field holds no input. */
    private static final String FILTER_DEFAULT_STR = Language.getString("global.blockname",
                                                                        "block name") +
                                                     "...";
    /** Default text color: gray. */
    private static final Color DEFAULT_COLOR = Color.gray;
    /** Text field input color: black. */
    private static final Color INPUT_COLOR = Color.black;


    /**
     * Constructs a new search text field.
     */
    public BlockSearchTextFiled()
    {
        // The length argument is ignored by the other constructor.
        this(13);
    }

    /**
     * Constructs a new search text field.
     * 
     * @param maxWordCount
     *            the requested field length (not used)
     */
    public BlockSearchTextFiled(int maxWordCount)
    {
        initPanel();
        initFocusListener();
    }

    private void initPanel()
    {
        setText(FILTER_DEFAULT_STR);
        this.setForeground(Color.gray);
    }

    /**
     * Adds a key listener that shows the blocks of allBlocks matching the search text in
     * displayJList and clears parameterItemJList.
     */
    @SuppressWarnings({ "unchecked", "serial" })
    public void applySearchListener(final List<Block> allBlocks,
                                    final JList displayJList,
                                    final JList parameterItemJList)
    {
        this.addKeyListener(new KeyListener()
        {

            @Override
            public void keyTyped(KeyEvent e)
            {}

            @Override
            public void keyReleased(KeyEvent e)
            {
                // The list is refiltered on every key release, so deletions and pastes by key
                // update it too. Clearing parameterItemJList drops the items of the previously
                // shown block.
                List result = getFilterResult(allBlocks);

                displayJList.setListData(result.toArray());
                parameterItemJList.setListData(new Vector());

            }

            @Override
            public void keyPressed(KeyEvent e)
            {}
        });
    }

    /**
     * Adds a key listener that shows the blocks of allBlocks matching the search text in
     * displayJList.
     */
    @SuppressWarnings({ "unchecked", "serial" })
    public void applySearchListener(final List<Block> allBlocks,
                                    final JList displayJList)
    {
        this.addKeyListener(new KeyListener()
        {

            @Override
            public void keyTyped(KeyEvent e)
            {}

            @Override
            public void keyReleased(KeyEvent e)
            {
                List result = getFilterResult(allBlocks);

                displayJList.setListData(result.toArray());

            }

            @Override
            public void keyPressed(KeyEvent e)
            {}
        });
    }

    /**
     * Filtered return results. Based on the search string to filter allBlocks box results.
     * 
     * @param allBlocks the blocks to filter
     * @return allBlocks filter results the list
     */
    private List<Block> getFilterResult(List<Block> allBlocks)
    {
        // Input and block names are both lower-cased, so matching ignores case. Blank input leaves
        // ".*", which matches every block.
        String intputText = getText().toLowerCase().trim();
        String regex = ".*";
        if (!intputText.equals(""))
        {
            // '*' and '?' are wildcards, all other characters are matched literally
            StringBuilder pattern = new StringBuilder();
            for (char c : intputText.toCharArray())
            {
                if (c == '*')
                {
                    pattern.append(".*");
                }
                else if (c == '?')
                {
                    // '?' stands for zero or one character, not exactly one.
                    pattern.append(".?");
                }
                else
                {
                    // Quoting each character keeps regex metacharacters such as '.' or '('
                    // literal.
                    pattern.append(Pattern.quote(String.valueOf(c)));
                }
            }
            // A trailing ".*" but no leading one makes this a prefix match. "ab" matches "abc" but
            // not "cab", and "a*c" matches "abxc" and "acd".
            regex = pattern +
                    ".*";

        }
        List<Block> result = new ArrayList<Block>();
        for (Block block : allBlocks)
        {
            if (block.getLocalizedName(true).toLowerCase().matches(regex))
            {
                result.add(block);
            }

        }
        return result;
    }

    private void initFocusListener()
    {
        this.addFocusListener(new FocusListener()
        {

            @Override
            public void focusLost(FocusEvent e)
            {
                BlockSearchTextFiled.this.setForeground(DEFAULT_COLOR);
                if (BlockSearchTextFiled.this.getText().trim().equals(""))
                {
                    BlockSearchTextFiled.this.setText(FILTER_DEFAULT_STR);
                }
            }

            @Override
            public void focusGained(FocusEvent e)
            {
                // Focus clears the field only while it shows the placeholder, so typed text
                // survives a focus change.
                if (BlockSearchTextFiled.this.getText().trim().equals(FILTER_DEFAULT_STR.trim()))
                {
                    BlockSearchTextFiled.this.setText("");
                }
                BlockSearchTextFiled.this.setForeground(INPUT_COLOR);
            }
        });

    }

}
