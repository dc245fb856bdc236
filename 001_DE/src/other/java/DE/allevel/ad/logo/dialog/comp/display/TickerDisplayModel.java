/*
 * Wraps a MessageParameterDisplayModelRTF and shows a window half as wide as the wrapped display.
 * Each row is shifted by its own offset in fDeltas, so ticker lines scroll through the full line.
 * getElementAt and getElementBounds add the row's offset before delegating and map results back,
 * while most other methods delegate directly. initTimers starts two java.util.Timer threads: one
 * calls ticker() to advance the offsets, and one refreshes each AIDisplayElement in the visible
 * window. cancleTimers stops both, and a later initTimers creates fresh ones.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.MessageParameter;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class TickerDisplayModel extends ReadOnlyDisplayModel implements MessageDisplayModel, MutiCharSetDisplayModel
{
    /**
     * Per-row horizontal offset into the wrapped model, one entry per display row, kept between 0
     * and getScreenSize().
     */
    private int[] fDeltas;
    
    /**
     * Counts ticker() calls since the last reset; screen-mode lines jump when it reaches 10.
     */
    private int fTickerTimes = 0;
   
    /**
     * Per row, the time a char-mode line paused at a start position, or 0 when no pause is
     * running.
     */
    private transient long[] fTickerDelay;
    
    MessageParameterDisplayModelRTF fModel = null;

    public TickerDisplayModel(MessageParameter messageParameter, int charSetID)
    {
        fModel = new MessageParameterDisplayModelRTF(messageParameter,charSetID);
        // One offset per row, all starting at 0, so the window first shows the left half of every
        // line.
        fDeltas = new int[fModel.getDisplayDimension().height];
        fTickerDelay = new long[fDeltas.length];
    }
   
    
    public Dimension getDisplayDimension()
    {
        // Copies the wrapped dimension and only narrows the width, e.g. a wrapped width of 32
        // gives 16 visible columns.
        Dimension ret = new Dimension(fModel.getDisplayDimension());
        ret.width = getScreenSize();
        return ret;
    }
    
    private int getScreenSize() 
    {
        // Integer division, so an odd width of 33 gives 16.
        return fModel.getDisplayDimension().width / 2;
    }
    
    
    /**
     * Maps a visible location to wrapped-model coordinates by adding its row's offset, e.g. (3,1)
     * with fDeltas[1] = 16 becomes (19,1); location.y must be a valid row index.
     */
    private Point getRealPoing(Point location) 
    {
        Point ret = new Point(location);
        ret.x += fDeltas[location.y];
        return ret;
    }
        
    public Rectangle getElementBounds(Point location)
    {
        Point newPoint = getRealPoing(location);
        if (newPoint.x >= 0 && newPoint.y >= 0) {
            Rectangle ret = fModel.getElementBounds(newPoint);
            // Subtracts the row offset again, so bounds are in visible coordinates, e.g. an
            // element at wrapped x 18 with offset 16 is reported at x 2.
            ret.x -= newPoint.x - location.x;
            // An element ending at or left of column 0 is logged and moved so its right edge sits
            // at x 1, e.g. width 4 gives x -3.
            if (ret.x + ret.width <= 0) {
                System.err.println("TickerDisplayModel: Error element bound;");
                ret.x = 1 - ret.width;
            }
            return ret;
        }
        else{
            // A translated point with a negative coordinate yields an all-zero Rectangle without
            // asking the wrapped model.
            System.err.println("getElementBounds(): Error location");
            return new Rectangle();
        }
    }

    public DisplayElement getElementAt(Point location)
    {
        // May return null for a blank cell; isCellEditable relies on that.
        return fModel.getElementAt(getRealPoing(location));
    }
    
    public void resetTicker()
    {
        for (int i = 0; i < fDeltas.length; i++) {
            fDeltas[i] = 0;
        }
        // fTickerDelay is left as is, so a running pause survives a reset.
        fTickerTimes = 0;
    }
    
    private void ticker() 
    {
        // Char mode: at offset 0 or the screen size, the first tick records a time and does not
        // move the line. Once more than 2000 ms have passed, the line steps and the delay clears.
        // It then steps on every tick, since 0 is far in the past, until the next start position.
        // With a screen size of 16 it goes 0 (pause), 1..16, 16 (pause), then 0.
        fTickerTimes++;
        for (int i = 0; i < fDeltas.length; i++) {
            if (isTickerLine(i)) {
                //check if this line tickers char by char
                if (isTickerByChar()) {
                    // if the screen is at it's start position we must delay the ticker by 2s
                    if (isScreenStart(i) && fTickerDelay[i] == 0) {
                        // The pause starts on this tick; the line moves on the first tick after
                        // 2000 ms.
                        fTickerDelay[i] = System.currentTimeMillis();
                    } 
                    // if the delay time expired we start stepping through every char until the end is reached
                    // the delay will expire after 2 sec.
                    else if (System.currentTimeMillis() - fTickerDelay[i] > 2000) {
                        stepChar(i);
                        fTickerDelay[i] = 0;
                    }
                } else { 
                	// do ticker by screen. Every 10 timer actions the next screen is shown.
                    if (fTickerTimes >= 10) {
                        // Screen mode toggles between the two halves on every tenth tick.
                        stepToNextScreen(i);
                    }
                }
            }
        }
        // if something had to be done reset ticker times.
        if (fTickerTimes >= 10) {
            // Reset after the loop, so every screen-mode line sees the same count on this tick and
            // they all flip together.
            fTickerTimes = 0;
        }
    }
    
    // just test if the screen is at it's start position
    private boolean isScreenStart(int lineNum) 
    {
        // The two start positions are the left half (0) and the right half (the screen size).
        return fDeltas[lineNum] == getScreenSize() ||
               fDeltas[lineNum] == 0;
    }
    
    // move the line by one character (two for bi-width charsets)
    private void stepChar(int lineNum) {
        int stepLength = 0;
        if (fModel.isBiWidthCharacterset()) {
            stepLength = 2;
        } 
        else {
            stepLength = 1;
        }
        // Bi-width steps of 2 can skip an odd screen size. With 15, the offsets go 0, 2, ..., 14,
        // then 16 wraps to 0, so the pause happens only at 0.
        fDeltas[lineNum] += stepLength;
        // Offsets past half the width wrap to 0, so the window never runs beyond the wrapped line.
        if (fDeltas[lineNum] > getScreenSize()) {
            fDeltas[lineNum] = 0;
        }
    }
    
    private void  stepToNextScreen(int lineNum) 
    {
        if (fDeltas[lineNum] == 0) {
            fDeltas[lineNum] = getScreenSize();
        }
        else {
            fDeltas[lineNum] = 0;
        }
    }
    
    private MessageParameter.MessageText getMessageText() 
    {
        // Text for the model's character set; it may be null, which both callers check.
        return fModel.getMessageParameter().getMessageRTF( fModel.getCharSetID());
    }
    
    private boolean isTickerLine(int line) 
    {        
        if(getMessageText() != null){
            // line is a display row and must be a valid index into the message's line array.
            return getMessageText().getMessageLineRTF()[line].isTickerLine();
        }
        return false;
    }
    
    private boolean isTickerByChar() {
        if(getMessageText() != null){
            // Ticker type 0 selects char-by-char stepping; any other value selects
            // screen-by-screen.
            return getMessageText().getTickerType() == 0;
        }
        return false;
    }
    
    public String getErrorInsertString()
    {
        return fModel.getErrorInsertString();
    }

    public Hashtable getSpecialCharactersTable()
    {
        return fModel.getSpecialCharactersTable();
    }
    
    public void addAsParameterSetListener(MessageParameter msgParam)
    {
        fModel.addAsParameterSetListener(msgParam);
    }
    
    public void removeAsParameterSetListener(MessageParameter msgParam)
    {
        fModel.removeAsParameterSetListener(msgParam);
    }
    
    public void addDisplayModelListener(DisplayModelListener displayModelListener)
    {
        fModel.addDisplayModelListener(displayModelListener);
    }
    
    public void removeDisplayModelListener(DisplayModelListener displayModelListener)
    {
        fModel.removeDisplayModelListener(displayModelListener);
    }
    
    /** if this cell is an element, return if it's editable.
     *  if it's blank, it is not editable.
     */
    public boolean isCellEditable(Point location)
    {
        DisplayElement displayElement = getElementAt(location);
        if (displayElement == null) {
            return false;
        } 
        else {
            return displayElement.isEditable();
        }
    }

    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.MutiCharSetDisplayModel#getCharSet()
     */
    public int getCharSet()
    {
        return fModel.getCharSet();
    }
    
    /**
     * @see DE.allevel.ad.logo.dialog.comp.display.MutiCharSetDisplayModel#isBiWidthCharacterset()
     */
    public boolean isBiWidthCharacterset()
    {
        return fModel.isBiWidthCharacterset();
    }

    // some timers
    // ticking 
    private Timer fTickerTimer;
    // refreshing of analog displayelements
    private Timer fAnalogFilterTimer;
    
    /**
     * Safe to call repeatedly: only a missing timer is created, so no duplicate timer threads
     * start.
     */
    public void initTimers()
    {
        // only initially start timers if not already done
        if (fTickerTimer == null) {
            initTickerTimer();
        }
        if (fAnalogFilterTimer == null) {
            initAnalogFilterTimer();
        }
    }
    
    public void cancleTimers()
    {
        if (fTickerTimer != null) {
            fTickerTimer.cancel();
            // Nulled because a cancelled Timer cannot be scheduled again; this lets initTimers
            // build a new one.
            fTickerTimer = null;
        }
        if (fAnalogFilterTimer != null) {
            fAnalogFilterTimer.cancel();
            fAnalogFilterTimer = null;
        }
    }
    
    private void initTickerTimer() {
        // Offsets are reset before the first tick, which runs at once on the Timer's own thread
        // rather than the Swing thread.
        resetTicker();
        fTickerTimer = new Timer();
       
        fTickerTimer.schedule(new TimerTask() {

            public void run() {
                ticker();
            }
            
        }, 0, getTickerInterval());
    }
    
    // ticker interval is given in *100 milliseconds
    private int getTickerInterval()
    {
    	// *100 for 100 milliseconds
        int scale = 100;
        // A stored value of 5 gives 500 ms. As with the analog refresh time, a non-positive
        // value falls back to 100 ms, since Timer.schedule would throw.
        int ret = fModel.getMessageParameter().getBlock().getWiringDiagram().getMessageGlobalInfo().getTickerInterval() * scale;
        if (ret <= 0) {
            System.err.println("Error ticker interval");
            ret = scale;
        }
        return ret;
    }
    
    // analog values are refreshed this timer
    private void initAnalogFilterTimer() {
        // A separate Timer, so analog refreshes run on their own thread with their own interval.
        fAnalogFilterTimer = new Timer();
        fAnalogFilterTimer.schedule(new TimerTask() {
            
            public void run() {
                // Goes through the visible columns and rows via getElementAt, so only elements in
                // the currently shown part of each line are refreshed.
                for (int i = 0; i < getDisplayDimension().width; i++) {
                    for (int j = 0; j < getDisplayDimension().height; j++) {
                        DisplayElement disp = getElementAt(new Point(i,j));
                        if (disp instanceof AIDisplayElement) {
                            ((AIDisplayElement)disp).updateFilter();
                        }
                    }
                }
            }
        }, 0, getAnalogFilterTime());
    }
    
    private int getAnalogFilterTime()
    {
        int scale = 100;
        // refresh interval is given in 100 ms
        int ret=fModel.getMessageParameter().getBlock().getWiringDiagram().getMessageGlobalInfo().getAnalogRefreshInterval()*scale;
        // A stored value of 3 gives 300 ms; only exactly zero is replaced by 100 ms.
        if (ret == 0){
            System.err.println("Error analog filter time");
            ret = 100;
        }
        return ret;
    }
}
