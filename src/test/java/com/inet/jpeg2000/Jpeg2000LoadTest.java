package com.inet.jpeg2000;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.spi.IIORegistry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.inet.plugin.ServerPluginManager;

import de.digitalcollections.openjpeg.imageio.OpenJp2ImageReaderSpi;
import de.digitalcollections.openjpeg.imageio.OpenJp2ImageWriterSpi;

/**
 * Constructing the activated plugin loads OpenJPEG and registers the JPEG2000 reader and writer.
 */
class Jpeg2000LoadTest
{

    /**
     * The plugin extracts the library, points jnr-ffi at it and registers the providers, so that an image
     * survives a lossless round trip.
     *
     * @param dir folder for the written image
     * @throws Exception if writing or reading fails
     */
    @Test
    void constructionLoadsAndRegisters( @TempDir File dir ) throws Exception
    {
        // deregisterServiceProvider throws on null, so both providers must already be registered
        // from the classpath. Removing them shows that the plugin registers them itself.
        IIORegistry registry = IIORegistry.getDefaultInstance();
        registry.deregisterServiceProvider(registry.getServiceProviderByClass(OpenJp2ImageReaderSpi.class));
        registry.deregisterServiceProvider(registry.getServiceProviderByClass(OpenJp2ImageWriterSpi.class));
        ServerPluginManager spm = ServerPluginManager.getInstance();
        new Jpeg2000ServerPlugin();
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);

        assertNull(spm.getPluginLoadError("jpeg2000"));
        assertTrue(new File(spm.getTempDir(), "libopenjp2.so").isFile());
        // endsWith lets earlier entries stand, but the temp folder must come last.
        assertTrue(System.getProperty("jnr.ffi.library.path").endsWith(spm.getTempDir().getAbsolutePath()));

        // No alpha channel, so getRGB compares only the colour bytes.
        BufferedImage image = new BufferedImage(40, 32, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 40; x++) {
                // Red is 6x, green is 7y and blue is 0x33, with no carry between bytes. For
                // example, x=39 and y=31 give 0xEAD933.
                image.setRGB(x, y, x * 0x60000 + y * 0x700 + 0x33);
            }
        }
        File file = new File(dir, "image.jp2");
        // ImageIO.write gives false when no writer handles "jpeg2000", so true proves the writer
        // is registered.
        assertTrue(ImageIO.write(image, "jpeg2000", file));
        BufferedImage read = ImageIO.read(file);
        assertEquals(40, read.getWidth());
        assertEquals(32, read.getHeight());
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 40; x++) {
                // Exact equality on every pixel requires lossless coding.
                assertEquals(image.getRGB(x, y), read.getRGB(x, y));
            }
        }
    }
}
