package com.star.union.network.plugin;

import android.app.Activity;
import android.app.Application;

/** Base of the SDK's plug-in facades. */
public abstract class StarUnionBase {
    public abstract boolean init(String name, Application application, Activity activity);
}
