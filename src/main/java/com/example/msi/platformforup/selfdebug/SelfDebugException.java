/*
 * Exception carrying a SelfDebugExceptionCode that names which connectivity check failed, plus a
 * static mapping from each code to a user-facing message. The instance errorMessage delegates to
 * that mapping. UNKNOWN and any code without its own case fall back to the generic contact-support
 * text.
 */
package com.example.msi.platformforup.selfdebug;

public class SelfDebugException extends Exception {
    private SelfDebugExceptionCode taskExceptionCode;

    /**
     * SelfDebugTask uses this form to wrap unexpected errors as UNKNOWN while keeping the original
     * cause.
     */
    public SelfDebugException(SelfDebugExceptionCode code, Throwable throwable) {
        super(throwable);
        this.taskExceptionCode = code;
    }

    public SelfDebugException(SelfDebugExceptionCode code) {
        this.taskExceptionCode = code;
    }

    public static String errorMessage(SelfDebugExceptionCode code) {
        switch(code) {
            case DEBUG_AIRPLANE_MODE_FAIL:
                return "请关闭飞行模式";
            case DEBUG_NETWORK_SETTING_FAIL:
                return "请连接无线网络或移动网络";
            case DEBUG_ISP_CONNECTION_FAIL:
                return "网络异常，请检查您的网络";
            case DEBUG_SERVER_CONNECTION_FAIL:
                return "服务器异常请联系客服";
             default:
                 return "联系客服。";
        }
    }


    public SelfDebugExceptionCode getSelfDebugExceptionCode() {
        return taskExceptionCode;
    }

    public void setSelfDebugExceptionCode(SelfDebugExceptionCode code) {
        this.taskExceptionCode = code;
    }

    public String errorMessage() {
        return SelfDebugException.errorMessage(this.taskExceptionCode);
    }
}
