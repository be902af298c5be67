/*
 * Detects Samsung's enterprise API level by reflection on EnterpriseDeviceManager: it constructs
 * the manager with the context, reads its SDK version string and maps it to a Samsung MDM level.
 * getVendor and getMdm share the cached mdm field, so after one success they do not detect again.
 * A missing manager class throws MdmNotFoundException on each call and leaves the cache empty.
 * getVendor ignores the signature flag, and getModel separately recognises one device model from
 * Build.MODEL.
 */
package net.quaritor.mobicontrol.api.mdm;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import net.quaritor.mobicontrol.api.Mdm;
import net.quaritor.mobicontrol.api.Model;
import net.quaritor.mobicontrol.api.Vendor;
import net.quaritor.mobicontrol.version.Version;
import net.quaritor.mobicontrol.version.VersionParser;

public class SamsungMdmDetector extends OemMdmDetector {
    private static final Set<Mdm> SAMSUNG_MDMS = EnumSet.copyOf(
            Arrays.asList(Mdm.SAMSUNG_MDM1, Mdm.SAMSUNG_MDM2, Mdm.SAMSUNG_MDM21, Mdm.SAMSUNG_MDM3, Mdm.SAMSUNG_MDM4));
    private final Context context;
    private Mdm mdm;

    public SamsungMdmDetector(Context context) {
        super("samsung");
        this.context = context;
    }

    @Override
    public Vendor getVendor(boolean systemSignatureMatched) throws MdmNotFoundException {
        // detectMdm either returns a level or throws, so once the cache is filled the vendor is
        // SAMSUNG on every later call.
        if (mdm == null) {
            mdm = detectMdm();
        }
        return mdm != null
                ? Vendor.SAMSUNG
                : Vendor.GENERIC;
    }

    @Override
    public Mdm getMdm() throws MdmNotFoundException {
        if (mdm == null) {
            mdm = detectMdm();
        }
        return mdm;
    }

    @Override
    public Set<Mdm> getSupportedMdms() {
        return SAMSUNG_MDMS;
    }

    /**
     * Public and uncached: calling it directly repeats the reflection and does not update the mdm
     * field.
     */
    public Mdm detectMdm() throws MdmNotFoundException {
        Mdm mdm = null;
        try {
            Class<?> enterpriseManagerClass = Class.forName("android.app.enterprise.EnterpriseDeviceManager");
            Method getEnterpriseSdkVerMethod = enterpriseManagerClass.getMethod("getEnterpriseSdkVer");
            if (getEnterpriseSdkVerMethod != null) {
                mdm = getEnterpriseSdkVer(enterpriseManagerClass, getEnterpriseSdkVerMethod);
            }

        } catch (InvocationTargetException | InstantiationException e) {
            // A failure while constructing the manager or calling its version method is taken as
            // level 2.
            mdm = Mdm.SAMSUNG_MDM2;
        } catch (NoSuchMethodException e) {
            // Also reached when getEnterpriseSdkVer finds no public Context constructor, since
            // getConstructor throws NoSuchMethodException as well.
            mdm = Mdm.SAMSUNG_MDM1;
        } catch (ClassNotFoundException e) {
            // Only a missing manager class means there is no Samsung MDM at all.
            throw new MdmNotFoundException();
        } catch (IllegalAccessException e) {
            // the manager class exists but cannot be accessed: assume version 2
            mdm = Mdm.SAMSUNG_MDM2;
        }
        return mdm;
    }

    private Mdm getEnterpriseSdkVer(Class<?> enterpriseManagerClass, Method getEnterpriseSdkVerMethod)
            throws InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        Mdm mdm;
        Constructor<?> constructor = enterpriseManagerClass.getConstructor(Context.class);
        Object manager = constructor.newInstance(context);
        // The version string is split on underscores, for example "4_0".
        Version currentVersion = VersionParser.parse(getEnterpriseSdkVerMethod.invoke(manager).toString(), "_");
        // Ranges are checked in ascending order. Any version not less than 5 also maps to MDM4,
        // and a version below 2, such as "1_5", matches nothing and falls through to MDM1.
        if (currentVersion.between(Version.of(2), Version.of(2, 1))) {
            mdm = Mdm.SAMSUNG_MDM2;
        } else if (currentVersion.between(Version.of(2, 1), Version.of(3))){
            mdm = Mdm.SAMSUNG_MDM21;
        } else if (currentVersion.between(Version.of(3), Version.of(4))) {
            mdm = Mdm.SAMSUNG_MDM3;
        } else if (currentVersion.between(Version.of(4), Version.of(5))) {
            mdm = Mdm.SAMSUNG_MDM4;
        } else if (!currentVersion.lessThan(Version.of(5))) {
            mdm = Mdm.SAMSUNG_MDM4;
        } else {
            mdm = Mdm.SAMSUNG_MDM1;
        }
        return mdm;
    }

    @Override
    public Model getModel() {
        // Exact, case-sensitive match on one model string; every other device reports NONE.
        return Build.MODEL.equals("SAMSUNG-SGH-I717")
                ? Model.SGH_I717
                : Model.NONE;
    }
}
