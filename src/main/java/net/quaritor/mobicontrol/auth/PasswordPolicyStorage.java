/*
 * Supplies password policies: a default one and the currently stored one.
 */
package net.quaritor.mobicontrol.auth;

public interface PasswordPolicyStorage {

    PasswordPolicy createDefault();

    PasswordPolicy read();
}
