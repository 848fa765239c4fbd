package com.inet.plugin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import com.inet.jpeg2000.Jpeg2000ServerPlugin;

/**
 * Example start, a stand-in for the server: loads the JPEG2000 plugin as the server does, then reads each image
 * named on the command line and writes it as JPEG2000 beside it.
 */
public class ExampleServer
{

    /**
     * @param args the image files
     * @throws Exception if an image can't be read or written
     */
    public static void main( String[] args ) throws Exception
    {
        ServerPluginManager spm = ServerPluginManager.getInstance();
        ServerPlugin plugin = new Jpeg2000ServerPlugin();
        plugin.registerExtension(spm);
        plugin.init(spm);
        ForkJoinPool.commonPool().awaitQuiescence(1, TimeUnit.MINUTES);
        Throwable error = spm.getPluginLoadError("jpeg2000");
        if (error != null) {
            System.out.println("Plugin load error: " + error);
            return;
        }
        for (String name : args) {
            BufferedImage image = ImageIO.read(new File(name));
            System.out.println(name + ": " + image.getWidth() + "x" + image.getHeight());
            ImageIO.write(image, "jpeg2000", new File(name + ".jp2"));
        }
    }
}
