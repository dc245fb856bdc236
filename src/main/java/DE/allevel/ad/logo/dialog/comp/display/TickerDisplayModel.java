package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.dialog.comp.display.message.MessageParameterAware;
import DE.allevel.ad.logo.model.MessageParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.ParameterSetListener;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is special for ticker screen. It is a decorator. It handles the
 * line shift of the ticker screen. It is a read-only model.
 */
public class TickerDisplayModel extends SimpleReadOnlyDisplayModel implements ParameterSetListener, MessageParameterAware
{
	private int[] fDeltas;
	private int fTickerTimes = 0;
	private transient long[] fTickerDelay;

	private MessageParameterDisplayModelRTF fModel = null;

	private Timer fTickerTimer;
	private Timer fAnalogFilterTimer;

	/**
	 * The default constructor
	 *
	 * @param messageParameter
	 * @param charSetID
	 * @param isForTD
	 */
	public TickerDisplayModel(MessageParameter messageParameter, int charSetID, boolean isForTD)
	{
		fModel = new MessageParameterDisplayModelRTF(messageParameter, charSetID, isForTD);
		// One offset per display row.
		fDeltas = new int[fModel.getDisplayDimension().height];
		fTickerDelay = new long[fDeltas.length];
	}

	@Override
	public Dimension getDisplayDimension()
	{
		Dimension ret = new Dimension(fModel.getDisplayDimension());
		// The visible width is half the model width; for example, a 32-column model shows 16
		// columns, and the offset reveals the other half.
		ret.width = getScreenSize();
		return ret;
	}

	/**
	 * Get the ticker screen size.
	 */
	private int getScreenSize()
	{
		return fModel.getDisplayDimension().width / 2;
	}

	/**
	 * Get real position considering the screenOffset
	 *
	 * @param location
	 */
	private Point getRealPoint(Point location)
	{
		Point ret = new Point(location);
		// location.y must be a valid row index.
		ret.x += fDeltas[location.y];
		return ret;
	}

	@Override
	public Rectangle getElementBounds(Point location)
	{
		Point newPoint = getRealPoint(location);
		if(newPoint.x < 0 || newPoint.y < 0)
		{
			System.err.println("getElementBounds(): Error location");
			return new Rectangle();
		}
		
		Rectangle ret=fModel.getElementBounds(newPoint);
		// Shifts the bounds back into visible coordinates by removing the row offset.
		ret.x-=newPoint.x-location.x;
		
		if(ret.x + ret.width <= 0)
		{
			System.err.println("TickerDisplayModel: Error element bound;");
			// Keeps a bound that lies entirely left of 0 partly visible, with its right edge at 1.
			ret.x = 1 - ret.width;
		}
		return ret;
	}
	
	@Override
	public DisplayElement getElementAt(Point location)
	{
		return fModel.getElementAt(getRealPoint(location));
	}

	/**
	 * Reset the ticker.
	 */
	public void resetTicker()
	{
		for (int i = 0; i < fDeltas.length; i++)
		{ // fill the deltas
			fDeltas[i] = 0;
		}
		fTickerTimes = 0;
	}

	/**
	 * Advance the ticker by one step.
	 */
	private void ticker()
	{
		// Runs on the timer thread. Screen mode switches only on every tenth tick.
		fTickerTimes++;
		for (int i = 0; i < fDeltas.length; i++)
		{
			if (isTickerLine(i))
			{ // only ticker the lines in the rtf.
				if (isTickerByChar())
				{ //Ticker by char
					// At offset 0 or at the maximum, the first tick records a timestamp; stepping
					// resumes 2000 ms later. Between those points fTickerDelay is 0, so every tick
					// steps.
					if (isScreenStart(i) && fTickerDelay[i] == 0)
					{ // In the first screen
						fTickerDelay[i] = System.currentTimeMillis();
					}
					else if (System.currentTimeMillis() - fTickerDelay[i] > 2000)
					{ // There must delay two seconds before circling
						stepChar(i);
						fTickerDelay[i] = 0;
					}
				}
				else
				{ // Ticker by screen
					if (fTickerTimes >= 10)
					{
						stepToNextScreen(i);
					}
				}
			}
		}
		// Resets after 10 ticks whatever mode the lines use.
		if (fTickerTimes >= 10) fTickerTimes = 0;

	}

	/**
	 * Test whether the screen is in first screen.
	 * 
	 * @param lineNum
	 */
	private boolean isScreenStart(int lineNum)
	{
		int maxTickerScreenSize = fModel.isOnlyInTD() ? getScreenSize() : 16;
		return (fDeltas[lineNum] == maxTickerScreenSize || fDeltas[lineNum] == 0);
	}

	/**
	 * Circle next char for TickerByChar
	 * 
	 * @param lineNum
	 */
	private void stepChar(int lineNum)
	{
		int stepLength = 0;
		// Offsets advance 0, 1, …, 16 and then wrap to 0 (narrow, max 16). Wide sets step by 2: 0,
		// 2, …, 16, then 18 wraps to 0.
		int maxTickerScreenSize = fModel.isOnlyInTD() ? getScreenSize() : Math.min(getScreenSize(), 16);
		if (fModel.isBiWidthCharacterset())
		{ //2 for wide characterset
			stepLength = 2;
		}
		else
		{ //1 for narrow characterset
			stepLength = 1;
		}
		fDeltas[lineNum] += stepLength;
		if (fDeltas[lineNum] > maxTickerScreenSize)
		{
			fDeltas[lineNum] = 0;
		}
	}

	/**
	 * Circle next screen for TickerByScreen
	 * 
	 * @param lineNum
	 */
	private void stepToNextScreen(int lineNum)
	{
		if (fDeltas[lineNum] == 0)
		{ //step to next screen.
			// Toggles between the first screen (0) and the second (offset = screen width).
			fDeltas[lineNum] = getScreenSize();
		}
		else
		{ //reset the screen
			fDeltas[lineNum] = 0;
		}
	}

	/**
	 * Set the ticker offset of each line.
	 */
	public void setTickerOffset(int[] offsets)
	{
		// offsets must hold at least one entry per row.
		for (int i = 0; i < fDeltas.length; i++)
			fDeltas[i] = offsets[i];
	}

	/**
	 * Get the MessageText according the language
	 */
	private MessageParameter.MessageText getMessageText()
	{
		return fModel.getMessageParameter().getMessageRTF(fModel.getCharSetID());
	}

	/**
	 * Whether it is a ticker line.
	 * 
	 * @param line
	 */
	private boolean isTickerLine(int line)
	{
		// Without message text for this character set, no line moves.
		if (getMessageText() != null)
			return getMessageText().getMessageLineRTF()[line].isTickerLine();
		else
			return false;
	}

	/**
	 * Whether ticker by char.
	 */
	private boolean isTickerByChar()
	{
		if (getMessageText() != null)
			return getMessageText().getTickerType() == 0;
		else
			return false;
	}

	@Override
	public void addDisplayModelListener(DisplayModelListener displayModelListener)
	{
		fModel.addDisplayModelListener(displayModelListener);
	}

	@Override
	public void removeDisplayModelListener(DisplayModelListener displayModelListener)
	{
		fModel.removeDisplayModelListener(displayModelListener);
	}

	@Override
	public boolean isCellEditable(Point location)
	{
		DisplayElement displayElement = getElementAt(location);
		if (displayElement == null)
			return false;
		else
			return displayElement.isEditable();
	}

	@Override
	public int getCharSet()
	{
		return fModel.getCharSet();
	}

	@Override
	public boolean isBiWidthCharacterset()
	{
		return fModel.isBiWidthCharacterset();
	}

	/**
	 * Init. the Timer
	 */
	public void initTimers()
	{
		// Repeated calls leave running timers alone; cancleTimers nulls them so this can restart
		// them.
		if (fTickerTimer == null) initTickerTimer();
		if (fAnalogFilterTimer == null) initAnalogFilterTimer();
	}

	/**
	 * Cancle the Timer
	 */
	public void cancleTimers()
	{
		if(fTickerTimer != null)
		{
			fTickerTimer.cancel();
			fTickerTimer.purge();
			fTickerTimer = null;
		}
		
		if(fAnalogFilterTimer != null)
		{
			fAnalogFilterTimer.cancel();
			fAnalogFilterTimer.purge();
			fAnalogFilterTimer = null;
		}
	}

	/**
	 * Init. the Ticker Timer
	 */
	private void initTickerTimer()
	{
		// Restarts from offset 0 so the first screen shows before any shift.
		resetTicker();
		fTickerTimer = new Timer();
		// First run is immediate. The period is the interval times 100 ms (3 gives 300 ms) and
		// must be positive for Timer.schedule.
		fTickerTimer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					ticker();
				}

			}, 0, getTickerInterval());

	}

	/**
	 * Get the ticker interval
	 */
	private int getTickerInterval()
	{
		int scale = 100;
		return scale * fModel.getMessageParameter().getBlock().getWiringDiagram().getMessageGlobalInfo()
			.getTickerInterval();
	}

	/**
	 * Init the AnalogFilter Timer
	 */
	private void initAnalogFilterTimer()
	{
		fAnalogFilterTimer = new Timer();
		fAnalogFilterTimer.schedule(new TimerTask()
			{

				@Override
				public void run()
				{
					// Refreshes the filter of each analog element in the visible area.
					for (int i = 0; i < getDisplayDimension().width; i++)
					{
						for (int j = 0; j < getDisplayDimension().height; j++)
						{
							DisplayElement disp = getElementAt(new Point(i, j));
							if (disp instanceof AIDisplayElement)
							{
								((AIDisplayElement) disp).updateFilter();
							}
						}
					}
				}

			}, 0, getAnalogFilterTime());
	}

	/**
	 * Get the AnalogFilter time.
	 */
	private int getAnalogFilterTime()
	{
		int scale = 100;
		int ret = scale * fModel.getMessageParameter().getBlock().getWiringDiagram().getMessageGlobalInfo()
			.getAnalogRefreshInterval();
		// Timer.schedule rejects a period of 0, so 100 ms is used instead.
		if (ret == 0)
		{
			System.err.println("Error analog filter time");
			ret = 100;
		}
		return ret;
	}

	@Override
	public MessageParameter getMessageParameter()
	{
		return fModel.getMessageParameter();
	}

	@Override
	public void parameterSet(Parameter parameter, String newParameterText)
	{
		fModel.fMessageHandle.parameterSet(parameter, newParameterText);
	}
}
