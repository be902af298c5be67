package net.quaritor.mobicontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * What the agent's APK is signed with: the platform key of the device, or the agent's own release
 * key (any certificate other than the platform's and the Android debug one).
 */
public class ApplicationSignature {
    private static final String PLATFORM_PACKAGE = "android";
    private static final String DEBUG_CERTIFICATE_SUBJECT = "CN=Android Debug";

    private final Context context;

    public ApplicationSignature(final Context context) {
        this.context = context;
    }

    public boolean matchesSystemSignature() {
        return context.getPackageManager().checkSignatures(PLATFORM_PACKAGE, context.getPackageName())
                == PackageManager.SIGNATURE_MATCH;
    }

    public boolean isSotiReleaseSignature() {
        final Signature[] signatures = getOwnSignatures();
        if (signatures == null || signatures.length == 0 || matchesSystemSignature()) {
            return false;
        }
        for (final Signature signature : signatures) {
            if (isDebugCertificate(signature)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    private Signature[] getOwnSignatures() {
        try {
            final PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return info.signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static boolean isDebugCertificate(final Signature signature) {
        try {
            final X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(signature.toByteArray()));
            return certificate.getSubjectX500Principal().getName().contains(DEBUG_CERTIFICATE_SUBJECT);
        } catch (CertificateException e) {
            // not a certificate at all: it cannot be the agent's release key
            return true;
        }
    }
}
