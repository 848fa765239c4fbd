package com.inet.logging;

/**
 * Stand-in for the server's log manager.
 */
public class LogManager
{

    private static final Logger APPLICATION_LOGGER = new Logger();

    /**
     * @return the application logger
     */
    public static Logger getApplicationLogger()
    {
        return APPLICATION_LOGGER;
    }
}
