/*
 * Immutable pair of a CPU percentage and a RAM figure in bytes, as computed by
 * ApplicationProcessStatsManager, written out as one byte followed by an unsigned int.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class ApplicationResourcesUsageInfo {
    /**
     * Equal to the zero that getCpuUsage returns when no stats exist, so an idle process and a
     * missing one serialize alike.
     */
    public static final byte INVALID_CPU_USAGE_VALUE = 0;

    private final byte cpuUsage;
    private final long ramUsage;

    public ApplicationResourcesUsageInfo(byte cpuUsage, long ramUsage) {
        this.cpuUsage = cpuUsage;
        this.ramUsage = ramUsage;
    }

    /**
     * Field order on the wire is fixed: CPU byte first, then RAM.
     */
    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        dst.writeByte(cpuUsage);
        dst.writeUnsignedInt(ramUsage);

        return dst;
    }

    public byte getCpuUsage() {
        return cpuUsage;
    }

    public long getRamUsage() {
        return ramUsage;
    }
}
