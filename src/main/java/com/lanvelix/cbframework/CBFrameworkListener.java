/*
 * Groups the callback interfaces the framework uses to report events; each nested interface
 * extends CBFrameworkListener, so any of them can be passed to CBFramework.addListener and
 * removeListener.
 */
package com.lanvelix.cbframework;

import android.os.Bundle;

import java.util.List;

import org.dom4j.Element;
import org.json.JSONObject;

public interface CBFrameworkListener {
    public interface CBCommunicationEventListener extends CBFrameworkListener {
        void onComplete(JSONObject result);
    }

    /**
     * Each callback receives a boolean outcome for one startup step; CBInitResultListener supplies
     * empty defaults.
     */
    public interface InitResultListener extends CBFrameworkListener {

        void onHandshakeResult(boolean handshakeState);

        void onMeunUpdateResult(boolean menuUpdateState);

        void onManifestCheckResult(boolean manifestCheckState);

        void onDataPrepareResult(boolean dataPrepareState);

    }

    public interface NetEventListener extends CBFrameworkListener {
        void onNetStateChange(int state);
    }

    public interface CustomEventListener extends CBFrameworkListener {
        void onCustomEvent(int eventId, int handle, Bundle bundle, Object data);
    }

    /**
     * Menu data is passed as dom4j Element nodes.
     */
    public interface MenuEventListener extends CBFrameworkListener {
        void onMenuDataChange(List<Element> menuList);

        void onMenuReady(Element menuNode);

        void onMenuAction(int action, Element node);

    }

    public interface SessionEventListener extends CBFrameworkListener {
        void onSessionEvent(int event, Object result);
    }
}
