package net.quaritor.mobicontrol.encryption;

/**
 * What the agent is told to do with a storage's encryption.
 */
public enum StorageEncryptionAction {
    NONE,
    ENCRYPT,
    DECRYPT
}
