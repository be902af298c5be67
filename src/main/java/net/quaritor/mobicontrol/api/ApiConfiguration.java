/*
 * Immutable-in-practice description of the device API setup: vendor, MDM API, SDK version,
 * manufacturer signing and detected model. It derives a platform from the SDK version and a short
 * display label, and it compares by every field except the model.
 */
package net.quaritor.mobicontrol.api;

import java.util.Objects;

import net.quaritor.mobicontrol.device.AndroidPlatform;

public class ApiConfiguration {
	/**
	 * Device vendor
	 */
	private final Vendor vendor;

	/**
	 * Supported MDM API
	 */
	private final Mdm mdm;

	/**
	 * Internal Android SDK version number
	 */
	private final int sdkVersion;

	/**
	 * Has the application been signed by the device manufacturer 
	 */
	private final boolean signed;

	/**
	 * The model name as detected by the Android
	 */
	private Model model;

	public ApiConfiguration(final Vendor vendor, final Mdm mdm, final int sdkVersion, final boolean signed, final Model model) {
		this.vendor = vendor;
		this.mdm = mdm;
		this.sdkVersion = sdkVersion;
		this.signed = signed;
		this.model = model;
	}

	public Vendor getVendor() {
		return vendor;
	}

	/**
	 * Any vendor other than GENERIC counts as a real vendor.
	 */
	public boolean hasVendor() {
		return vendor != Vendor.GENERIC;
	}

	public Mdm getMdm() {
		return mdm;
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

    public AndroidPlatform getPlatform() {
        // The platform is derived from the stored SDK number on each call, not stored.
        return AndroidPlatform.fromSdkVerion(sdkVersion);
    }

	public boolean isSigned() {
		return signed;
	}	

	public boolean isCompatibilityMode() {
		return Mdm.COMPATIBILITY == mdm;
	}

	public Model getModel() {
		return model;
	}

	/**
	 * The vendor, MDM, SDK version and signing identify a configuration; the detected model does not.
	 */
	@Override
	public boolean equals(final Object other) {
		if (!(other instanceof ApiConfiguration)) {
			return false;
		}
		final ApiConfiguration that = (ApiConfiguration) other;
		return vendor == that.vendor && mdm == that.mdm && sdkVersion == that.sdkVersion && signed == that.signed;
	}

	@Override
	public int hashCode() {
		return Objects.hash(vendor, mdm, sdkVersion, signed);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("ApiConfiguration");
		sb.append("{vendor=").append(vendor);
		sb.append(", mdm=").append(mdm);
		sb.append(", sdkVersion=").append(sdkVersion);
		sb.append(", signed=").append(signed);
		sb.append(", model=").append(model);
		sb.append('}');
		return sb.toString();
	}

	public String toDisplayString() {
		final StringBuilder result = new StringBuilder();
		// A signed app on a GENERIC vendor shows as "E"; otherwise the MDM's own label is used.
		// For example, SAMSUNG_MDM2 gives "Samsung MDM2".
		if(vendor == Vendor.GENERIC && signed) {
			result.append('E');
		} else {
			result.append(mdm.toString());
		}

		// Only GENERIC vendors get the SDK suffix. For example, signed with SDK 16 gives "E-16",
		// and unsigned with NONE gives "Generic -16" because NONE's toString ends in a space.
		if(vendor == Vendor.GENERIC) {
			result.append('-').append(sdkVersion);
		}

		return result.toString();
	}
}
