/*
 * Models the SMS code response, whose only exposed value is the session token nested inside the
 * result object.
 */
package com.bratetia.xjlisten.bean;

/**
 * 获取短信验证码的返回(/sms/getSMSCode):{"result":{"sessionToken":...}}
 */
public class LoginBean {
    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result {
        private String sessionToken;

        public String getSessionToken() {
            return sessionToken;
        }
    }
}
