package com.inet.lib.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the server's stream helpers.
 */
public class IOFunctions
{

    /**
     * Copies every byte of the input to the output.
     *
     * @param in the input
     * @param out the output
     * @throws IOException if reading or writing fails
     */
    public static void copyData( InputStream in, OutputStream out ) throws IOException
    {
        in.transferTo(out);
    }
}
