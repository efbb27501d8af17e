/*
 * The builder methods each return an inner message, and combinaSendMg wraps one into a frame for
 * sending. combainRC3QGYMsg cuts a firmware file, loaded by getRC3QGYFileByte, into chunk messages
 * with offsets. sendUpgradeResult builds a short progress message shaped like a reply. One shared
 * instance comes from getBlueToothByteUtil.
 */
package com.landera.smartlife.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 蓝牙门锁协议的组包工具。
 *
 * 帧格式（发给锁和锁发回的一样）：
 * [0] 帧头：发给锁 0x88，锁发回 0x89
 * [1] 整帧长度（含帧头和校验，不超过255）
 * [2] 命令字：发给锁的命令，锁回复时用命令减0x10（0x41开门→0x31，0x29 NFC→0x19，
 *     0x43绑卡→0x33，0x27设置IP→0x17，0x44 NB卡号→0x34，'F'固件信息→0x36，'G'升级包→0x37，升级结果0x39）
 * [3..12] 保留，填0
 * [13..长度-2] 数据
 * [长度-1] 校验：前面所有字节的异或
 *
 * 各页面拼的是“内层消息”：[0]是命令字，后面是数据，由combinaSendMg加上帧头、长度、保留位和校验。
 * 锁发回的NFC状态帧，状态在[长度-2]，读到的卡号在[长度-12..长度-3]。
 */
public class BlueToothByteUtil {

    public static final byte HEAD_TO_LOCK = (byte) 0x88;
    public static final byte HEAD_FROM_LOCK = (byte) 0x89;
    public static final int DATA_START = 13;
    public static final int PACKET_SIZE = 128;

    private static BlueToothByteUtil blueToothByteUtil;

    public static synchronized BlueToothByteUtil getBlueToothByteUtil(boolean create) {
        // With create false this only looks the instance up, and it returns null if none has been
        // made yet.
        if (blueToothByteUtil == null && create) {
            blueToothByteUtil = new BlueToothByteUtil();
        }
        return blueToothByteUtil;
    }

    /**
     * 把内层消息封成一帧
     */
    public byte[] combinaSendMg(byte[] inner) {
        return frame(HEAD_TO_LOCK, inner);
    }

    /**
     * 组一帧：head，长度，inner[0]为命令，保留位，inner其余字节为数据，校验
     */
    public static byte[] frame(byte head, byte[] inner) {
        // The frame is 13 header bytes plus the inner message: the command byte moves to [2], and
        // the data, one byte shorter than the inner message, leaves room for the check byte. For
        // the one-byte inner 0x44, the frame is 14 bytes: 88 0E 44, ten zeros, then 88^0E^44 = C2.
        int length = DATA_START + inner.length;
        byte[] frame = new byte[length];
        frame[0] = head;
        // The inner message must not be empty and must be at most 242 bytes, so that the length
        // fits in one byte.
        frame[1] = (byte) length;
        frame[2] = inner[0];
        System.arraycopy(inner, 1, frame, DATA_START, inner.length - 1);
        byte check = 0;
        for (int i = 0; i < length - 1; i++) {
            check ^= frame[i];
        }
        frame[length - 1] = check;
        return frame;
    }

    private static byte[] concat(byte command, byte[]... parts) {
        int length = 1;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] inner = new byte[length];
        inner[0] = command;
        int at = 1;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, inner, at, part.length);
            at += part.length;
        }
        return inner;
    }

    /**
     * Copies the ASCII bytes into a zero-filled array, cutting longer text and padding shorter
     * text; characters outside ASCII become '?'.
     */
    private static byte[] fixed(String text, int length) {
        byte[] bytes = new byte[length];
        byte[] source = text.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(source, 0, bytes, 0, Math.min(length, source.length));
        return bytes;
    }

    /**
     * 开门：用户密码（6位ASCII）和以空格分隔的十六进制密码串
     */
    public byte[] getOpenDoorOriginData(String userPassword, String passwordHex) {
        // '1A 2B' gives the bytes 1A 2B after the 6 password bytes. A value above FF keeps only
        // its low 8 bits, and an empty or non-hex token throws NumberFormatException.
        String[] hex = passwordHex.trim().split("\\s+");
        byte[] password = new byte[hex.length];
        for (int i = 0; i < hex.length; i++) {
            password[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        return concat((byte) 0x41, fixed(userPassword, 6), password);
    }

    /**
     * 绑定读到的NFC卡：用户密码和10字节卡号
     */
    public byte[] addNFCCardNo(String userPassword, byte[] cardNo) {
        return concat((byte) 0x43, fixed(userPassword, 6), cardNo);
    }

    /**
     * NFC流程的状态：1确认使用读到的卡，2继续读卡
     */
    public byte[] sendNFCState(String devId, byte state) {
        return concat((byte) 0x29, fixed(devId, 20), new byte[]{state});
    }

    public byte[] getNBCardNo() {
        return new byte[]{0x44};
    }

    public byte[] getFirmVersionInfo() {
        return new byte[]{'F'};
    }

    public byte[] getRC3QGYFileByte(File file) {
        // Reads until the array is full or the stream ends, so a file that shrinks while being
        // read leaves zeros at the end. Any IOException returns null.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    /**
     * 升级包：状态（1第一包，2中间包，3最后一包），本包在文件里的偏移，文件总长，最多128字节的文件内容
     */
    public byte[] combainRC3QGYMsg(byte state, byte[] file, int offset) {
        // The offset is clamped to the file, and each chunk is at most 128 bytes. For a 300-byte
        // file, offset 256 gives a 44-byte chunk and offset 300 gives an empty one.
        int from = Math.max(0, Math.min(offset, file.length));
        byte[] data = new byte[Math.min(PACKET_SIZE, file.length - from)];
        System.arraycopy(file, from, data, 0, data.length);
        return concat((byte) 'G', new byte[]{state}, ByteUtil.intToByteArray(from), ByteUtil.intToByteArray(file.length), data);
    }

    /**
     * 升级进度，发给升级页面：[0]0x89，[2]0x37，[3]类型，[4..7]已发送的字节数
     */
    public byte[] sendUpgradeResult(int currentLength, byte type) {
        byte[] length = ByteUtil.intToByteArray(currentLength);
        // [1] is 8, the array's own length, and there is no reserved area or check byte, so
        // readers take the type from [3] and the count from [4..7].
        return new byte[]{HEAD_FROM_LOCK, 8, 0x37, type, length[0], length[1], length[2], length[3]};
    }
}
