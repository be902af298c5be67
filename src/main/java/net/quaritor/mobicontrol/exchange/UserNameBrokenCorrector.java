package net.quaritor.mobicontrol.exchange;

/**
 * Corrector for firmware images whose mail client mangles Exchange user names.
 */
public class UserNameBrokenCorrector implements UserNameCorrector {
}
