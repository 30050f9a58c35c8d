package kr.co.obmevio.how.and;

/** What reached the engine stand-in (stubs/engine): one line per native call. */
public class EngineLog {
    /** The lines recorded since the last call. */
    public static native String take();
}
