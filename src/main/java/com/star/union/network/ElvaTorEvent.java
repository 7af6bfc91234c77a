/*
 * Singleton facade that forwards analytics, attribution and Firebase calls to one IStarUnionEvent
 * implementation chosen at runtime by class name. init loads and instantiates that class by
 * reflection, then initialises it. Every other method forwards only while an implementation is
 * held. Before a successful init they do nothing, and getAppsFlyerId returns an empty string
 * rather than null.
 */
package com.star.union.network;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.star.union.network.plugin.StarUnionBase;
import com.star.union.network.plugin.interfaces.IStarUnionEvent;

import java.util.Map;

public class ElvaTorEvent extends StarUnionBase {

    /**
     * Eagerly created single instance; its event field is the only state, shared by every caller.
     */
    private static final ElvaTorEvent instance = new ElvaTorEvent();

    public static ElvaTorEvent getInstance() {
        return instance;
    }

    private IStarUnionEvent event;

    @Override
    public boolean init(String name, Application application, Activity activity) {
        try {
            // name must be the fully qualified name of an IStarUnionEvent class with an accessible
            // no-argument constructor. A missing class, a failed instantiation or a failed cast is
            // caught, printed and returns false, leaving any earlier implementation in place.
            Class<?> cls = Class.forName(name);
            event = (IStarUnionEvent) cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Runs outside the try, so an exception from the implementation's own init reaches the
        // caller, with event already replaced.
        event.init(application, activity);
        return true;
    }

    public String getAppsFlyerId(Context context) {
        if (event != null) {
            return event.getAppsFlyerId(context);
        }
        return "";
    }

    public void setProtocolState(boolean newState, boolean oldState, boolean revState, boolean updState) {
        if (event != null) {
            event.setProtocolState(newState, oldState, revState, updState);
        }
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> map) {
        if (event != null) {
            event.trackEvent(context, eventName, map);
        }
    }

    public void trackLogin(Context context) {
        if (event != null) {
            event.trackLogin(context);
        }
    }

    public void trackRegister(Context context, String channel) {
        if (event != null) {
            event.trackRegister(context, channel);
        }
    }

    public void purchase(String orderId, String productId, double price, String currency, String receipt) {
        if (event != null) {
            event.purchase(orderId, productId, price, currency, receipt);
        }
    }

    public void trackShare(Context context, String channel) {
        if (event != null) {
            event.trackShare(context, channel);
        }
    }

    public void trackInvite(Context context) {
        if (event != null) {
            event.trackInvite(context);
        }
    }

    public void trackLevel(Context context, String levelName, String eventType) {
        if (event != null) {
            event.trackLevel(context, levelName, eventType);
        }
    }

    //region 平台订单创建，充值成功翻译
    public void trackPay(Context context, String productName, String productId, String currencyUnit, String productAmount, String orderNo, String payChannelName) {
        if (event != null) {
            event.trackPay(context, productName, productId, currencyUnit, productAmount, orderNo, payChannelName);
        }
    }
    //#endregion

    //region Firebase
    public void firebaseEvent(String type, String eventName) {
        if (event != null) {
            event.fireBaseEvent(type, eventName);
        }
    }

    /**
     * The parameter named event shadows the field, so this.event is needed to reach the
     * implementation.
     */
    public void firebaseEvent(String event, String name, String json) {
        if (this.event != null) {
            this.event.fireBaseEvent(event, name, json);
        }
    }
    //#endregion

}
