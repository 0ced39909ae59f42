package app.logging;

/** A logger that LogRegistry forwards each message to. */
public abstract class Logger {
    public abstract void log(String message, Object... args);
}
