/*
 * Shield module variant marked as needing a vendor or platform signature: it registers the shared
 * shield bindings, then maps ApplicationHandler to MdmMalwareApplicationHandler instead of the
 * generic handler.
 */
package net.quaritor.mobicontrol.shield;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.module.VendorOrPlatformSignatureRequired;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.MdmMalwareApplicationHandler;

@Id("shield")
@VendorOrPlatformSignatureRequired
public class MdmShieldModule extends BaseShieldModule {
  @Override
  protected void configure() {
    super.configure();

    bind(ApplicationHandler.class).to(MdmMalwareApplicationHandler.class).in(Singleton.class);
  }
}
