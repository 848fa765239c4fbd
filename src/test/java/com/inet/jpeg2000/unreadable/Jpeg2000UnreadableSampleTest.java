package com.inet.jpeg2000.unreadable;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.jpeg2000.Jpeg2000ServerPlugin;

/**
 * The plugin's subclass here reads the unreadable verification.jp2 beside it.
 */
class Jpeg2000UnreadableSampleTest
{

    /**
     * The diagnostic reads of the sample close their image input streams.
     *
     * @param dir the ImageIO cache folder
     */
    @Test
    void diagnosticsCloseStreams( @TempDir File dir )
    {
        // Each cached image input stream keeps a temp file in this folder until it is closed.
        ImageIO.setCacheDirectory(dir);
        // The anonymous subclass puts getClass() in this package, where the sample lies.
        new Jpeg2000ServerPlugin() {
        };
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        // An empty folder shows that every stream the diagnostics opened was closed.
        assertArrayEquals(new String[0], dir.list());
    }
}
