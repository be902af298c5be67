/*
 * Installs pending certificates into the system KeyChain one at a time by launching the platform
 * installer with startActivityForResult. When the intent has extras, onCreate shows a spinner and
 * runs processIntents. processIntents picks the first pending certificate that reports a private
 * key and launches an install intent for it. Fields hold that certificate's data until
 * onActivityResult runs. A successful install records the certificate and loops back to
 * processIntents. A private-key install chains into a second install of the bare certificate. A
 * failure either clears all pending work or just finishes, depending on the certificate policy.
 * onDestroy queues an INSTALL_CERTIFICATE pending action whenever such a certificate is still
 * pending.
 */
package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.security.KeyChain;

import java.math.BigInteger;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.cert.CertificateDataStorage;
import net.quaritor.mobicontrol.cert.CertificateHelper;
import net.quaritor.mobicontrol.cert.CertificateMetadata;
import net.quaritor.mobicontrol.cert.CertificateMetadataStorage;
import net.quaritor.mobicontrol.cert.Origin;
import net.quaritor.mobicontrol.cert.PendingCertificateStore;
import net.quaritor.mobicontrol.cert.PendingCertificateStore.PendingCertificate;
import net.quaritor.mobicontrol.common.R;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.messagebus.Message;
import net.quaritor.mobicontrol.pendingaction.PendingAction;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.pendingaction.PendingActionType;

/**
 * Helper Activity used to install certificates.
 */
public class GenericAndroidCertInstallerActivity extends Activity {
    /**
     * Request codes that tell onActivityResult which installer launch is reporting back.
     */
    private static final int CERT_INSTALL = 1;
    private static final int CERT_INSTALL_PRIV_KEY = 2;
    private static final int CERT_INSTALL_NO_PASSWORD = 3;
    /**
     * Bundle keys under which installPrivateKey passes the key bytes to the installer.
     */
    private static final String EXTRA_PRIVATE_KEY = "PKEY";
    private static final String EXTRA_PUBLIC_KEY = "KEY";

    /**
     * Static, so it counts activity creations across instances in the process; it only appears in
     * log lines.
     */
    private static int instanceId = 0;
    /**
     * Set by createCertInstallIntent and read after the installer returns, in
     * installNoPasswordIntent and onCertificateImportFinished.
     */
    private String alias;
    private byte[] rawData;
    private Certificate userCert;
    private byte[] userCertData;
    private ProgressDialog dialog;
    private String password;
    private BigInteger serial;
    private String issuerDn;

    @Inject
    private PendingCertificateStore pendingCertificateStore;

    @Inject
    private Logger logger;

    @Inject
    private PendingActionManager pendingActionManager;

    @Inject
    CertificateDataStorage dataStorage;

    @Inject
    CertificateMetadataStorage dbStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInjector().injectMembers(this);

        instanceId++;
        Intent intent = getIntent();
        logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]" + instanceId + getAlias(intent));

        // Without extras the activity finishes at once and leaves pending actions untouched.
        if (getIntent().getExtras() == null) {
            logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate] No parameters supplied"
                    + instanceId);
            finish();
        } else {
            pendingActionManager.deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
            showProgressDialog();
            // onCreate already runs on the UI thread, so runOnUiThread executes processIntents
            // immediately instead of queueing it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processIntents();
                }
            });
        }
    }

    private void showProgressDialog() {
        // Dismisses any earlier spinner so only one dialog is shown.
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(getString(R.string.processing));
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if ((dialog != null) && dialog.isShowing()) {
            dialog.dismiss();
        }
        // A certificate with a private key still in the store, for example after a failed or
        // cancelled install, leaves a pending action whose message targets the INSTALL_CERTIFICATE
        // destination.
        if (getCertWithPrivateKey() != null) {
            PendingAction pendingAction = new PendingAction(PendingActionType.INSTALL_CERTIFICATE, getString(R.string.pending_certificate_installation_label),
                    getString(R.string.pending_certificate_installation_detail), Message.forDestination("net.quaritor.mobicontrol.cert.INSTALL_CERTIFICATE"));
            pendingActionManager.add(pendingAction);

        }
        logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]finish" + instanceId);
    }

    private void processIntents() {
        // When no certificate with a private key remains, both pending action types are removed
        // and the activity finishes, which ends the install loop.
        PendingCertificate currentCert = getCertWithPrivateKey();
        if (currentCert != null) {
            try {
                createCertInstallIntent(currentCert);
            } catch (CertificateEncodingException e) {
                logger.error("[cert][GenericAndroidCertInstallerActivity][processIntent] error: ", e);
                // The certificate stays in the store, so onDestroy adds the pending action again.
                finish();
            }
        } else {
            cleanActions();
            finish();
        }
        logger.debug("[cert][GenericAndroidCertInstallerActivity][onCreate]sent" + instanceId);
    }

    private PendingCertificate getCertWithPrivateKey() {
        List<PendingCertificate> list = pendingCertificateStore.getPendingCertificates();
        PendingCertificate result = null;
        // Takes the first match in store order; an empty list or no match returns null.
        for (PendingCertificate cert : list) {
            if (cert.hasPrivateKey()) {
                result = cert;
                break;
            }
        }
        return result;
    }

    /**
     * processIntents runs right after this and takes the first remaining certificate, so this
     * entry must be removed by issuer DN and serial for the loop to move on.
     */
    private synchronized void onCertificateImportFinished() {
        CertificateMetadata metadata = new CertificateMetadata(alias, (X509Certificate) userCert, Origin.MANAGED);
        dbStorage.addCertificate(metadata);
        dataStorage.storeData(metadata, rawData, password);
        pendingCertificateStore.removePendingCertificate(issuerDn, serial);
    }

    private void installPrivateKey(String alias, byte[] privateKey, byte[] publicKey) {
        try {
            Intent installIntent = KeyChain.createInstallIntent();
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            final Bundle bundle = new Bundle();
            installIntent.putExtra(KeyChain.EXTRA_NAME, alias);
            // Key bytes are attached only when both are present; otherwise the installer receives
            // just the name.
            if ((privateKey != null) && (publicKey != null)) {
                bundle.putByteArray(EXTRA_PRIVATE_KEY, privateKey);
                bundle.putByteArray(EXTRA_PUBLIC_KEY, publicKey);
            }
            installIntent.putExtras(bundle);
            startActivityForResult(installIntent, CERT_INSTALL_PRIV_KEY);
        } catch (NoSuchMethodError | ActivityNotFoundException e) {
            logger.error("[cert][GenericAndroidCertInstallerActivity][installPrivateKey] error: ", e);
            finish();
        }

    }

    private void installNoPasswordIntent(String alias, byte[] certData) {
        try {
            Intent installIntent = KeyChain.createInstallIntent();
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            installIntent.putExtra(KeyChain.EXTRA_NAME, alias);
            // With null data the installer is started with only the name.
            if (certData != null) {
                installIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, certData);
            }
            startActivityForResult(installIntent, CERT_INSTALL_NO_PASSWORD);
        } catch (NoSuchMethodError | ActivityNotFoundException e) {
            logger.error("[cert][GenericAndroidCertInstallerActivity][installNoPasswordIntent] error: ", e);
            finish();
        }

    }

    private String getAlias(Intent intent) {
        return intent.getStringExtra("alias");
    }

    /**
     * Captures alias, raw data, the decoded certificate, issuer, serial and password in fields
     * before launching, because onActivityResult and onCertificateImportFinished read them later.
     */
    private void createCertInstallIntent(PendingCertificate cert) throws CertificateEncodingException {
        alias = cert.getAlias();
        rawData = cert.getCertificate();
        userCert = CertificateHelper.getCertificate(rawData, cert.getPassword());
        userCertData = userCert.getEncoded();
        // The private-key path chains into a second certificate-only install; the other path
        // installs in one step under CERT_INSTALL.
        boolean hasPrivateKey = cert.getPrivateKey() != null;
        issuerDn = cert.getIssuerDn();
        serial = cert.getSerialNumber();
        password = cert.getPassword();
        if (hasPrivateKey) {
            byte[] privateKey = cert.getPrivateKey();
            byte[] publicKey = cert.getPublicKey();
            installPrivateKey(alias, privateKey, publicKey);
        } else {
            Intent certInstallIntent = KeyChain.createInstallIntent();
            certInstallIntent.putExtra(KeyChain.EXTRA_NAME, this.alias);

            // Decides whether the installer gets the encoded certificate or the raw bytes as
            // PKCS#12.
            boolean isX509 = CertificateHelper.isX509(userCertData);
            if (isX509) {
                certInstallIntent.putExtra(KeyChain.EXTRA_CERTIFICATE, userCertData);
            } else {
                certInstallIntent.putExtra(KeyChain.EXTRA_PKCS12, rawData);
            }
            startActivityForResult(certInstallIntent, CERT_INSTALL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Trace for a private-key certificate: CERT_INSTALL_PRIV_KEY returns and starts the
        // certificate install; that result comes back as CERT_INSTALL_NO_PASSWORD with RESULT_OK
        // and lands here, which records the certificate and starts the next one.
        if ((requestCode == CERT_INSTALL || requestCode == CERT_INSTALL_NO_PASSWORD) && resultCode == RESULT_OK) {
            logger.debug("[cert][GenericAndroidCertInstallerActivity][onActivityResult] Installed certificate"
                    + instanceId);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onCertificateImportFinished();
                    processIntents();
                }
            });
        } else if (requestCode == CERT_INSTALL_PRIV_KEY) {
            // Runs for any result code of the private-key step, so the certificate install is
            // attempted even if the key install was cancelled.
            installNoPasswordIntent(alias, userCertData);
        } else {
            logger.error(
                    "[cert][GenericAndroidCertInstallerActivity][onActivityResult] Failed to install certificate "
                            + instanceId + " [%s]", alias);
            // With the policy disabled, a failure clears every pending certificate and both action
            // types. With it enabled, the store is kept, so onDestroy queues the retry action.
            if(!pendingCertificateStore.isCertificatePolicyEnabled()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingCertificateStore.clearPendingCertificates();
                        cleanActions();
                        finish();
                    }
                });
            } else {
                finish();
            }
        }
    }

    /**
     * Removes both action types that this activity's work relates to.
     */
    private void cleanActions() {
        pendingActionManager.deleteByType(PendingActionType.INSTALL_CERTIFICATE);
        pendingActionManager.deleteByType(PendingActionType.CREDENTIAL_STORAGE_UNLOCK);
    }
}
