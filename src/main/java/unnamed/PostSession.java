package unnamed;

import com.google.gson.Gson;
import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.article.Paragraph;
import com.mivelor.zodiac.model.article.Post;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The post (article) repository, the API client's {@code settings} sub-module. postKeys keeps the
 * order of the list and posts maps each key to its post, both in memory. The list is paged by 10;
 * single posts are fetched by key; views, likes and shares are reported to the server. counter
 * counts the posts opened since the client was initialised (the article exit ad reads it).
 * <p>
 * Reached as {@code ZodiacApp.api.settings} ({@code appState.settings}, {@code session.settings}):
 * cached list {@code postKeys}/{@code getPost(key)}/{@code isLoaded()}/{@code hasMore()}; paging
 * {@code isLoading()}/{@code loadList()}; one post {@code loadEntity(key, ok, fail)}; a post opened
 * {@code viewPost(key)}, read to its end {@code markDone(key)}, liked {@code likePost(key)}, shared
 * {@code sharePost(key)}.
 */
public final class PostSession {
	/**
	 * Copy-on-write so readers iterating the keys are not disturbed by appends made in the
	 * response callback.
	 */
	private final CopyOnWriteArrayList<String> postKeys = new CopyOnWriteArrayList<String>();
	/**
	 * Holds both listed posts and posts fetched singly by key.
	 */
	private final Map<String, Post> posts = new ConcurrentHashMap<String, Post>();
	/** Keys of the posts read to their end in this session. */
	private final Set<String> doneKeys = ConcurrentHashMap.newKeySet();
	/**
	 * Set after the first successful page and never cleared here.
	 */
	private volatile boolean loaded;
	/** Starts true so the first load runs; false once a page returns fewer than 10 posts. */
	private volatile boolean hasMore = true;
	/** Guards against overlapping list requests; cleared on success and on failure. */
	private volatile boolean loading;
	/**
	 * Not reset by this class; PostActivity raises it once per ready post.
	 */
	private int counter;

	public final List<String> getPostKeys() {
		// Returns the live list, so callers see keys appended by later pages.
		return this.postKeys;
	}

	public final Post getPost(String key) {
		return this.posts.get(key);
	}

	public final boolean isLoaded() {
		return this.loaded;
	}

	public final boolean hasMore() {
		return this.hasMore;
	}

	public final boolean isLoading() {
		return this.loading;
	}

	public final int getCounter() {
		return this.counter;
	}

	public final void setCounter(int counter) {
		this.counter = counter;
	}

	/**
	 * Loads the next page: start is the number of keys already held, and each page asks for 10.
	 * Posts PostListHolder with the page, or PositionHolder when the request fails.
	 */
	public final void loadList() {
		// A call while a page is in flight is dropped, not queued.
		if (this.loading) {
			return;
		}
		this.loading = true;
		// For example, with 20 keys held the request asks for 10 posts from position 20; "offset"
		// carries the page size.
		final int start = this.postKeys.size();
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("start", start);
		params.put("offset", 10);
		ZodiacApp.getApi().get("/post/list", params, response -> {
			if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {
				Post[] page = new Gson().fromJson(response.getContent(), Post[].class);
				// A page of 7 ends paging; a full page of 10 keeps hasMore true, and the next
				// page, if empty, then ends it.
				if (page.length < 10) {
					this.hasMore = false;
				}
				for (Post post : page) {
					// Keys already held are not added again, so a page that overlaps a shifted
					// server list adds no duplicates.
					if (!this.postKeys.contains(post.getKey())) {
						this.postKeys.add(post.getKey());
					}
					// Runs for every post, so a key already held gets the newer copy.
					this.posts.put(post.getKey(), post);
				}
				// Flags are updated before the event is posted, so subscribers see loaded true and
				// loading false.
				this.loaded = true;
				this.loading = false;
				EventBus.getDefault().post(new PostListHolder(new SignPosition(start), page));
			} else {
				this.loading = false;
				// The same start position lets subscribers tell which page failed.
				EventBus.getDefault().post(new PositionHolder(new SignPosition(start)));
				// Logged only when a connection exists, so offline failures are not counted.
				if (AppUtils.INSTANCE.hasInternet()) {
					Analytics.logEvent("error_load_fail_post_list");
				}
			}
			return Unit.INSTANCE;
		});
	}

	/**
	 * Fetches one post by key and keeps it (it is not added to the list order). The callbacks run
	 * on the main thread.
	 */
	public final void loadEntity(final String key, final Function1<? super Post, Unit> success, final Function0<Unit> failure) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("key", key);
		ZodiacApp.getApi().get("/post/entity", params, response -> {
			if (response.getStatus() == ApiResponses.ErrorCode.SUCC) {
				final Post post = new Gson().fromJson(response.getContent(), Post.class);
				// Stored under the requested key rather than the key inside the reply.
				this.posts.put(key, post);
				ZodiacApp.getMainThread().post(() -> success.invoke(post));
			} else {
				// Both callbacks go to the main thread, so callers may touch views directly.
				ZodiacApp.getMainThread().post(failure);
				if (AppUtils.INSTANCE.hasInternet()) {
					Analytics.logEvent("error_load_fail_post_entity");
				}
			}
			return Unit.INSTANCE;
		});
	}

	/** Reports that the post was opened; the server counts its views. */
	public final void viewPost(String key) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("key", key);
		// Fire-and-forget: the response is not read.
		ZodiacApp.getApi().post("/post/view_new", params);
	}

	public final void likePost(String key) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("key", key);
		// "positive" is always "true"; this class sends no unlike.
		params.put("positive", "true");
		ZodiacApp.getApi().post("/post/like", params);
	}

	public final void sharePost(String key) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("key", key);
		ZodiacApp.getApi().post("/post/share", params);
	}

	/** Records that the post was read to its end. */
	public final void markDone(String key) {
		// A set, so marking the same key twice has no further effect.
		this.doneKeys.add(key);
	}

	/**
	 * Pages of a gallery: the banner, then one page per paragraph image (a paragraph image needs
	 * its width and height to get a page). The ad page, when there is one, sits at this index.
	 */
	public static int countPages(List<Paragraph> paragraphs) {
		// Starts at 1 for the banner; for example 3 paragraphs, 2 with image and both sizes and 1
		// missing a width, give 3.
		int pages = 1;
		for (Paragraph p : paragraphs) {
			if (p.getImage() != null && p.getImage_width() != null && p.getImage_height() != null) {
				pages++;
			}
		}
		return pages;
	}

	/** Number of paragraphs with an image, shown on a gallery card. */
	public static int countParagraphs(List<Paragraph> paragraphs) {
		// Counts images whatever their sizes, so it can be more than countPages minus one.
		int images = 0;
		for (Paragraph p : paragraphs) {
			if (p.getImage() != null) {
				images++;
			}
		}
		return images;
	}

	/**
	 * The web link of a post: its key under /post/, as SplashActivity reads a link.
	 */
	public static String shareUrl(Post post) {
		// For example key abc gives the web URL followed by /post/abc.
		return ServerConfig.instance.getWebUrl() + "/post/" + post.getKey();
	}
}
