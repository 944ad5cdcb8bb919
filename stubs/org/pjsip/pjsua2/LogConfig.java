/*
 * Stand-in for pjsua2's LogConfig (the native pjsua2 library is not served here): the log settings; the stand-in keeps them and writes no log.
 */
package org.pjsip.pjsua2;

public class LogConfig {
    private int level = 5;
    private int consoleLevel = 4;
    private LogWriter writer;
    /**
     * This stub sets only newline and CR, while pjsua2's default decor also includes time and
     * sender flags.
     */
    private long decor = pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue() | pj_log_decoration.PJ_LOG_HAS_CR.swigValue();

    public void setLevel(int level) {
        this.level = level;
    }

    public void setConsoleLevel(int consoleLevel) {
        this.consoleLevel = consoleLevel;
    }

    public void setWriter(LogWriter writer) {
        this.writer = writer;
    }

    public long getDecor() {
        return decor;
    }

    public void setDecor(long decor) {
        this.decor = decor;
    }
}
