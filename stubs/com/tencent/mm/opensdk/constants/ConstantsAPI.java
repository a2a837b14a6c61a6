package com.tencent.mm.opensdk.constants;

// Stand-in for the WeChat SDK's constants (sign-in and billing SDK cannot be had here).
public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
