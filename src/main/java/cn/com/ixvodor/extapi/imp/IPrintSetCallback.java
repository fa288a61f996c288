/*
 * Receives the result of a darkness or cut-option setting.
 */
package cn.com.ixvodor.extapi.imp;

import cn.com.ixvodor.extapi.universal.WwCommon;

public interface IPrintSetCallback {
    void OnSetResultEvent(WwCommon.SetResult setResult);
}
