/*
 * Shows a full-screen native ad for the current ad module, or finishes at once. The remote config
 * flag for that module must be on (the article flag for ARTICLE, a shared flag for every other
 * module), and there must be no subscription. For articles, when DateGate's check does not pass, a
 * loaded Facebook native ad is bound if one exists; otherwise the ad comes from the module's
 * AdUnits holder. If that holder has no ad, an error is logged and the screen closes. Click and
 * impression events from either holder arrive through EventBus and are logged.
 */
package com.mivelor.zodiac.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAdLayout;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdCallback;
import unnamed.AdHolder;
import unnamed.AdModuleManager;
import unnamed.AdUnits;
import unnamed.Analytics;
import unnamed.BillingStore;
import unnamed.DateGate;
import org.greenrobot.eventbus.EventBus;
import unnamed.FacebookAdManager;
import unnamed.FacebookNativeAd;
import unnamed.HolderEvent;
import unnamed.ZodiacBaseActivity;
import kotlin.jvm.internal.Intrinsics;
import unnamed.NativeAdSlot;
import unnamed.RemoteConfigManager;
import com.mivelor.zodiac.R;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ZeroStateLayout;

public final class FullscreenAdActivity extends ZodiacBaseActivity {
    private HashMap viewCache7;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fullscreen_ad);
        EventBus.getDefault().register(this);
        RemoteConfigManager config = RemoteConfigManager.INSTANCE;
        RemoteConfigManager.RemoteConfigKey key;
        // ARTICLE reads its own exit-ad flag; every other module shares the module exit flag.
        switch (AdModuleManager.instance.getCurrentModule()) {
            case ARTICLE:
                key = RemoteConfigManager.RemoteConfigKey.AD_ARTICLE_EXIT_ENABLE;
                break;
            default:
                key = RemoteConfigManager.RemoteConfigKey.AD_MODULE_EXIT_ENABLE;
        }

        // Both early exits call finish before any view is bound or any listener is set.
        if (!config.getBoolean(key)) {
            finish();
        } else if (BillingStore.INSTANCE.getSubscription() != null) {
            finish();
        } else {
            switch(AdModuleManager.instance.getCurrentModule()) {
                case ARTICLE:
                    if (DateGate.INSTANCE.isFebruary2020Reached()) {
                        showAdmobAd();
                    } else {
                        FacebookNativeAd nativeAd = FacebookAdManager.Companion.getInstance().getLoadedAd();
                        // When no Facebook ad is loaded, an event naming the article placement is
                        // logged and the holder ad is used instead.
                        if (nativeAd == null) {
                            Analytics.INSTANCE.logEvent("ad_fb_fallback_admob_" + FacebookAdManager.AdPlacement.ARTICLE.name());
                            showAdmobAd();
                        } else {
                            NativeAdLayout audienceContainer = (NativeAdLayout) this.findViewCached(R.id.fullscreen_audience_ad_container);
                            Intrinsics.checkNotNullExpressionValue(audienceContainer, "fullscreen_audience_ad_container");
                            nativeAd.bindLayout(audienceContainer);
                        }
                    }
                    break;
                default:
                    showAdmobAd();
            }

            LinearLayout closeButton = (LinearLayout) this.findViewCached(R.id.fullscreen_ad_close);
            closeButton.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    FullscreenAdActivity.this.finish();
                }
            }));
            // The current module is marked enabled only on this path, after an ad has been
            // requested.
            AdModuleManager.instance.setModuleEnabled(AdModuleManager.instance.getCurrentModule(), true);
        }
    }

    private final void showAdmobAd() {

        // The holder is chosen the same way as the config key: the article exit holder for
        // ARTICLE, the module holder for everything else.
        AdHolder holder;
        switch (AdModuleManager.instance.getCurrentModule()) {
            case ARTICLE:
                holder = AdUnits.instance.getArticleExitHolder();
                break;
            default:
                holder = AdUnits.instance.getModuleHolder();
        }

        NativeAdSlot slot = (NativeAdSlot) holder.getAd(this.getMContext());

        // Only a non-null slot that reports an ad is shown. The container is made visible, and the
        // slot is attached to it with a ZeroStateLayout as its callback.
        if (slot != null && slot.hasAd()) {
            LinearLayout container = (LinearLayout) this.findViewCached(R.id.fullscreen_admob_ad_container);
            Intrinsics.checkNotNullExpressionValue(container, "fullscreen_admob_ad_container");
            container.setVisibility(View.VISIBLE);
            LinearLayout adContainer = (LinearLayout) this.findViewCached(R.id.fullscreen_admob_ad_container);
            Intrinsics.checkNotNullExpressionValue(adContainer, "fullscreen_admob_ad_container");
            slot.attachTo((ViewGroup) adContainer, (AdCallback) (new ZeroStateLayout(this.getMContext())));
        } else {
            // Without an ad there is nothing to show, so the failure is logged and the activity
            // closes.
            Analytics.INSTANCE.logEvent("error_fullscreen_ad_failure");
            this.finish();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onEventMainThread(HolderEvent event) {

        Intrinsics.checkNotNullParameter(event, "event");
        // Events from any other holder are ignored. Only CLICK and IMPRESSION are logged, with the
        // holder's name appended to the event name.
        if (Intrinsics.areEqual(event.getHolder(), AdUnits.instance.getModuleHolder()) || Intrinsics.areEqual(event.getHolder(), AdUnits.instance.getArticleExitHolder())) {
            switch (event.getAction()) {
                case CLICK:
                    Analytics.INSTANCE.logEvent("action_ad_click_" + event.getHolder().getName());
                    break;
                case IMPRESSION:
                    Analytics.INSTANCE.logEvent("action_ad_impression_" + event.getHolder().getName());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public View findViewCached(int id) {

        if (this.viewCache7 == null) {
            this.viewCache7 = new HashMap();
        }

        // Ids are looked up once and then served from the map, which is created on the first call.
        View view = (View) this.viewCache7.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache7.put(id, view);
        }

        return view;
    }


}
