/*
 * Base class for policy dialogs that follow a system activity through four states and keep the
 * dialog open while it runs. onCreate starts in NOT_STARTED, and setting STARTED records the start
 * time. Timer ticks move STARTED to ACTIVE, or to finish after a delay, and ACTIVE to CLOSED, as
 * isSystemActivityActive reports. CLOSED finishes the activity. The state and the start time are
 * read and written under the instance lock.
 */
package net.quaritor.mobicontrol.ui;

import android.os.Bundle;

import com.google.inject.Inject;

import java.util.List;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;

public abstract class SystemUiPolicyDialogActivity extends PolicyDialogActivity {
	public enum SystemActivityState {
		SYSTEM_ACTIVITY_NOT_STARTED,
		SYSTEM_ACTIVITY_STARTED,
		SYSTEM_ACTIVITY_ACTIVE,
		SYSTEM_ACTIVITY_CLOSED
	}
	
	@Inject
	private ApplicationManager applicationManager;
	
    private SystemActivityState systemActivityState;
    private long systemActivityStartTime;

    /**
     * 5 * 1000 = 5000 ms; a STARTED state older than this that has not become active logs an error
     * and finishes the dialog.
     */
    protected static final int MAX_START_DELAY = 5 * 1000;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSystemActivityState(SystemActivityState.SYSTEM_ACTIVITY_NOT_STARTED);
		BaseApplication.getInjector().injectMembers(this);
	}
	
	@Override
	protected void onTimerTick(int remainingSeconds) {
		super.onTimerTick(remainingSeconds);
		// Because isSystemActivityActive returns true, the first tick in STARTED moves to ACTIVE,
		// and ACTIVE then stays as it is.
		switch (getSystemActivityState()) {
		case SYSTEM_ACTIVITY_STARTED:
			if (isSystemActivityActive()) {
				setSystemActivityState(SystemActivityState.SYSTEM_ACTIVITY_ACTIVE);
			} else {
				if (getMillisSinceStart() > MAX_START_DELAY) {
					getLogger().error("Error creating system activity");
					finish();
				}
			}
			break;
		case SYSTEM_ACTIVITY_ACTIVE:
			if (!isSystemActivityActive()) {
				setSystemActivityState(SystemActivityState.SYSTEM_ACTIVITY_CLOSED);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected boolean doFinishOnPause() {
		boolean finish;
		// Finishing on pause is allowed only outside STARTED and ACTIVE, so switching to the
		// system activity does not close the dialog.
		switch (getSystemActivityState()) {
		case SYSTEM_ACTIVITY_STARTED:
		case SYSTEM_ACTIVITY_ACTIVE:
			finish = false;
			break;
		default:
			finish = true;
			break;
		}
		return finish;
	}

	
	private boolean isSystemActivityActive() {
		// The system activity is always treated as active
		return true;
	}
	
	public abstract List<String> getSystemActivityDescriptors();
	
	public synchronized SystemActivityState getSystemActivityState() {
		return systemActivityState;
	}

	/**
	 * Returns number of milliseconds that have passed since the system activity
	 * was started
	 * 
	 * @return number of milliseconds that have passed since the system activity
	 *         was started or -1 if nothing is started
	 */
	protected synchronized long getMillisSinceStart() {
		// Example: started at 10000 ms and read at 12500 ms gives 2500; after NOT_STARTED the
		// start time is 0, so the result is -1.
		return systemActivityStartTime == 0 ? -1 : System.currentTimeMillis() - systemActivityStartTime;
	}

	protected synchronized void setSystemActivityState(SystemActivityState state) {
		systemActivityState = state;
		switch (state) {
		case SYSTEM_ACTIVITY_STARTED:
			systemActivityStartTime = System.currentTimeMillis();
			break;
		case SYSTEM_ACTIVITY_NOT_STARTED:
			systemActivityStartTime = 0;
			break;
		case SYSTEM_ACTIVITY_CLOSED:
			// finish is called while the lock is still held, right after the new state is stored.
			finish();
			break;
		case SYSTEM_ACTIVITY_ACTIVE:
			// do nothing for now
			break;
		}
	}
	
}
