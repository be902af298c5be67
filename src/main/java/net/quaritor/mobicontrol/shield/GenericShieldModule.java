/*
 * Shield module variant that registers the shared shield bindings and then maps ApplicationHandler
 * to GenericMalwareApplicationHandler; it carries the same "shield" id as the signature-restricted
 * variant.
 */
package net.quaritor.mobicontrol.shield;

import com.google.inject.Singleton;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.shield.antivirus.ApplicationHandler;
import net.quaritor.mobicontrol.shield.antivirus.GenericMalwareApplicationHandler;

@Id("shield")
public class GenericShieldModule extends BaseShieldModule {
  @Override
  protected void configure() {
    super.configure();

    bind(ApplicationHandler.class).to(GenericMalwareApplicationHandler.class).in(Singleton.class);
  }
}
