/*
 * Makes sure the camera permissions listed by CameraPermissions are held before the palm flow goes
 * on. setupView hides the explanation dialog and wires its OK button. It then either hands
 * permission_granted to returnResult straight away, when Companion.hasPermissions finds every
 * permission held, or asks the system for them. onRequestPermissionsResult reports
 * permission_granted, or logs a denial and fades the dialog in. The dialog's OK fades it out and
 * asks again, so the ask and deny cycle repeats until every permission is granted.
 */
package com.mivelor.zodiac.view.activity.palm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivelor.zodiac.R;

import java.util.HashMap;

import unnamed.Analytics;
import unnamed.CameraPermissions;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import unnamed.PalmBaseFragment;
import kotlin.Unit;
import unnamed.ViewExtKt;

public final class PermissionFragment extends PalmBaseFragment {
    private HashMap viewCache;
    /**
     * Stateless checker, so hasPermissions can be called without a fragment instance.
     */
    public static final PermissionFragment.Companion companion = new PermissionFragment.Companion((DefaultConstructorMarker)null);

    /**
     * Called from the dialog OK listener to reach the private requestPermission.
     */
    public static final void requestFromFragment(PermissionFragment fragment) {
        fragment.requestPermission();
    }

    @Override
    public void setupView(View view) {
        Intrinsics.checkNotNullParameter(view, "root");
        final View dialog = (View) view.findViewById(R.id.palm_permission_dialog);
        // The dialog starts hidden. It is faded in only after a denied request.
        ViewExtKt.hide(dialog);
        ((View) view.findViewById(R.id.palm_permission_ok)).setOnClickListener((View.OnClickListener)(View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                View dialogView = dialog;
                Intrinsics.checkNotNullExpressionValue(dialogView, "dialog");
                final class HideDialogCallback extends Lambda implements Function0 {
                    @Override
                    public Object invoke() {
                        this.run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        View hiddenView = dialog;
                        Intrinsics.checkNotNullExpressionValue(hiddenView, "dialog");
                        ViewExtKt.hide(hiddenView);
                    }

                    HideDialogCallback() {
                        super(0);
                    }
                }

                // Kotlin default-argument bridge; the int is the defaults mask
                ViewExtKt.fadeOut(dialogView, 0L, new HideDialogCallback(), 1, null);
                // The new request is made right after fadeOut is started, not from the hide
                // callback.
                PermissionFragment.requestFromFragment(PermissionFragment.this);
            }
        }));
        Companion checker = companion;
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
        // When all permissions are already held, the system prompt is skipped and the result is
        // reported during setup.
        if (!checker.hasPermissions(context)) {
            this.requestPermission();
        } else {
            this.returnResult(R.id.permission_granted);
        }

    }

    @Override
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_palm_permission, container, false);
    }

    private final void requestPermission() {
        // 9001 is the request code that onRequestPermissionsResult compares against. Results with
        // any other code get only the super call.
        this.requestPermissions(CameraPermissions.getPermissions(), 9001);
    }

    /**
     * Returns false at the first entry that is not 0 (PERMISSION_GRANTED). An empty array returns
     * true, which is why the caller checks the length first.
     */
    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        // The base class sees every result, including those for other request codes.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9001) {
            // An empty result array, which can come from a cancelled request, counts as a denial;
            // every entry must be granted, and 0 is PERMISSION_GRANTED.
            if (!(grantResults.length == 0) && allGranted(grantResults)) {
                this.returnResult(R.id.permission_granted);
            } else {
                Analytics.INSTANCE.logEvent("action_palm2_permission_denied");
                // getView is null once the view has been destroyed. In that case a denial is only
                // logged and no dialog is shown.
                View rootView = this.getView();
                if (rootView != null) {
                    View dialog = rootView.findViewById(R.id.palm_permission_dialog);
                    if (dialog != null) {
                        // Mask 7 sets the three lowest bits, so the first three optional arguments
                        // take their defaults and the values passed for them are not used.
                        ViewExtKt.fadeIn(dialog, 0.0F, 0L, (Function0)null, 7, (Object)null);
                    }
                }
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    public static final class Companion {
        /**
         * Checks each listed permission in turn with ContextCompat.checkSelfPermission and returns
         * false at the first one not equal to 0 (PERMISSION_GRANTED). An empty list yields true.
         */
        public final boolean hasPermissions(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            String[] permissions = CameraPermissions.getPermissions();
            int count = permissions.length;

            for(int i = 0; i < count; ++i) {
                String permission = permissions[i];
                boolean granted;
                if (ContextCompat.checkSelfPermission(context, permission) == 0) {
                    granted = true;
                } else {
                    granted = false;
                }

                if (!granted) {
                    return false;
                }
            }

            return true;
        }

        private Companion() {
        }

        /**
         * Used by the static companion field. It only delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
