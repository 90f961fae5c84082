/*
 * Keeps an in-memory cache of polls keyed by poll key, together with the keys in load order, and
 * sends requests to the poll endpoints. PollListLoader pages through /poll/list ten at a time,
 * starting at the number of keys already held. It adds new polls, tracks whether more remain and
 * reports through EventBus. Its other methods send view, like, vote and change requests, or fetch
 * one poll into the cache. PollQueryApi reads the same state. reset empties the cache and the
 * paging flags so that the next page starts from zero.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import org.greenrobot.eventbus.EventBus;

import com.google.gson.Gson;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.poll.Poll;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PollRepository {
	/**
	 * PollQueryApi.getPollKeys returns this same list object, so readers see later appends.
	 */
	private final CopyOnWriteArrayList<String> pollKeys = new CopyOnWriteArrayList<String>();
	private final Map<String, Poll> polls = new LinkedHashMap<String, Poll>();
	private boolean loaded;
	/**
	 * Stays true until a page returns fewer than ten polls. loadList itself does not check it.
	 */
	private boolean hasMore = true;
	private final PollListLoader listLoader = new PollListLoader();
	private final PollQueryApi queryApi = new PollQueryApi();

	protected final CopyOnWriteArrayList<String> getPollKeys() {
		return this.pollKeys;
	}

	protected final Map<String, Poll> getPolls() {
		return this.polls;
	}

	protected final void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	protected final boolean isLoaded() {
		return this.loaded;
	}

	protected final void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	protected final boolean hasMore() {
		return this.hasMore;
	}

	public final PollListLoader getListLoader() {
		return this.listLoader;
	}

	public final PollQueryApi getQueryApi() {
		return this.queryApi;
	}

	/**
	 * The loader's loading flag is left as is, so a request already in flight still clears it when
	 * its response arrives.
	 */
	public final void reset() {
		this.polls.clear();
		this.pollKeys.clear();
		this.loaded = false;
		this.hasMore = true;
	}

	public final class PollListLoader {
		private boolean loading;

		public final void setLoading(boolean loading) {
			this.loading = loading;
		}

		public final boolean isLoading() {
			return this.loading;
		}

		public final void loadList() {
			// Only one list request runs at a time. The callback clears the flag on both success
			// and failure.
			if (this.loading) {
				return;
			}
			this.loading = true;
			// The start index is the number of keys already held. With 20 keys, start is 20 and
			// the "offset" of 10 asks for the next ten.
			final int start = PollRepository.this.getPollKeys().size();
			Map<String, Object> map = MapsKt.mapOf(TuplesKt.to("start", Integer.valueOf(start)), TuplesKt.to("offset", 10));
			ZodiacApp.Companion.getApi().get("/poll/list", map, (Function1) new Function1<ApiResponses.Response, Unit>() {
				@Override
				public Unit invoke(ApiResponses.Response response) {
					Intrinsics.checkNotNullParameter(response, "response");
					if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {
						Poll[] polls = (Poll[]) new Gson().fromJson(response.getContent(), Poll[].class);
						// A short page marks the end. A full page of exactly ten leaves hasMore
						// true, so the next page may come back empty.
						if (polls.length < 10) {
							PollRepository.this.setHasMore(false);
						}
						Intrinsics.checkNotNullExpressionValue(polls, "polls");
						for (Poll poll : polls) {
							// A key that is already held is skipped and the first copy is kept.
							// The posted PollListHolder still carries the whole array.
							if (PollRepository.this.getPollKeys().contains(poll.getKey())) {
								AppUtils.INSTANCE.noOp("WARNING!!! duplicated key!!");
							} else {
								PollRepository.this.getPollKeys().add(poll.getKey());
								PollRepository.this.getPolls().put(poll.getKey(), poll);
							}
						}
						// This runs only for the first page and only when it is not empty. The
						// newest poll is compared with the last one remembered.
						if (!(polls.length == 0) && start == 0) {
							if (!Intrinsics.areEqual(polls[0].getKey(), UserPrefs.INSTANCE.getLastRecommendedPoll())) {
								// Number of polls that came in ahead of the last one seen
								int count = polls.length;
								// If the remembered key is at index 3, count is 3. If it is
								// absent, count stays at the page length. If it matches index 0,
								// no CountHolder is posted at all.
								for (int i = 1; i < count; i++) {
									if (Intrinsics.areEqual(polls[i].getKey(), UserPrefs.INSTANCE.getLastRecommendedPoll())) {
										count = i;
										break;
									}
								}
								EventBus.getDefault().post(new CountHolder(count));
							}
							// The newest key is remembered even when no count was posted, so the
							// next first-page load compares against it.
							UserPrefs.INSTANCE.setLastRecommendedPoll(polls[0].getKey());
						}
						PollRepository.this.setLoaded(true);
						EventBus.getDefault().post(new PollListHolder(polls));
					} else {
						// On failure a ChipCache event is posted and loaded keeps its previous
						// value.
						EventBus.getDefault().post(new ChipCache());
						if (AppUtils.INSTANCE.hasInternet()) {
							Analytics.INSTANCE.logEvent("error_load_fail_poll_list");
						}
					}
					PollListLoader.this.setLoading(false);
					return Unit.INSTANCE;
				}
			});
		}

		public final void viewPoll(String key) {
			Intrinsics.checkNotNullParameter(key, "key");
			// Sent with no response callback, so the result is not observed.
			ZodiacApp.Companion.getApi().post("/poll/view_new", MapsKt.mapOf(TuplesKt.to("key", key)));
		}

		public final void likePoll(String key) {
			Intrinsics.checkNotNullParameter(key, "key");
			// positive is always sent as "true".
			ZodiacApp.Companion.getApi().post("/poll/like", MapsKt.mapOf(TuplesKt.to("key", key), TuplesKt.to("positive", "true")));
		}

		public final void votePoll(String key, int optionId, boolean add) {
			Intrinsics.checkNotNullParameter(key, "key");
			// add is sent as the text "true" or "false". This is the same call used to cast a vote
			// and to cancel one.
			ZodiacApp.Companion.getApi().post("/poll/vote", MapsKt.mapOf(TuplesKt.to("key", key), TuplesKt.to("option", String.valueOf(optionId)),
					TuplesKt.to("positive", String.valueOf(add))));
		}

		public final void changeVote(String key, int previous, int current) {
			Intrinsics.checkNotNullParameter(key, "key");
			ZodiacApp.Companion.getApi().post("/poll/change",
					MapsKt.mapOf(TuplesKt.to("key", key), TuplesKt.to("previous", String.valueOf(previous)), TuplesKt.to("current", String.valueOf(current))));
		}

		public final void loadEntity(final String key, final Function1<? super Poll, Unit> success, final Function0<Unit> failure) {
			Intrinsics.checkNotNullParameter(key, "key");
			Intrinsics.checkNotNullParameter(success, "success");
			Intrinsics.checkNotNullParameter(failure, "failure");
			ZodiacApp.Companion.getApi().get("/poll/entity", MapsKt.mapOf(TuplesKt.to("key", key)), (Function1) new Function1<ApiResponses.Response, Unit>() {
				@Override
				public Unit invoke(ApiResponses.Response response) {
					Intrinsics.checkNotNullParameter(response, "response");
					if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {
						final Poll poll = (Poll) new Gson().fromJson(response.getContent(), Poll.class);
						Intrinsics.checkNotNullExpressionValue(poll, "poll");
						// The poll is cached under the requested key and replaces any earlier
						// entry. The key is not added to pollKeys, so it does not join the list
						// order.
						PollRepository.this.getPolls().put(key, poll);
						ZodiacApp.Companion.getMainThread().post((Function0) new Function0<Unit>() {
							@Override
							public Unit invoke() {
								Poll result = poll;
								Intrinsics.checkNotNullExpressionValue(result, "poll");
								success.invoke(result);
								return Unit.INSTANCE;
							}
						});
						return Unit.INSTANCE;
					}
					ZodiacApp.Companion.getMainThread().post((Function0) new Function0<Unit>() {
						@Override
						public Unit invoke() {
							failure.invoke();
							return Unit.INSTANCE;
						}
					});
					if (AppUtils.INSTANCE.hasInternet()) {
						Analytics.INSTANCE.logEvent("error_load_fail_poll_entity");
					}
					return Unit.INSTANCE;
				}
			});
		}
	}

	public final class PollQueryApi {
		public final Poll getPoll(String key) {
			Intrinsics.checkNotNullParameter(key, "key");
			// Returns null for a key that is not cached.
			return (Poll) PollRepository.this.getPolls().get(key);
		}

		public final boolean isLoaded() {
			return PollRepository.this.isLoaded();
		}

		public final boolean hasMore() {
			return PollRepository.this.hasMore();
		}

		public final List<String> getPollKeys() {
			return PollRepository.this.getPollKeys();
		}
	}
}
