package com.galtenex.saml.amutil.util;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ClassLoaderUtil {
    private ClassLoaderUtil() {
    }

    /**
     * The class name up to its last '.', or "" for the default package
     */
    public static String getPackageName(Class clz) {
        String name = clz.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(0, dot);
    }

    /**
     * Names of the classes of clz's package, found in the jar file from which loader loads clz.
     * Classes of sub-packages are not listed.
     *
     * @return null when loader does not load clz from a jar file
     */
    public static List getClassesOfSamePackage(ClassLoader loader, Class clz) throws IOException {
        URL url = loader.getResource(clz.getName().replace('.', '/') + ".class");
        if (url == null || !"jar".equals(url.getProtocol()))
            return null;
        String dir = getPackageName(clz).replace('.', '/') + '/';
        List<String> classes = new ArrayList<String>();
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        connection.setUseCaches(false);
        try (JarFile jar = connection.getJarFile()) {
            for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements();) {
                String entry = e.nextElement().getName();
                if (entry.startsWith(dir) && entry.endsWith(".class") && entry.indexOf('/', dir.length()) < 0)
                    classes.add(entry.substring(0, entry.length() - ".class".length()).replace('/', '.'));
            }
        }
        return classes;
    }
}
