/*
 * Stand-in for pjsua2's EpConfig (the native pjsua2 library is not served here): the endpoint settings.
 */
package org.pjsip.pjsua2;

public class EpConfig {
    private LogConfig logConfig = new LogConfig();
    private UaConfig uaConfig = new UaConfig();
    private MediaConfig medConfig = new MediaConfig();

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    /**
     * This stub has no getter for this setting, unlike pjsua2's getMedConfig.
     */
    public void setMedConfig(MediaConfig medConfig) {
        this.medConfig = medConfig;
    }
}
