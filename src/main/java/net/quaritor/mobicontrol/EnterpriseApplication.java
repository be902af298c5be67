/*
 * Builds the concrete state wrapper from the default bootstrapper and an AgentInjectorProvider
 * whose Handler is created on the thread running createStateWrapper.
 */
package net.quaritor.mobicontrol;

import android.os.Handler;

import net.quaritor.mobicontrol.bootstrap.InjectorBootstrapper;

public class EnterpriseApplication extends BaseApplication {

    @Override
    protected ApplicationStateWrapper createStateWrapper() {
        return new ApplicationStateWrapper(this, InjectorBootstrapper.createDefault(), new AgentInjectorProvider(this, new Handler()));
    }
}
