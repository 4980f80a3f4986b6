// Backend stand-in: loads every seed/*.json from the classpath (what only staff would create) at start.
package org.rj.stars.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Each file {@code seed/NAME.json} becomes {@code store.seed("NAME")}. An area adds its own file and reads
 * it in its register method; nothing here knows the areas.
 */
final class Seed {

    private Seed() {
    }

    static Map<String, JsonElement> load() {
        Map<String, JsonElement> out = new LinkedHashMap<>();
        ClassLoader cl = Seed.class.getClassLoader();
        try {
            Enumeration<URL> dirs = cl.getResources("seed");
            while (dirs.hasMoreElements()) {
                URL dir = dirs.nextElement();
                if ("file".equals(dir.getProtocol())) {
                    File[] files = new File(dir.toURI()).listFiles();
                    if (files == null) {
                        continue;
                    }
                    java.util.Arrays.sort(files);
                    for (File f : files) {
                        if (f.getName().endsWith(".json")) {
                            add(out, f.getName(), java.nio.file.Files.readAllBytes(f.toPath()));
                        }
                    }
                } else if ("jar".equals(dir.getProtocol())) {
                    URLConnection c = dir.openConnection();
                    JarFile jar = ((JarURLConnection) c).getJarFile();
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        String n = e.getName();
                        if (n.startsWith("seed/") && n.endsWith(".json") && n.indexOf('/', 5) < 0) {
                            try (InputStream in = jar.getInputStream(e)) {
                                add(out, n.substring(5), in.readAllBytes());
                            }
                        }
                    }
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot read the seed files", e);
        }
        return out;
    }

    private static void add(Map<String, JsonElement> out, String fileName, byte[] data) {
        String name = fileName.substring(0, fileName.length() - ".json".length());
        if (out.containsKey(name)) {
            return; // the first one on the classpath wins
        }
        out.put(name, JsonParser.parseString(new String(data, StandardCharsets.UTF_8)));
    }
}
