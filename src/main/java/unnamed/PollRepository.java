package unnamed;

import com.google.gson.Gson;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.poll.Poll;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory poll cache. pollKeys keeps the order of the list and polls maps each key to its poll;
 * reset clears both.
 */
public final class PollRepository {
	private final CopyOnWriteArrayList<String> pollKeys = new CopyOnWriteArrayList<String>();
	private final Map<String, Poll> polls = new LinkedHashMap<String, Poll>();
	private boolean loaded;
	/**
	 * Starts true so the first loadList runs. It becomes false once a page returns fewer than 10
	 * polls.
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

	public final void reset() {
		this.polls.clear();
		this.pollKeys.clear();
		this.loaded = false;
		this.hasMore = true;
	}

	public final class PollListLoader {
		/**
		 * Guards against overlapping list requests. It is cleared on both success and failure.
		 */
		private boolean loading;

		public final void setLoading(boolean loading) {
			this.loading = loading;
		}

		public final boolean isLoading() {
			return this.loading;
		}

		/**
		 * Pages by offset: start is the number of keys already held, and each page asks for 10.
		 * For example, with 20 keys held, the request is start=20 and offset=10.
		 */
		public final void loadList() {
			if (this.loading) {
				return;
			}
			this.loading = true;
			final int start = PollRepository.this.getPollKeys().size();
			Map<String, Object> map = MapUtils.of(Pairs.pair("start", Integer.valueOf(start)), Pairs.pair("offset", 10));
			ZodiacApp.Companion.getApiClient().request("/poll/list", map, (OneArgCallback) new OneArgCallback<ApiResponses.ApiResponse, iza>() {
				@Override
				public iza invoke(ApiResponses.ApiResponse response) {
					Preconditions.checkParameterIsNotNull(response, "response");
					if (response.getCode() == ApiResponses.ErrorCode.SUCC) {
						Poll[] polls = (Poll[]) new Gson().fromJson(response.getBody(), Poll[].class);
						if (polls.length < 10) {
							PollRepository.this.setHasMore(false);
						}
						Preconditions.checkNotNullExpressionValue(polls, "polls");
						for (Poll poll : polls) {
							// Keys that are already held are skipped, so a page that overlaps a
							// shifted server list does not add duplicates.
							if (PollRepository.this.getPollKeys().contains(poll.getKey())) {
								ImageLoader.INSTANCE.noOp("WARNING!!! duplicated key!!");
							} else {
								PollRepository.this.getPollKeys().add(poll.getKey());
								PollRepository.this.getPolls().put(poll.getKey(), poll);
							}
						}
						// Only the first page is checked for new polls, and only when it is not
						// empty.
						if (!(polls.length == 0) && start == 0) {
							if (!Preconditions.areEqual(polls[0].getKey(), AppState.INSTANCE.getLastLoadPoll())) {
								// Number of polls that came in ahead of the last one seen
								int count = polls.length;
								// Finds where the previously first poll now sits. For example, if
								// it is at index 3, three polls are new. If it is not found, the
								// whole page length counts as new.
								for (int i = 1; i < count; i++) {
									if (Preconditions.areEqual(polls[i].getKey(), AppState.INSTANCE.getLastLoadPoll())) {
										count = i;
										break;
									}
								}
								jjj.a().c(new CountHolder(count));
							}
							// Remembers the newest key for the next check.
							AppState.INSTANCE.setLastLoadPoll(polls[0].getKey());
						}
						PollRepository.this.setLoaded(true);
						jjj.a().c(new PollListHolder(polls));
					} else {
						jjj.a().c(new ChipCache());
						if (ImageLoader.INSTANCE.hasInternet()) {
							Analytics.INSTANCE.track("error_load_fail_poll_list");
						}
					}
					PollListLoader.this.setLoading(false);
					return iza.a;
				}
			});
		}

		public final void viewPoll(String key) {
			Preconditions.checkParameterIsNotNull(key, "key");
			ApiResponses.send$default(ZodiacApp.Companion.getApiClient(), "/poll/view_new", MapUtils.of(Pairs.pair("key", key)), null, 4, null);
		}

		public final void likePoll(String key) {
			Preconditions.checkParameterIsNotNull(key, "key");
			ApiResponses.send$default(ZodiacApp.Companion.getApiClient(), "/poll/like", MapUtils.of(Pairs.pair("key", key), Pairs.pair("positive", "true")), null, 4, null);
		}

		public final void votePoll(String key, int optionId, boolean add) {
			Preconditions.checkParameterIsNotNull(key, "key");
			ApiResponses.send$default(ZodiacApp.Companion.getApiClient(), "/poll/vote", MapUtils.of(Pairs.pair("key", key), Pairs.pair("option", String.valueOf(optionId)),
					Pairs.pair("positive", String.valueOf(add))), null, 4, null);
		}

		public final void changeVote(String key, int previous, int current) {
			Preconditions.checkParameterIsNotNull(key, "key");
			ApiResponses.send$default(ZodiacApp.Companion.getApiClient(), "/poll/change",
					MapUtils.of(Pairs.pair("key", key), Pairs.pair("previous", String.valueOf(previous)), Pairs.pair("current", String.valueOf(current))),
					null, 4, null);
		}

		public final void loadEntity(final String key, final OneArgCallback<? super Poll, iza> success, final NoArgCallback<iza> failure) {
			Preconditions.checkParameterIsNotNull(key, "key");
			Preconditions.checkParameterIsNotNull(success, "success");
			Preconditions.checkParameterIsNotNull(failure, "failure");
			ZodiacApp.Companion.getApiClient().request("/poll/entity", MapUtils.of(Pairs.pair("key", key)), (OneArgCallback) new OneArgCallback<ApiResponses.ApiResponse, iza>() {
				@Override
				public iza invoke(ApiResponses.ApiResponse response) {
					Preconditions.checkParameterIsNotNull(response, "response");
					if (response.getCode() == ApiResponses.ErrorCode.SUCC) {
						final Poll poll = (Poll) new Gson().fromJson(response.getBody(), Poll.class);
						Preconditions.checkNotNullExpressionValue(poll, "poll");
						// The fetched entity replaces any cached copy but is not added to
						// pollKeys, so it does not appear in the list order.
						PollRepository.this.getPolls().put(key, poll);
						// Callbacks are posted to the main executor so callers can touch views.
						ZodiacApp.Companion.getMainExecutor().post((NoArgCallback) new NoArgCallback<iza>() {
							@Override
							public iza invoke() {
								Poll result = poll;
								Preconditions.checkNotNullExpressionValue(result, "poll");
								success.invoke(result);
								return iza.a;
							}
						});
						return iza.a;
					}
					ZodiacApp.Companion.getMainExecutor().post((NoArgCallback) new NoArgCallback<iza>() {
						@Override
						public iza invoke() {
							failure.invoke();
							return iza.a;
						}
					});
					if (ImageLoader.INSTANCE.hasInternet()) {
						Analytics.INSTANCE.track("error_load_fail_poll_entity");
					}
					return iza.a;
				}
			});
		}
	}

	public final class PollQueryApi {
		public final Poll getPoll(String key) {
			Preconditions.checkParameterIsNotNull(key, "key");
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
