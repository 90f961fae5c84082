/*
 * Binds a poll to a card view. It shows the title and description, sized by the user's font
 * preference, plus the author block, the time left or the end time, the vote count, and one
 * PollOptionView per option. Tapping an option reaches castVote, which does one of three things:
 * refuses because the poll has ended, casts a first vote at once, or passes a cancel or change
 * action to the confirm callback. Except for the refusal, each path updates the poll's counts in
 * memory, the voted map in PollVoteStore, the server request and the option views. Each of those
 * paths also posts a PollHolder event. optionViews is shared between bind and those actions, so an
 * action refreshes the views created by the latest bind.
 */
package unnamed;

import com.mivelor.zodiac.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.NoWhenBranchMatchedException;
import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivelor.zodiac.model.poll.Option;
import com.mivelor.zodiac.model.poll.Poll;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class PollCardHolder extends BaseViewHolder {
	/**
	 * Insertion ordered, so refreshes run in the on-screen order of options. The set is cleared
	 * together with the layout on each bind.
	 */
	private final Set<PollOptionView> optionViews = new LinkedHashSet<PollOptionView>();

	public PollCardHolder(View view) {
		super(view);
		Intrinsics.checkNotNullParameter(view, "view");
	}

	public final void bind(final Poll poll, final Function2<? super String, ? super Function0<Unit>, Unit> confirm) {
		Intrinsics.checkNotNullParameter(poll, "poll");
		Intrinsics.checkNotNullParameter(confirm, "confirm");
		// The preference is read once and used for both the title size and the description size.
		FontSize textSize = UserPrefs.INSTANCE.getFontSize();
		TextView tvTitle = (TextView) findView(R.id.card_title);
		float size;
		// Title sizes are 20, 24 and 37 sp for NORMAL, LARGE and XLARGE. Any other value throws.
		switch (textSize) {
		case NORMAL:
			size = 20;
			break;
		case LARGE:
			size = 24;
			break;
		case XLARGE:
			size = 37;
			break;
		default:
			throw new NoWhenBranchMatchedException();
		}
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		tvTitle.setText(poll.getTitle());
		View viewAuthor = findView(R.id.card_author_info);
		// The author block is shown only when both the author name and the avatar are non-empty.
		// If either one is empty, the whole block is hidden.
		if (poll.getAuthor().length() == 0 || poll.getAvatar().length() == 0) {
			ViewUtilsKt.hide(viewAuthor);
		} else {
			ViewUtilsKt.show(viewAuthor);
			((TextView) findView(R.id.author_name)).setText(poll.getAuthor());
			// Both image callbacks do nothing, so the outcome of the avatar load does not change
			// the card.
			AppUtils.INSTANCE.loadImage((ImageView) findView(R.id.author_avatar), poll.getAvatar(), () -> Unit.INSTANCE, () -> Unit.INSTANCE);
			((TextView) findView(R.id.author_time)).setText(AppUtils.INSTANCE.getRelativeTime(poll.getOnline().getTime()));
		}

		// The end time is compared with the clock once, and the result drives both the text and
		// the icon. An end time equal to now counts as ended.
		boolean ended = poll.getOffline().getTime() <= System.currentTimeMillis();
		TextView tvTime = (TextView) findView(R.id.time_ended);
		if (ended) {
			tvTime.setText(getView().getContext().getString(R.string.text_poll_ended,
					AppUtils.INSTANCE.getRelativeTime(poll.getOffline().getTime())));
		} else {
			// A running poll shows a DateUtils span from now to the end time with minute
			// resolution. An ended poll instead uses the app's own relative time.
			tvTime.setText(getView().getContext().getString(R.string.text_card_time,
					DateUtils.getRelativeTimeSpanString(poll.getOffline().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
							.toString()));
		}
		((ImageView) findView(R.id.time_icon)).setImageResource(ended ? R.drawable.poll_ended : R.drawable.poll_ing);

		TextView tvDescription = (TextView) findView(R.id.card_description);
		// Description sizes are 16, 20 and 24 sp for the same three font settings.
		switch (textSize) {
		case NORMAL:
			size = 16;
			break;
		case LARGE:
			size = 20;
			break;
		case XLARGE:
			size = 24;
			break;
		default:
			throw new NoWhenBranchMatchedException();
		}
		tvDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		tvDescription.setText(poll.getDescription());
		showVoteCount(poll.getVote_count());

		final ViewGroup layout = (ViewGroup) findView(R.id.card_options);
		// The views and the set are cleared together so that optionViews always holds exactly the
		// option views shown by this bind.
		layout.removeAllViews();
		optionViews.clear();
		// Options show their results once the poll has ended or a vote was cast
		boolean voted = ended || poll.getVote_count() > 0 && PollVoteStore.INSTANCE.getPollVoted().containsKey(poll.getKey());
		for (final Option option : poll.getOptions()) {
			Context context = getView().getContext();
			Intrinsics.checkNotNullExpressionValue(context, "view.context");
			// Each option gets its own click handler that captures the poll, that option and
			// confirm, and routes through handleVote to castVote.
			Function0<Unit> optionClick = new Function0<Unit>() {
				@Override
				public Unit invoke() {
					handleVote(PollCardHolder.this, poll, option, confirm);
					return Unit.INSTANCE;
				}
			};
			PollOptionView optionView = new PollOptionView(context, voted, poll, option, optionClick);
			optionViews.add(optionView);
			layout.addView(optionView);
		}
	}

	/**
	 * Static bridge that lets the vote actions refresh the count text.
	 */
	public static final void updateVoteCount(PollCardHolder pollCardHolder, int count) {
		pollCardHolder.showVoteCount(count);
	}

	/**
	 * Static bridge from the option click handler to the private castVote.
	 */
	public static final void handleVote(PollCardHolder pollCardHolder, Poll poll, Option option, Function2 confirm) {
		pollCardHolder.castVote(poll, option, confirm);
	}

	/**
	 * The count is passed as a string argument into the text_count_vote format.
	 */
	private final void showVoteCount(int voteCount) {
		((TextView) findView(R.id.card_vote_count)).setText(getView().getContext().getString(R.string.text_count_vote, String.valueOf(voteCount)));
	}

	private final void castVote(final Poll poll, final Option option, Function2<? super String, ? super Function0<Unit>, Unit> confirm) {
		Context context = getView().getContext();
		// The end time is checked again at tap time, because the card may have been bound while
		// the poll was still running. An ended poll only shows a toast.
		if (poll.getOffline().getTime() <= System.currentTimeMillis()) {
			Toast.makeText(context, context.getString(R.string.text_poll_already_ended), Toast.LENGTH_LONG).show();
		} else {
			final Map<String, Integer> voteMap = PollVoteStore.INSTANCE.getPollVoted();
			// VoteAction stores the chosen option id under the poll key and saves the map. It then
			// marks each option view as chosen or not and posts PollHolder. It changes no counts
			// and sends no request, so its callers must do both first.
			class VoteAction extends Lambda implements Function0 {
				@Override
				public Object invoke() {
					vote();
					return Unit.INSTANCE;
				}

				public final void vote() {
					voteMap.put(poll.getKey(), option.getId());
					PollVoteStore.INSTANCE.setPollVoted(voteMap);
					for (PollOptionView optionView : (Set<PollOptionView>) getOptionViews(PollCardHolder.this)) {
						optionView.updateVotes(option.getId() == optionView.getOptionId(), true);
					}
					EventBus.getDefault().post(new PollHolder(poll));
				}

				VoteAction() {
					super(0);
				}
			}
			final VoteAction voteAction = new VoteAction();
			int optionId = option.getId();
			// An existing vote is recognised by the same rule bind uses: the total is positive and
			// the map has the poll key.
			if (poll.getVote_count() > 0 && voteMap.containsKey(poll.getKey())) {
				final int votedOptionId = voteMap.get(poll.getKey()).intValue();
				// Tapping the option already voted for offers a cancel, and any other option
				// offers a change. Nothing changes until confirm runs the action it was given.
				if (optionId == votedOptionId) {
					String message = context.getString(R.string.button_cancel_my_vote);
					Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.button_cancel_my_vote)");
					class CancelAction extends Lambda implements Function0 {
						@Override
						public Object invoke() {
							cancel();
							return Unit.INSTANCE;
						}

						public final void cancel() {
							voteMap.remove(poll.getKey());
							PollVoteStore.INSTANCE.setPollVoted(voteMap);
							// Cancel removes one vote from the total and one from the chosen
							// option. For example, a total of 5 with 2 on that option becomes 4
							// and 1.
							poll.setVote_count(poll.getVote_count() - 1);
							for (Option option : poll.getOptions()) {
								if (option.getId() == optionId) {
									option.setVote(option.getVote() - 1);
								}
							}
							updateVoteCount(PollCardHolder.this, poll.getVote_count());
							// The server is told to remove the vote by sending add as false.
							getServices().getPreferences().getListLoader().votePoll(poll.getKey(), optionId, false);
							for (PollOptionView optionView : (Set<PollOptionView>) getOptionViews(PollCardHolder.this)) {
								// After a cancel the views collapse instead of showing results,
								// matching the unvoted state that bind would show.
								optionView.collapse();
							}
							EventBus.getDefault().post(new PollHolder(poll));
							Analytics.INSTANCE.logEvent("action_poll_cancel");
						}

						CancelAction() {
							super(0);
						}
					}
					confirm.invoke(message, (Function0<Unit>) new CancelAction());
				} else {
					String message = context.getString(R.string.button_change_my_vote);
					Intrinsics.checkNotNullExpressionValue(message, "context.getString(R.string.button_change_my_vote)");
					class ChangeAction extends Lambda implements Function0 {
						@Override
						public Object invoke() {
							change();
							return Unit.INSTANCE;
						}

						public final void change() {
							// Change moves one vote: the new option gains one and the old option
							// loses one. For example, moving from B (1 vote) to A (3 votes) gives
							// A 4 and B 0. The total and the count text stay the same.
							for (Option option : poll.getOptions()) {
								if (option.getId() == optionId) {
									option.setVote(option.getVote() + 1);
								}
								if (option.getId() == votedOptionId) {
									option.setVote(option.getVote() - 1);
								}
							}
							// The server gets the previous and current option ids. vote() then
							// overwrites the map entry with the new option.
							getServices().getPreferences().getListLoader().changeVote(poll.getKey(), votedOptionId, optionId);
							voteAction.vote();
							Analytics.INSTANCE.logEvent("action_poll_change");
						}

						ChangeAction() {
							super(0);
						}
					}
					confirm.invoke(message, (Function0<Unit>) new ChangeAction());
				}
			} else {
				// A first vote raises the total and the tapped option by one, refreshes the count
				// text, and sends add as true before vote() records it.
				poll.setVote_count(poll.getVote_count() + 1);
				for (Option pollOption : poll.getOptions()) {
					if (pollOption.getId() == optionId) {
						pollOption.setVote(pollOption.getVote() + 1);
					}
				}
				showVoteCount(poll.getVote_count());
				getServices().getPreferences().getListLoader().votePoll(poll.getKey(), optionId, true);
				voteAction.vote();
				Analytics.INSTANCE.logEvent("action_poll_vote");
			}
		}
	}

	/**
	 * Static accessor used by the local action classes to reach the current set of option views.
	 */
	public static final Set getOptionViews(PollCardHolder pollCardHolder) {
		return pollCardHolder.optionViews;
	}
}
