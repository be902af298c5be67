/*
 * Lists the MDM APIs an agent can target. Each constant carries a numeric id, a vendor name and an
 * API label, and toString joins the vendor name and label with a space; for example, SAMSUNG_MDM21
 * prints "Samsung MDM2.1".
 */
package net.quaritor.mobicontrol.api;

/**
 * Known MDM APIs.
 *
 */
public enum Mdm {

	/**
	 * NONE and COMPATIBILITY share id 0, so getMdmId alone cannot tell them apart.
	 */
	NONE (0, "Generic", ""),
	COMPATIBILITY (0, "Compatibility", ""),

	SAMSUNG_MDM1 (801, "Samsung", "MDM1"),
	SAMSUNG_MDM2 (802, "Samsung", "MDM2"),
	SAMSUNG_MDM21 (803, "Samsung", "MDM2.1"),
	SAMSUNG_MDM3 (804, "Samsung", "MDM3"),
	SAMSUNG_MDM4 (805, "Samsung", "MDM4"),
	SAMSUNG_KNOX1 (820, "Samsung", "KNOX 1.0"),

	ENTERPRISE_22 (900, "E", "E2.2"),
	ENTERPRISE_23 (901, "E", "E2.3"),
	ENTERPRISE_30 (902, "E", "E3.0"),
	ENTERPRISE_40 (903, "E", "E4.0"),
	ENTERPRISE_41 (904, "E", "E4.1"),

	LG_MDM1(923, "LG", "MDM 1"),
	LG_MDM2(924, "LG", "MDM 2"),
	LENOVO_MDM1(927, "L", "MDM1"),

	MOTOROLA_MX10(950, "Motorola", "MDM 0"),
	MOTOROLA_MX11(951, "Motorola", "MDM 1"),
	MOTOROLA_MX12(952, "Motorola", "MDM 2"),
	MOTOROLA_MX134(953, "Motorola", "MDM 3"),

	CASIO_MDM1(980, "Casio", "MDM 1");

	private final int id;

	private final String vendorName;

	private final String displayName;

	Mdm(final int id, final String vendorName, final String displayName) {
		this.id = id;
		this.vendorName = vendorName;
		this.displayName = displayName;
	}

	@Override
	public String toString() {
		// An empty label leaves a trailing space, as in "Generic ".
		return vendorName + ' ' + displayName;
	}

	public int getMdmId() {
		return id;
	}

}
