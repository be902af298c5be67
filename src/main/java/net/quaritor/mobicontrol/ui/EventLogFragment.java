/*
 * Shows the event journal as an expandable list with one group per calendar day, and lets the user
 * export a debug report. onCreateView inflates the layout and sets the title bar when the host is
 * Main. onActivityCreated injects dependencies, builds the DebugReport around debugMsgHandler,
 * binds the list to an adapter fed by getAllEvents, expands every group and wires the export
 * button. Between onStart and onStop, a journal listener rebuilds the grouped map whenever the
 * journal changes. Export progress comes back through debugMsgHandler, which shows toasts, writes
 * the outcome to the journal and re-enables the button.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.debug.DebugReport;
import net.quaritor.mobicontrol.event.EventJournal;
import net.quaritor.mobicontrol.event.EventMessage;
import net.quaritor.mobicontrol.event.OnJournalChangeListener;

/**
 * Fragment displaying event log
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class EventLogFragment extends Fragment {

    /**
     * Filled by injectMembers in onActivityCreated, so context and journal are null until then;
     * onStart and the handler depend on that call having run first.
     */
    @Inject
    private Context context;
    @Inject
    private EventJournal journal;
    /**
     * Created once in populateEventsListView; later refreshes give it new items instead of
     * creating another adapter.
     */
    private EventLogAdapter eventLogAdapter;
    private ExpandableListView expandableListView;
    /**
     * Set in onCreateView and read in onActivityCreated, which the fragment lifecycle always calls
     * afterwards.
     */
    private FragmentActivity activity;
    private Button btnExportDebugReport;
    private OnJournalChangeListener messageListener;
    private DebugReport debugReport;

    // Reports the progress of the debug report export: 0 processing, 1 success, 2 failed
    private final Handler debugMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored. On the processing message the button stays
            // disabled, because the click handler disabled it; only the sent and failed messages
            // enable it again.
            switch (msg.what) {
                case DebugReport.REPORT_SENDING:
                    Toast.makeText(context, R.string.str_toastExportDebugReport_Processing, Toast.LENGTH_SHORT).show();
                    break;
                case DebugReport.REPORT_SENT:
                    String result = context.getString(R.string.str_toastExportDebugReport_Success);
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    journal.infoEvent(result);
                    btnExportDebugReport.setEnabled(true);
                    break;
                case DebugReport.REPORT_FAILED:
                    result = context.getString(R.string.str_toastExportDebugReport_Failed);
                    Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                    journal.errorEvent(result);
                    btnExportDebugReport.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_event_log, container, false);

        activity = getActivity();
        // Only a Main host gets the log title and reset buttons; other hosts get the plain view.
        if (activity instanceof Main) {
            final TitleBarManager titleBarManager = ((Main) activity).getTitleBarManager();
            titleBarManager.setTitle(R.string.str_tab_log);
            titleBarManager.resetButtons();
        }
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        messageListener = new OnJournalChangeListener() {
            @Override
            public void journalChanged() {
                // Adapter and list view changes must happen on the UI thread, so the refresh is
                // run there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the whole day-grouped map from journal.getAll() on every change
                        // instead of appending only the new event.
                        eventLogAdapter.setItems(getAllEvents());
                        eventLogAdapter.notifyDataSetChanged();
                        expandableListView.invalidate();
                    }
                });
            }
        };

        // A new listener is registered on each onStart, and onStop removes that same instance, so
        // the list only refreshes while the fragment is started.
        journal.addListener(messageListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        journal.removeListener(messageListener);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // Must come before DebugReport creation and populateEventsListView, since both use the
        // injected context and journal.
        BaseApplication.getInjector().injectMembers(this);

        debugReport = new DebugReport(getString(R.string.agent_debug_report), debugMsgHandler);

        // Create the list adapter and ListView instances so we have them
        // available for callbacks
        expandableListView = (ExpandableListView) activity.findViewById(R.id.event_list);

        final Drawable drawable = activity.getResources().getDrawable(R.drawable.empty_indicator);
        expandableListView.setGroupIndicator(drawable);

        populateEventsListView();
        // Must follow populateEventsListView because it reads the group count from the adapter set
        // there.
        expandAll();
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consumes group clicks so the default expand/collapse never runs; together with
                // expandAll, every day stays open.
                return true;
            }
        });


        btnExportDebugReport = (Button) getActivity().findViewById(R.id.btnExportDebugReport);
        btnExportDebugReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled here and re-enabled only by debugMsgHandler on success or failure, so a
                // second export cannot start while one is running.
                v.setEnabled(false);
                createDump();
            }
        });
    }


    private void expandAll() {
        for (int i = 0; i < expandableListView.getExpandableListAdapter().getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
    }


    private void populateEventsListView() {
        eventLogAdapter = new EventLogAdapter(context, getAllEvents());
        expandableListView.setAdapter(eventLogAdapter);

        eventLogAdapter.notifyDataSetChanged();
        expandableListView.invalidate();
    }

    /**
     * Groups events by the millisecond timestamp of their local midnight. For example, events at
     * 09:15 and 18:40 on the same day share one key, and an event at 00:05 the next day starts a
     * new list. Within a day, events keep the journal's iteration order. The HashMap gives day
     * keys in no defined order, and an empty journal yields an empty map with no groups.
     */
    private Map<Long, List<EventMessage>> getAllEvents() {
        final Map<Long, List<EventMessage>> eventMap = new HashMap<Long, List<EventMessage>>();

        final Collection<EventMessage> eventMessages = journal.getAll();

        for (EventMessage eventMessage : eventMessages) {
            final Date dateWithoutTime = getDateOnly(eventMessage.getDate());
            final Long key = dateWithoutTime.getTime();
            List<EventMessage> list = eventMap.get(key);
            if (list == null) {
                list = new ArrayList<EventMessage>();
                eventMap.put(key, list);
            }

            list.add(eventMessage);
        }

        return eventMap;
    }

    /**
     * Calendar.getInstance uses the default time zone, so day boundaries follow the device's local
     * time.
     */
    private Date getDateOnly(Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Record the debug report.
     */
    private void createDump() {
        // The outcome reaches debugMsgHandler, which was given to DebugReport in
        // onActivityCreated.
        debugReport.dump();
    }
}
