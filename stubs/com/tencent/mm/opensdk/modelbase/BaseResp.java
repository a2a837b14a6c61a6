package com.tencent.mm.opensdk.modelbase;

// Stand-in for the WeChat SDK's base response.
public abstract class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    public abstract int getType();
}
