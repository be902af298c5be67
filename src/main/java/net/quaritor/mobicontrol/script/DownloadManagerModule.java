/*
 * Sets up the download-manager feature in the injector: the script command "ftp" maps to a
 * singleton FtpCommand, and DownloadManager resolves to one shared FtpDownloadManager.
 */
package net.quaritor.mobicontrol.script;

import com.google.inject.Singleton;
import com.google.inject.multibindings.MapBinder;

import net.quaritor.ftp.DownloadManager;
import net.quaritor.ftp.FtpCommand;
import net.quaritor.ftp.FtpDownloadManager;
import net.quaritor.mobicontrol.module.FeatureModule;
import net.quaritor.mobicontrol.module.Id;

@Id("download_manager")
public class DownloadManagerModule extends FeatureModule {
    @Override
    public void configure() {
        MapBinder<String, ScriptCommand> commandMapBinder = getScriptCommandBinder();
        configureCommands(commandMapBinder);

        bind(DownloadManager.class).to(FtpDownloadManager.class).in(Singleton.class);
    }

    /**
     * Subclasses can override this to change which command names the module registers; configure
     * calls it before binding DownloadManager.
     */
    protected void configureCommands(MapBinder<String, ScriptCommand> commandMapBinder) {
        commandMapBinder.addBinding("ftp").to(FtpCommand.class).in(Singleton.class);
    }
}
