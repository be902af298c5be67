package net.quaritor.comm;

import java.io.IOException;

import net.quaritor.comm.misc.SotiDataBuffer;

/**
 * Location service: the server starts and stops the location reports (commands 1 and 0); the
 * device answers with whether GPS is on and then sends each fix as a notify message (command 2).
 */
public class CommLBSMsg extends CommMsgBase {
    public static final int TYPE = 35;
    public static final int COMMAND_STOP = 0;
    public static final int COMMAND_START = 1;
    public static final int COMMAND_LOCATION = 2;

    private int command;
    private boolean gpsEnabled;
    private double latitude;
    private double longitude;
    private float accuracy;
    private float speed;
    private long time;

    public CommLBSMsg() {
        super(TYPE);
    }

    public CommLBSMsg(final int command) {
        super(TYPE);
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    public void setGpsEnabled(final boolean gpsEnabled) {
        this.gpsEnabled = gpsEnabled;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public void setLocation(final double latitude, final double longitude, final float accuracy, final float speed,
                            final long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.time = time;
    }

    @Override
    protected void storeBody(final SotiDataBuffer buffer) throws IOException {
        buffer.writeInt(command);
        buffer.writeInt(gpsEnabled ? 1 : 0);
        buffer.writeLong(Double.doubleToLongBits(latitude));
        buffer.writeLong(Double.doubleToLongBits(longitude));
        buffer.writeInt(Float.floatToIntBits(accuracy));
        buffer.writeInt(Float.floatToIntBits(speed));
        buffer.writeLong(time);
    }

    @Override
    protected void loadBody(final SotiDataBuffer buffer) throws IOException {
        command = buffer.readInt();
        gpsEnabled = buffer.readInt() != 0;
        latitude = Double.longBitsToDouble(buffer.readLong());
        longitude = Double.longBitsToDouble(buffer.readLong());
        accuracy = Float.intBitsToFloat(buffer.readInt());
        speed = Float.intBitsToFloat(buffer.readInt());
        time = buffer.readLong();
    }

    @Override
    public String toString() {
        return String.format("CommLBSMsg{command=%d, gps=%s, %s}", command, gpsEnabled, super.toString());
    }
}
