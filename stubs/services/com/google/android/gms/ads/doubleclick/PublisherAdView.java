// Stand-in for the ads SDK: no network, no ad content.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.a_2;

/**
 * Publisher banner view, inflated from XML. It stays empty. A load reports loaded through the
 * listener's a(), posted on the main looper.
 */
public class PublisherAdView extends FrameLayout {
    private a_2 listener;

    public PublisherAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    /**
     * No ad is fetched, so this always reports loaded, while the SDK's publisher banner may report
     * a failed load instead.
     */
    public void a(d request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, so one set after the load is told too.
                if (listener != null)
                    listener.a();
            }
        });
    }
}
