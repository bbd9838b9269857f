/*
 * Asks an NTP server for the time over UDP and returns the local clock corrected by the measured
 * offset. getNetworkTime builds a 48-byte client request stamped with the wall-clock time, sends
 * it to port 123, and reads the reply into the same buffer. The helpers convert between
 * millisecond times and NTP's 64-bit timestamps counted from 1900. The reply is rejected with
 * IOException unless its root delay, dispersion, mode, stratum, leap bits, round-trip time and
 * echoed request time pass fixed limits.
 */
package com.netease.mpay.ps.aas.http;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    /**
     * These limits are in milliseconds. They are compared after fixedPointToDouble converts the
     * server's 16.16 root delay and dispersion.
     */
    private static float rootDelayMax = 100;
    private static float rootDispersionMax = 100;
    /**
     * The largest accepted round-trip time in ms, not counting the server's own processing time.
     */
    private static int serverResponseDelayMax = 750;

    private static final int NTP_PORT = 123;
    // NTP protocol indexes
    private static final int NTP_MODE = 0;
    private static final int NTP_STRATUM = 1;
    private static final int NTP_ROOT_DELAY = 4;
    private static final int NTP_ROOT_DISPERSION = 8;
    private static final int NTP_TRANSMIT_TIME_OFFSET = 40;
    private static final int NTP_PACKET_SIZE = 48;

    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_MODE_SERVER = 4;
    private static final int NTP_MODE_BROADCAST = 5;
    /**
     * Version 3 occupies bits 3-5 of the first byte. Combined by OR with mode 3 in bits 0-2, it
     * gives 0x1B.
     */
    private static final int NTP_VERSION = 3 << 3;

    // Timestamp Format is 64bits
    // First 32bits = seconds since Jan 01, 1900
    // Last  32bits = seconds fraction
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;
    // Indexes into the response data array
    private static final int ORIGINATE_TIME = 0;
    private static final int RECEIVE_TIME = 1;
    private static final int TRANSMIT_TIME = 2;
    private static final int RESPONSE_TIME = 3;
    private static final int RESPONSE_ROOT_DELAY = 4;
    private static final int RESPONSE_ROOT_DISPERSION = 5;
    private static final int RESPONSE_STRATUM = 6;
    private static final int RESPONSE_TICKS = 7 ;
    /**
     * Length of the data array filled by getNetworkTime. The indexes above name its slots.
     */
    private static final int RESPONSE_FIELD_COUNT = 8;


    // 16.16 fixed point seconds to milliseconds
    private double fixedPointToDouble(long value) {
        // Dividing by 65.536 is the same as multiplying by 1000/65536, which turns 16.16 seconds
        // into ms. For example, 0x00010000 (one second) gives 1000.
        return value / 65.536;
    }

    private int toUnsigned(byte b) {
        return b & 0xff;
    }

    private long readUnsignedInt(byte[] buffer, int offset) {
        // Four bytes are read big-endian into a long, so values at or above 2^31 stay positive.
        return ((long)toUnsigned(buffer[offset]) << 24)
                + ((long)toUnsigned(buffer[1 + offset]) << 16)
                + ((long)toUnsigned(buffer[2 + offset]) << 8)
                + (long)toUnsigned(buffer[3 + offset]);
    }

    // ((receive - originate) + (transmit - response)) / 2
    private long computeOffset(long[] data) {
        // Example: originate 1000, receive 1100, transmit 1102 and response 1010 give (100 + 92) /
        // 2 = 96 ms, so the server clock is about 96 ms ahead.
        return ((data[RECEIVE_TIME] - data[ORIGINATE_TIME])
                + (data[TRANSMIT_TIME] - data[RESPONSE_TIME])) / 2;
    }

    private void setClientMode(byte[] buffer) {
        // Put client mode (3) and version no (3)
        buffer[NTP_MODE] = NTP_MODE_CLIENT | NTP_VERSION;
    }

    private void writeTimestamp(byte[] buffer, int index, long time) {
        // Get integer part
        long seconds = time / 1000;
        // Convert to NTP time
        long full = seconds + OFFSET_1900_TO_1970;
        // Seconds since 1900 are written big-endian, and the casts keep only the low 32 bits.
        buffer[index++] = (byte)(full >> 24);
        buffer[index++] = (byte)(full >> 16);
        buffer[index++] = (byte)(full >> 8);
        buffer[index++] = (byte)(full >> 0);

        // Get reminder part
        buffer[index++] = (byte)(((time - seconds * 1000L) * 0x100000000L / 1000L) >> 24);
        // This byte, the one above and the one below carry the top 24 bits of the millisecond
        // remainder scaled to a 32-bit fraction. For example, 500 ms gives 0x80000000.
        buffer[index++] = (byte)(((time - seconds * 1000L) * 0x100000000L / 1000L) >> 16);
        buffer[index++] = (byte)(((time - seconds * 1000L) * 0x100000000L / 1000L) >> 8);
        // Last byte is random
        buffer[index++] = (byte)(Math.random() * 0xff);
    }



    private long readTimestamp(byte[] buffer, int index) {
        long seconds = readUnsignedInt(buffer, index);
        long fraction = readUnsignedInt(buffer, index + 4);
        // The inverse of writeTimestamp. The 1900-based seconds are shifted to Unix milliseconds,
        // and a fraction of 0x80000000 adds 500 ms.
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private long computeCorrectedTime(long[] data) {
        // Local arrival time plus the offset. With the numbers from computeOffset, 1010 + 96 =
        // 1106.
        return data[RESPONSE_TIME] + computeOffset(data);
    }

    /**
     * Blocks for about 3 s at most while waiting for the reply. It is synchronized, so one
     * instance runs one exchange at a time. Timeouts, socket errors and failed checks all reach
     * the caller as exceptions.
     */
    public synchronized long getNetworkTime(String host) throws IOException {
        DatagramSocket socket = null;
        try {
            byte[] buffer = new byte[NTP_PACKET_SIZE];
            InetAddress address = InetAddress.getByName(host);
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, NTP_PORT);

            setClientMode(buffer);

            long requestTime = System.currentTimeMillis();
            // Elapsed-realtime ticks are monotonic, so the arrival time is computed from them
            // instead of from a second wall-clock read that could jump.
            long requestTicks = SystemClock.elapsedRealtime();

            writeTimestamp(buffer, NTP_TRANSMIT_TIME_OFFSET, requestTime);

            socket = new DatagramSocket();
            // receive throws SocketTimeoutException if no reply arrives within 3000 ms.
            socket.setSoTimeout(3000);
            socket.send(request);


            long data[] = new long[RESPONSE_FIELD_COUNT];

            // Read response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            // The reply overwrites the request bytes in buffer. After this, the request's transmit
            // time is available only through the server's echo in the originate field.
            socket.receive(response);
            long responseTicks = data[RESPONSE_TICKS] = SystemClock.elapsedRealtime();
            // local wall-clock time when the response arrived
            long responseTime = requestTime + (responseTicks - requestTicks);



            // The originate, receive and transmit timestamps sit at bytes 24, 32 and 40 of the
            // reply.
            long originateTime = readTimestamp(buffer, NTP_TRANSMIT_TIME_OFFSET - 16);
            long receiveTime = readTimestamp(buffer, NTP_TRANSMIT_TIME_OFFSET - 8);
            long transmitTime = readTimestamp(buffer, NTP_TRANSMIT_TIME_OFFSET);

            // Extract response results
            data[ORIGINATE_TIME] = originateTime;
            data[RECEIVE_TIME] = receiveTime;
            data[TRANSMIT_TIME] = transmitTime;
            data[RESPONSE_TIME] = responseTime;

            // Check validity
            data[RESPONSE_ROOT_DELAY] = readUnsignedInt(buffer, NTP_ROOT_DELAY);
            if (fixedPointToDouble(data[RESPONSE_ROOT_DELAY]) > rootDelayMax) {
                throw new IOException("Invalid NTP response: rootDelay > rootDelayMax");
            }
            data[RESPONSE_ROOT_DISPERSION] = readUnsignedInt(buffer, NTP_ROOT_DISPERSION);
            if (fixedPointToDouble(data[RESPONSE_ROOT_DISPERSION]) > rootDispersionMax) {
                throw new IOException("Invalid NTP response: rootDispersion > rootDispersionMax");
            }
            // The low three bits hold the mode, and only server (4) and broadcast (5) replies are
            // accepted.
            byte mode = (byte) (buffer[NTP_MODE] & 0x7);
            if (mode != NTP_MODE_SERVER && mode != NTP_MODE_BROADCAST) {
                throw new IOException("Invalid NTP response: mode invalid");
            }
            data[RESPONSE_STRATUM] = toUnsigned(buffer[NTP_STRATUM]);
            // Stratum 0 and values above 15 are rejected.
            if ((data[RESPONSE_STRATUM] < 1) || (data[RESPONSE_STRATUM] > 15)) {
                throw new IOException("Invalid response from NTP server: mode stratum");
            }
            mode = (byte) ((buffer[0] >> 0x6) & 0x3);
            if (mode == 0x3) { // leap indicator 3: clock unsynchronized
                throw new IOException("Invalid response from NTP server: unsynchronized");
            }

            // round-trip delay must stay below serverResponseDelayMax
            if (Math.abs(responseTime - originateTime - (transmitTime - receiveTime)) >= serverResponseDelayMax) {
                // With the computeOffset numbers, the round trip is 10 - 2 = 8 ms, well under 750.
                throw new IOException("Invalid NTP response: delay >= serverResponseDelayMax");
            }
            // time synced
            if (Math.abs(originateTime - System.currentTimeMillis()) >= 10000) {
                // Rejects a reply whose echoed request time differs from the current clock by 10 s
                // or more.
                throw new IOException("Invalid NTP response: time elapsed");
            }

            return computeCorrectedTime(data);
        } catch (Exception e) {
            throw e;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }
}
