/*
 * Pairs a SignPosition with a Post array; the array is kept and returned by reference, so element
 * changes are shared.
 */
package unnamed;

import com.mivelor.zodiac.model.article.Post;

import org.jetbrains.annotations.NotNull;

public final class PostListHolder {

    private final SignPosition position;
    private final Post[] posts;

    public PostListHolder(@NotNull SignPosition position, @NotNull Post[] posts) {
        this.position = position;
        this.posts = posts;
    }

    @NotNull
    public final Post[] getPosts() {
        return posts;
    }
}
