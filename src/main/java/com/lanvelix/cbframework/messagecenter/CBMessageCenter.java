/*
 * Delivers framework events to registered listeners on the main thread. Any thread calls
 * riseFrameworkEvent, which posts to a main-looper Handler. dispatch then walks the shared static
 * listener list and, for each event id, calls the callback of the matching listener interface,
 * skipping listeners that don't implement it. initialization also starts foreground-activity
 * tracking through CBTopActivityManager, so the Application from CBFramework must already be
 * available.
 */
package com.lanvelix.cbframework.messagecenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanvelix.cbframework.CBConstant;
import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.CBFrameworkListener;
import com.lanvelix.cbframework.log.CBLogger;

import org.dom4j.Element;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消息中心：框架事件在主线程上分发给对应类型的监听器。
 * <p>
 * 事件在主线程执行时才读取监听器列表，所以在主线程上紧接着事件发生后添加的监听器也能收到；
 * 监听器可在回调中移除自己。
 */
public class CBMessageCenter {

	/**
	 * 数据准备结果，数据：Integer状态（CBConstant.STATE_DONE为成功）
	 */
	public static final int EVENT_DATA_PREPARE = 1001;

	/**
	 * 握手结果，数据：Boolean或Integer状态
	 */
	public static final int EVENT_HANDSHAKE = 1002;

	/**
	 * 菜单更新结果，数据：Boolean或Integer状态
	 */
	public static final int EVENT_MENU_UPDATE = 1003;

	/**
	 * 资源清单检查结果，数据：Boolean或Integer状态
	 */
	public static final int EVENT_MANIFEST_CHECK = 1004;

	/**
	 * 网络状态变化，数据：Integer网络状态（CBFramework.STATE_NET_*）
	 */
	public static final int EVENT_NET_STATE_CHANGE = 2001;

	/**
	 * Session事件的范围（含），分发给SessionEventListener
	 */
	public static final int EVENT_SESSION_FIRST = 3000;

	/**
	 * Inclusive upper bound: any id from 3000 to 3999 without its own case, such as 3004 and 3005
	 * below, goes to SessionEventListener with the raw id and data.
	 */
	public static final int EVENT_SESSION_LAST = 3999;

	/**
	 * Session事件：握手成功，数据：业务JSONObject
	 */
	public static final int EVENT_SESSION_HANDSHAKE_SUCCESS = 3004;

	/**
	 * Session事件：握手失败
	 */
	public static final int EVENT_SESSION_HANDSHAKE_FAILED = 3005;

	/**
	 * 菜单就绪，数据：根菜单Element
	 */
	public static final int EVENT_MENU_READY = 5001;

	/**
	 * 菜单数据变化，数据：List&lt;Element&gt;
	 */
	public static final int EVENT_MENU_DATA_CHANGE = 5002;

	/**
	 * 通信完成，数据：JSONObject{url,start,end,code}
	 */
	public static final int EVENT_COMMUNICATION = 6001;

	/**
	 * Bound to the main looper, so every dispatch runs on the UI thread, and events posted from
	 * one thread are delivered in the order they were posted.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Copy-on-write, so iteration in dispatch sees a snapshot, and adds or removes from callbacks
	 * or other threads cannot break it.
	 */
	private static final List<CBFrameworkListener> listeners = new CopyOnWriteArrayList<CBFrameworkListener>();

	/**
	 * 初始化；同时开始跟踪前台Activity
	 */
	public static void initialization() {
		CBTopActivityManager.initialization(CBFramework.getApplication());
	}

	public static void addListener(CBFrameworkListener listener) {
		// Null is ignored and an instance already present is not added again, so each listener
		// gets at most one callback per event.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public static void removeListener(CBFrameworkListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 发出框架事件，可在任意线程调用；事件在主线程上分发
	 */
	public static void riseFrameworkEvent(final int eventId, final Object data) {
		// Nothing is delivered synchronously; even a call made on the main thread returns before
		// any listener runs.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatch(eventId, data);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static void dispatch(int eventId, Object data) {
		CBLogger.d("框架事件|" + eventId);
		// 迭代的是快照，回调中添加、移除监听器不影响本次分发
		for (CBFrameworkListener listener : listeners) {
			if (!listeners.contains(listener)) {
				// 已被本次分发中先前的回调移除
				continue;
			}
			// One case per event id, so a listener implementing several interfaces still gets only
			// the callback for this event's type.
			switch (eventId) {
			case EVENT_DATA_PREPARE:
				if (listener instanceof CBFrameworkListener.InitResultListener) {
					((CBFrameworkListener.InitResultListener) listener).onDataPrepareResult(isDone(data));
				}
				break;
			case EVENT_HANDSHAKE:
				if (listener instanceof CBFrameworkListener.InitResultListener) {
					((CBFrameworkListener.InitResultListener) listener).onHandshakeResult(isDone(data));
				}
				break;
			case EVENT_MENU_UPDATE:
				if (listener instanceof CBFrameworkListener.InitResultListener) {
					((CBFrameworkListener.InitResultListener) listener).onMeunUpdateResult(isDone(data));
				}
				break;
			case EVENT_MANIFEST_CHECK:
				if (listener instanceof CBFrameworkListener.InitResultListener) {
					((CBFrameworkListener.InitResultListener) listener).onManifestCheckResult(isDone(data));
				}
				break;
			// The data must be a Number; its int value is passed on.
			case EVENT_NET_STATE_CHANGE:
				if (listener instanceof CBFrameworkListener.NetEventListener) {
					((CBFrameworkListener.NetEventListener) listener).onNetStateChange(((Number) data).intValue());
				}
				break;
			case EVENT_MENU_READY:
				if (listener instanceof CBFrameworkListener.MenuEventListener) {
					((CBFrameworkListener.MenuEventListener) listener).onMenuReady((Element) data);
				}
				break;
			case EVENT_MENU_DATA_CHANGE:
				if (listener instanceof CBFrameworkListener.MenuEventListener) {
					((CBFrameworkListener.MenuEventListener) listener).onMenuDataChange((List<Element>) data);
				}
				break;
			case EVENT_COMMUNICATION:
				if (listener instanceof CBFrameworkListener.CBCommunicationEventListener) {
					((CBFrameworkListener.CBCommunicationEventListener) listener).onComplete((JSONObject) data);
				}
				break;
			// Ids without a case: 3000 to 3999 go to session listeners. Every other id, e.g. 4000
			// or 7001, goes to CustomEventListener with 0 as the second argument, the data as a
			// Bundle when it is one (otherwise null), and the data itself.
			default:
				if (eventId >= EVENT_SESSION_FIRST && eventId <= EVENT_SESSION_LAST) {
					if (listener instanceof CBFrameworkListener.SessionEventListener) {
						((CBFrameworkListener.SessionEventListener) listener).onSessionEvent(eventId, data);
					}
				} else if (listener instanceof CBFrameworkListener.CustomEventListener) {
					((CBFrameworkListener.CustomEventListener) listener).onCustomEvent(eventId, 0,
							data instanceof Bundle ? (Bundle) data : null, data);
				}
				break;
			}
		}
	}

	/**
	 * 结果数据：Boolean直接使用，数字以CBConstant.STATE_DONE为成功
	 */
	private static boolean isDone(Object data) {
		// Example: Boolean.TRUE gives true, and an Integer equal to CBConstant.STATE_DONE gives
		// true; any other number, a string or null gives false.
		if (data instanceof Boolean) {
			return (Boolean) data;
		}
		return data instanceof Number && ((Number) data).intValue() == CBConstant.STATE_DONE;
	}
}
