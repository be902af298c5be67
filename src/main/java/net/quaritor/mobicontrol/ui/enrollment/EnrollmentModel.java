package net.quaritor.mobicontrol.ui.enrollment;

/**
 * What the enrollment form gathered: an enrollment id, or the address of a deployment server with
 * the site and device class the device joins there.
 */
public class EnrollmentModel {
    private final String enrollmentId;
    private final String deploymentServer;
    private final String siteName;
    private final String deviceClass;

    private EnrollmentModel(final String enrollmentId, final String deploymentServer, final String siteName,
                            final String deviceClass) {
        this.enrollmentId = enrollmentId;
        this.deploymentServer = deploymentServer;
        this.siteName = siteName;
        this.deviceClass = deviceClass;
    }

    public static EnrollmentModel forEnrollmentId(final String enrollmentId) {
        return new EnrollmentModel(enrollmentId, null, null, null);
    }

    public static EnrollmentModel forDeploymentServer(final String deploymentServer, final String siteName,
                                                      final String deviceClass) {
        return new EnrollmentModel(null, deploymentServer, siteName, deviceClass);
    }

    public String getEnrollmentId() {
        return enrollmentId;
    }

    /**
     * host:port of the deployment server.
     */
    public String getDeploymentServer() {
        return deploymentServer;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getDeviceClass() {
        return deviceClass;
    }

    @Override
    public String toString() {
        return String.format("EnrollmentModel{id=%s, server=%s, site=%s, class=%s}", enrollmentId, deploymentServer,
                siteName, deviceClass);
    }
}
