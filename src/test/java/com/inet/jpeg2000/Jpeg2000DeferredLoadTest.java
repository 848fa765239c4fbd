/*
 * Checks that a plugin marked false in the activation map extracts nothing when constructed, that
 * init() then extracts the native library without recording a load error, and that a second init()
 * leaves the extracted file as it is.
 */
package com.inet.jpeg2000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.inet.config.ConfigKey;
import com.inet.plugin.ServerPluginManager;

/**
 * A deactivated plugin loads nothing when constructed, and loads in init().
 */
class Jpeg2000DeferredLoadTest
{

    /**
     * Construction skips the load, init() extracts the library, and a later init() keeps the extracted file.
     */
    @Test
    @SuppressWarnings( "unchecked" )
    void initLoadsDeactivatedPlugin()
    {
        ((Map<String, Boolean>)ConfigKey.PLUGINS_ACTIVATED.getCurrent()).put("jpeg2000", Boolean.FALSE);
        ServerPluginManager spm = ServerPluginManager.getInstance();
        File library = new File(spm.getTempDir(), "libopenjp2.so");
        Jpeg2000ServerPlugin plugin = new Jpeg2000ServerPlugin();
        // Waits for work in the common pool to settle, so the absence check cannot pass just
        // because a background load has not yet run.
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        assertFalse(library.exists());

        plugin.init(spm);
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        assertNull(spm.getPluginLoadError("jpeg2000"));
        assertTrue(library.isFile());

        // A fixed, distinctive timestamp lets the final assertion detect whether the second init()
        // rewrote the file.
        assertTrue(library.setLastModified(1_000_000_000_000L));
        plugin.init(spm);
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        assertEquals(1_000_000_000_000L, library.lastModified());
    }
}
