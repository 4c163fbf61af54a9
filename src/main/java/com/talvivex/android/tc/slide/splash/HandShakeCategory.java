/*
 * Sets up the framework during the splash screen. It registers how business JSON responses are
 * built and judged successful, initialises the framework with the application, installs the
 * security keyboard and a default input encryptor, and adds two listeners. The session listener
 * logs the handshake result and removes itself. The manifest-check listener logs the session and
 * handshake state, removes itself and hands control to the activity's updateHtmlCategory. After
 * start returns, the rest of the flow runs through these callbacks, so the activity's
 * updateHtmlCategory must exist before the manifest result arrives.
 */
package com.talvivex.android.tc.slide.splash;

import android.util.Log;

import com.tallara.common.util.InputStatistician;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBFrameworkListener;
import com.lanvelix.cbframework.CBInitResultListener;
import com.lanvelix.cbframework.common.util.CBJSONBusinessUtil;
import com.lanvelix.cbframework.log.CBLogger;
import com.lanvelix.cbframework.messagecenter.CBMessageCenter;
import com.lanvelix.cbframework.security.CBSessionManager;
import com.lanvelix.cbframework.securitykeyboard.CBInputEncryptorManager;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultInputEncryptor;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityKeyboard;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.talvivex.android.libtc.common.ErLog;
import com.talvivex.android.tc.plugin.JsServletFac;

import org.json.JSONException;
import org.json.JSONObject;

class HandShakeCategory {

    /**
     * Used to reach the Application for framework initialisation and the activity's update check.
     */
    SplashActivity mActivity;

    HandShakeCategory(SplashActivity activity) {
        mActivity = activity;
    }

    public void start() {
        // Success objects and isSuccess both use the same fixed RETCODE value, so any object built
        // by getSuccessBusiness passes isSuccess.
        CBJSONBusinessUtil.INSTANCE.setJSONBusinessProvider(new CBJSONBusinessUtil.JSONBusinessProvider() {
            @Override
            public JSONObject getSuccessBusiness() {
                JSONObject object = new JSONObject();
                try {
                    object.put("RETCODE", "AAAAAAA");
                } catch (JSONException e) {
                    CBLogger.t(e);
                }
                return object;
            }

            @Override
            public JSONObject getErrorBusiness(String rspcode, String rspMsg) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("RETCODE", rspcode);
                    jsonObject.put("RETMSG", rspMsg);
                } catch (JSONException e) {
                    CBLogger.t(e);
                }
                return jsonObject;
            }

            @Override
            public boolean isSuccess(JSONObject businessResponse) {
                // optString never throws, so a response without RETCODE or with any other code
                // simply counts as not successful.
                String code = businessResponse.optString("RETCODE");
                return "AAAAAAA".equals(code);
            }
        });

        //密码键盘初始化
        CBFramework.initialization(mActivity.getApplication());
        CBFramework.setSecurityKeyboard(CBDefaultSecurityKeyboard.INSTANCE);//设置密码键盘
        // The encryptor is registered under the key "default".
        CBInputEncryptorManager.registEncryptor("default", CBDefaultInputEncryptor.INSTANCE);

        //添加监听器
        CBFramework.addListener(new CBFrameworkListener.SessionEventListener() {
            @Override
            public void onSessionEvent(int event, Object business) {
                // The listener removes itself after the first handshake success or failure, so
                // only one result is handled; any other event leaves it registered.
                if (event == CBMessageCenter.EVENT_SESSION_HANDSHAKE_SUCCESS) {
                    Log.d("TAG", "握手成功");
                    CBFramework.removeListener(this);

                    if (!CBStorageManager.getBoolean("sendlogflag")) {
                    }
                    // On success the business payload is cast to JSONObject and logged with an
                    // indent of 2 spaces; a JSONException while formatting only prints a stack
                    // trace.
                    JSONObject businessJSONObject = (JSONObject) business;
                    try {
                        Log.d("握手成功business", "==>" + businessJSONObject.toString(2));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (event == CBMessageCenter.EVENT_SESSION_HANDSHAKE_FAILED) {
                    Log.d("握手失败", "握手失败！");
                    CBFramework.removeListener(this);
                }
            }
        });

        //设置Js & CSS更新监听
        CBFramework.addListener(new CBInitResultListener() {
            @Override
            public void onManifestCheckResult(boolean needUpdate) {
                super.onManifestCheckResult(needUpdate);
                ErLog.e("SessionState: " + CBSessionManager.getSessionState());
                ErLog.e("HandshakeState: " + CBSessionManager.getHandshakeState());
                ErLog.i("完成检查js, css等资源.");
                // Removes itself so the update check runs only for the first manifest result.
                CBFramework.removeListener(this);

                mActivity.updateHtmlCategory.check();
            }
        });

        //注册输入统计
        CBFramework.getSecurityKeyboard().setInputStatistician(new InputStatistician());

        JsServletFac.registerJsServlets();
    }
}
