/*
 * Lists what a game's tracking plug-in must handle: setup with the application and activity, its
 * AppsFlyer id, consent flags, and tracking of logins, registrations, purchases, shares, invites,
 * levels, payments and Firebase events. The facade test expects each call to reach a loaded
 * implementation with its arguments unchanged.
 */
package com.star.union.network.plugin.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.Map;

/** The tracking plug-in that the game supplies; ElvaTorEvent loads it by class name. */
public interface IStarUnionEvent {
    void init(Application application, Activity activity);

    String getAppsFlyerId(Context context);

    void setProtocolState(boolean newState, boolean oldState, boolean revState, boolean updState);

    void trackEvent(Context context, String eventName, Map<String, Object> map);

    void trackLogin(Context context);

    void trackRegister(Context context, String channel);

    void purchase(String orderId, String productId, double price, String currency, String receipt);

    void trackShare(Context context, String channel);

    void trackInvite(Context context);

    void trackLevel(Context context, String levelName, String eventType);

    void trackPay(Context context, String productName, String productId, String currencyUnit, String productAmount,
                  String orderNo, String payChannelName);

    /**
     * Overloaded by argument count; the three-argument form also carries a JSON string.
     */
    void fireBaseEvent(String type, String eventName);

    void fireBaseEvent(String event, String name, String json);
}
