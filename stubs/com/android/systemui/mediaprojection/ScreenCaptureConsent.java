/*
 * Stand-in for the system's screen-capture consent (the dialog the device shows for
 * MediaProjectionManager.createScreenCaptureIntent()), which this host does not have. granted()
 * gives the result data of a "立即开始" answer: the extra
 * "android.media.projection.extra.EXTRA_MEDIA_PROJECTION" holding a Binder whose local interface
 * is a granted android.media.projection.IMediaProjection, so that
 * MediaProjectionManager.getMediaProjection(RESULT_OK, data) returns a MediaProjection. Tests hand
 * it to onActivityResult or to the recording service; the app never uses it.
 */
package com.android.systemui.mediaprojection;

import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ScreenCaptureConsent {

    private ScreenCaptureConsent() {
    }

    /** The consent result data, each call a new projection grant. */
    public static Intent granted() {
        final Projection projection = new Projection();
        final Binder binder = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection.proxy;
            }
        };
        projection.binder = binder;
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        Intent data = new Intent();
        data.putExtras(extras);
        return data;
    }

    /**
     * The granted projection as the system keeps it: valid from consent until stopped; a stop
     * tells every callback the app registered.
     */
    private static class Projection implements InvocationHandler {
        final IMediaProjection proxy = (IMediaProjection) Proxy.newProxyInstance(
                IMediaProjection.class.getClassLoader(), new Class<?>[]{IMediaProjection.class}, this);
        final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
        Binder binder;
        boolean stopped;
        int taskId = -1;
        Object launchCookie;

        @Override
        public Object invoke(Object self, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (name.equals("asBinder")) {
                return binder;
            } else if (name.equals("start") || name.equals("registerCallback")) {
                if (args[0] != null) {
                    callbacks.add((IMediaProjectionCallback) args[0]);
                }
                return null;
            } else if (name.equals("unregisterCallback")) {
                callbacks.remove(args[0]);
                return null;
            } else if (name.equals("stop")) {
                if (!stopped) {
                    stopped = true;
                    for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) {
                        callback.onStop();
                    }
                }
                return null;
            } else if (name.equals("isValid")) {
                return !stopped;
            } else if (name.equals("canProjectAudio") || name.equals("canProjectVideo")
                    || name.equals("canProjectSecureVideo")) {
                return true;
            } else if (name.equals("applyVirtualDisplayFlags")) {
                return args[0];
            } else if (name.equals("getTaskId")) {
                return taskId;
            } else if (name.equals("setTaskId")) {
                taskId = (Integer) args[0];
                return null;
            } else if (name.equals("getLaunchCookie")) {
                return launchCookie;
            } else if (name.equals("setLaunchCookie")) {
                launchCookie = args[0];
                return null;
            } else if (name.equals("notifyVirtualDisplayCreated")) {
                return null;
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(self);
            } else if (name.equals("equals")) {
                return self == args[0];
            } else if (name.equals("toString")) {
                return "IMediaProjection(granted)";
            }
            throw new UnsupportedOperationException(name);
        }
    }
}
