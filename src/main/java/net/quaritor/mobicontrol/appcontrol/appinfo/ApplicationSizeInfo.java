/*
 * Immutable cache, code and data sizes of one package, written out as three unsigned ints in that
 * fixed order: cache, code, data.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

public class ApplicationSizeInfo {
    private final long cacheSize;
    private final long codeSize;
    private final long dataSize;

    public ApplicationSizeInfo(long cacheSize, long codeSize, long dataSize) {
        this.cacheSize = cacheSize;
        this.codeSize = codeSize;
        this.dataSize = dataSize;
    }

    public SotiDataBuffer serialize(SotiDataBuffer dst) throws IOException {
        dst.writeUnsignedInt(cacheSize);
        dst.writeUnsignedInt(codeSize);
        dst.writeUnsignedInt(dataSize);

        return dst;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getCodeSize() {
        return codeSize;
    }

    public long getDataSize() {
        return dataSize;
    }
}
