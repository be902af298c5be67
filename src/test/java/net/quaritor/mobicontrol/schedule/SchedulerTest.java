package net.quaritor.mobicontrol.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import net.quaritor.mobicontrol.TestInjector;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    private static final String SCHEDULE_ID = "net.quaritor.mobicontrol.shield.scan.ScanStorage.schedule";
    private static final long HOUR = 60 * 60 * 1000L;
    private static final long DAY = 24 * HOUR;
    private static final long NOW = 1700000000000L;

    private final Context context = RuntimeEnvironment.getApplication();
    private Scheduler scheduler;
    private ShadowAlarmManager alarms;
    private int fired;

    private final ScheduleListener listener = new ScheduleListener() {
        @Override
        public void onSchedule() {
            fired++;
        }
    };

    @Before
    public void setUp() {
        DateTimeUtils.setCurrentMillisFixed(NOW);
        scheduler = TestInjector.create().getInstance(Scheduler.class);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // The alarms the agent sets when it starts (pending-action reminder, password checks).
        while (alarms.getNextScheduledAlarm() != null) {
        }
    }

    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void dueAlarmRunsListenerAndSetsNextAlarm() {
        final long start = NOW - HOUR;
        scheduler.add(new IntervalSchedule(SCHEDULE_ID, start, Long.MAX_VALUE, DAY, true), listener);

        final ShadowAlarmManager.ScheduledAlarm due = alarms.getNextScheduledAlarm();
        assertEquals(start + DAY, due.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, due.getType());
        assertNull(alarms.peekNextScheduledAlarm());

        DateTimeUtils.setCurrentMillisFixed(due.getTriggerAtMs());
        try {
            due.operation.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();

        assertEquals(1, fired);
        assertTrue(scheduler.exists(SCHEDULE_ID));
        assertEquals(start + 2 * DAY, alarms.peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void storedStringThatDoesNotParseSetsNoAlarm() {
        scheduler.add(IntervalSchedule.fromString(SCHEDULE_ID, ""), listener);
        scheduler.add(IntervalSchedule.fromString(SCHEDULE_ID, "1700000000000,0,86400000,true"), listener);

        assertTrue(scheduler.exists(SCHEDULE_ID));
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
