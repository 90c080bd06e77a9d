// Stand-in for the sign-in and sharing SDK's com.tencent.mm.sdk.modelbase.BaseReq (not served under this package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
