/*
 * Binds a native ad to a template view. renderAd stores the listeners, analytics and coder, then
 * starts a load through NativeViewUtil; updateAd repeats that load with the stored values, and
 * clearAd clears the view. The view is held by a weak reference, so the site does not keep it from
 * being garbage collected. Until renderAd or createView has run, updateAd and clearAd do nothing.
 */
package com.amoad.internal;

import android.content.Context;
import android.view.View;

import com.amoad.AMoAdNativeFailureListener;
import com.amoad.AMoAdNativeListener;
import com.amoad.AMoAdNativeViewCoder;
import com.amoad.Analytics;

import java.lang.ref.WeakReference;

public class NativeAppViewSite extends NativeViewSite {
    private WeakReference<View> mTemplateViewRef;
    private AMoAdNativeFailureListener mFailureListener;
    private AMoAdNativeListener mNativeListener;
    private Analytics mAnalytics;

    public NativeAppViewSite(Context context, String sid, String tag) {
        super(context, sid, tag);
    }

    /**
     * Inflates the layout resource, renders into it with null analytics and returns the inflated
     * view.
     */
    public View createView(int viewResourceId,
                           AMoAdNativeFailureListener failureListener,
                           AMoAdNativeListener nativeListener,
                           AMoAdNativeViewCoder coder) {
        View templateView = NativeViewUtil.inflate(mContext, viewResourceId);
        renderAd(templateView, failureListener, nativeListener, coder, null);
        return templateView;
    }

    public void renderAd(View templateView,
                         AMoAdNativeFailureListener failureListener,
                         AMoAdNativeListener nativeListener,
                         AMoAdNativeViewCoder coder, Analytics analytics) {
        mFailureListener = failureListener;
        mNativeListener = nativeListener;
        mAnalytics = analytics;
        mTemplateViewRef = new WeakReference<View>(templateView);
        setViewCoder(coder);
        // getViewCoder is passed rather than coder because setViewCoder ignores null, so a null
        // argument falls back to the previous or default coder.
        NativeViewUtil.asyncLoadInfo(
                mContext, mSid, mTag, mTemplateViewRef,
                failureListener, nativeListener, getViewCoder(), analytics);
    }

    @Override
    public void updateAd() {
        if (mTemplateViewRef == null) return;
        NativeViewUtil.asyncLoadInfo(
                mContext, mSid, mTag, mTemplateViewRef,
                mFailureListener, mNativeListener, getViewCoder(), mAnalytics);
    }

    @Override
    public void clearAd() {
        if (mTemplateViewRef == null) return;
        View view = mTemplateViewRef.get();
        // Also returns quietly once the view has been garbage collected.
        if (view == null) return;
        NativeViewUtil.clearView(mContext, view);
    }
}
