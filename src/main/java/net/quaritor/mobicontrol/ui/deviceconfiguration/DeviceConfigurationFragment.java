/*
 * Shows a device-details list with sections for management status, agent, network and
 * troubleshooting, and keeps its status rows current. Each onResume rebuilds the list items,
 * updates the status rows, then registers a signal-strength listener and a message-bus listener on
 * three destinations. onPause removes both listeners. Bus messages and signal changes recompute
 * status text and post it into the stored row items via runOnUiThread, so those row fields must be
 * set by setupConfigurationDetails before any update runs. Row clicks send connect, disconnect or
 * unenroll commands over the bus, and repeated long presses on the agent version row can open a
 * debug screen.
 */
package net.quaritor.mobicontrol.ui.deviceconfiguration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.quaritor.comm.ConnectionStatus;
import net.quaritor.comm.communication.statemachine.StateId;
import net.quaritor.comm.communication.statemachine.StateMachineApi;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.hardware.DefaultNetworkInfo;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.messagebus.MessageListenerException;
import net.quaritor.mobicontrol.service.ServiceCommand;
import net.quaritor.mobicontrol.ui.DebugActivity;
import net.quaritor.mobicontrol.ui.EventLogFragment;
import net.quaritor.mobicontrol.ui.Main;
import net.quaritor.mobicontrol.ui.TitleBarManager;
import net.quaritor.mobicontrol.ui.models.BaseDeviceDetailsModel;
import net.quaritor.mobicontrol.ui.views.Item;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class DeviceConfigurationFragment extends ListFragment
{

	private static final String EMPTY_STRING = "";
	private Main activity;
	private TitleBarManager titleBarManager;
	@Inject
	private Logger logger;
	@Inject
	private Context context;
	@Inject
	private BaseDeviceDetailsModel deviceDetailsModel;
	@Inject
	private MessageBus messageBus;
	@Inject
	private AdminModeDirector adminModeDirector;
	@Inject
	private StateMachineApi stateMachine;

	/**
	 * The same array drives registration in onResume and removal in onPause, so adding a
	 * destination here keeps both sides paired.
	 */
	private static final String[] DESTINATIONS =
	{ "net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY", "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION" };

	/**
	 * These rows are kept as fields so that later status updates can change their values in place
	 * without rebuilding the list. setupConfigurationDetails reassigns them on every onResume.
	 */
	private DeviceConfigItem cellularStatusItem;
	private DeviceConfigItem agentStatusItem;
	private DeviceConfigItem enrollmentStatusItem;
	private DeviceConfigHeader deviceConfigHeader;

	/**
	 * One listener instance is needed so that unregisterListener in onPause matches the instance
	 * registered in onResume.
	 */
	private final MessageListener messageListener = new MessageListener()
	{
		@Override
		public void receive(final Message message) throws MessageListenerException
		{
			receiveInternal(message);
		}
	};
	/**
	 * Holds the last status derived from the state machine. getConnectionStatusString overwrites
	 * it, and the agent row's click handler reads it to choose between connect and disconnect.
	 */
	private ConnectionStatus connectionStatus = ConnectionStatus.DISCONNECT;
	/**
	 * The same instance is passed to listen with LISTEN_SIGNAL_STRENGTHS and with LISTEN_NONE, so
	 * unregistering finds the listener that was registered.
	 */
	private CellularStateChangeListener cellularStateChangeListener = new CellularStateChangeListener();
	private TelephonyManager telephonyManager;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_device_details, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Injection happens here rather than in a constructor, so the injected fields stay null
		// until this point. onResume, which uses them, runs after this in the fragment lifecycle.
		BaseApplication.getInjector().injectMembers(this);
		// The cast requires the host to be Main; its title bar manager, fragment transactions and
		// UI thread are used throughout.
		activity = (Main) getActivity();
		titleBarManager = activity.getTitleBarManager();
		// getSystemService can return null on devices without telephony, which is why each
		// telephony path checks this field.
		this.telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		titleBarManager.setTitle(R.string.device_details_title);
		// The list must be built first, because updateDeviceStatus and both listeners write into
		// the row fields it creates.
		setupConfigurationDetails();
		updateDeviceStatus();
		registerPhoneStateListenerAndUpdateCellularState();
		for (final String destination : DESTINATIONS)
		{
			messageBus.registerListener(destination, messageListener);
		}
	}

	private void registerPhoneStateListenerAndUpdateCellularState()
	{
		if (telephonyManager != null)
		{
			telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
	}

	/**
	 * Returns the carrier text only when the SIM is ready, the network type is known and airplane
	 * mode is off. Otherwise it returns the unreachable string, and a missing telephony manager is
	 * also logged.
	 */
	private String getCellularStatus()
	{
		final int result = R.string.CellularValueUnreachable;
		if (telephonyManager == null)
		{
			logger.error("[DeviceConfigurationFragment][getCellularStatus] No telephony manager on device");
		}
		else if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY &&
				telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN && !isAirplaneModeActive())
		{
			return getCellularProvider();
		}
		return getResourceString(result);
	}

	/**
	 * Tries the network operator name, then the SIM operator name, then the SIM operator code,
	 * moving on only when the previous value is null. An empty name is kept as is. When roaming,
	 * name X becomes "X (" + roaming string + ")".
	 */
	private String getCellularProvider()
	{
		final StringBuilder sb = new StringBuilder();
		String netOperatorName = telephonyManager.getNetworkOperatorName();
		if (netOperatorName == null)
		{
			netOperatorName = telephonyManager.getSimOperatorName();
			if (netOperatorName == null)
			{
				sb.append(telephonyManager.getSimOperator());
			}
			else
			{
				sb.append(netOperatorName);
			}
		}
		else
		{
			sb.append(netOperatorName);
		}
		if (telephonyManager.isNetworkRoaming())
		{
			sb.append(" (").append(getResourceString(R.string.CellularRoaming)).append(')');
		}
		return sb.toString();
	}

	private boolean isAirplaneModeActive()
	{
		// The default of 0 makes a missing setting count as off; any non-zero value counts as on.
		return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		unregisterPhoneStateListener();
		for (final String destination : DESTINATIONS)
		{
			messageBus.unregisterListener(destination, messageListener);
		}
	}

	private void unregisterPhoneStateListener()
	{
		if (telephonyManager != null)
		{
			telephonyManager.listen(cellularStateChangeListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Maps state-machine states to the coarser status shown in the agent row. For example,
	 * ENROLLING and ENROLLED both give ENROLLING, and WAITING gives DISCONNECT. Any state not
	 * listed throws IllegalStateException.
	 */
	public static ConnectionStatus statusFromStateMachineState(final StateId state)
	{
		final ConnectionStatus status;

		switch (state)
		{
		case CONNECTING:
		case CONNECTING_TO_ENROLLMENT_SERVER:
			status = ConnectionStatus.CONNECTING;
			break;
		case CONNECTED:
			status = ConnectionStatus.CONNECTED;
			break;
		case ENROLLING:
		case ENROLLED:
			status = ConnectionStatus.ENROLLING;
			break;
		case WAITING:
		case DISCONNECTING:
		case DISCONNECTED:
			status = ConnectionStatus.DISCONNECT;
			break;
		default:
			throw new IllegalStateException("Cannot convert state: " + state);
		}

		return status;
	}

	private void updateConnectionStatus()
	{
		updateConnectionState(getConnectionStatusString());
	}

	private void updateEnrollmentStatus()
	{
		if (deviceDetailsModel.isEnrolled())
		{
			updateEnrollmentState(R.string.str_device_enrolled);
		}
		else
		{
			updateEnrollmentState(R.string.str_device_not_enrolled);
		}
	}

	/**
	 * Called from onResume, at the end of setupConfigurationDetails and for every bus message, so
	 * all three rows refresh together.
	 */
	private void updateDeviceStatus()
	{
		updateConnectionStatus();
		updateEnrollmentStatus();
		updateDeviceName();
	}

	private void updateDeviceName()
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				deviceConfigHeader.refreshDeviceName();
			}
		});
	}

	/**
	 * Besides producing text, this stores the new status in connectionStatus, which the agent
	 * row's click reads. NO_NETWORK is shown with the same text as DISCONNECT.
	 */
	private String getConnectionStatusString()
	{
		final ConnectionStatus currentStatus = statusFromStateMachineState(stateMachine.getCurrentState());

		logger.debug("[DeviceDetails][updateConnectionState] currentStatus=%s, newStatus=%s", connectionStatus, currentStatus);
		connectionStatus = currentStatus;

		switch (currentStatus)
		{
		case CONNECTING:
			return getResourceString(R.string.connecting);
		case CONNECTED:
			return getResourceString(R.string.connected);
		case ENROLLING:
			return getResourceString(R.string.enrolling);
		case DISCONNECT:
		case NO_NETWORK:
			return getResourceString(R.string.disconnected);
		default:
			throw new IllegalStateException("Unexpected status: " + currentStatus);
		}
	}

	/**
	 * Builds a fresh item list in display order (header, then section titles and rows) and
	 * installs a new adapter. Because this runs on every resume, the row fields point to new
	 * objects each time.
	 */
	private void setupConfigurationDetails()
	{
		final ListView listView = getListView();
		listView.setDivider(null);
		listView.setDividerHeight(0);

		final List<Item> deviceConfigItems = new ArrayList<>();
		deviceConfigHeader = new DeviceConfigHeader(deviceDetailsModel, context.getResources());
		deviceConfigItems.add(deviceConfigHeader);

		//ManagementStatus Section
		deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.ManagementStatus)));
		// On a long press: nothing happens when unenroll is blocked. When enrolled, it asks for
		// confirmation before re-enrolling. When not enrolled, it sends the unenroll commands at
		// once. It returns true in every case, consuming the press.
		enrollmentStatusItem = new EnrollmentStatusDeviceConfigItem(getResourceString(R.string.EnrollmentStatus), (EMPTY_STRING),
				new DeviceConfigClickListener()
				{
					@Override
					boolean onLongClick()
					{
						if (!deviceDetailsModel.isUnenrollBlocked())
						{

							if (deviceDetailsModel.isEnrolled())
							{
								DeviceConfigurationFragment.this.showDoYouWishToReEnroll();
							}
							else
							{
								logger.debug("[DeviceConfigurationFragment] unenrolling device ");
								sendUnenrollMessages();
							}
						}
						return true;
					}
				}, context);
		deviceConfigItems.add(enrollmentStatusItem);
		// The initial value is computed synchronously here, which also sets connectionStatus
		// before any click can read it.
		agentStatusItem = new AgentStatusDeviceConfigItem(getResourceString(R.string.AgentStatus), getConnectionStatusString(),
				new DeviceConfigClickListener()
				{
					@Override
					void onClick()
					{
						// When disconnected, it requests a connect. Otherwise it shows the
						// disconnecting text at once, before any bus message arrives, and then
						// requests a disconnect.
						if (connectionStatus.isDisconnected())
						{
							messageBus.sendMessageSilently(ServiceCommand.CONNECT.asMessage());
						}
						else
						{
							updateConnectionState(getResourceString(R.string.disconnecting));
							messageBus.sendMessageSilently(ServiceCommand.DISCONNECT.asMessage());
						}
					}

				}, context);
		deviceConfigItems.add(agentStatusItem);

		//Agent Section
		deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.AgentSectionName)));

		// Hidden debug entry. The first long press starts a 5-second timer, and later presses in
		// that window are counted. When the timer fires with at least three presses, DebugActivity
		// opens if admin mode is on or not configured. Three presses within 5 seconds open it; two
		// do not. The count resets either way.
		deviceConfigItems.add(new DeviceConfigItem(getResourceString(R.string.device_configuration_agent_version),
				deviceDetailsModel.getAgentVersion(), new DeviceConfigClickListener()
				{
					private Timer timer;
					private final Object clickLock = new Object();

					private static final long SHOW_DEBUG_TASK_DELAY = 5000;
					private static final int LONG_CLICK_THRESHOLD = 3;
					int clickCounter = 0;

					@Override
					public boolean onLongClick()
					{
						// clickLock guards clickCounter and timer, because the TimerTask runs on
						// the Timer's own thread while presses arrive on the UI thread.
						synchronized (clickLock)
						{
						if (clickCounter == 0)
						{
							final TimerTask showDebug = new TimerTask()
							{
								@Override
								public void run()
								{
									final int presses;
									synchronized (clickLock)
									{
										presses = clickCounter;
										clickCounter = 0;
										// Cancelling ends this Timer's thread; the next first
										// press creates a new Timer.
										timer.cancel();
									}
									if (presses >= LONG_CLICK_THRESHOLD)
									{
										boolean inAdminMode = adminModeDirector.isAdminMode();
										boolean inNotConfiguredMode = !adminModeDirector.isAdminModeConfigured();

										if (inAdminMode || inNotConfiguredMode)
										{
											Intent intent = new Intent(context, DebugActivity.class);
											// The start goes through the injected context from the
											// timer thread. FLAG_ACTIVITY_NEW_TASK lets it work
											// even when that context is not an Activity.
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
										}
									}
								}
							};
							timer = new Timer();
							timer.schedule(showDebug, SHOW_DEBUG_TASK_DELAY);
						}

						clickCounter++;
						}
						return true;
					}
				}));

		deviceConfigItems.add(new DeviceConfigItem(getResourceString(R.string.str_about_mdm), getMDMDescriptionString(), null));

		//Network Section
		deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.Network)));
		// The value is computed once here; signal-strength changes later replace it through
		// updateCellularState.
		cellularStatusItem = new DeviceConfigItem(getResourceString(R.string.Cellular), getCellularStatus(), null);
		deviceConfigItems.add(cellularStatusItem);
		deviceConfigItems.add(new DeviceConfigItem(getResourceString(R.string.Wifi), getWifiDetails(), null));

		//Troubleshooting
		deviceConfigItems.add(new DeviceConfigSection(getResourceString(R.string.Troubleshooting)));
		deviceConfigItems.add(new DeviceConfigItem(getResourceString(R.string.EventLog), (EMPTY_STRING), new DeviceConfigClickListener()
		{
			@Override
			public void onClick()
			{
				showEventLog();
			}
		}));

		setListAdapter(new DeviceConfigurationAdapter(context, deviceConfigItems, getLayoutInflator()));
		updateDeviceStatus();
	}

	/**
	 * Returns empty when the connection is not Wi-Fi. Otherwise it returns "SSID - " followed by
	 * the IP address, or only the address when the SSID is blank after trimming.
	 */
	private String getWifiDetails()
	{
		final String wifiDetails;
		// connection type 32 denotes a Wi-Fi connection
		if (deviceDetailsModel.getNetworkInfo().getConnectionType() != DefaultNetworkInfo.CONNMGR_TYPE_WIFI)
		{
			wifiDetails = EMPTY_STRING;
		}
		else
		{
			final StringBuilder sb = new StringBuilder();
			final String ssid = deviceDetailsModel.getNetworkInfo().getWiFiSsid();
			if (ssid.trim().length() > 0)
			{
				sb.append(ssid).append(" - ");
			}
			sb.append(deviceDetailsModel.getIpAddress());
			wifiDetails = sb.toString();
		}
		return wifiDetails;
	}

	private String getMDMDescriptionString()
	{
		// Joins the two version strings with a single space.
		final StringBuilder sb = new StringBuilder(deviceDetailsModel.getMdmVersion());
		sb.append(" ").append(deviceDetailsModel.getRcVersion());
		return sb.toString();
	}

	private LayoutInflater getLayoutInflator()
	{
		return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * OK dismisses the dialog and goes on to re-enroll; Cancel only dismisses it. Creating and
	 * showing the dialog is posted to the UI thread.
	 */
	private void showDoYouWishToReEnroll()
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.str_do_you_want_to_reenroll);
		builder.setTitle(R.string.app_name);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.messagebox_ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				startEnrollmentActivity();
			}
		});
		builder.setNegativeButton(R.string.cancel, new NegativeButtonClickListener());

		activity.runOnUiThread(new DialogRunnable(builder));
	}

	/**
	 * Defers create and show so that the dialog is built on the UI thread.
	 */
	private static class DialogRunnable implements Runnable
	{
		private final AlertDialog.Builder builder;

		DialogRunnable(final AlertDialog.Builder builder)
		{
			this.builder = builder;
		}

		@Override
		public void run()
		{
			final AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Re-enrolling sends the same unenroll commands and then finishes the host activity.
	 */
	private void startEnrollmentActivity()
	{
		logger.debug("starting the Enrollment Activity..");
		sendUnenrollMessages();
		getActivity().finish();
	}

	private static class NegativeButtonClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(final DialogInterface dialog, final int which)
		{
			dialog.dismiss();
		}
	}

	/**
	 * Sends two commands in this order: first device info with unenroll, then settings required.
	 */
	private void sendUnenrollMessages()
	{
		messageBus.sendMessageSilently(ServiceCommand.SEND_DEVICE_INFO_AND_UNENROLL.asMessage());
		messageBus.sendMessageSilently(ServiceCommand.SETTINGS_REQUIRED.asMessage());
	}

	private void showEventLog()
	{
		FragmentTransaction ft = activity.getFragmentTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		Main.replaceFragment(ft, new EventLogFragment(), logger);
	}

	/**
	 * Posts only while the fragment is not detached; the other update methods do not check this.
	 */
	private void updateConnectionState(final String connectionState)
	{
		if (!isDetached())
		{
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					agentStatusItem.updateValue(connectionState);
				}
			});
		}
	}

	private void updateEnrollmentState(final int stateResourceId)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				enrollmentStatusItem.updateValue(getResourceString(stateResourceId));
			}
		});
	}

	private void updateCellularState(final String cellStatus)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				cellularStatusItem.updateValue(cellStatus);
			}
		});
	}

	/**
	 * Every message on the three destinations triggers a full status refresh, and the no-network
	 * message first shows a toast. Row updates are posted with runOnUiThread, so this method may
	 * run off the UI thread.
	 */
	public void receiveInternal(final Message message) throws MessageListenerException
	{
		logger.debug("[DeviceConfigurationFragment][receive] received the message: %s", message);
		if (message.isSameDestination("net.quaritor.mobicontrol.SERVICE_NO_NETWORK_CONNECTION"))
		{
			showError(R.string.str_no_connection);
		}
		updateDeviceStatus();
	}

	private void showError(final int errorMessageId)
	{
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context.getApplicationContext(), getResourceString(errorMessageId), Toast.LENGTH_LONG).show();
			}
		});
	}

	private String getResourceString(final int resourceId)
	{
		return context.getString(resourceId);
	}

	private class CellularStateChangeListener extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthsChanged(final SignalStrength signalStrength)
		{
			// Any signal change recomputes the whole cellular text, including the SIM,
			// network-type and airplane-mode checks, not only the signal.
			updateCellularState(getCellularStatus());
		}
	}
}
