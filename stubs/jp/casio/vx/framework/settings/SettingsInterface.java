/*
 * Stand-in for Casio's settings framework class, which Casio firmware provides. The agent only
 * checks that the class exists; a Casio device is told apart by its manufacturer name.
 */
package jp.casio.vx.framework.settings;

public class SettingsInterface {
}
