package stubs.ntp;

import android.os.SystemClock;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Stand-in for the SNTP client library that RemoteTime was built with, which no registry serves; it
 * is not that library's code. It hands the query on to commons-net's NTP client and keeps the time
 * it got with the elapsed-realtime clock reading it belongs to.
 */
public final class SntpClient {
    private long ntpTime;
    private long ntpTimeReference;

    /**
     * Returns false when the server can't be reached or doesn't answer within timeout ms.
     */
    public boolean requestTime(String host, int timeout) {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(timeout);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(host));
            info.computeDetails();
            Long offset = info.getOffset();
            ntpTime = System.currentTimeMillis() + (offset == null ? 0 : offset);
            ntpTimeReference = SystemClock.elapsedRealtime();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            client.close();
        }
    }

    /**
     * The time the server gave, in epoch ms, at {@link #getNtpTimeReference()}.
     */
    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }
}
