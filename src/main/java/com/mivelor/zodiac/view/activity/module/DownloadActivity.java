/*
 * Shows a download screen for the module that the shared ModuleImageCache.ModuleDownloader
 * currently holds, titles itself after that module and posts a DownloadStartEvent when created.
 * The download and retry buttons both lead to startDownload, which gives the downloader three
 * callbacks: progress callbacks widen a bar and update a percentage, completion marks the bar done
 * and opens the module, and failure shows the retry button. openModule navigates after 300 ms when
 * the activity is resumed; otherwise it sets pendingOpenModule so that onResume opens the module
 * later. While a download runs and has not failed, back needs a second press within 3 seconds
 * before it cancels the download and closes the screen.
 */
package com.mivelor.zodiac.view.activity.module;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mivelor.zodiac.view.activity.palm.PalmV2Activity;
import com.mivelor.zodiac.view.activity.wish.WishFountainActivity;
import com.mivelor.zodiac.view.custom.typeface.MediumTextView;
import com.mivelor.zodiac.view.custom.typeface.RegularTextView;

import java.util.HashMap;

import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.DownloadStartEvent;
import org.greenrobot.eventbus.EventBus;
import unnamed.ModuleImageCache;
import kotlin.jvm.functions.Function0;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;
import com.mivelor.zodiac.R;
import unnamed.ThemedArticleActivity;
import kotlin.Unit;

public final class DownloadActivity extends ThemedArticleActivity {
    /**
     * Shared singleton: getCurrentModule picks both the title here and the activity that
     * openModule starts.
     */
    private final ModuleImageCache.ModuleDownloader downloader = ModuleImageCache.ModuleDownloader.INSTANCE;
    /**
     * Milliseconds of the last back-press hint. It starts at 0, so the first press is always more
     * than 3000 ms later and shows the hint.
     */
    private long lastBackTime;

    /**
     * Treated as a fraction where 1 means full: the text caps at 100% and the bar is 240 dp wide
     * at 1. It only ever rises, because onProgress ignores values that are not larger.
     */
    private float progress;
    private boolean downloadStarted;
    private boolean downloadFailed;
    private boolean pendingOpenModule;
    /**
     * Maps view ids to views so repeated lookups skip findViewById.
     */
    private HashMap viewCache;

    @Override
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A null lookup result is also stored, but get then returns null, so that id is searched
        // again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        String title;

        super.onCreate(bundle);

        setContentView(R.layout.activity_download);

        // ARTICLE and any other value throw, so this screen may only be opened while one of the
        // six downloadable modules is current.
        switch (this.downloader.getCurrentModule()){
            case TAROT: title = getString(R.string.module_name_tarot); break;
            case PALM: title = getString(R.string.module_name_palm); break;
            case COMPATIBLE: title = getString(R.string.module_name_compatible); break;
            case MAGIC8: title = getString(R.string.module_name_magic8); break;
            case COOKIE: title = getString(R.string.module_name_cookie); break;
            case WISHING: title = getString(R.string.module_name_wishing); break;
            case ARTICLE: throw new IllegalStateException("unknown module");
            default: throw new NoWhenBranchMatchedException();
        }

        this.setTitle(title);

        // Posted on every onCreate, so it is posted again when the activity is recreated.
        EventBus.getDefault().post(new DownloadStartEvent());


        MediumTextView downloadButton = (MediumTextView)this.findViewCached(R.id.download_button);
        downloadButton.setVisibility(View.VISIBLE);
        MediumTextView downloadLabel = (MediumTextView)this.findViewCached(R.id.download_button);
        // The button's own text shows the total download size, formatted by
        // AppUtils.formatFileSize.
        downloadLabel.setText((CharSequence)this.getString(R.string.action_download_size, new Object[]{AppUtils.INSTANCE.formatFileSize(this.downloader.getTotalSize())}));
        downloadButton = (MediumTextView)this.findViewCached(R.id.download_button);
        downloadButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MediumTextView button = (MediumTextView)DownloadActivity.this.findViewCached(R.id.download_button);
                // The button becomes GONE before the download starts, and a gone view gets no
                // clicks, so this path cannot start a second download.
                button.setVisibility(View.GONE);
                DownloadActivity.this.startDownload();
            }
        }));
        MediumTextView retryButton = (MediumTextView)this.findViewCached(R.id.download_retry);
        // The retry button stays hidden until onFailure shows it.
        retryButton.setVisibility(View.GONE);
        retryButton = (MediumTextView)this.findViewCached(R.id.download_retry);
        retryButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                MediumTextView button = (MediumTextView)DownloadActivity.this.findViewCached(R.id.download_retry);
                button.setVisibility(View.GONE);
                DownloadActivity.this.startDownload();
            }
        }));
        RegularTextView statusText = (RegularTextView)this.findViewCached(R.id.download_status);
        statusText.setText((CharSequence)this.getString(R.string.download_hint));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.pendingOpenModule) {
            this.openModule();
        }
    }

    private void updateStatusText() {
        RegularTextView statusText = (RegularTextView)this.findViewCached(R.id.download_status);
        // Example: progress 0.456 gives 45.6, which is truncated to 45 and shown as "45%". Any
        // value above 1 shows as "100%".
        String text = this.getString(R.string.download_progress, new Object[]{Math.min(100, (int)((float)100 * this.progress)) + "%"});
        statusText.setText((CharSequence)text);
    }

    // 页面在前台时延迟打开对应模块，否则等到onResume再打开
    private void openModule() {
        if (this.isResumed()) {
            AppUtils appUtils = AppUtils.INSTANCE;
            Function0<Unit> op = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // The target is chosen from the same current module as the title. ARTICLE, or
                    // any other value, throws inside the delayed call.
                    switch (DownloadActivity.this.downloader.getCurrentModule()) {
                        case TAROT:    DownloadActivity.this.navigateTo(TarotActivity.class);break;
                        case PALM:   DownloadActivity.this.navigateTo(PalmV2Activity.class);break;
                        case COMPATIBLE:  DownloadActivity.this.navigateTo(CompatibleActivity.class);break;
                        case MAGIC8:   DownloadActivity.this.navigateTo(MagicBallActivity.class);break;
                        case COOKIE:    DownloadActivity.this.navigateTo(FortuneCookieActivity.class);break;
                        case WISHING: DownloadActivity.this.navigateTo(WishFountainActivity.class);break;
                        default: throw new IllegalStateException("unknown module");
                    }
                    // Finishing after navigation takes this screen off the back stack, so leaving
                    // the module does not return here.
                    DownloadActivity.this.finish();
                    return Unit.INSTANCE;
                }
            };
            appUtils.postDelayed(300L, op);

        } else {
            this.pendingOpenModule = true;
        }
    }

    private void startDownload() {
        // A retry clears the failure and pending flags. progress is not reset, so the text and bar
        // keep the highest value reached so far until new callbacks pass it.
        this.downloadStarted = true;
        this.pendingOpenModule = false;
        this.downloadFailed = false;
        this.updateStatusText();
        ModuleImageCache.ModuleDownloader moduleDownloader = this.downloader;

        Function1<Float, Unit> onProgress = new Function1<Float, Unit>() {
            @Override
            public Unit invoke(Float value) {
                float newProgress = ((Number) value).floatValue();
                // Callbacks arriving after the activity is finishing or destroyed are ignored, and
                // so are values that are not above the current progress.
                if (!DownloadActivity.this.isFinishing() && !DownloadActivity.this.isDestroyed() && newProgress > DownloadActivity.this.progress) {
                    DownloadActivity.this.progress = newProgress;
                    DownloadActivity.this.updateStatusText();
                    AppUtils appUtils = AppUtils.INSTANCE;
                    View progressView = DownloadActivity.this.findViewCached(R.id.download_progress);
                    // Example: progress 0.5 sets the bar width to dpToPx(120), half of the 240 dp
                    // full width.
                    appUtils.setSize(progressView, AppUtils.INSTANCE.dpToPx(240 * DownloadActivity.this.progress), 0);
                }
                return Unit.INSTANCE;
            }
        };
        Function0<Unit> onComplete = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (!DownloadActivity.this.isFinishing() && !DownloadActivity.this.isDestroyed()) {
                    View progressView = DownloadActivity.this.findViewCached(R.id.download_progress);
                    // The bar only switches to its completed background here, just before the
                    // module opens.
                    progressView.setBackground(DownloadActivity.this.getDrawable(R.drawable.bg_download_progress_done));
                    DownloadActivity.this.openModule();
                }
                return Unit.INSTANCE;
            }
        };
        Function0<Unit> onFailure = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (!DownloadActivity.this.isFinishing() && !DownloadActivity.this.isDestroyed()) {
                    // With this flag set, back closes the screen at once and skips cancelDownload.
                    DownloadActivity.this.downloadFailed = true;
                    Analytics.INSTANCE.logEvent("error_module_download_failure");
                    RegularTextView statusText = (RegularTextView)DownloadActivity.this.findViewCached(R.id.download_status);
                    statusText.setText((CharSequence)DownloadActivity.this.getString(R.string.download_failed));
                    MediumTextView retryButton = (MediumTextView)DownloadActivity.this.findViewCached(R.id.download_retry);
                    retryButton.setVisibility(View.VISIBLE);
                }
                return Unit.INSTANCE;
            }
        };

        moduleDownloader.startDownload(onProgress, onComplete, onFailure);
    }

    // 下载中第一次返回只提示，3秒内再次返回才取消下载并关闭
    @Override
    public void overrideSlideTransition() {
        long now = System.currentTimeMillis();
        // Example: during a download, the first press shows the toast and records the time, and a
        // second press within 3000 ms falls to the else branch. Before any download starts, or
        // after a failure, one press closes the screen; cancelDownload is skipped only after a
        // failure.
        if (this.downloadStarted && !this.downloadFailed && now - this.lastBackTime > 3000L) {
            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.msg_download_back), 0).show();
            this.lastBackTime = System.currentTimeMillis();
        } else {
            if (!this.downloadFailed) {
                this.downloader.cancelDownload();
            }

            this.finish();
        }

    }
}
