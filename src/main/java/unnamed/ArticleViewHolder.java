/*
 * Fills a recycled article item from a Post: a 16:9 banner, a title, an optional subtitle, an
 * author row, one inflated view per paragraph, and a share button. Text sizes follow the user's
 * font-size preference, which is read once per bind. Every image is sized from the item width
 * passed to the constructor, minus the small content margin on both sides. Containers that receive
 * views are emptied first, so a reused holder never keeps an earlier article's content, and the
 * share button calls the supplied function.
 */
package unnamed;

import com.mivelor.zodiac.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivelor.zodiac.model.article.Paragraph;
import com.mivelor.zodiac.model.article.Post;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ArticleViewHolder extends BaseViewHolder {
    
    /**
     * Item width in pixels, given by the creator; bind derives every image width from it.
     */
    private final int width;

    
    public ArticleViewHolder(View view, int width) {
        super(view);
        this.width = width;
    }

    public final void bind(Post article, Function0<Unit> click) {
        Context context = getView().getContext();
        float margin = context.getResources()
                .getDimension(R.dimen.margin_content_small);
        // The margin is taken off both sides; for example, width 1080 and margin 32 give 1016.
        int imageWidth = (int)((float)this.width - margin * (float)2);
        // Integer 16:9 height: 1016 * 9 / 16 = 571, with the fraction dropped.
        int imageHeight = imageWidth * 9 / 16;
        context = getView().getContext();
        ImageCardView bannerView = new ImageCardView(context, imageWidth, imageHeight,
                ImageCardView.CornerStyle.LARGE, false, false, () -> Unit.INSTANCE);
        bannerView.load(article.getBanner());
        ViewGroup bannerGroup = (ViewGroup)this.findView(R.id.article_banner);
        // Emptying first stops a recycled holder from stacking the previous article's banner
        // beside the new one.
        bannerGroup.removeAllViews();
        bannerGroup.addView((View)bannerView);
        // Read once and reused by every switch below, so a single bind never mixes two preference
        // values.
        FontSize fontSize = UserPrefs.INSTANCE.getFontSize();
        TextView titleView = (TextView)this.findView(R.id.article_title);
        float size;
        switch (fontSize) {
            case NORMAL:
                size = 20.0F;
                break;
            case LARGE:
                size = 24.0F;
                break;
            case XLARGE:
                size = 37.0F;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Unit 1 is TypedValue.COMPLEX_UNIT_SP, so the sizes in these switches are scaled pixels;
        // for example, LARGE gives a 24sp title and a 20sp subtitle.
        titleView.setTextSize(1, size);
        titleView.setText(article.getTitle());
        TextView subtitleView = (TextView)this.findView(R.id.article_subtitle);
        switch (fontSize) {
            case NORMAL:
                size = 16.0F;
                break;
            case LARGE:
                size = 20.0F;
                break;
            case XLARGE:
                size = 24.0F;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        subtitleView.setTextSize(1, size);
        // A subtitle hidden for an earlier article is shown again in a recycled holder when a
        // later article has one.
        if (article.getSubtitle() == null) {
            ViewUtilsKt.hide(subtitleView);
        } else {
            ViewUtilsKt.show(subtitleView);
            subtitleView.setText(article.getSubtitle());
        }

        ViewGroup authorGroup = (ViewGroup)this.findView(R.id.article_info);
        CharSequence author = (CharSequence)article.getAuthor();
        // The author row is shown only when both author and avatar are non-empty; if either is
        // null or empty, the whole row is hidden, time included.
        if (author != null && author.length() != 0) {
            CharSequence avatar = (CharSequence)article.getAvatar();
            if (avatar != null && avatar.length() != 0) {
                ViewUtilsKt.show(authorGroup);
                ((TextView)this.findView(R.id.article_author)).setText(article.getAuthor());
                AppUtils.INSTANCE.loadImage((ImageView)this.findView(R.id.article_avatar), article.getAvatar(), () -> Unit.INSTANCE, () -> Unit.INSTANCE);
                ((TextView)this.findView(R.id.article_time)).setText((CharSequence)AppUtils.INSTANCE.getRelativeTimeFromString(article.getAvailable()));
            } else {
                ViewUtilsKt.hide(authorGroup);
            }
        } else {
            ViewUtilsKt.hide(authorGroup);
        }

        ViewGroup paragraphGroup = (ViewGroup)this.findView(R.id.article_paragraphs);
        // Paragraph views are rebuilt from scratch on every bind, so nothing carries over from a
        // recycled article.
        paragraphGroup.removeAllViews();
        for (Paragraph paragraph : article.getParagraphs()) {
            // With a null root, the layout_* attributes on the inflated root are not resolved
            // against this group.
            View paragraphView = LayoutInflater.from(this.getView().getContext())
                    .inflate(R.layout.item_paragraph, (ViewGroup)null, false);
            paragraphView.setBackgroundColor(AppUtils.INSTANCE.getColor(R.color.transparent));
            paragraphGroup.addView(paragraphView);
            TextView textView;
            float textSize;
            // A null head or body leaves that view as the inflated layout has it; only the
            // non-null parts are shown and sized.
            if (paragraph.getHead() != null) {
                textView = (TextView)paragraphView.findViewById(R.id.paragraph_title);
                ViewUtilsKt.show(textView);
                textView.setText(paragraph.getHead());
                switch (fontSize) {
                    case NORMAL:
                        textSize = 18.0F;
                        break;
                    case LARGE:
                        textSize = 24.0F;
                        break;
                    case XLARGE:
                        textSize = 27.0F;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                textView.setTextSize(1, textSize);
            }

            if (paragraph.getBody() != null) {
                textView = (TextView)paragraphView.findViewById(R.id.paragraph_body);
                ViewUtilsKt.show(textView);
                textView.setText(paragraph.getBody());
                switch (fontSize) {
                    case NORMAL:
                        textSize = 16.0F;
                        break;
                    case LARGE:
                        textSize = 20.0F;
                        break;
                    case XLARGE:
                        textSize = 24.0F;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }

                textView.setTextSize(1, textSize);
            }

            if (paragraph.getImage() != null) {
                LinearLayout holder = (LinearLayout)paragraphView.findViewById(R.id.paragraph_image);
                ViewUtilsKt.show(holder);
                // keep the image's aspect ratio when its size is known
                int height;
                // Scales a known image to the content width; for example, an 800x600 image at
                // width 1016 gets 600 * 1016 / 800 = 762. Without both dimensions, the banner's
                // 16:9 height is used.
                if (paragraph.getImage_width() != null && paragraph.getImage_height() != null) {
                    height = paragraph.getImage_height().intValue() * imageWidth / paragraph.getImage_width().intValue();
                } else {
                    height = imageHeight;
                }

                Context holderContext = holder.getContext();
                ImageCardView imageView = new ImageCardView(holderContext, imageWidth, height,
                        ImageCardView.CornerStyle.LARGE, false, false, () -> Unit.INSTANCE);
                // Removes whatever the layout placed in the image holder, so only this card
                // remains.
                holder.removeAllViews();
                holder.addView((View)imageView);
                imageView.load(paragraph.getImage());
            }
        }

        // Set on every bind, so the button always calls the function given for the article now
        // shown.
        this.findView(R.id.article_share_button).setOnClickListener((View.OnClickListener)(new ArticleClickListener(click)));
    }

}
