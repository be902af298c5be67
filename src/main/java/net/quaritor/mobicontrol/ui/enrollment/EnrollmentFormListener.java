package net.quaritor.mobicontrol.ui.enrollment;

/**
 * Hears what the enrollment form makes of the user's input.
 */
public interface EnrollmentFormListener {
    void onValidationError(String message);

    void onIdEnrollment(EnrollmentModel enrollmentResults);

    void onDeploymentServerEnrollment(EnrollmentModel enrollmentResults);
}
