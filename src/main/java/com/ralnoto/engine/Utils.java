package com.ralnoto.engine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;

/**
 * Helpers shared by the engines and the command-line programs.
 */
public final class Utils {

    private Utils() {

    }

    /**
     * Reads the whole stream and replaces each ${key} with the value of key. The result is a
     * ByteArrayInputStream, so it can be reset() and read again.
     */
    public static InputStream filterProperties(InputStream in, Properties properties) throws IOException {
        String s = IOUtils.toString(in, StandardCharsets.UTF_8);
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            s = s.replace("${" + entry.getKey() + "}", (String) entry.getValue());
        }
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }
}
