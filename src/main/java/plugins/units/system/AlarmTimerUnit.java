/*
 * Counts down to an alarm and raises the default output trigger when it is due. startAlarm turns
 * the hour, minute and second inputs into a wall-clock end time, either as an offset from now or
 * as the next occurrence of that time of day. execute checks the clock against that end time on
 * each call and publishes the time left to three output ports. After start-up, input changes
 * re-arm the alarm either at once or, through needsRestart, on the next execute.
 */
package plugins.units.system;

import com.fensabex.core.workflow.model.UnitCategory;
import com.fensabex.core.workflow.model.UnitPlugin;
import com.fensabex.core.workflow.model.UnitPluginImpl;
import com.fensabex.core.workflow.model.Variable;
import com.fensabex.core.workflow.model.Workflow;
import com.fensabex.core.workflow.model.port.BooleanPort;
import com.fensabex.core.workflow.model.port.IntegerPort;
import com.fensabex.core.workflow.model.port.PortDoc;
import com.fensabex.core.workflow.model.port.UnitDoc;
import com.fensabex.core.workflow.model.port.param.BooleanPortParam;
import com.fensabex.core.workflow.model.port.param.IntegerPortParam;

import java.util.Calendar;
import java.util.Date;

@UnitDoc(doc = "Alarm Timer that fires after either at an absolute time or a relative interval.")
@UnitPluginImpl(uid = 1191621712755432285L, version = "1.0", name = "Alarm Timer", defaultInputTriggerName = "Tick", defaultInputTriggerUid = "enab", defaultOutputTriggerName = "Fired", defaultOutputTriggerUid = "fire")
public class AlarmTimerUnit extends UnitPlugin
{
	public final static long MS_PER_SECOND = 1000L;
	public final static long MS_PER_MINUTE = MS_PER_SECOND * 60L;
	public final static long MS_PER_HOUR = MS_PER_MINUTE * 60L;

	@Override
	public UnitCategory[] getCategories()
	{
		return new UnitCategory[] { UnitCategory.SYSTEM, UnitCategory.DEPRECATED };
	}

	protected static final long serialVersionUID = 1191621712755432285L;

	// Ports

	@PortDoc(doc = "Hour value")
	@IntegerPortParam(uid = "hour", name = "Hour", isInput = true)
	public IntegerPort inputHour;

	@PortDoc(doc = "Minute value")
	@IntegerPortParam(uid = "minu", name = "Minute", isInput = true)
	public IntegerPort inputMinute;

	@PortDoc(doc = "Second value")
	@IntegerPortParam(uid = "seco", name = "Second", isInput = true)
	public IntegerPort inputSecond;

	@PortDoc(doc = "Relative time flag")
	@BooleanPortParam(uid = "rela", name = "Relative", isInput = true)
	public BooleanPort inputRelative;

	@PortDoc(doc = "Repeat alarm flag")
	@BooleanPortParam(uid = "repe", name = "Repeat", isInput = true)
	public BooleanPort inputRepeat;

	@PortDoc(doc = "Remaining hours until Alarm Timer fires")
	@IntegerPortParam(uid = "hrem", name = "Hours Remaining", isOutput = true)
	public IntegerPort outputHoursRemaining;

	@PortDoc(doc = "Remaining minutes until Alarm Timer fires")
	@IntegerPortParam(uid = "mrem", name = "Minutes Remaining", isOutput = true)
	public IntegerPort outputMinutesRemaining;

	@PortDoc(doc = "Remaining seconds until Alarm Timer fires")
	@IntegerPortParam(uid = "srem", name = "Seconds Remaining", isOutput = true)
	public IntegerPort outputSecondsRemaining;

	/**
	 * Zero means no countdown is running; execute checks the clock only while this is positive,
	 * and it is set back to zero when the alarm fires.
	 */
	long startTime;
	long endTime;
	long milliSecondsToGo;
	/**
	 * Set after a repeating alarm fires or when a mode flag changes, so that startAlarm runs at
	 * the start of the next execute.
	 */
	boolean needsRestart = false;

	@Override
	public boolean startUp(Workflow _workflow, long _delay)
	{
		startAlarm();
		return true;
	}

	@Override
	protected void setupPorts()
	{
		this.setInputValueChangeListener(this::onValueChanged);
	}

	@Override
	public void execute(Workflow _workflow)
	{
		if (this.needsRestart)
		{
			this.needsRestart = false;
			startAlarm();
		}
		if (this.startTime > 0)
		{
			long remaining = endTime - System.currentTimeMillis();
			// Anything under one second counts as due, so an end time already passed, or a zero
			// relative interval, fires on the first check.
			if (remaining < MS_PER_SECOND)
			{
				this.startTime = 0;
				remaining = 0;
				setDefaultOutputTrigger();
				if (inputRepeat.get())
					this.needsRestart = true;
			}
			this.milliSecondsToGo = remaining;
			updateOutputRemaining();
		}
	}

	public void onValueChanged(Variable<?> _port)
	{
		if (isStartedUp())
		{
			// Time values re-arm at once, while mode flag changes wait for the next execute;
			// before start-up, startUp arms the alarm instead.
			if ((_port == inputHour) || (_port == inputMinute) || (_port == inputSecond))
			{
				startAlarm();

			} else if ((_port == inputRelative) || (_port == inputRepeat))
			{
				needsRestart = true;
			}
		}

	}

	private void startAlarm()
	{
		Calendar cal = Calendar.getInstance();
		final Date date_now = new Date();
		cal.setTime(date_now);

		final int h = inputHour.get();
		final int m = inputMinute.get();
		final int s = inputSecond.get();

		if (inputRelative.get())
		{

			// Relative mode adds the values as one interval, e.g. 1 h 30 m 0 s gives 5,400,000 ms;
			// minutes or seconds above 59 are simply added on.
			this.milliSecondsToGo = (long) h * MS_PER_HOUR + (long) m * MS_PER_MINUTE + (long) s * MS_PER_SECOND;

		} else
		{

			// Compares the time of day field by field and moves the target to tomorrow only if it
			// is strictly earlier than now, so an exactly matching time gives zero and fires at
			// once.
			boolean is_tomorrow = false;
			if (cal.get(Calendar.HOUR_OF_DAY) > h)
			{
				is_tomorrow = true;
			} else if (cal.get(Calendar.HOUR_OF_DAY) == h)
			{
				if (cal.get(Calendar.MINUTE) > m)
				{
					is_tomorrow = true;
				} else if (cal.get(Calendar.MINUTE) == m)
				{
					if (cal.get(Calendar.SECOND) > s)
					{
						is_tomorrow = true;
					}
				}
			}

			if (is_tomorrow)
			{
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			// Only hour, minute and second are replaced, so the milliseconds of now carry over and
			// the difference is a whole number of seconds.
			cal.set(Calendar.HOUR_OF_DAY, h);
			cal.set(Calendar.MINUTE, m);
			cal.set(Calendar.SECOND, s);

			final Date targetTime = cal.getTime();

			milliSecondsToGo = (targetTime.getTime() - date_now.getTime());
		}

		final long now_time = System.currentTimeMillis();
		this.startTime = now_time;
		this.endTime = now_time + this.milliSecondsToGo;
		updateOutputRemaining();
	}

	private void updateOutputRemaining()
	{
		// Hours wrap at 24, so a 25-hour interval shows 1 hour; e.g. 5,400,000 ms shows 1, 30 and
		// 0.
		outputHoursRemaining.set((int) ((milliSecondsToGo / MS_PER_HOUR) % 24));
		outputMinutesRemaining.set((int) ((milliSecondsToGo / MS_PER_MINUTE) % 60));
		outputSecondsRemaining.set((int) (milliSecondsToGo / MS_PER_SECOND) % 60);
	}

}
