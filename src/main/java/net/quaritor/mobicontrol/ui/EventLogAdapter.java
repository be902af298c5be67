/*
 * Feeds an expandable list of events grouped by a Long timestamp key. Each group row shows that
 * key as a date, and each child row shows one EventMessage with its time, text and a type icon.
 * The map's keys are copied into the events array, sorted newest first. Positions are resolved by
 * looking up events[i] in the map, so the array and the map must stay in step, and setItems
 * rebuilds both. Row views are reused by keeping an EventHolder in the view tag.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.event.EventMessage;

public class EventLogAdapter extends BaseExpandableListAdapter {
    /**
     * Caches the three child views of a log_event row so recycled rows skip findViewById; the date
     * format is used only for group rows.
     */
    private static final class EventHolder {
        private java.text.DateFormat dateFormat;
        private TextView textViewTime;
        private TextView textViewMessage;
        private ImageView eventLogIcon;

        private EventHolder(final View view, java.text.DateFormat dateFormat) {
            this.dateFormat = dateFormat;
            this.textViewTime = (TextView) view.findViewById(R.id.text_view_time);
            this.textViewMessage = (TextView) view.findViewById(R.id.text_view_message);
            this.eventLogIcon = (ImageView) view.findViewById(R.id.event_log_icon);
        }

        void apply(final EventMessage item) {
            textViewTime.setText(item.getTime());
            textViewMessage.setText(item.getMessage());
            // Types outside 0 to 2 throw here, and the exception then propagates out of
            // getChildView.
            final int resId = convertMessageTypeToImageResId(item.getType());
            eventLogIcon.setImageResource(resId);
        }

        void apply(final Long item) {
            // Group keys are read as epoch milliseconds and shown in the device's date format,
            // without a time of day.
            textViewTime.setText(dateFormat.format(new Date(item)));
            textViewMessage.setText("");
            eventLogIcon.setImageResource(-1);
        }
    }

    private Context context;
    private Map<Long, List<EventMessage>> items;
    private Long[] events;

    public EventLogAdapter(Context context, Map<Long, List<EventMessage>> items) {
        this.context = context;
        this.items = items;
        getGroups(items);
    }

    public void setItems(Map<Long, List<EventMessage>> items) {
        this.items = items;
        getGroups(items);
    }

    private void getGroups(final Map<Long, List<EventMessage>> items) {
        // The array already has the map's size, so toArray stores the keys into it and returns it,
        // and sorting the returned array sorts events itself.
        this.events = new Long[items.size()];
        // Newest first
        Arrays.sort(items.keySet().toArray(this.events), new Comparator<Long>() {
            @Override
            public int compare(final Long o, final Long o1) {
                // Descending order: for o = 100 and o1 = 200 the result is signum(100) = 1, so 200
                // comes first.
                return (int) Math.signum(o1 - o);
            }
        });
    }

    @Override
    public int getGroupCount() {
        // This equals events.length as long as the map is not changed outside setItems.
        return items.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return items.get(events[i]).size();
    }

    @Override
    public Object getGroup(int i) {
        return events[i];
    }

    @Override
    public Object getChild(int i, int i1) {
        return items.get(events[i]).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return (Long) getGroup(i);
    }

    @Override
    public long getChildId(int i, int i1) {
        // Child ids are the message's date in milliseconds.
        return ((EventMessage) getChild(i, i1)).getDate().getTime();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        final EventHolder eventHolder;
        // A new row is inflated only when no view is offered for reuse; a reused view already
        // carries its holder in the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.log_event, null);
            eventHolder = new EventHolder(view, DateFormat.getDateFormat(context));
            view.setTag(eventHolder);
        } else {
            eventHolder = (EventHolder) view.getTag();
        }
        eventHolder.apply((Long) getGroup(i));
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        final EventHolder eventHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.log_event, null);
            eventHolder = new EventHolder(view, DateFormat.getDateFormat(context));
            view.setTag(eventHolder);
        } else {
            eventHolder = (EventHolder) view.getTag();
        }
        eventHolder.apply((EventMessage) getChild(i, i1));
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    private static int convertMessageTypeToImageResId(int type) {
        final int imageResId;
        switch (type) {
            case 0:
                imageResId = R.drawable.icon_evenlog_info;
                break;
            case 1:
                imageResId = R.drawable.icon_evenlog_warning;
                break;
            case 2:
                imageResId = R.drawable.icon_evenlog_error;
                break;
            default:
                throw new InvalidParameterException("wrong type");
        }
        return imageResId;
    }
}
