package com.igexin.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the push service SDK's entry point: records the service classes the app hands it.
public class PushManager {

    private static PushManager instance;

    private final List<Class<?>> mServices = new ArrayList<Class<?>>();

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<?> userPushService) {
        // Only recorded; the real SDK starts its push service.
        mServices.add(userPushService);
    }

    public void registerPushIntentService(Context context, Class<?> userIntentService) {
        mServices.add(userIntentService);
    }

    // The classes handed to initialize and registerPushIntentService, in call order.
    public List<Class<?>> getServices() {
        return new ArrayList<Class<?>>(mServices);
    }
}
