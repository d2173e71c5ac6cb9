/*
 * Keeps one lazily created AdManager whose public field holds the object built by initAds. Each
 * initAds call replaces it, passes it R.string.intertitial_id and a new d.a_2().a() result, and
 * adds a listener whose b() passes it another; before any call, getInterstitialAd returns null.
 */
package com.rennenor.securepdf.utility;

import android.content.Context;

import com.rennenor.securepdf.R;

public class AdManager {
    private static AdManager instance;
    public com.google.android.gms.ads.doubleclick.e interstitialAd;


    public static AdManager getInstance()
    {
        if(instance==null)
            instance=new AdManager();

        return instance;
    }

    public void initAds(Context context)
    {
        interstitialAd=new com.google.android.gms.ads.doubleclick.e(context);
        interstitialAd.a(context.getString(R.string.intertitial_id));
        interstitialAd.a(new com.google.android.gms.ads.doubleclick.d.a_2().a());

        interstitialAd.a(new com.google.android.gms.ads.a_2()
        {
            @Override
            public void b() {
                interstitialAd.a(new com.google.android.gms.ads.doubleclick.d.a_2().a());
            }
        });
    }

    public com.google.android.gms.ads.doubleclick.e getInterstitialAd()
    {
        return interstitialAd;
    }
}
