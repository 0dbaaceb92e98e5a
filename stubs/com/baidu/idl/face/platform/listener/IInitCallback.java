// Stand-in for Baidu's offline face SDK (no registry serves it): the answer of its licence check.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
