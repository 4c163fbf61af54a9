/*
 * Holds a server reply's return code, message and business response code, plus failed-login counts
 * as strings that default to empty; isSuccsess and toString both test retCode against the same
 * literal.
 */
package com.tallara.model;

import com.tallara.common.util.Util;

/**
 * 
 * 通用返回模型
 * 
 */
public class ResponseInfo {
    private String retCode;

    private String retMsg;

    private String respCode;

    // 指定时间内登录失败的次数
    private String response_Failno = "";

    // 指定时间内可登录失败的最多次数
    private String response_MaxFailno = "";

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getResponse_Failno() {
        return response_Failno;
    }

    public void setResponse_Failno(String response_Failno) {
        this.response_Failno = response_Failno;
    }

    public String getResponse_MaxFailno() {
        return response_MaxFailno;
    }

    public void setResponse_MaxFailno(String response_MaxFailno) {
        this.response_MaxFailno = response_MaxFailno;
    }

    public boolean isSuccsess() {
        return "AAAAAAA".equals(retCode);
    }

    @Override
    public String toString() {
        // Picks the user message: an empty retMsg yields the fixed timeout text; a non-success
        // retCode is appended in parentheses, so retMsg M and retCode E1 give M(E1); on success, a
        // non-empty respCode other than the literal is appended instead, giving M(R2), and
        // otherwise retMsg stands alone.
        StringBuffer buffer = new StringBuffer();
        if (Util.isEmpty(retMsg)) {
            buffer.append("网络超时。若动账类交易，请查询余额或明细确认交易是否成功");
        } else {
            if (!"AAAAAAA".equals(retCode)) {
                buffer.append(String.format("%s(%s)", retMsg, retCode));
            } else {
                if (Util.isEmpty(respCode) || "AAAAAAA".equals(respCode)) {
                    buffer.append(retMsg);
                } else {
                    buffer.append(String.format("%s(%s)", retMsg, respCode));
                }
            }
        }

        return buffer.toString();
    }
}
