package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * A binary payload whose meaning is given by its subtype ({@link CommBinaryDataSubType}).
 */
public class CommBinaryDataMsg extends CommMsgBase {
    public static final int TYPE = 21;

    private int subTypeCode;
    private SotiDataBuffer data = new SotiDataBuffer();

    public CommBinaryDataMsg() {
        super(TYPE);
    }

    public CommBinaryDataMsg(final CommBinaryDataSubType subType, final SotiDataBuffer data) {
        super(TYPE);
        this.subTypeCode = subType.getCode();
        this.data = data;
    }

    /**
     * The subtype, or null when the server sent one the agent does not know.
     */
    public CommBinaryDataSubType getSubType() {
        return CommBinaryDataSubType.fromCode(subTypeCode);
    }

    public SotiDataBuffer getData() {
        return data;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeInt(subTypeCode);
        buffer.writeBuffer(data);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        subTypeCode = buffer.readInt();
        data = buffer.readBuffer();
    }

    @Override
    public String toString() {
        return String.format("CommBinaryDataMsg{subType=%d, %s}", subTypeCode, super.toString());
    }
}
