package com.inet.lib.core;

import java.io.File;

/**
 * Stand-in for the server's operating system checks.
 */
public class OS
{

    private static final String NAME = System.getProperty("os.name").toLowerCase();

    /**
     * @return true on Windows
     */
    public static boolean isWindows()
    {
        return NAME.startsWith("windows");
    }

    /**
     * @return true on macOS
     */
    public static boolean isMac()
    {
        return NAME.startsWith("mac");
    }

    /**
     * @return true where the C library is musl, whose loader is /lib/ld-musl-*
     */
    public static boolean isMuslLibrary()
    {
        String[] loaders = new File("/lib").list((dir, name) -> name.startsWith("ld-musl-"));
        return loaders != null && loaders.length > 0;
    }
}
