package com.ralvivan.support.xDSL;

import com.ralvivan.stubs.xdsl.BroadcomModem;
import com.ralvivan.support.xDSL.broadcomVD.BroadcomPhyServer_VD;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void run() throws Exception {
        String host = "127.0." + (1 + (int) (Math.random() * 250)) + "." + (1 + (int) (Math.random() * 250));
        System.setProperty("ralvivan.host", host);
        try (BroadcomModem modem = new BroadcomModem(host, 23)) {
            long t = System.currentTimeMillis();
            assertTrue(StXdslBase.getInstance().start());
            System.out.println("started in " + (System.currentTimeMillis() - t));
            for (ConstsXdsl.EnumDataKinds k : ConstsXdsl.EnumDataKinds.values())
                System.out.println(k + " " + StXdslBase.getInstance().getInfo(k));
            Thread.sleep(12000);
            for (ConstsXdsl.EnumDataKinds k : ConstsXdsl.EnumDataKinds.values()) {
                java.util.List<android.os.Bundle> l = StXdslBase.getInstance().getInfo(k);
                System.out.println(k + " " + (l == null ? null : l.size() > 20 ? l.size() + " " + l.get(100) : l));
            }
            android.os.Bundle b = new android.os.Bundle();
            b.putString("EnumXdslOperations", "ChangeModemMode");
            b.putInt("order", 0x8123 | (1<<8));
            System.out.println("mode " + BroadcomPhyServer_VD.getInstance(null, null).changeValue(b));
            Thread.sleep(10000);
            System.out.println(StXdslBase.getInstance().getInfo(ConstsXdsl.EnumDataKinds.Params));
            System.out.println(StXdslBase.getInstance().getInfo(ConstsXdsl.EnumDataKinds.Condtion));
            System.out.println(modem.commands);
            StXdslBase.getInstance().stop();
        }
    }
}
