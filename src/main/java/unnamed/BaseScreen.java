/*
 * Base for screens that keep the hosting activity, a width-based size unit and a shared API
 * session, and that tie image loading to the screen's visibility. onAttach records the host, and
 * the navigation helpers forward to it. onStart recomputes the size unit, onPause and onResume
 * pause and resume this screen's image requests, and onDestroyView clears the optional cache.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.mivelor.zodiac.ZodiacApp;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;

public abstract class BaseScreen extends BaseFragment {

	/*
      INSTANCE PROPERTIES
     */
	private View rootView;

	private ZodiacBaseActivity host;

	private int dpUnit;

	/**
	 * Taken once when the screen object is created, not on each lifecycle pass.
	 */
	private final ApiResponses session = ZodiacApp.Companion.getApi();

	
	private HashMap cache;

	/*
      INSTANCE GETTERS
     */
	public final View getRootView() {
		return rootView;
	}

	public final void setRootView(View view) {
		rootView = view;
	}

	public final int getDpUnit() {
		return dpUnit;
	}

	@NotNull
	public final ApiResponses getSession() {
		return session;
	}
	
	/*
	 * LIFECYCLE METHODS
	 */
	@Override
	public void onAttach(@NotNull Context context) {
		Intrinsics.checkNotNullParameter(context, "context");
		super.onAttach(context);
		// Only a ZodiacBaseActivity host is kept; with any other context, host stays null and
		// navigateTo and navigateWithParams do nothing.
		if (context instanceof ZodiacBaseActivity) {
			host = (ZodiacBaseActivity) context;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// This is integer division by 360: a 1080-pixel-wide screen gives 3, and any width below
		// 360 gives 0.
		dpUnit = AppUtils.INSTANCE.getScreenWidth() / 360;
	}

	@Override
	public void onPause() {
		// This screen's image requests are paused when it leaves the foreground (the application's
		// requests, which other screens and notifications share, would never be resumed).
		RequestManager requests = Glide.with(this);
		requests.pauseRequests();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resuming after super.onResume mirrors onPause, which pauses before calling
		// super.onPause.
		Glide.with(this).resumeRequests();
	}
	
	/*
	PUBLIC METHODS
	 */
	public final void navigateTo(@NotNull Class<?> activity) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		ZodiacBaseActivity currentHost = host;
		if (currentHost != null) {
			currentHost.navigateTo(activity);
		}
	}

	public final void navigateWithParams(@NotNull Class<?> activity, @NotNull Bundle params) {
		Intrinsics.checkNotNullParameter(activity, "activity");
		Intrinsics.checkNotNullParameter(params, "params");
		ZodiacBaseActivity currentHost = host;
		if (currentHost != null) {
			currentHost.navigateWithParams(activity, params);
		}
	}

	public final void logScreen(@Nullable Object screenName) {
		// The resolved name is computed but not used any further
		String name = (this instanceof BaseHoroscopeFragment)
				? ((BaseHoroscopeFragment) this).getPeriod().name()
				: this.getClass().getSimpleName();
	}
	
	public final void hideView(@NotNull View hide) {
		Intrinsics.checkNotNullParameter(hide, "$this$hide");
		// GONE also removes the view from layout, unlike INVISIBLE; showView restores it with
		// VISIBLE.
		hide.setVisibility(View.GONE);
	}

	public final void showView(@NotNull View show) {
		Intrinsics.checkNotNullParameter(show, "$this$show");
		show.setVisibility(View.VISIBLE);
	}

	public void clearCache() {
		// The null check makes clearCache do nothing while no cache map exists.
		if (cache != null)
			cache.clear();
	}
	
	/*
      OVERRIDE METHODS
     */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		clearCache();
	}
}
