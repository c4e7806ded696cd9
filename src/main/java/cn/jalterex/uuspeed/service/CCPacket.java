/*
 * Builds and reads frames that start with a 4-byte header: version 1, a kind byte (0 control, 1
 * data) and a big-endian 16-bit total length that includes the header. Data frames wrap a caller
 * payload, and ping frames add a 16-byte control header carrying the shared SEQ counter and the
 * current time. Payloads are copied through the buffers' backing arrays, so every ByteBuffer
 * passed in needs an accessible array.
 */
package cn.jalterex.uuspeed.service;

import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Date;

/**
 * CC报文协议
 */
public class CCPacket {

    public static final String TAG = "CCPacket";

    public static final byte UP_VERSION_1 = 0x01;
    public static final byte UP_PROTO_CTRL = 0x00;
    public static final byte UP_PROTO_DATA = 0x01;

    public static final byte UUCTRL_VERSION_01 = 0x01;
    public static final byte UUCTRL_PING_REQUEST = 0x02;
    public static final byte UUCTRL_PING_REPLY = 0x03;

    /**
     * Starts at 1 and grows by one per ping; only its low 32 bits are sent.
     */
    public static long SEQ = 1;

    /**
     * 创建CC数据报
     */
    public static int createCCPacketData(ByteBuffer packet, ByteBuffer data, int len){
        packet.clear();
        packet.put(UP_VERSION_1);
        packet.put(UP_PROTO_DATA);
        // The length counts the 4 header bytes: a 100-byte payload gives 104, written as 0x00
        // 0x68; totals above 65535 keep only their low 16 bits.
        packet.put(intToByte2(len + 4));
        // Copies from index 0 of data's backing array, whatever data's position is.
        packet.put(data.array(), 0, len); // 填充Data部分
        logByteArray(packet.array(), 0 , len + 4);
        return len + 4;
    }

    /**
     * 创建CC控制PING报文
     */
    public static int createCCPacketPing(ByteBuffer packet){
        packet.clear();
        // Version and Type
        packet.put(UP_VERSION_1);
        packet.put(UP_PROTO_CTRL);
        packet.put((byte)0x00);
        packet.put((byte)0x14); // UP头部长度(4 Byte) + UUCTRL头部长度(16 Byte)

        // UUCTRL头部
        packet.put(UUCTRL_VERSION_01); // ver
        packet.put(UUCTRL_PING_REQUEST); // type
        packet.put((byte)0x00); // check sum
        packet.put((byte)0x00); // pad

        // id || seq || TP
        packet.put(longToByte4(SEQ++));

        Date date = new Date();
        long current = date.getTime();
        // Milliseconds are split into seconds and microseconds: 5123 ms gives sec 5 and usec
        // 123000, so usec is always a multiple of 1000.
        long sec = current / 1000;
        long usec = (current % 1000) * 1000;
        packet.put(longToByte4(sec));
        packet.put(longToByte4(usec));
        return 20;
    }

    /**
     * 接受DATA部分数据
     */
    public static int unPackDataLoad(ByteBuffer ip, ByteBuffer data, int len){
        int datalen = 0;
        byte[] header = new byte[4];
        logByteArray(ip.array(), 0, len);
        // flip moves the position to 0, and limit(len) then bounds reads to the len received
        // bytes; a len above the capacity throws IllegalArgumentException.
        ip.flip();
        ip.limit(len);
        ip.get(header, 0, 4);
        if(header[0] == UP_VERSION_1 && header[1] == UP_PROTO_DATA){
            // Example: header 01 01 00 68 gives paclen 104, so 100 payload bytes are copied from
            // offset 4 into data at its current position.
            int paclen = byte2ToInt(header[2], header[3]);
            datalen = paclen - 4;
            data.put(ip.array(), 4, datalen);
            Log.d(TAG, "unPackDataLoad recv len:" + len+ ";pack len:" + paclen + ";data len:" + datalen);
        }else if(header[0] == UP_VERSION_1 && header[1] == UP_PROTO_CTRL){
            Log.d(TAG, "unPackDataLoad recv ping response;");
        }
        return datalen;
    }


    /**
     * Utils
     */
    private static byte[] longToByte4(long num) {
        byte[] ret = new byte[4];
        for (int i=0; i<4; i++){
            ret[i] = (byte) (num >> (24 - i * 8));
        }
        return ret;
    }

    /*int到byte2的转换*/
    private static byte[] intToByte2(int i) {

        byte[] targets = new byte[4];
        for (int j = 0; j < 4; j++) {
            targets[j] = (byte) (i >> (24 - j * 8));
        }
        byte[] ret = new byte[2];
        ret[0] = targets[2];
        ret[1] = targets[3];
        return ret;
    }

    /*Byte转int的转换*/
    private static int byte2ToInt(byte hb, byte lb) {
        return (changeToUnsignInt(hb) << 8) + changeToUnsignInt(lb);
    }

    /**
     * 解析IP报文数据中的报头
     *
     * @param packageData IP数据包的引用
     * */
    private static String dumpIpPackageInfo(byte[] packageData, int off, int len) {
        StringBuilder builder = new StringBuilder();
        builder.append("--Ver:" + Integer.toBinaryString(packageData[off] >> 4)).append("\n");
        builder.append("--HeaderLen:" + 4 * (packageData[off] & 0b1111)).append("\n");
        builder.append("--TypeService:" + Integer.toBinaryString(packageData[off + 1])).append("\n");
        int v1 = changeToUnsignInt(packageData[off + 2]);
        int v2 = changeToUnsignInt(packageData[off + 3]);
        int v3 = (v1 << 8) + v2;
        builder.append("--TotalLen:" + v3).append("\n");
        builder.append("--Protocol:" + packageData[off + 9]).append("\n");

        builder.append("--Source:" + changeToUnsignInt(packageData[off + 12])).append(".").append(changeToUnsignInt(packageData[off + 13])).append(".")
                .append(changeToUnsignInt(packageData[off + 14])).append(".").append(changeToUnsignInt(packageData[off + 15])).append("\n");

        builder.append("--Dest:" + changeToUnsignInt(packageData[off + 16])).append(".").append(changeToUnsignInt(packageData[off + 17])).append(".")
                .append(changeToUnsignInt(packageData[off + 18])).append(".").append(changeToUnsignInt(packageData[off + 19])).append("\n");

        Log.d(TAG, "Ip Info:\n" + builder.toString());
        return builder.toString();
    }

    /**
     * 辅助方法，改变byte[i]为负值的情况
     * */
    private static int changeToUnsignInt(byte oByte) {
        int rByte = (int) oByte;
        if (rByte < 0) {
            rByte = rByte & 0x7F;
            rByte = rByte | 0x80;
        }
        return rByte;
    }

    /**
     * 以日志形式显示byte数组
     */
    private static String logByteArray(byte[] array, int pos, int count){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for(int i = pos; i < array.length && count > 0; ++i, --count){
            builder.append("0x");
            String c = Integer.toHexString(array[i] & 0xff);
            builder.append(c).append(",");
        }
        builder.append("]");
        Log.d(TAG, "logByteArray:" + builder.toString());
        return builder.toString();
    }

}
