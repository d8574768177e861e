package com.elvivo.yzg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class YZGMainTest extends GameTest {
    @Test
    public void clipboardRoundTrip() throws Exception {
        com.elvivo.core.SYNative.copyToPasteboard("hello");
        com.elvivo.core.SYNative.getPasteboardText(3, 5);
        assertEquals("hel", lua(5));
    }
}
