/*
 * Common contract for the engines: execute runs one task and reports progress through a
 * caller-supplied LogDelegate with four severity levels.
 */
package com.ralnoto.engine;

public interface Engine {
    public interface LogDelegate {
        public void debug (String message);
        public void error (String message);
        public void info  (String message);
        public void warning (String message);
    }

    public void execute(final LogDelegate delegate) throws Exception;
}
