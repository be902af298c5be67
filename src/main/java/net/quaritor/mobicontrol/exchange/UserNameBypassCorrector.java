package net.quaritor.mobicontrol.exchange;

/**
 * Corrector for mail clients that take Exchange user names as they are.
 */
public class UserNameBypassCorrector implements UserNameCorrector {
}
