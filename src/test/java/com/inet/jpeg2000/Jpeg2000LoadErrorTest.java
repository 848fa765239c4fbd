package com.inet.jpeg2000;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.plugin.ServerPluginManager;

/**
 * A plugin whose archive is missing reports a load error.
 */
class Jpeg2000LoadErrorTest
{

    /**
     * @param dir a plugins folder without jpeg2000.zip
     */
    @Test
    void missingArchiveIsLoadError( @TempDir File dir )
    {
        // The plugin now looks for dir/jpeg2000.zip, which doesn't exist. The property stays set
        // for later tests in this JVM.
        System.setProperty("plugins.folder", dir.getPath());
        new Jpeg2000ServerPlugin();
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        // The failure is reported through the manager, not thrown from the constructor.
        assertNotNull(ServerPluginManager.getInstance().getPluginLoadError("jpeg2000"));
    }
}
