package utils;

/** A logger that LogRegistry forwards each message to. */
public abstract class KoinUtils {
    public abstract void log(String message, Object... args);
}
