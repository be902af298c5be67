/*
 * Drives a spinner that shows the storage card's state and a button that runs the action picked in
 * it. The constructor picks one mount, registers for state changes and shows the current state.
 * Each later state change, or a click on a row with no action, posts updateSpinner through a
 * Handler, which selects the row matching the state and rewrites its text. Row text comes from two
 * string arrays: the row matching the current state uses the "active" array, others use the plain
 * array, each formatted with the mount path. Clicking the button maps the selected row position to
 * one mount or share operation, and failures are logged and shown as a toast.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.sdcard.SdCardException;
import net.quaritor.mobicontrol.sdcard.SdCardManager;
import net.quaritor.mobicontrol.sdcard.SdCardMount;
import net.quaritor.mobicontrol.sdcard.SdCardState;
import net.quaritor.mobicontrol.sdcard.SdCardStateListener;
import net.quaritor.mobicontrol.util.Assert;

/**
 * This adapter implements the SDCard status drop down list.
 */
public class SdCardSpinnerAdapter implements SpinnerAdapter, View.OnClickListener, SdCardStateListener {

    /**
     * Row positions double as item ids because getItemId returns the position, so entries in both
     * string arrays must follow this order; positions 0 to 4 mirror card states, while
     * getIdFromSdCard never returns 5 or 6.
     */
    private static final int SPINNER_UNKNOWN = 0;
    private static final int SPINNER_REMOVED = 1;
    private static final int SPINNER_UNMOUNTED = 2;
    private static final int SPINNER_MOUNTED = 3;
    private static final int SPINNER_USB_SHARED = 4;
    private static final int SPINNER_USB_DISABLE = 5;
    private static final int SPINNER_FORMAT = 6;

    private final Activity activity;
    private final Spinner spinner;
    private String[] sdCardActiveStates;
    /**
     * sdCardStates sets the row count; sdCardActiveStates is only read at the position of the
     * current state id (0 to 4), so it needs at least five entries.
     */
    private String[] sdCardStates;
    private final SdCardManager sdCardManager;
    private final SdCardMount sdCardMount;
    private final Logger logger;
    /**
     * Created in the constructor, so updateSpinner's work runs on the looper of the thread that
     * built the adapter, even when state callbacks arrive on another thread.
     */
    private final Handler handler;

    SdCardSpinnerAdapter(Activity activity, int spinnerResourceId, int actionButtonResourceId, SdCardManager sdCardManager, Logger logger) {
        this.activity = activity;
        spinner = (Spinner) activity.findViewById(spinnerResourceId);

        this.sdCardManager = sdCardManager;
        Assert.notNull(sdCardManager, "SDCardManager should never be null");
        
        handler = new Handler();

        this.logger = logger;
        sdCardStates = activity.getResources().getStringArray(R.array.sdCardStates);
        sdCardActiveStates = activity.getResources().getStringArray(R.array.sdCardActiveStates);

        spinner.setAdapter(this);
        Button btn = (Button) activity.findViewById(actionButtonResourceId);
        btn.setOnClickListener(this);
        
        SdCardMount mount = null;
        try {
        	// The loop keeps overwriting, so with mounts [internal, cardA, cardB] where both cards
        	// are removable the result is cardB; with no removable mount the first entry is used,
        	// and an empty list leaves null.
        	List<SdCardMount> mounts = sdCardManager.getMounts();
	        // 1) grab the SD card (if any)
			for (SdCardMount m : mounts) {
				if (m.isRemovable()) {
					mount = m;
				}
			}
			// 2) if no SD card is found, just get the first entry 
			if (mount == null && !mounts.isEmpty()) {
				mount = mounts.get(0);
			}
        	
	        // Reached only if getMounts succeeds; when it throws, no listener is registered and
	        // sdCardMount stays null, so the spinner stays on the unknown row with an empty path.
	        sdCardManager.addSdCardStateListener(this);
        } catch (SdCardException e) {
        	logger.error("Could not add SD card listener", e);
        }
        sdCardMount = mount;

        // Posted, so the first selection happens after the constructor returns.
        updateSpinner();
    }

    private void showPopup(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @SuppressWarnings("null")
    private int getIdFromSdCard() {
    	SdCardState sdCardState = SdCardState.SD_CARD_UNKNOWN;
    	if (sdCardMount != null) {
    		try {
    			sdCardState = sdCardMount.getState();
    		} catch (SdCardException e) {
    			logger.error("Could not get SD card state", e);
    			showPopup("Could not get SD card state");
    		}
    	}
    	
        int id = SPINNER_UNKNOWN;
        switch (sdCardState) {
            case SD_CARD_REMOVED:
                id = SPINNER_REMOVED;
                break;
            case SD_CARD_UNMOUNTED:
                id = SPINNER_UNMOUNTED;
                break;
            case SD_CARD_MOUNTED:
                id = SPINNER_MOUNTED;
                break;
            case SD_CARD_USB_SHARED:
                id = SPINNER_USB_SHARED;
                break;
            default:
                break;
        }
        
       return id;
    }

    /**
     * Any SdCardException counts as not shared, so the " <Shared>" suffix is simply left off.
     */
    private boolean isUsbShared() {
    	boolean usbShareEnabled = false;
    	if (sdCardManager != null) {
	        try {
	            usbShareEnabled = sdCardManager.isUsbShareEnabled();
	        } catch (SdCardException e) {
	            // State unavailable; return false
	        }
    	}
        return usbShareEnabled;
    }

    private String getMountPoint() {
        // An empty string when no mount was found, so the format patterns still receive their
        // argument.
        return sdCardMount != null?sdCardMount.getMountPoint().getPath(): "";
    }

    /**
     * Example: with the card mounted, position 3 equals the state id, so sdCardActiveStates[3] is
     * used, " <Shared>" is appended if sharing is on, and the result is formatted with the mount
     * path; position 1 instead uses sdCardStates[1], formatted the same way.
     */
    private void updateTextView(TextView text, int position) {
    	String formatText;
    	if(position == getIdFromSdCard()) {
    		formatText = sdCardActiveStates[position];
    		if(isUsbShared())
    			formatText = formatText + " <Shared>";
    	}else {
    		formatText = sdCardStates[position];
    	}
        text.setText(String.format(formatText, getMountPoint()));
    }

    private void updateSpinner() {
        // Posting lets onSdCardStateChanged come from any thread; the runnable selects the row
        // first so getSelectedView returns the view to rewrite, and it sets the text itself
        // because data-set observers are never notified.
        handler.post(new Runnable() {
            @Override
			public void run() {
                int id = getIdFromSdCard();
                spinner.setSelection(id);
                View selectedView = spinner.getSelectedView();
                if (selectedView instanceof TextView) {
                    TextView text = (TextView) selectedView;
                    updateTextView(text, id);
                }
            }
        });
    }
    
    private void mountSdCard() {
    	try {
			sdCardMount.mount();
		} catch (Exception e) {
			logger.error("Could not mount SD card", e);
			showPopup("Could not mount SD Card");
		}
    }

    private void unmountSdCard() {
    	try {
			sdCardMount.unmount(true);
		} catch (Exception e) {
			logger.error("Could not unmount SD card", e);
			showPopup("Could not unmount SD Card");
		}
    }

    private void enableShareSdCard() {
    	try {
			sdCardManager.enableUsbShare();
		} catch (Exception e) {
			logger.error("Could not enable SD card USB share", e);
			showPopup("Could not enable SD Card USB share");
		}
    }

    private void disableShareSdCard() {
    	try {
			sdCardManager.disableUsbShare();
		} catch (Exception e) {
			logger.error("Could not disable SD card USB share", e);
			showPopup("Could not disable SD Card USB share");
		}
    }

    private void formatSdCard() {
    	try {
			sdCardMount.format();
		} catch (Exception e) {
			logger.error("Could not format SD card", e);
			showPopup("Could not format SD Card");
		}
    }

    private void makeSafeSdCard() {
    	try {
			sdCardManager.unmountAll();
		} catch (Exception e) {
			logger.error("Could not make SD card safe to remove", e);
			showPopup("Could not make SD card safe to remove");
		}
    }

    @Override
    public void onClick(View v) {
        // get the selected ID
    	int id = (int) spinner.getSelectedItemId();

    	if (sdCardManager != null) {
	    	switch (id){
	    	case SPINNER_REMOVED:
	    		makeSafeSdCard();
	    		break;
	    	case SPINNER_UNMOUNTED:
	    		unmountSdCard();
	    		break;
	    	case SPINNER_MOUNTED:
	    		mountSdCard();
	    		break;
	    	case SPINNER_USB_SHARED:
	    		enableShareSdCard();
	    		break;
	    	case SPINNER_USB_DISABLE:
	    		disableShareSdCard();
	    		break;
	    	case SPINNER_FORMAT:
	    		formatSdCard();
	    		break;
	    	// SPINNER_UNKNOWN, and any position past 6, performs no action and only resyncs the
	    	// spinner with the real state.
	    	default:
	    		updateSpinner();
	    		break;
	    	}

    	}
    }

    @Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use the same view and text logic, so the open list also shows the current
        // state's row with its active string.
        return getView(position, convertView, parent);
    }

    @Override
	public void registerDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
	public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
    }

    @Override
	public int getCount() {
        return sdCardStates.length;
    }

    @Override
	public Object getItem(int position) {
        return sdCardStates[position];
    }

    @Override
	public long getItemId(int position) {
        return position;
    }

    @Override
	public boolean hasStableIds() {
        return true;
    }

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;

        if (convertView == null) {
            // Inflated without a parent; a recycled convertView is reused as a TextView, which
            // matches because getViewTypeCount is 1.
            view = (TextView) LayoutInflater.from(activity).inflate(R.layout.spinner_item, null);
        } else {
            view = (TextView) convertView;
        }

        updateTextView(view, position);
        return view;
    }

    @Override
	public int getItemViewType(int position) {
        return 0;
    }

    @Override
	public int getViewTypeCount() {
        return 1;
    }

    @Override
	public boolean isEmpty() {
        return sdCardStates.length == 0;
    }

	@Override
	public void onSdCardStateChanged(SdCardMount mount, SdCardState oldState,
			SdCardState newState) {
		// The passed states are ignored; the posted runnable re-reads the state from sdCardMount.
		updateSpinner();
	}
}
