package com.alipay.sdk.app;

/**
 * Stand-in for the Alipay SDK's EnvUtils (no registry serves the SDK): keeps which Alipay
 * environment, live or sandbox, payments go to.
 */
public class EnvUtils {

    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    private static EnvEnum env = EnvEnum.ONLINE;

    public static void setEnv(EnvEnum env) {
        EnvUtils.env = env;
    }

    public static boolean isSandBox() {
        return env == EnvEnum.SANDBOX;
    }

    static EnvEnum getEnv() {
        return env;
    }
}
