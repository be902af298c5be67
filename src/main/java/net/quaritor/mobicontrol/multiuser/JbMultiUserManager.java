/*
 * Answers whether the process runs under the device's primary user: it asks the platform
 * UserManager for the current user's handle, then for that user's UserInfo. JbMultiUserModule
 * binds it as the singleton McMultiUserManager on platforms from API 17.
 */
package net.quaritor.mobicontrol.multiuser;

import android.content.Context;
import android.content.pm.UserInfo;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

public class JbMultiUserManager implements McMultiUserManager {

  private static final String USER_SERVICE = "user";
  private final Context context;
  private final Logger logger;

  @Inject
  public JbMultiUserManager(Context context, Logger logger) {
    this.context = context;
    this.logger = logger;
  }

  @Override
  public boolean isPrimaryUser() {
    logger.debug("[JbMultiUserManager][isPrimaryUser] Checking if running under primary user");
    // The "user" system service is looked up again on every call, not kept in a field.
    UserManager um = (UserManager) context.getSystemService(USER_SERVICE);
    int currentUserHandle = um.getUserHandle();
    UserInfo currentUser = um.getUserInfo(currentUserHandle);
    logger.debug("[JbMultiUserManager][isPrimaryUser] is current user a primary? %s", currentUser.isPrimary());
    return currentUser.isPrimary();
  }

}
