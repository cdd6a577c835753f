package app.telemetry;

/** Maps a wire severity name to its {@link LogLevel}; anything unrecognised is ERROR. */
public final class LogLevelParser {

    public static LogLevel parseLevel( String wire) {
        String name;
        name = wire;
        // The null guard avoids the NullPointerException a string switch throws; matching is
        // case-sensitive, so "Debug" gives ERROR.
        if (name != null) {
            switch (name) {
                case "debug": 
                case "info": 
                    return LogLevel.DIAGNOSTIC;
                case "warning": 
                    return LogLevel.NOTICE;
                case "fatal": 
                    return LogLevel.CRITICAL;
            }
        }
        return LogLevel.ERROR;
    }

}
