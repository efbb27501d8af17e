package lock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the smart door lock (a device): it speaks the lock's Bluetooth protocol (the
 * frame layout is written down in utils.BlueToothByteUtil) over a socket's two streams, with
 * the lock's rules. It opens for its user password and refuses any other; it walks an NFC card
 * through waiting (3), read with its number (2) and confirmed (1), then stores the card when the
 * app binds it with the right password; it reports its firmware info and NB card number; it
 * stores the server IP and port it is sent; it takes a firmware image in 128-byte packets and
 * reports success only when the bytes it received match the length it was told.
 */
public class SmartLock {

    private static final int DATA = 13;

    public final String userPassword;
    public final byte[] cardOnReader;
    public final List<byte[]> cards = new ArrayList<>();
    public int opened;
    public String serverIp;
    public int serverPort;
    public int firmwareCode = 2;
    public String firmwareVersion = "V02";
    public String productType = "RC3QGY";
    public String deviceId;
    public String nbCardNo = "89860012345678901234";
    public byte[] firmware;
    private int nfcState;
    private int upgradeLength;
    private ByteArrayOutputStream upgrade;
    private OutputStream toApp;

    public SmartLock(String userPassword, String deviceId, byte[] cardOnReader) {
        this.userPassword = userPassword;
        this.deviceId = deviceId;
        this.cardOnReader = cardOnReader;
    }

    /**
     * Serves the app on a thread of its own until the app's side of the link closes.
     */
    public Thread serve(final InputStream fromApp, final OutputStream toApp) {
        this.toApp = toApp;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] bytes = new byte[512];
                    for (int n; (n = fromApp.read(bytes)) > 0; ) {
                        buffer.write(bytes, 0, n);
                        byte[] all = buffer.toByteArray();
                        int start = 0;
                        while (all.length - start >= 2 && all.length - start >= (all[start + 1] & 0xFF)) {
                            int length = all[start + 1] & 0xFF;
                            if (all[start] != (byte) 0x88 || length < DATA + 1) {
                                start++;
                                continue;
                            }
                            handle(Arrays.copyOfRange(all, start, start + length));
                            start += length;
                        }
                        buffer.reset();
                        buffer.write(all, start, all.length - start);
                    }
                } catch (IOException e) {
                    // the app closed the link
                }
            }
        }, "smart-lock");
        thread.start();
        return thread;
    }

    private synchronized void reply(int command, byte... data) throws IOException {
        byte[] frame = new byte[DATA + data.length + 1];
        frame[0] = (byte) 0x89;
        frame[1] = (byte) frame.length;
        frame[2] = (byte) command;
        System.arraycopy(data, 0, frame, DATA, data.length);
        for (int i = 0; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        toApp.write(frame);
        toApp.flush();
    }

    private static byte[] ascii(String text, int length) {
        return Arrays.copyOf(text.getBytes(StandardCharsets.US_ASCII), length);
    }

    private static int number(byte[] bytes, int from, int count) {
        int value = 0;
        for (int i = from; i < from + count; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    private void handle(byte[] frame) throws IOException {
        byte check = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        if (check != frame[frame.length - 1]) {
            return;
        }
        byte[] data = Arrays.copyOfRange(frame, DATA, frame.length - 1);
        boolean passwordRight = data.length >= 6 && new String(data, 0, 6, StandardCharsets.US_ASCII).equals(userPassword);
        switch (frame[2]) {
            case 0x41:
                if (passwordRight) {
                    opened++;
                }
                reply(0x31, (byte) (passwordRight ? 1 : 0));
                break;
            case 0x29: {
                byte state = data[data.length - 1];
                if (state == 0x01 && nfcState == 2) {
                    nfcState = 1;
                    reply(0x19, (byte) 0x01);
                } else if (state == 0x02 && nfcState == 3) {
                    nfcState = 2;
                    byte[] read = Arrays.copyOf(cardOnReader, 11);
                    read[10] = 0x02;
                    reply(0x19, read);
                } else if (state == 0x02) {
                    nfcState = 3;
                    reply(0x19, (byte) 0x03);
                } else {
                    nfcState = 0;
                    reply(0x19, (byte) 0x00);
                }
                break;
            }
            case 0x43: {
                byte[] card = Arrays.copyOfRange(data, 6, Math.min(data.length, 16));
                boolean bound = passwordRight && nfcState == 1 && Arrays.equals(card, cardOnReader);
                if (bound) {
                    cards.add(card);
                }
                nfcState = 0;
                reply(0x33, (byte) (bound ? 1 : 0));
                break;
            }
            case 0x27: {
                boolean set = data.length >= 23 && new String(data, 11, 6, StandardCharsets.US_ASCII).equals(userPassword);
                if (set) {
                    serverIp = (data[17] & 0xFF) + "." + (data[18] & 0xFF) + "." + (data[19] & 0xFF) + "." + (data[20] & 0xFF);
                    serverPort = number(data, 21, 2);
                }
                reply(0x17, (byte) (set ? 1 : 0));
                break;
            }
            case 0x44: {
                byte[] no = ascii(nbCardNo, 20);
                reply(0x34, no);
                break;
            }
            case 'F': {
                byte[] info = new byte[43];
                info[0] = (byte) (firmwareCode >> 8);
                info[1] = (byte) firmwareCode;
                System.arraycopy(ascii(firmwareVersion, 3), 0, info, 2, 3);
                System.arraycopy(ascii(productType, 7), 0, info, 12, 7);
                System.arraycopy(ascii(deviceId, 20), 0, info, 23, 20);
                reply(0x36, info);
                break;
            }
            case 'G': {
                int state = data[0];
                int offset = number(data, 1, 4);
                if (state == 1) {
                    upgrade = new ByteArrayOutputStream();
                    upgradeLength = number(data, 5, 4);
                }
                if (upgrade == null || offset != upgrade.size()) {
                    reply(0x37, (byte) 0x00);
                    break;
                }
                upgrade.write(data, 9, data.length - 9);
                if (state != 3) {
                    reply(0x37, (byte) 0x01);
                    break;
                }
                boolean whole = upgrade.size() == upgradeLength;
                if (whole) {
                    firmware = upgrade.toByteArray();
                }
                upgrade = null;
                reply(0x37, (byte) 0x03);
                reply(0x39, (byte) (whole ? 1 : 0));
                break;
            }
            default:
                break;
        }
    }
}
