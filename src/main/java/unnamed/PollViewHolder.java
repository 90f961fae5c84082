package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivelor.zodiac.R;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.poll.Poll;

import org.jetbrains.annotations.NotNull;

import java.util.Set;

public final class PollViewHolder extends SizedViewHolder {

	/*
	  CLASS PROPERTIES
	 */
	private final float gap;

	private final Context context;

	/*
	  PUBLIC METHODS
	 */
	public PollViewHolder(@NotNull Context context,
						  @NotNull View view,
						  int viewType) {

		super(view, viewType);
		this.context = context;
		// Resolved once per holder; used as the margin subtracted from the row width when sizing
		// the image card.
		gap = ZodiacApp.Companion.getInstance().getResources().getDimension(R.dimen.content_gap);
	}

	public final void bind(@NotNull Poll poll,
						   int posInGrid,
						   @NotNull Function0<Unit> click) {

		// First we determine if this cell is large or not
		boolean large = posInGrid == 0;

		// Then we set the frame to make it small or large depending on the boolean
		if (large) {
			showView(getItemView().findViewById(R.id.poll_large_layout));
			hideView(getItemView().findViewById(R.id.poll_small_layout));
		} else {
			hideView(getItemView().findViewById(R.id.poll_large_layout));
			showView(getItemView().findViewById(R.id.poll_small_layout));
		}

		// Some common properties
		boolean ended = poll.getOffline().getTime() <= System.currentTimeMillis();

		// Here, we hide the ongoing label of an ended poll
		if (ended) {
			if (large) {
				hideView(getItemView().findViewById(R.id.poll_large_label_ongoing));
			} else {
				hideView(getItemView().findViewById(R.id.poll_small_label_ongoing));
			}
		} else {
			showView(getItemView().findViewById(large ? R.id.poll_large_label_ongoing : R.id.poll_small_label_ongoing));
		}

		// Here, we update the ongoing label texts and colors
		{
			View labelLayout = large
					? getItemView().findViewById(R.id.poll_large_label_layout)
					: getItemView().findViewById(R.id.poll_small_label_layout);
			labelLayout.setBackground(ended
					? context.getDrawable(R.drawable.poll_label_ended_bg)
					: context.getDrawable(R.drawable.poll_label_ongoing_bg));

			TextView labelText = large
					? getItemView().findViewById(R.id.poll_large_label_text)
					: getItemView().findViewById(R.id.poll_small_label_text);
			labelText.setText(ended
					? context.getString(R.string.poll_label_ended)
					: context.getString(R.string.poll_label_ongoing));
			labelText.setTextColor(ended
					? context.getColor(R.color.poll_label_ended)
					: context.getColor(R.color.poll_label_ongoing));
		}

		// Here we set the duration text
		TextView durationText = getItemView().findViewById(R.id.poll_duration);
		// The two branches format the same offline time differently: one through the app's
		// relative time helper, the other as a minute-granular span measured from now.
		durationText.setText(ended
				? context.getString(R.string.poll_ended_at, AppUtils.INSTANCE.getRelativeTime(poll.getOffline().getTime()))
				: context.getString(R.string.poll_ends_in, DateUtils.getRelativeTimeSpanString(poll.getOffline().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()));

		// Here we set the title
		TextView titleText = large
				? getItemView().findViewById(R.id.poll_large_title)
				: getItemView().findViewById(R.id.poll_small_title);
		titleText.setText(poll.getTitle());

		// Here we calculate the width and height values
		float poiWidth = large
				? getWidth() - gap * 2
				: getWidth() / 3 - gap;
		// Large cards use a 16:9 ratio, small ones 3:2. With a row width of 1080 and gap 16, large
		// is 1048 by about 589; small is 344 by about 229.
		float poiHeight = poiWidth / (large ? 1.7777778f : 1.5f);

		// Next we place an image card inside a holder
		ViewGroup holder = large
				? getItemView().findViewById(R.id.poll_large_image)
				: getItemView().findViewById(R.id.poll_small_image);
		// Holders are reused, so the previous card is dropped before a new one is added; otherwise
		// cards would pile up on each rebind.
		holder.removeAllViews();
		{
			Context context = holder.getContext();
			ImageCardView card = new ImageCardView(
					// context
					context,
					// width and height
					(int) poiWidth, (int) poiHeight,
					// corner style
					large
							? ImageCardView.CornerStyle.LARGE
							: ImageCardView.CornerStyle.SMALL,
					!large,
					true,
					// on click
					() -> {
						click.invoke();
						return Unit.INSTANCE;
					});
			holder.addView(card);

			// Small cells request the banner with ".p20" appended to its name, while large cells
			// use the banner name unchanged.
			card.load(large
					? poll.getBanner()
					: poll.getBanner() + ".p20");
		}

		// Time to update likes
		{
			int likeCount = poll.getLike_count();
			Set<String> likedKeys = UserPrefs.INSTANCE.getLiked();
			// A null liked set is treated as fatal rather than as "nothing liked".
			if (likedKeys == null) {
				throw new NullPointerException();
			}
			boolean isLiked = likedKeys.contains(poll.getKey());
			updateLikes(likeCount, isLiked);
		}

		// We have to show how many comments this poll has
		{
			// The comment count comes from the session cache, not from the bound poll; when the
			// poll is not cached, the text keeps whatever the recycled view showed before.
			Poll cachedPoll = ZodiacApp.Companion.getApi().getPreferences().getQueryApi().getPoll(poll.getKey());
			if (cachedPoll != null) {
				TextView commentText = getItemView().findViewById(R.id.poll_comment_text);
				commentText.setText(String.valueOf(cachedPoll.getComment_count()));
			}
		}

		// Here we set the publish info
		TextView publishTimeText = getItemView().findViewById(R.id.poll_publish_time);
		publishTimeText.setText(AppUtils.INSTANCE.getRelativeTime(poll.getOnline().getTime()));

		// Finally we attach the click listener
		getContainer().setOnClickListener(view -> click.invoke());
	}

	/*
	  PRIVATE METHODS
	 */
	private void updateLikes(int likeCount, boolean isLiked) {
		TextView likesText = getItemView().findViewById(R.id.poll_likes_text);
		ImageView likesIcon = getItemView().findViewById(R.id.poll_likes_icon);
		likesText.setText(String.valueOf(likeCount));

		if (isLiked) {
			int color = AppUtils.INSTANCE.getColor(R.color.accent);
			likesIcon.setImageResource(R.drawable.poll_like_on);
			likesIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			likesText.setTextColor(color);
		} else {
			int color = AppUtils.INSTANCE.getColor(R.color.like_inactive);
			likesIcon.setImageResource(R.drawable.poll_like_off);
			likesIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
			likesText.setTextColor(color);
		}
	}
}
