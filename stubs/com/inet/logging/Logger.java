package com.inet.logging;

/**
 * Stand-in for the server's logger: writes errors to standard error.
 */
public class Logger
{

    /**
     * @param msg the error message
     */
    public void error( Object msg )
    {
        System.err.println(msg);
    }

    /**
     * @param msg the error message
     * @param th the cause, printed with its stack trace
     */
    public void error( Object msg, Throwable th )
    {
        error(msg);
        th.printStackTrace();
    }
}
