package com.elvivo.core.voice;
public class Pcm2Amr { public static byte[] pcm2Amr(byte[] pcm) throws Exception { return null; } }
