package com.elvivo.yzg;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Starts the game in its host (Robolectric stands for the device) and plays the Lua side: each
 * line of the file named by -Dcalls is a static call `package.Class.method(args)` (strings in
 * double quotes, ints, floats, booleans) or `sleep N` (milliseconds). Each return value is
 * printed; the main looper keeps running so posted work and Lua callbacks happen. GameTest
 * starts YZGMain in the host, with Debian's ffmpeg where the FFmpeg library runs its binary.
 */
public class StartGame extends GameTest {

    @Test
    public void play() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("--")) {
                continue;
            }
            if (line.startsWith("sleep ")) {
                run(Long.parseLong(line.substring(6).trim()));
                continue;
            }
            System.out.println(line + " -> " + call(line));
            run(50);
        }
        run(200);
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static Object call(String line) throws Exception {
        int open = line.indexOf('(');
        String target = line.substring(0, open).trim();
        int dot = target.lastIndexOf('.');
        List<Object> args = parseArgs(line.substring(open + 1, line.lastIndexOf(')')));
        for (Method m : Class.forName(target.substring(0, dot)).getMethods()) {
            if (m.getName().equals(target.substring(dot + 1)) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), m.getParameterTypes()[i]);
                }
                return m.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Double) {
            double d = (Double) value;
            if (type == int.class) return (int) d;
            if (type == long.class) return (long) d;
            if (type == float.class) return (float) d;
        }
        return value;
    }

    private static List<Object> parseArgs(String text) {
        List<Object> args = new ArrayList<Object>();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == ' ' || c == ',') {
                i++;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; text.charAt(i) != '"'; i++) {
                    sb.append(text.charAt(i) == '\\' ? text.charAt(++i) : text.charAt(i));
                }
                args.add(sb.toString());
                i++;
            } else {
                int end = text.indexOf(',', i);
                String word = text.substring(i, end < 0 ? text.length() : end).trim();
                args.add(word.equals("true") || word.equals("false") ? (Object) Boolean.valueOf(word) : (Object) Double.valueOf(word));
                i = end < 0 ? text.length() : end;
            }
        }
        return args;
    }
}
