/*
 * Starts loading the OpenJPEG native library in the background when the plugin is active, then
 * registers the JPEG 2000 ImageIO reader and writer. The constructor schedules the load once,
 * guarded by a static flag; init schedules it only if the constructor did not. Loading copies the
 * platform's bundled native files from the plugin archive into the manager's temp directory and
 * appends that directory to the FFI library search path. It then checks that a bundled sample
 * image can be decoded. Any failure is logged and reported to the manager as the plugin's load
 * error.
 */
package com.inet.jpeg2000;

import com.inet.config.ConfigKey;
import com.inet.lib.core.OS;
import com.inet.lib.util.IOFunctions;
import com.inet.logging.LogManager;
import com.inet.logging.Logger;
import com.inet.plugin.PluginInfo;
import com.inet.plugin.ServerPlugin;
import com.inet.plugin.ServerPluginManager;
import com.inet.plugin.fs.ArchiveFile;

import de.digitalcollections.openjpeg.OpenJpeg;
import de.digitalcollections.openjpeg.imageio.OpenJp2ImageReaderSpi;
import de.digitalcollections.openjpeg.imageio.OpenJp2ImageWriterSpi;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.zip.ZipEntry;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.stream.ImageInputStream;

/**
 * Server plugin that registers the OpenJPEG based ImageIO reader and writer for Jpeg2000 images.
 */
@PluginInfo(group = "system", id = "jpeg2000", version = "25.10.587", internal = "imageio-openjpeg.jar;jnr-ffi.jar;jffi.jar;jffi-native.jar;asm.jar", icon = "com/inet/jpeg2000/structure/jpeg2000_48.png", flags = "designer")
public class Jpeg2000ServerPlugin implements ServerPlugin
{

    /**
     * Set only by the constructor when it schedules a load, and shared by every instance; init
     * reads it but never sets it.
     */
    private static boolean initialized;

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerExtension( ServerPluginManager spm )
    {
        // empty registration
    }

    /**
     * Creates the plugin and starts loading the library in the background if the plugin is activated.
     */
    public Jpeg2000ServerPlugin()
    {
        // Gets the default ImageIO registry on the constructing thread, before either early
        // return.
        IIORegistry.getDefaultInstance();
        if (initialized || "true".equals(System.getProperty("inetuninstall"))) {
            return;
        }
        // The activation map is keyed by plugin id, and the cast expects a Boolean value; a
        // missing entry is null and counts as activated below.
        Boolean activated = (Boolean)((Map)ConfigKey.PLUGINS_ACTIVATED.getCurrent()).get("jpeg2000");
        if (activated == null || activated.equals(Boolean.TRUE)) {
            initialized = true;
            // The manager is fetched on this thread and handed to the background task.
            ServerPluginManager instance = ServerPluginManager.getInstance();
            // The load runs asynchronously on the common pool inside a privileged block, so
            // construction does not wait for it or see its errors.
            ForkJoinPool.commonPool().execute(() -> AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
                loadNativeLibrary(instance);
                return null;
            }));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init( ServerPluginManager spm )
    {
        // Because the flag is never set here, each call to init while it is false schedules
        // another load.
        if (initialized) {
            return;
        }
        ForkJoinPool.commonPool().execute(() -> AccessController.doPrivileged((PrivilegedAction<Void>)() -> {
            loadNativeLibrary(spm);
            return null;
        }));
    }

    /**
     * Loads the native library for opening jpeg2000 files.
     *
     * @param manager the server plugin manager
     */
    @SuppressFBWarnings(value = "PATH_TRAVERSAL_IN", justification = "No user input used")
    private void loadNativeLibrary( ServerPluginManager manager )
    {
        // Native files are extracted here, and this path is later added to the library search
        // path.
        File tempDir = manager.getTempDir();

        String libraryPath = tempDir.getAbsolutePath();
        String libraryFolder;
        String errorString = null;
        // Selects the archive subfolder; for example, a glibc Linux host uses "linux", so only
        // entries under "openjpeg/linux/" are extracted.
        if (OS.isWindows()) {
            libraryFolder = "windows";
        } else if (OS.isMac()) {
            String arch = System.getProperty("os.arch");
            if ("aarch64".equals(arch)) {
                libraryFolder = null; // no bundled native library, use the system installed one
                // These directories are added to the library search path instead of the temp
                // directory, and nothing is extracted.
                libraryPath = "/opt/local/lib:/opt/homebrew/lib:/usr/local/lib";
                errorString = "Library libopenjp2.dylib was not loaded. Try to install it with: brew install openjpeg";
            } else {
                libraryFolder = "macos";
            }
        } else if (OS.isMuslLibrary()) {
            libraryFolder = "musl";
        } else {
            libraryFolder = "linux";
        }

        Throwable exc;
        if (libraryFolder != null) {
            try (ArchiveFile archiveFile = manager.getPluginDescription("jpeg2000").getLocation().createArchiveFile()) {
                final String libPrePath = "openjpeg/" + libraryFolder + "/";
                ZipEntry nextEntry;
                while ((nextEntry = archiveFile.getNextEntry()) != null) {
                    String entryName = nextEntry.getName();
                    // Skips directories and entries outside the platform folder, so only that
                    // platform's native files are copied.
                    if (!entryName.startsWith(libPrePath) || nextEntry.isDirectory()) {
                        continue;
                    }
                    InputStream inputStream = archiveFile.getInputStream(nextEntry);
                    // Removing the prefix keeps any deeper subpath, so "openjpeg/linux/a/b" maps
                    // to "a/b" under the temp directory.
                    File newFile = new File(tempDir, entryName.substring(libPrePath.length()));
                    // A file left from an earlier run is reused rather than overwritten.
                    if (!newFile.exists()) { // extract only if not already present in the temp folder
                        try (OutputStream output = new FileOutputStream(newFile)) {
                            IOFunctions.copyData(inputStream, output);
                        }
                    }
                }
            } catch (Throwable e) { // NOSONAR catch all throwables
                LogManager.getApplicationLogger().error("Unable to load Jpeg2000 native library. Jpeg2000 images will not be displayed.", e);
                // A failed extraction is recorded and ends the method, so the library load is
                // never tried.
                manager.setPluginLoadError("jpeg2000", e);
                return;
            }
        }

        try {
            System.setProperty("jffi.unsafe.disabled", "true");
            // An unset property starts as empty, so the result begins with a path separator
            // followed by the chosen path.
            System.setProperty("jnr.ffi.library.path", System.getProperty("jnr.ffi.library.path", "") //
                    + File.pathSeparator + libraryPath);

            // just initialize the library
            new OpenJpeg();
            // register the ImageIO service providers
            IIORegistry defaultInstance = IIORegistry.getDefaultInstance();
            // The provider is kept so the diagnostics below can create a reader from it directly.
            OpenJp2ImageReaderSpi spi = new OpenJp2ImageReaderSpi();
            defaultInstance.registerServiceProvider(spi);
            defaultInstance.registerServiceProvider(new OpenJp2ImageWriterSpi());

            boolean verified;
            try (InputStream stream = getClass().getResourceAsStream("verification.jp2")) {
                BufferedImage image = ImageIO.read(stream);
                // ImageIO.read returns null when no registered reader decodes the stream, so null
                // means verification failed.
                verified = image != null;
            }
            // Logs whether any reader claims the stream, whether the registry is still the same
            // instance, and what a direct read and a repeated ImageIO.read return.
            if (!verified) {
                // collect diagnostic information about why the verification image could not be read
                StringBuilder info = new StringBuilder();
                try (InputStream stream = getClass().getResourceAsStream("verification.jp2")) {
                    ImageReader reader = spi.createReaderInstance();
                    ImageInputStream imageInput = ImageIO.createImageInputStream(stream);
                    try {
                        info.append("\n\tImageReaders: ").append(ImageIO.getImageReaders(imageInput).hasNext());
                        info.append("\n\tIIORegistry: ").append(defaultInstance == IIORegistry.getDefaultInstance());
                        reader.setInput(imageInput);
                        BufferedImage image2 = reader.read(0, reader.getDefaultReadParam());
                        info.append("\n\tImage2: ").append(image2);
                    } finally {
                        reader.dispose();
                        imageInput.close();
                    }
                }
                try (InputStream stream = getClass().getResourceAsStream("verification.jp2")) {
                    BufferedImage image3 = ImageIO.read(stream);
                    info.append("\n\tImage3: ").append(image3);
                }
                LogManager.getApplicationLogger().error(info);
                // Sends control to the shared catch block, so this failure is reported like any
                // other.
                throw new IOException(
                        "OpenJpeg library not initalized correctly, Jpeg2000 images will not be displayed.");
            }
            // On success the method returns here and skips the error reporting below.
            return;
        } catch (Throwable th) { // NOSONAR catch all errors
            exc = th;
        }

        Logger logger = LogManager.getApplicationLogger();
        logger.error("Unable to load Jpeg2000 Java library. Jpeg2000 images will not be displayed.\n" //
                + "    Java VM:\t" + System.getProperty("java.vm.name") + "\n" //
                + "    OS:\t" + System.getProperty("os.name") + "\n", exc);
        // Only the Apple aarch64 branch sets errorString, so only there is a link failure replaced
        // by a message with an install hint.
        if (errorString != null && exc instanceof UnsatisfiedLinkError) {
            logger.error(errorString);
            exc = new UnsatisfiedLinkError(errorString);
        }
        manager.setPluginLoadError("jpeg2000", exc);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // not used
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void restart()
    {
        // not used
    }
}
