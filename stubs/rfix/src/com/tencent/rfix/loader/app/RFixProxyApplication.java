// Stand-in for the Tencent RFix hot-patch SDK (not served here): the proxy Application that
// creates the real Application class named in its constructor, attaches the base context to it
// and forwards the start-up and life-cycle calls. No patches are loaded.
package com.tencent.rfix.loader.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class RFixProxyApplication extends Application {

    private static final String TAG = "RFixProxyApplication";

    private final String applicationClassName;
    private Application delegate;

    /**
     * @param applicationClassName the Application class to hand start-up to
     * @param reserved             not used by this stand-in
     */
    public RFixProxyApplication(String applicationClassName, String reserved) {
        this.applicationClassName = applicationClassName;
    }

    /** the Application start-up was handed to */
    public Application getDelegate() {
        return delegate;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            delegate = (Application) Class.forName(applicationClassName, false, getClass().getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + applicationClassName, e);
        }
        attach(delegate, base);
        registerActivityLifecycleCallbacks(new LifecycleForwarder());
    }

    /** Application.attach(Context) where it can be reached, otherwise ContextWrapper.attachBaseContext */
    private static void attach(Application app, Context base) {
        try {
            Method attach = Application.class.getDeclaredMethod("attach", Context.class);
            attach.setAccessible(true);
            attach.invoke(app, base);
            return;
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w(TAG, "Application.attach not reachable, using attachBaseContext: " + e);
        }
        try {
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(app, base);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot attach " + app.getClass().getName(), e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        delegate.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        delegate.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        delegate.onTrimMemory(level);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        delegate.onTerminate();
    }

    /**
     * Activities report their life cycle to this (the manifest's) Application only; this hands each
     * call on to the callbacks the delegate registered on itself.
     */
    private class LifecycleForwarder implements ActivityLifecycleCallbacks {

        private Object[] callbacks() {
            try {
                Field field = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                field.setAccessible(true);
                List<?> list = (List<?>) field.get(delegate);
                synchronized (list) {
                    return list.toArray();
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                return new Object[0];
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityCreated(activity, savedInstanceState);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityStarted(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityResumed(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityPaused(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityStopped(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivitySaveInstanceState(activity, outState);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            for (Object c : callbacks()) {
                ((ActivityLifecycleCallbacks) c).onActivityDestroyed(activity);
            }
        }
    }
}
