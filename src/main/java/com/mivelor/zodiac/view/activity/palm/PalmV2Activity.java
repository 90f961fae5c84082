/*
 * Hosts a palm-reading flow whose steps are navigation fragments in palm_fragment_container. It
 * subscribes to EventBus on the main thread so those steps can resize, fill and animate the shared
 * background, snapshot and line views, switch the DIY flag, and show explanation dialogs whose
 * dismissal is posted back as a DialogHolder. If RestrictionManager reports a restriction,
 * onCreate finishes and opens PurchaseActivity instead of setting up. The subscription is
 * registered in onCreate and dropped in onDestroy. Back handling depends on the label of the
 * current navigation destination: some steps close on the first press, and the others need a
 * second press within 3 seconds.
 */
package com.mivelor.zodiac.view.activity.palm;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivelor.zodiac.view.activity.PurchaseActivity;
import com.mivelor.zodiac.view.activity.palm.fragment.CameraFragment;
import com.mivelor.zodiac.view.activity.palm.fragment.ConfirmFragment;
import com.mivelor.zodiac.view.activity.palm.fragment.PermissionFragment;
import com.mivelor.zodiac.view.activity.palm.fragment.ScanFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppUtils;
import unnamed.Analytics;
import unnamed.ZodiacBaseActivity;
import unnamed.BackgroundDownEvent;
import unnamed.SizeCache;
import unnamed.DiyModeOffEvent;
import unnamed.DiyModeOnEvent;
import unnamed.DialogHolder;
import org.greenrobot.eventbus.EventBus;
import unnamed.FileHolder;
import unnamed.HandType;
import unnamed.ImageFileHolder;
import kotlin.collections.CollectionsKt;
import kotlin.NoWhenBranchMatchedException;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.PalmHolder;
import unnamed.PalmInfoKind;
import unnamed.PhotoUtils;
import unnamed.PromptDialogHolder;
import com.mivelor.zodiac.R;
import unnamed.RestrictionManager;
import unnamed.SizeHolder;
import org.greenrobot.eventbus.Subscribe;
import kotlin.Unit;
import unnamed.UnlockSource;
import unnamed.ViewExtKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function0;

/**@lastBackTime 3秒内连续两次返回才关闭activity
 * isDiyMode 是否是自定义模式，退出时的埋点据此区分diy和scan.
 * viewCache 存放各种view的缓存
 * */
public final class PalmV2Activity extends ZodiacBaseActivity {
    /**
     * Set in onCreate. onResume throws an uninitialized-property error if it is still null.
     */
    private FrameLayout container;
    private long lastBackTime;
    private boolean isDiyMode;
    private HashMap viewCache;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_palm_v2);
        View view = this.findViewById(R.id.palm_fragment_container);
        this.container = (FrameLayout)view;
        //注册为EventBus订阅者
        EventBus.getDefault().register(this);
        //判断是否受限
        if (RestrictionManager.getInstance().isRestricted()) {
            //关闭自己
            this.finish();
            //添加来源信息
            Bundle extras = new Bundle();
            // The purchase screen gets the entry source as a Serializable extra under
            // "enter_from".
            extras.putSerializable("enter_from", (Serializable)UnlockSource.FEATURE);
            Intent intent = new Intent((Context)this, PurchaseActivity.class);
            intent.putExtras(extras);
            //打开购买页面
            this.startActivity(intent);
        } else {
            //判断是未受限 设定返回按钮功能
            LinearLayout backButton = (LinearLayout)this.findCachedView(R.id.palm_header_back);
            backButton.setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    PalmV2Activity.this.onBackPressed();
                }
            });
            //设定各对话框的大小
            this.layoutDialogs();
            //删除各种暂时的缓存照片文件
            Iterable tempFiles = (Iterable) CollectionsKt.listOf(new String[]{"temp_photo.jpg", "temp_lines.png", "save_diy.png"});
            Iterator iterator = tempFiles.iterator();

            while(iterator.hasNext()) {
                String fileName = (String) iterator.next();
                // File.delete returns false when the file is absent and the result is ignored, so
                // a start with none of these files left over works the same way.
                PhotoUtils.getPalmFile(fileName).delete();
            }
            //埋点
            Analytics.INSTANCE.logEvent("action_palm2_enter");
            Analytics.INSTANCE.logEvent("action_feature_enter");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FrameLayout container = this.container;
        if (container == null) {
            // This call throws, so postDelayed is never reached with a null container.
            Intrinsics.throwUninitializedPropertyAccessException("container");
        }
        //延迟执行
        container.postDelayed((Runnable)(new Runnable() {
            @Override
            public final void run() {
                // 设定系统ui:
                //@lowProfile	系统栏图标变暗;
                //@layoutStable	hide/show系统ui并不影响layout的大小稳定;
                //@fullscreen	隐藏状态栏;
                //@immersiveSticky	沉浸模式,用户滑出系统栏后会自动再隐藏;
                PalmV2Activity.this.container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }), 500L);
    }

    @Override
    public void onDestroy() {
        //解除订阅
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void layoutDialogs() {
        // Dialogs are 80% of the screen width. Example: a screen 1080 px wide gives 864.
        int width = (int)(0.8D * (double) AppUtils.INSTANCE.getScreenWidth());
        // 隐藏对话框层
        ViewExtKt.hide((View)((RelativeLayout)this.findCachedView(R.id.palm_dialog_layout)));
        //设定width
        ViewExtKt.setSize((View)((LinearLayout)this.findCachedView(R.id.palm_dialog_diy)), width, 0, 2, (Object)null);
        //设定width
        ViewExtKt.setSize((View)((LinearLayout)this.findCachedView(R.id.palm_dialog_type)), width, 0, 2, (Object)null);
        ImageView image = (ImageView)this.findCachedView(R.id.palm_dialog_diy_image);
        View imageView = (View)image;
        //设定图片大小，宽度为对话框的9/10
        int imageWidth = width * 9 / 10;
        // The height is imageWidth scaled by 85/91, using integer arithmetic. Example: 864 * 85 *
        // 9 / 910 = 726.
        ViewExtKt.setSize(imageView, imageWidth, width * 85 * 9 / 910);
        image = (ImageView)this.findCachedView(R.id.palm_dialog_type_image);
        imageView = (View)image;
        // The type image uses a 58/91 ratio instead. Example: 864 * 58 * 9 / 910 = 495.
        ViewExtKt.setSize(imageView, imageWidth, width * 58 * 9 / 910);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        boolean handled;
        // Key code 25 (KeyEvent.KEYCODE_VOLUME_DOWN) is not passed to the default handling. It is
        // sent as a local broadcast with action "key_event_action" and the key code in
        // "key_event_extra", and returning true marks the event consumed.
        if (keyCode != 25) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            Intent intent = new Intent("key_event_action");
            intent.putExtra("key_event_extra", keyCode);
            LocalBroadcastManager.getInstance((Context)this).sendBroadcast(intent);
            handled = true;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        this.handleBackNavigation();
    }

    protected final void handleBackNavigation() {
        //获取navController实体
        NavController navController = Navigation.findNavController((Activity) this, R.id.palm_fragment_container);
        Intrinsics.checkNotNullExpressionValue(navController, "Navigation.findNavContro\u2026.palm_fragment_container)");

        NavDestination destination = navController.getCurrentDestination();
        CharSequence sequence;
        if (destination == null || (sequence = destination.getLabel()) == null) {
            sequence = (CharSequence) "";
        }
        String label = sequence.toString();

        boolean matches = Intrinsics.areEqual((Object) label, (Object) CameraFragment.class.getSimpleName());
        // The camera and permission steps close on the first press. The confirm step, the scan
        // step and any other label go through isWithinExitWindow.
        if (matches) {
            this.finish();
        } else {
            matches = Intrinsics.areEqual((Object) label, (Object) PermissionFragment.class.getSimpleName());
            if (matches) {
                Analytics.INSTANCE.logEvent("action_palm2_abandon_permission");
                this.finish();
            } else {
                matches = Intrinsics.areEqual((Object) label, (Object) ConfirmFragment.class.getSimpleName());
                if (matches) {
                    if (this.isWithinExitWindow()) {
                        Analytics.INSTANCE.logEvent("action_palm2_abandon_confirm");
                        this.finish();
                    }
                } else {
                    matches = Intrinsics.areEqual((Object) label, (Object) ScanFragment.class.getSimpleName());
                    if (matches) {
                        if (this.isWithinExitWindow()) {
                            // The event name ends in "diy" or "scan", depending on isDiyMode,
                            // which the DiyModeOn and DiyModeOff events switch.
                            Analytics.INSTANCE.logEvent("action_palm2_abandon_" + (this.isDiyMode ? "diy" : "scan"));
                            this.finish();
                        }
                    } else if (this.isWithinExitWindow()) {
                        this.finish();
                    }
                }
            }
        }
    }

    /**
     * Example: with lastBackTime 0, a press at 10,000 ms shows the hint, stores 10,000 and returns
     * false. A press at 12,500 is 2,500 ms later and returns true, while a press at 14,000 would
     * be 4,000 ms later and would show the hint again.
     */
    private final boolean isWithinExitWindow() {
        long now = System.currentTimeMillis();
        boolean shouldExit = false;
        if (now - this.lastBackTime > 3000L) {
            Toast toast = Toast.makeText((Context) this, (CharSequence) this.getString(R.string.palm_exit_hint), Toast.LENGTH_SHORT);
            toast.show();
            this.lastBackTime = System.currentTimeMillis();
        } else {
            shouldExit = true;
        }

        return shouldExit;
    }



    // 按事件中的尺寸设定背景、照片和线条的大小
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(SizeHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        FrameLayout background = (FrameLayout)this.findCachedView(R.id.palm_background);
        // The background, snapshot and lines all receive the same size from the event, so the
        // three layers stay aligned.
        ViewExtKt.setSize((View)background, event.getSize());
        ImageView snapshot = (ImageView)this.findCachedView(R.id.palm_snapshot);
        ViewExtKt.setSize((View)snapshot, event.getSize());
        ImageView lines = (ImageView)this.findCachedView(R.id.palm_lines);
        ViewExtKt.setSize((View)lines, event.getSize());
    }

    //显示图像
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(ImageFileHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        ImageView imageView = (ImageView)this.findCachedView(R.id.palm_snapshot);
        ViewExtKt.setImageFromFile(imageView, event.getFile());
        imageView = (ImageView)this.findCachedView(R.id.palm_lines);
        // The previous line drawing is cleared so it is not shown over a new photo until a
        // FileHolder event supplies new lines.
        imageView.setImageResource(R.color.transparent);
    }

    //按使用的手切换定制说明图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(PalmHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // DOMINANT gets the dominant-hand help image, and any other value gets the passive one.
        if (event.getPalm() == HandType.DOMINANT ) {
            ImageView rightImage = (ImageView)this.findCachedView(R.id.palm_dialog_diy_image);
            rightImage.setImageResource(R.drawable.palm_diy_help_dominant);
        } else {
            ImageView leftImage = (ImageView)this.findCachedView(R.id.palm_dialog_diy_image);
            leftImage.setImageResource(R.drawable.palm_diy_help_passive);
        }
    }

    //显示掌纹线条图片
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(FileHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        ImageView lines = (ImageView)this.findCachedView(R.id.palm_lines);
        ViewExtKt.setImageFromFile(lines, event.getFile());
    }

    //开启定制模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(DiyModeOnEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        ImageView lines = (ImageView)this.findCachedView(R.id.palm_lines);
        // Entering DIY mode also clears any drawn lines.
        lines.setImageResource(R.color.transparent);
        this.isDiyMode = true;
    }

    //关闭定制模式
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(DiyModeOffEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.isDiyMode = false;
    }

    //上拉动画
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(SizeCache event) {
        Intrinsics.checkNotNullParameter(event, "event");
        float offset = (float) AppUtils.INSTANCE.getScreenHeight();
        // The background moves up by 40% of the screen height over 420 ms. Example: a screen 2000
        // px tall gives a translationY of -800.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.findCachedView(R.id.palm_background), "translationY", new float[]{0.0F, -offset * 0.4F});
        animator.setDuration(420L);
        animator.start();
    }

    //下拉动画
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(BackgroundDownEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        float offset = (float)AppUtils.INSTANCE.getScreenHeight();
        // The animation always starts from -40% of the screen height, not from the view's current
        // position, and returns to 0 in 210 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this.findCachedView(R.id.palm_background), "translationY", new float[]{-offset * 0.4F, 0.0F});
        animator.setDuration(210L);
        animator.start();
    }


    // 显示对应的说明对话框，点击遮罩后隐藏并发送确认事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onEventMainThread(PromptDialogHolder event) {
        Intrinsics.checkNotNullParameter(event, "event");
        PalmInfoKind kind = event.getDialog();
        LinearLayout dialog;

        // Only PALM_TYPE and DIY_DESC have a dialog; any other kind throws before anything is
        // shown.
        switch (kind) {
            case PALM_TYPE:
                dialog = (LinearLayout)this.findCachedView(R.id.palm_dialog_type);
                break;
            case DIY_DESC:
                dialog = (LinearLayout)this.findCachedView(R.id.palm_dialog_diy);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        final LinearLayout dialogView = dialog;
        RelativeLayout dialogLayout = (RelativeLayout)this.findCachedView(R.id.palm_dialog_layout);
        ViewExtKt.fadeIn((View)dialogLayout, 0.0F, 0L, (Function0)null, 7, (Object)null);
        Intrinsics.checkNotNullExpressionValue(dialogView, "dialog");
        // After the popup animation ends, the overlay waits 360 ms before it becomes clickable, so
        // taps on it before then do nothing.
        ViewExtKt.popup((View)dialogView, 0L, (Function0)(new Function0() {
            @Override
            public Object invoke() {
                AppUtils appUtils = AppUtils.INSTANCE;
                long delay = 360L;

                Function0 op = new Function0(){
                    @Override
                    public Object invoke() { ((RelativeLayout)PalmV2Activity.this.findCachedView(R.id.palm_dialog_layout)).setOnClickListener((View.OnClickListener) (new View.OnClickListener(){
                        @Override
                        public final void onClick(View it) {
                            ((RelativeLayout)PalmV2Activity.this.findCachedView(R.id.palm_dialog_layout)).setOnClickListener(null);
                            RelativeLayout dialogLayout = (RelativeLayout)PalmV2Activity.this.findCachedView(R.id.palm_dialog_layout);

                            Function0 op = new Function0() {
                                @Override
                                public Object invoke() {
                                    RelativeLayout layout = (RelativeLayout)PalmV2Activity.this.findCachedView(R.id.palm_dialog_layout);
                                    ViewExtKt.hide((View)layout);
                                    LinearLayout shownDialog = dialogView;
                                    ViewExtKt.hide((View)shownDialog);
                                    // Both views are hidden before the DialogHolder is posted with
                                    // the same dialog kind, so subscribers hear of the dismissal
                                    // only after the overlay is gone.
                                    EventBus.getDefault().post(new DialogHolder(event.getDialog()));
                                    return Unit.INSTANCE;
                                }
                            };
                            ViewExtKt.fadeOut((View)dialogLayout, 0L, (Function0)op, 1, (Object)null);
                        }}));
                        return Unit.INSTANCE; }

                };
                appUtils.postDelayed(delay, op);
                return Unit.INSTANCE;
            }
        }), 1, (Object)null);
    }

    /**
     * Works like DownloadActivity's cache: a null lookup result is stored but searched again on
     * the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
