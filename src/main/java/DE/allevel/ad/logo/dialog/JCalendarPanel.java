/*
 * Places a JCalendar over the whole panel and passes Calendar values straight to and from it, so
 * the panel keeps no date state of its own.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;

import com.toedter.calendar.JCalendar;

import java.awt.BorderLayout;
import java.util.Calendar;

public class JCalendarPanel extends DataInputPanel
{
	protected JCalendar fCalendar;

/**
 * The calendar is built during construction, so getCalendar and setCalendar work right away.
 */
public JCalendarPanel() 
{
	super();
	initComponents();
}

private void initComponents()
{
	setLayout(new BorderLayout());
	fCalendar = new JCalendar();	
	add(fCalendar, BorderLayout.CENTER);
}	

public String getTitle() 
{
	return Language.getString("dialog.calendar.title", "Calendar");
}


public Calendar getCalendar()
{
	return fCalendar.getCalendar();
}

public void setCalendar(Calendar calendar)
{
	fCalendar.setCalendar(calendar);
}
}
