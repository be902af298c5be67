/*
 * Creates a new ProcessStats40Adapter and runs init() before handing it out, so users of the
 * adapter only need to call update().
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.Provider;

public class ProcessStats40AdapterProvider implements Provider<ProcessStatsAdapter> {
	@Override
	public ProcessStatsAdapter get() {
        ProcessStats40Adapter processStats40Adapter = new ProcessStats40Adapter();
        processStats40Adapter.init();

        return processStats40Adapter;
	}
}
