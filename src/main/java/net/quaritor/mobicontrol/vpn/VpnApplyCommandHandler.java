package net.quaritor.mobicontrol.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.modalactivity.ModalActivityManager;
import net.quaritor.mobicontrol.script.CommandResult;
import net.quaritor.mobicontrol.script.command.FeatureProcessorApplyCommandHandler;

/**
 * "apply vpn": applies the stored VPN profiles; when they need the credential storage unlocked,
 * the VPN policy dialog asks for it and applies them. The dialog opens from the main thread, so
 * a server script does not wait for the user.
 */
public class VpnApplyCommandHandler extends FeatureProcessorApplyCommandHandler {
    public static final String NAME = "vpn";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final VpnSettingsProcessor processor;
    private final ModalActivityManager modalActivityManager;
    private final Context context;

    @Inject
    public VpnApplyCommandHandler(final VpnSettingsProcessor processor, final ModalActivityManager modalActivityManager,
                                  final Context context) {
        super(processor);
        this.processor = processor;
        this.modalActivityManager = modalActivityManager;
        this.context = context;
    }

    @Override
    public CommandResult execute(final String[] arguments) {
        if (processor.needsCredentialUnlock()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    modalActivityManager.startModalActivity(context, new Intent(context, VpnPolicyDialogActivity.class));
                }
            });
            return CommandResult.OK;
        }
        return super.execute(arguments);
    }
}
