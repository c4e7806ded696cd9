package cn.jalterex.uuspeed.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tunnel's frames: a 4-byte header (version, type, length with the header) before each IP packet. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CCPacketTest {

    @Test
    public void dataFrameWrapsAndUnwrapsAnIpPacket() {
        byte[] ip = new byte[300];
        for (int i = 0; i < ip.length; i++) ip[i] = (byte) i;
        ByteBuffer frame = ByteBuffer.allocate(2048);
        int len = CCPacket.createCCPacketData(frame, ByteBuffer.wrap(ip), ip.length);
        assertEquals(304, len);
        byte[] head = {frame.array()[0], frame.array()[1], frame.array()[2], frame.array()[3]};
        assertArrayEquals(new byte[]{1, 1, 0x01, 0x30}, head);

        ByteBuffer out = ByteBuffer.allocate(2048);
        assertEquals(300, CCPacket.unPackDataLoad(frame, out, len));
        byte[] back = new byte[300];
        System.arraycopy(out.array(), 0, back, 0, 300);
        assertArrayEquals(ip, back);
    }

    @Test
    public void pingIsAControlFrameThatCarriesNoData() {
        ByteBuffer frame = ByteBuffer.allocate(64);
        assertEquals(20, CCPacket.createCCPacketPing(frame));
        assertEquals(CCPacket.UP_PROTO_CTRL, frame.array()[1]);
        assertEquals(0x14, frame.array()[3]);
        assertEquals(CCPacket.UUCTRL_PING_REQUEST, frame.array()[5]);
        assertEquals(0, CCPacket.unPackDataLoad(frame, ByteBuffer.allocate(64), 20));
    }
}
