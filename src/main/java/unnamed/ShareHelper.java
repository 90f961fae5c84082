/*
 * Publishes a page to the Firebase app index and, once indexing succeeds, records a view action
 * through ShareCallback. The public methods build a title, a web URL under ServerConfig's base,
 * and an optional image and description, then pass them all to shareContent.
 */
package unnamed;

import android.content.Context;

import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.model.article.Post;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ShareHelper {

    public static final ShareHelper instance = new ShareHelper();

    private ShareHelper() {
        super();
    }

    public final void shareWeeklyHoroscope() {
        String title = "Your Horoscope for This Week";
        shareContent(title, ServerConfig.instance.getWebUrl() + "/horoscope/week", null, null);
    }

    public final void shareArticle(@NotNull final Post article) {
        String title = article.getTitle();
        // The key's text before the first underscore becomes the URL slug, e.g. key "abc_2" gives
        // /post/abc; split always yields at least one part, so first cannot fail.
        String kwlist = CollectionsKt.first(StringsKt.split(article.getKey(), new String[]{"_"}, false, 0));
        shareContent(title, ServerConfig.instance.getWebUrl() + "/post/" + kwlist,
                ServerConfig.instance.getImageUrl() + article.getBanner(), article.getSubtitle());
    }

    private void shareContent(@NotNull final String title, @NotNull final String url,
                              @Nullable final String image, @Nullable final String description) {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        final String packageName = context.getPackageName();
        try {
            Indexable.Builder content = new Indexable.Builder()
                    .setName(title)
                    .setUrl(url + "?source=index&app=" + packageName);
            // Image and description are set only when given, so the weekly horoscope share indexes
            // just the name and URL.
            if (image != null) {
                content = content.setImage(image);
            }
            if (description != null) {
                content = content.setDescription(description);
            }
            FirebaseAppIndex.getInstance().update(content.build())
                    .addOnSuccessListener(new ShareCallback(title, url));
        } catch (Exception e) {
            Analytics.INSTANCE.logException(e);
        }
    }
}
