package net.quaritor.mobicontrol.tnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.CheckBox;

import com.google.inject.Injector;


import net.quaritor.mobicontrol.MobiControlService;
import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.ui.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The terms and conditions screen as the T&C manager opens it: accepting records the decision and
 * asks the service to send the device information.
 */
@RunWith(RobolectricTestRunner.class)
public class TcTest {

    @Test
    public void acceptingTheTermsRecordsTheDecisionAndSendsTheDeviceInfo() throws Exception {
        final Injector injector = TestInjector.create();
        final TcStorage storage = injector.getInstance(TcStorage.class);
        injector.getInstance(TcManager.class).showDialog(true);
        assertTrue(storage.isTcPending());
        assertEquals(AgentTcState.FIRST_ENROLLMENT_TC_PENDING, storage.getAgentTcState());

        final ActivityController<TcActivity> controller = Robolectric.buildActivity(TcActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final TcActivity activity = controller.get();
        final Button accept = (Button) activity.findViewById(R.id.tnc_accept_button);
        assertFalse(accept.isEnabled());
        ((CheckBox) activity.findViewById(R.id.tnc_checkbox)).setChecked(true);
        accept.performClick();

        assertTrue(storage.isTcAccepted());
        assertEquals(AgentTcState.FIRST_ENROLLMENT_TC_ACCEPTED, storage.getAgentTcState());
        assertTrue(storage.getDecisionTimeLong() > 0);
        assertTrue(activity.isFinishing());
        assertEquals(MobiControlService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(Main.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
