package net.quaritor.mobicontrol.script.command;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.inject.Injector;

import net.quaritor.mobicontrol.TestInjector;
import net.quaritor.mobicontrol.dialog.MessageBoxParams;
import net.quaritor.mobicontrol.script.CommandResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageBoxCommandTest {

    @Test
    public void showsTheMessageInAMessageBox() {
        final Injector injector = TestInjector.create();
        final Application application = RuntimeEnvironment.getApplication();

        assertEquals(CommandResult.OK, injector.getInstance(MessageBoxCommand.class).execute(new String[] {"Terms removed"}));

        final Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(application.getPackageName() + ".DISPLAY_MESSAGE_BOX", intent.getAction());
        final MessageBoxParams params = intent.getParcelableExtra("params");
        assertEquals("Terms removed", params.getMessage());
    }

    @Test
    public void withoutMessageFailsAndShowsNothing() {
        final Injector injector = TestInjector.create();

        assertEquals(CommandResult.FAILED, injector.getInstance(MessageBoxCommand.class).execute(new String[0]));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
