/*
 * Shows message entries as rows of trimmed text and a date label. Each row is inflated once and
 * tagged with a holder that caches its two text views. On every bind the holder picks the label:
 * the string for today, the string for yesterday, or the locale's date format.
 */
package net.quaritor.mobicontrol.ui.views;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.List;

import net.quaritor.mobicontrol.common.R;

import org.joda.time.DateMidnight;

public class MessagesAdapter extends ArrayAdapter<MessageEntryItem> {
  public MessagesAdapter(Context context, List<MessageEntryItem> items) {
    super(context, 0, items);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MessageHolder tag;
    View view;
    if (convertView == null) {
      // Only new rows reach this branch; a recycled convertView already carries its holder in the
      // tag.
      view = View.inflate(getContext(), R.layout.message_list_item, null);
      tag = new MessageHolder(view);
      view.setTag(tag);
    } else {
      view = convertView;
      tag = (MessageHolder) view.getTag();
    }
    tag.apply(getItem(position));
    return view;
  }

  /**
   * Not static, so it can call the adapter's getContext for strings and date formatting.
   */
  private final class MessageHolder {
    private final TextView messageText;
    private final TextView messageDate;

    private MessageHolder(View view) {
      messageText = (TextView) view.findViewById(R.id.message_text);
      messageDate = (TextView) view.findViewById(R.id.message_date);
    }

    void apply(MessageEntryItem item) {
      messageText.setText(item.getText().trim());
      messageDate.setText(getViewableDate(item.getDate()));
    }

    /**
     * Both dates are cut to midnight in the default time zone before comparing, so the time of day
     * does not matter. For example, a message sent yesterday at 23:10 maps to yesterday's
     * midnight, equals today.minusDays(1), and gets the yesterday string.
     */
    String getViewableDate(Date date) {
      String dateString;
      DateMidnight today = new DateMidnight();
      DateMidnight messageDate = new DateMidnight(date.getTime());
      if (today.compareTo(messageDate) == 0) {
        dateString = getContext().getString(R.string.today);
      } else if (today.minusDays(1).compareTo(messageDate) == 0) {
        dateString = getContext().getString(R.string.yesterday);
      } else {
        // Older messages show only the date in the device's short date format, without a time.
        dateString = DateFormat.getDateFormat(getContext()).format(date);
      }
      return dateString;
    }
  }
}
