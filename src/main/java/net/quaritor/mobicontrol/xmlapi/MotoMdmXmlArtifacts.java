package net.quaritor.mobicontrol.xmlapi;

/**
 * The files the device's management framework imports from its auto-import folder, with the name
 * each takes there. XML artifacts are copied as text, the others moved as they are.
 */
public enum MotoMdmXmlArtifacts {
    CERTIFICATE_XML("Certificate.xml"),
    CONFIG_XML("Config.xml"),
    CONFIG_SIGNATURE("Config.sig");

    private final String targetName;

    MotoMdmXmlArtifacts(final String targetName) {
        this.targetName = targetName;
    }

    public String getTargetName() {
        return targetName;
    }
}
