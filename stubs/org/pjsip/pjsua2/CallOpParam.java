/*
 * Stand-in for pjsua2's CallOpParam (the native pjsua2 library is not served here): the status
 * code of an answer or hang-up, and the call settings.
 */
package org.pjsip.pjsua2;

public class CallOpParam {
    private pjsip_status_code statusCode;
    private final CallSetting opt = new CallSetting();

    public CallOpParam() {
    }

    /**
     * The flag is ignored here, while pjsua2 uses it to fill in default call settings.
     */
    public CallOpParam(boolean useDefaultCallSetting) {
    }

    public pjsip_status_code getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(pjsip_status_code statusCode) {
        this.statusCode = statusCode;
    }

    public CallSetting getOpt() {
        return opt;
    }
}
