package net.quaritor.mobicontrol.enrollment;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.module.Id;
import net.quaritor.mobicontrol.ui.enrollment.BaseEnrollmentActivityController;
import net.quaritor.mobicontrol.ui.enrollment.EnrollmentForm;

/**
 * The enrollment screen's form and controller, a new pair for each screen.
 */
@Id("enrollment")
public class EnrollmentModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(EnrollmentForm.class);
        bind(BaseEnrollmentActivityController.class);
    }
}
