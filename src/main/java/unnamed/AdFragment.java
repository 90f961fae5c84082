/*
 * Shows a native ad inside an inflated layout that has a close button. onCreateView keeps the
 * inflated root, bindAd stores the ad slot and the close action, and onStart wires both into the
 * view. The ad therefore appears only when bindAd has run before onStart. Until then the close
 * action is a no-op.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivelor.zodiac.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdFragment extends BaseScreen {

	/*
      INSTANCE PROPERTIES
     */
	private View root;
	private NativeAdSlot ad;
	private Function0<Unit> onClose;

	/*
      PUBLIC INSTANCE METHODS
     */

	{
		onClose = (Function0) NoOpClose.INSTANCE;
	}

	@Nullable
	@Override
	public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Intrinsics.checkNotNullParameter(inflater, "inflater");
		root = inflater.inflate(R.layout.fragment_gallery_ad, container, false);
		return root;
	}

	public final void bindAd(@NotNull NativeAdSlot ad, @NotNull Function0<Unit> close) {
		Intrinsics.checkNotNullParameter(ad, "ad");
		Intrinsics.checkNotNullParameter(close, "close");
		this.ad = ad;
		this.onClose = close;
	}

	@Override
	public void onStart() {
		super.onStart();
		View root2 = root;
		// Both the view and the ad must exist; if either is missing, onStart leaves the layout
		// untouched.
		if (root2 != null) {
			NativeAdSlot ad2 = ad;
			if (ad2 != null) {
				root2.findViewById(R.id.gallery_btn_close).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
					@Override
					public final void onClick(View it) {
						// onClose is read at tap time, so a later bindAd call changes which close
						// action runs without wiring the button again.
						onClose.invoke();
					}
				}));
				ViewGroup adHolder = root2.findViewById(R.id.gallery_ad_holder);
				Intrinsics.checkNotNullExpressionValue(adHolder, "root.findViewById(R.id.gallery_ad_holder)");
				Context context = root2.getContext();
				Intrinsics.checkNotNullExpressionValue(context, "root.context");
				// Third argument left to its default value
				ad2.attachTo(adHolder, new ErrorStateLayout(context));
			}
		}

	}

}
