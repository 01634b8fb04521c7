/*
 * Stand-in for the config-client library's IoTools, which no package registry serves: only the
 * members this project calls, written from its callers.
 */
package org.melmevik.configclient.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class IoTools {

    private IoTools() {
    }

    /**
     * Opens the file at the given path when one exists, else the classpath resource of that name.
     */
    public static InputStream getResourceAsStream(String path) throws FileNotFoundException {
        if (new File(path).isFile()) {
            return new FileInputStream(path);
        }
        InputStream resource = IoTools.class.getClassLoader().getResourceAsStream(path);
        if (resource == null) {
            throw new FileNotFoundException("No file or classpath resource: " + path);
        }
        return resource;
    }
}
