/*
 * A lazily created, process-wide singleton holds the WeChat app id and the current result
 * listener. The login and pay activities write both, and WXPayEntryActivity reads them, so the
 * most recent setWxResult call decides who receives the callbacks.
 */
package com.jalvitro.redbean.model;

public class WXToolModel {
    private static WXToolModel instance;
    private String wxAppId = "";
    private IWXResult wxResult = null;

    public static synchronized WXToolModel getInstance() {
        if (instance == null) {
            instance = new WXToolModel();
        }
        return instance;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setWxResult(IWXResult wxResult) {
        this.wxResult = wxResult;
    }

    public IWXResult getWxResult() {
        return wxResult;
    }

    public interface IWXResult {
        void wxSuccess(String orderNo);

        void wxFailed(String errorMsg);

        void wxCancel();
    }

}
