/*
 * Lists the remote control APIs with an id, a version, a short display string and an ApiType.
 * ANDROID_GENERIC is the only SOTI-typed entry, and NONE is the value callers fall back on when
 * detection is skipped.
 */
package net.quaritor.mobicontrol.api;

/**
 * List of all supported remote control API implementations.
 *
 */
public enum RcApi {
	/**
	 * NONE carries id 0 and version 0, marking the absence of any remote control API.
	 */
	NONE(0, 0, "n/a", ApiType.OTHER),
	SAMSUNG_RC_V1(810, 1, "RC1", ApiType.OTHER),
	ANDROID_RC_PLUS(811, 1, "RC+", ApiType.OTHER),

	ANDROID_GENERIC(910, 8, "Generic", ApiType.SOTI),
	;

	private final int id;

	private final int version;

	private final String displayString;

    private final ApiType apiType;

	RcApi(final int id, final int version, final String displayString, final ApiType apiType) {
		this.id = id;
		this.version = version;
		this.displayString = displayString;
        this.apiType = apiType;
	}

    public ApiType getRcType(){
        return this.apiType;
    }

	public int getRcId() {
		return id;
	}

	public int getRcVersion(){
		return version;
	}

	public String toRcDisplayString() {
		return displayString;
	}
}
