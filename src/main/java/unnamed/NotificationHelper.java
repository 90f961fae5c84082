/*
 * Builds and posts the app's custom-drawn push notifications for six kinds of push: horoscope,
 * post, poll, comment reply, comment like and feedback. createChannels registers one
 * high-importance channel per kind and should run before any show method, because on API 26 and
 * later the system does not show a notification whose channel does not exist. Each show method
 * follows the same path: check its inputs, build an Intent to SplashActivity carrying push extras,
 * fill a RemoteViews layout with text that the nested TextRenderer draws into bitmaps, wrap the
 * Intent in a PendingIntent, and post the result under that kind's channel and fixed id. getStyle
 * picks one of several looks for daily horoscopes from DateGate and the user's group in UserPrefs.
 * All methods share the margin field and read the context and resources from the application
 * singleton.
 */
package unnamed;

import kotlin.NoWhenBranchMatchedException;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.view.activity.SplashActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.mivelor.zodiac.R;

/**
 * Every method is static, so INSTANCE and the private constructor only provide a singleton handle
 * and keep other code from creating copies; nothing here keeps per-instance state.
 */
public final class NotificationHelper {

    public static final NotificationHelper INSTANCE = new NotificationHelper();

    /**
     * Looks for the daily horoscope notification: TYPE_E uses light colours and hides the
     * decoration image, while TYPE_A to TYPE_D share bright text and differ only in background
     * drawable.
     */
    public enum NotificationStyle {
        TYPE_A, TYPE_B, TYPE_C, TYPE_D, TYPE_E
    }

    /**
     * Read once, when the class is initialised, from the application singleton's resources, so
     * that instance must already exist before anything touches this class; every width calculation
     * below subtracts multiples of it.
     */
    private static final int margin =
            (int) ZodiacApp.Companion.getInstance().getResources().getDimension(R.dimen.margin_content_small);

    private NotificationHelper() {
    }

    /**
     * Returns TYPE_E until DateGate's check passes; after that, the user's group picks the style,
     * so the same group always gets the same look.
     */
    public static final NotificationStyle getStyle() {
        if (!DateGate.INSTANCE.isJuly2019Reached()) {
            return NotificationStyle.TYPE_E;
        }
        // Java's % keeps the sign of the left operand: group 7 gives 2 and TYPE_B, group 10 gives
        // 0 and falls to TYPE_E, and a negative group such as -3 gives -3 and also falls to
        // TYPE_E.
        int groupId = UserPrefs.INSTANCE.getGroup() % 5;
        switch (groupId) {
            case 1:
                return NotificationStyle.TYPE_A;
            case 2:
                return NotificationStyle.TYPE_B;
            case 3:
                return NotificationStyle.TYPE_C;
            case 4:
                return NotificationStyle.TYPE_D;
            default:
                return NotificationStyle.TYPE_E;
        }
    }

    /**
     * Safe to call repeatedly, for example on every start, because each channel is created only
     * when the manager reports no channel with that id; existing channels, including any settings
     * the user changed on them, are left alone.
     */
    public static final void createChannels(Context context) {
        // Notification channels only exist from API 26 on; older systems ignore the channel id
        // given to NotificationCompat.Builder, so there is nothing to register.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            // These id strings must match the ones passed to NotificationCompat.Builder in the
            // show methods below, or posting on API 26 and later targets a channel that was never
            // created.
            if (notificationManager.getNotificationChannel("notify_channel_horoscope") == null) {
                NotificationChannel channel = new NotificationChannel("notify_channel_horoscope",
                        context.getString(R.string.channel_horoscope),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            if (notificationManager.getNotificationChannel("notify_channel_post") == null) {
                NotificationChannel channel = new NotificationChannel("notify_channel_post",
                        context.getString(R.string.channel_post),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            if (notificationManager.getNotificationChannel("notify_channel_poll") == null) {
                NotificationChannel channel = new NotificationChannel("notify_channel_poll",
                        context.getString(R.string.channel_poll),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            if (notificationManager.getNotificationChannel("notify_channel_comment_reply") == null) {
                NotificationChannel channel = new NotificationChannel("notify_channel_comment_reply",
                        context.getString(R.string.channel_comment_reply),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            if (notificationManager.getNotificationChannel("notify_channel_comment_like") == null) {
                NotificationChannel channel = new NotificationChannel("notify_channel_comment_like",
                        context.getString(R.string.channel_comment_like),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
            if (notificationManager.getNotificationChannel("notify_channel_feedback") == null) {
                NotificationChannel channel = new NotificationChannel("notify_channel_feedback",
                        context.getString(R.string.channel_feedback),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posts the horoscope notification, which has the most complex look: target chooses between
     * weekly, monthly and daily layouts, and for daily targets getStyle decides colours,
     * background and which icons show. A null or empty message posts nothing. target is
     * upper-cased before any null check, so callers must pass a non-null value.
     */
    public static final void showHoroscopeNotification(String target, String message) {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        if (message == null || message.length() == 0) {
            return;
        }

        // Every show method builds the same kind of Intent; the "enter_from", "push_topic" and
        // "push_target" extras are what SplashActivity receives when the user taps the
        // notification, and FLAG_ACTIVITY_NEW_TASK is needed because the application context, not
        // an activity, starts it.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enter_from", "PUSH");
        intent.putExtra("push_topic", FcmTopicManager.SubscriptionTopic.HOROSCOPE.name());
        intent.putExtra("push_target", target);

        // RemoteViews accepts no Typeface, so the app name, time and content are drawn into
        // bitmaps by TextRenderer in the app's own fonts and set into ImageViews in this layout.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_horoscope);
        NotificationStyle style = getStyle();

        Locale locale = Locale.ROOT;
        // Locale.ROOT keeps upper-casing independent of the device language, so "week" becomes
        // "WEEK" even under locales with unusual case rules; any other value, for example "day",
        // takes the daily branches below.
        String upperCaseTarget = target.toUpperCase(locale);

        // weekly and monthly horoscopes share one look, daily ones depend on the style
        int backgroundRid;
        switch (upperCaseTarget) {
            case "WEEK":
                backgroundRid = R.drawable.notification_week_bg;
                break;
            case "MONTH":
                backgroundRid = R.drawable.notification_month_bg;
                break;
            default:
                switch (style) {
                    case TYPE_E:
                        backgroundRid = R.drawable.notification_daily_e_bg;
                        break;
                    case TYPE_A:
                        backgroundRid = R.drawable.notification_daily_a_bg;
                        break;
                    case TYPE_B:
                        backgroundRid = R.drawable.notification_daily_b_bg;
                        break;
                    case TYPE_C:
                        backgroundRid = R.drawable.notification_daily_c_bg;
                        break;
                    case TYPE_D:
                        backgroundRid = R.drawable.notification_daily_d_bg;
                        break;
                    default:
                        throw new NoWhenBranchMatchedException();
                }
        }
        customView.setImageViewResource(R.id.notification_background, backgroundRid);

        // The decoration image shows only for daily horoscopes in styles TYPE_A to TYPE_D; weekly,
        // monthly and TYPE_E all hide it.
        int decorVisibility = View.VISIBLE;
        switch (upperCaseTarget) {
            case "WEEK":
            case "MONTH":
                decorVisibility = View.GONE;
                break;
            default:
                switch (style) {
                    case TYPE_E:
                        decorVisibility = View.GONE;
                        break;
                }
        }
        customView.setViewVisibility(R.id.notification_image, decorVisibility);

        // The app name is light-coloured on the weekly, monthly and TYPE_A to TYPE_D backgrounds
        // and uses a separate colour only on the TYPE_E background.
        TextRenderer appNameRenderer = TextRenderer.INSTANCE;
        String appName = context.getString(R.string.app_name);
        int appNameColor;
        switch (upperCaseTarget) {
            case "WEEK":
            case "MONTH":
                appNameColor = AppUtils.INSTANCE.getColor(R.color.bright);
                break;
            default:
                switch (style) {
                    case TYPE_E:
                        appNameColor = AppUtils.INSTANCE.getColor(R.color.notification_light_app_name);
                        break;
                    default:
                        appNameColor = AppUtils.INSTANCE.getColor(R.color.bright);
                        break;
                }
        }
        customView.setImageViewBitmap(R.id.notification_app_name,
                appNameRenderer.renderText(appName, 11.0F, appNameColor, FontProvider.FontStyle.MEDIUM));

        // 8 is View.GONE and 0 is View.VISIBLE; each branch shows exactly one of the light or dark
        // icon and one of the light or dark dot, and only TYPE_E daily shows the light pair.
        switch (upperCaseTarget) {
            case "WEEK":
            case "MONTH":
                customView.setViewVisibility(R.id.notification_icon_light, 8);
                customView.setViewVisibility(R.id.notification_icon_dark, 0);
                customView.setViewVisibility(R.id.notification_dot_light, 8);
                customView.setViewVisibility(R.id.notification_dot_dark, 0);
                break;
            default:
                switch (style) {
                    case TYPE_E:
                        customView.setViewVisibility(R.id.notification_icon_light, 0);
                        customView.setViewVisibility(R.id.notification_icon_dark, 8);
                        customView.setViewVisibility(R.id.notification_dot_light, 0);
                        customView.setViewVisibility(R.id.notification_dot_dark, 8);
                        break;
                    default:
                        customView.setViewVisibility(R.id.notification_icon_light, 8);
                        customView.setViewVisibility(R.id.notification_icon_dark, 0);
                        customView.setViewVisibility(R.id.notification_dot_light, 8);
                        customView.setViewVisibility(R.id.notification_dot_dark, 0);
                        break;
                }
        }

        TextRenderer timeRenderer = TextRenderer.INSTANCE;
        // The time shown is the moment the notification is built, formatted in the device locale,
        // not the time the push was sent.
        String timeText = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        int timeColor;
        switch (upperCaseTarget) {
            case "WEEK":
            case "MONTH":
                timeColor = AppUtils.INSTANCE.getColor(R.color.notification_time_color);
                break;
            default:
                switch (style) {
                    case TYPE_E:
                        timeColor = AppUtils.INSTANCE.getColor(R.color.grey_text);
                        break;
                    default:
                        timeColor = AppUtils.INSTANCE.getColor(R.color.notification_time_color);
                        break;
                }
        }
        customView.setImageViewBitmap(R.id.notification_time,
                timeRenderer.renderText(timeText, 11.0F, timeColor, FontProvider.FontStyle.MEDIUM));

        // Prefix for the message text: the full month name for "MONTH", a "MMM.dd ~ MMM.dd" range
        // for "WEEK", and today's "MMM.dd" for every other target.
        String dateKey;
        switch (upperCaseTarget) {
            case "MONTH":
                dateKey = new SimpleDateFormat("MMMM", Locale.getDefault()).format(new Date());
                break;
            case "WEEK":
                // The calendar is moved to midnight and then onto the Monday and the Sunday of the
                // current week, using Monday as the first day; each formatted day comes from
                // calendar.getTime() at that point, so the order of the set calls matters.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.clear(Calendar.MINUTE);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);
                calendar.setFirstDayOfWeek(Calendar.MONDAY);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                String monday = new SimpleDateFormat("MMM.dd", Locale.getDefault()).format(calendar.getTime());
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                dateKey = monday + " ~ "
                        + new SimpleDateFormat("MMM.dd", Locale.getDefault()).format(calendar.getTime());
                break;
            default:
                dateKey = new SimpleDateFormat("MMM.dd", Locale.getDefault()).format(new Date());
                break;
        }

        TextRenderer horoscopeRenderer = TextRenderer.INSTANCE;
        // The date prefix and the message share one string, so both wrap and get truncated
        // together within the two lines allowed below.
        String content = dateKey + ": " + message;
        int contentColor;
        switch (upperCaseTarget) {
            case "WEEK":
            case "MONTH":
                contentColor = AppUtils.INSTANCE.getColor(R.color.bright);
                break;
            default:
                switch (style) {
                    case TYPE_E:
                        contentColor = AppUtils.INSTANCE.getColor(R.color.dark_text);
                        break;
                    default:
                        contentColor = AppUtils.INSTANCE.getColor(R.color.bright);
                        break;
                }
        }
        FontProvider.FontStyle contentFontStyle = FontProvider.FontStyle.MEDIUM_BOLD;
        // Widths in pixels. With a 1080 px screen and a 24 px margin, weekly, monthly and TYPE_E
        // give 1080 - 96 = 984, while the other daily styles give 1080 * 253 / 360 - 72 = 759 - 72
        // = 687; multiplying before dividing keeps the integer result from losing precision early.
        int contentWidth;
        switch (upperCaseTarget) {
            case "WEEK":
            case "MONTH":
                contentWidth = AppUtils.INSTANCE.getScreenWidth() - margin * 4;
                break;
            default:
                switch (style) {
                    case TYPE_E:
                        contentWidth = AppUtils.INSTANCE.getScreenWidth() - margin * 4;
                        break;
                    default:
                        contentWidth = AppUtils.INSTANCE.getScreenWidth() * 253 / 360 - margin * 3;
                        break;
                }
        }
        // At most two lines at 13 sp with a 0.03 em letter spacing; longer text is cut with an
        // ellipsis by renderMultiLine.
        customView.setImageViewBitmap(R.id.notification_content,
                horoscopeRenderer.renderMultiLine(content, 13.0F, contentColor,
                        contentFontStyle, contentWidth, 2, 0.03F));

        // Each notification kind uses its own request code, so FLAG_UPDATE_CURRENT only replaces
        // the extras of an earlier pending intent of the same kind; FLAG_IMMUTABLE is required on
        // newer Android versions, where every PendingIntent must state its mutability.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 9118, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 2 is RingtoneManager.TYPE_NOTIFICATION, the user's default notification sound.
        Uri uri = RingtoneManager.getDefaultUri(2);
        // setContent replaces the standard template with the custom layout; setAutoCancel removes
        // the notification once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_channel_horoscope")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(AppUtils.INSTANCE.getColor(R.color.accent))
                .setContent(customView)
                .setAutoCancel(true)
                .setSound(uri)
                .setContentIntent(pendingIntent);
        // A fixed id means a newer horoscope notification replaces an older one still on screen
        // instead of stacking next to it.
        NotificationManagerCompat.from(context).notify(118, builder.build());
    }

    /**
     * Posts a post notification with a downloaded image. It posts nothing when target, title or
     * content is null or empty; gallery is only passed on to SplashActivity as the "push_gallery"
     * extra.
     */
    public static final void showPostNotification(String target, String title, String content,
                                           String image, boolean gallery) {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();

        if (context == null) {
            return;
        }

        if (target == null || target.length() == 0) {
            return;
        }
        if (title == null || title.length() == 0) {
            return;
        }
        if (content == null || content.length() == 0) {
            return;
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enter_from", "PUSH");
        intent.putExtra("push_topic", FcmTopicManager.SubscriptionTopic.POST.name());
        intent.putExtra("push_target", target);
        intent.putExtra("push_gallery", gallery);

        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_post);
        // Both colours are looked up once and reused for the app name, the time and the content
        // below.
        int blackColor = AppUtils.INSTANCE.getColor(R.color.bright);
        int timeColor = AppUtils.INSTANCE.getColor(R.color.notification_time_color);
        TextRenderer appRenderer = TextRenderer.INSTANCE;
        String appNameKey = context.getString(R.string.app_name);
        customView.setImageViewBitmap(R.id.notification_app_name,
                appRenderer.renderText(appNameKey, 11.0F, blackColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer dateRenderer = TextRenderer.INSTANCE;
        String dateKey = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        customView.setImageViewBitmap(R.id.notification_time,
                dateRenderer.renderText(dateKey, 11.0F, timeColor, FontProvider.FontStyle.MEDIUM));
        // Passing mask 64 sets bit 0x40, so renderMultiLineDefault ignores the 0.0F argument and
        // always renders with letter spacing 0; content gets at most two lines at 14 sp across the
        // full inner width.
        customView.setImageViewBitmap(R.id.notification_content,
                TextRenderer.renderMultiLineDefault(TextRenderer.INSTANCE, content, 14.0F, blackColor,
                        FontProvider.FontStyle.MEDIUM,
                        AppUtils.INSTANCE.getScreenWidth() - margin * 4, 2, 0.0F,
                        64, null));
        int imageWidth = AppUtils.INSTANCE.getScreenWidth() - margin * 4;
        // The image gets a 16:9 box; for a width of 984 px the height is 984 * 9 / 16 = 553 after
        // integer division.
        int imageHeight = imageWidth * 9 / 16;
        Bitmap imageBitmap;
        try {
            // get() blocks the calling thread until the image is downloaded and decoded at the
            // requested size, so this method must not run on the main thread; the URL is the
            // server's image base followed by the image argument.
            imageBitmap = RequestManagers.getGlideRequestManager(context)
                    .asBitmap()
                    .load(ServerConfig.instance.getImageUrl() + image)
                    .submit(imageWidth, imageHeight).get();
        } catch (Exception e) {
            // Any failure, such as a network error, a decode error or an interrupted wait, falls
            // back to the bundled image, so the notification is still posted without the
            // downloaded picture.
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image_fallback);
        }
        customView.setImageViewBitmap(R.id.notification_image, imageBitmap);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 9125, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri uri = RingtoneManager.getDefaultUri(2);
        // Unlike the horoscope notification, this builder also calls setDefaults(4), which is
        // NotificationCompat.DEFAULT_LIGHTS, so the default notification light is requested in
        // addition to the explicit sound.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_channel_post")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(AppUtils.INSTANCE.getColor(R.color.accent))
                .setContent(customView)
                .setSound(uri)
                .setDefaults(4)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Fixed id, so a new post notification replaces the previous one instead of adding
        // another.
        NotificationManagerCompat.from(context).notify(125, builder.build());
    }

    /**
     * Same flow as the post notification, but the text comes from a string resource rather than
     * from the push, so only target is checked; image is loaded the same way and falls back to the
     * bundled picture on failure.
     */
    public static final void showPollNotification(String target, String image) {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        if (target == null || target.length() == 0) {
            return;
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enter_from", "PUSH");
        intent.putExtra("push_topic", FcmTopicManager.SubscriptionTopic.POLL.name());
        intent.putExtra("push_target", target);

        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_poll);
        int blackColor = AppUtils.INSTANCE.getColor(R.color.bright);
        int timeColor = AppUtils.INSTANCE.getColor(R.color.notification_time_color);
        TextRenderer appRenderer = TextRenderer.INSTANCE;
        String appNameKey = context.getString(R.string.app_name);
        customView.setImageViewBitmap(R.id.notification_app_name,
                appRenderer.renderText(appNameKey, 11.0F, blackColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer dateRenderer = TextRenderer.INSTANCE;
        String dateKey = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        customView.setImageViewBitmap(R.id.notification_time,
                dateRenderer.renderText(dateKey, 11.0F, timeColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer contentRenderer = TextRenderer.INSTANCE;
        // The poll text is fixed and localised through resources, so every poll notification reads
        // the same and only the image and target differ.
        String contentKey = context.getString(R.string.push_poll_content);
        customView.setImageViewBitmap(R.id.notification_content,
                TextRenderer.renderMultiLineDefault(contentRenderer, contentKey, 14.0F, blackColor,
                        FontProvider.FontStyle.MEDIUM,
                        AppUtils.INSTANCE.getScreenWidth() - margin * 4, 2, 0.0F,
                        64, null));
        int imageWidth = AppUtils.INSTANCE.getScreenWidth() - margin * 4;
        int imageHeight = imageWidth * 9 / 16;
        Bitmap imageBitmap;
        try {
            // Blocks until the download finishes, like the post notification, so callers must run
            // this off the main thread.
            imageBitmap = RequestManagers.getGlideRequestManager(context)
                    .asBitmap()
                    .load(ServerConfig.instance.getImageUrl() + image)
                    .submit(imageWidth, imageHeight)
                    .get();
        } catch (Exception e) {
            imageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_image_fallback);
        }
        customView.setImageViewBitmap(R.id.notification_image, imageBitmap);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 9135, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri uri = RingtoneManager.getDefaultUri(2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_channel_poll")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(AppUtils.INSTANCE.getColor(R.color.accent))
                .setContent(customView)
                .setSound(uri)
                .setDefaults(4)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Fixed poll id, so a new poll notification replaces the previous one.
        NotificationManagerCompat.from(context).notify(135, builder.build());
    }

    /**
     * Posts the comment-reply notification, which takes no input: the text, icon and background
     * all come from resources and no "push_target" extra is added.
     */
    public static final void showCommentReplyNotification() {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enter_from", "PUSH");
        intent.putExtra("push_topic", FcmTopicManager.SubscriptionTopic.COMMENT_REPLY.name());

        // notification_comment is shared with the comment-like notification; only the background
        // and icon drawables set here tell the two apart.
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_comment);
        customView.setImageViewResource(R.id.notification_background, R.drawable.notification_reply_bg);
        customView.setImageViewResource(R.id.notification_image, R.drawable.notification_reply_icon);
        int blackColor = AppUtils.INSTANCE.getColor(R.color.bright);
        int timeColor = AppUtils.INSTANCE.getColor(R.color.notification_time_color);
        TextRenderer appRenderer = TextRenderer.INSTANCE;
        String appNameKey = context.getString(R.string.app_name);
        customView.setImageViewBitmap(R.id.notification_app_name,
                appRenderer.renderText(appNameKey, 11.0F, blackColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer dateRenderer = TextRenderer.INSTANCE;
        String dateKey = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        customView.setImageViewBitmap(R.id.notification_time,
                dateRenderer.renderText(dateKey, 11.0F, timeColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer contentRenderer = TextRenderer.INSTANCE;
        String contentKey = context.getString(R.string.push_comment_reply_content);
        // Content is limited to three quarters of the inner width, which leaves room for the icon;
        // with an inner width of 984 px that is 984 * 3 / 4 = 738 px.
        customView.setImageViewBitmap(R.id.notification_content,
                TextRenderer.renderMultiLineDefault(contentRenderer, contentKey, 14.0F, blackColor,
                        FontProvider.FontStyle.MEDIUM,
                        (AppUtils.INSTANCE.getScreenWidth() - margin * 4) * 3 / 4,
                        2, 0.0F,
                        64, null));
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 9325, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri uri = RingtoneManager.getDefaultUri(2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_channel_comment_reply")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(AppUtils.INSTANCE.getColor(R.color.accent))
                .setContent(customView)
                .setSound(uri)
                .setDefaults(4)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Separate id from the comment-like notification, so a reply and a like can be on screen
        // at the same time, but a new reply replaces an older one.
        NotificationManagerCompat.from(context).notify(325, builder.build());
    }

    /**
     * Mirror of showCommentReplyNotification with the like background, icon, text, channel,
     * request code and id; any change to the shared layout affects both.
     */
    public static final void showCommentLikeNotification() {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enter_from", "PUSH");
        intent.putExtra("push_topic", FcmTopicManager.SubscriptionTopic.COMMENT_LIKE.name());

        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_comment);
        customView.setImageViewResource(R.id.notification_background, R.drawable.notification_like_bg);
        customView.setImageViewResource(R.id.notification_image, R.drawable.notification_like_icon);
        int blackColor = AppUtils.INSTANCE.getColor(R.color.bright);
        int timeColor = AppUtils.INSTANCE.getColor(R.color.notification_time_color);
        TextRenderer appRenderer = TextRenderer.INSTANCE;
        String appNameKey = context.getString(R.string.app_name);
        customView.setImageViewBitmap(R.id.notification_app_name,
                appRenderer.renderText(appNameKey, 11.0F, blackColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer dateRenderer = TextRenderer.INSTANCE;
        String dateKey = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        customView.setImageViewBitmap(R.id.notification_time,
                dateRenderer.renderText(dateKey, 11.0F, timeColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer contentRenderer = TextRenderer.INSTANCE;
        String contentKey = context.getString(R.string.push_comment_like_content);
        customView.setImageViewBitmap(R.id.notification_content,
                TextRenderer.renderMultiLineDefault(contentRenderer, contentKey, 14.0F, blackColor,
                        FontProvider.FontStyle.MEDIUM,
                        (AppUtils.INSTANCE.getScreenWidth() - margin * 4) * 3 / 4,
                        2, 0.0F,
                        64, null));
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 9335, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri uri = RingtoneManager.getDefaultUri(2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_channel_comment_like")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(AppUtils.INSTANCE.getColor(R.color.accent))
                .setContent(customView)
                .setSound(uri)
                .setDefaults(4)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Fixed like id, so repeated likes keep a single notification on screen.
        NotificationManagerCompat.from(context).notify(335, builder.build());
    }

    /**
     * Posts the feedback notification from fixed resources, using its own layout and the same
     * three-quarter content width as the comment notifications.
     */
    public static final void showFeedbackNotification() {
        Context context = ZodiacApp.Companion.getInstance().getApplicationContext();
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("enter_from", "PUSH");
        intent.putExtra("push_topic", FcmTopicManager.SubscriptionTopic.FEEDBACK.name());

        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_feedback);
        int blackColor = AppUtils.INSTANCE.getColor(R.color.bright);
        int timeColor = AppUtils.INSTANCE.getColor(R.color.notification_time_color);
        TextRenderer appRenderer = TextRenderer.INSTANCE;
        String appNameKey = context.getString(R.string.app_name);
        customView.setImageViewBitmap(R.id.notification_app_name,
                appRenderer.renderText(appNameKey, 11.0F, blackColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer dateRenderer = TextRenderer.INSTANCE;
        String dateKey = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        customView.setImageViewBitmap(R.id.notification_time,
                dateRenderer.renderText(dateKey, 11.0F, timeColor, FontProvider.FontStyle.MEDIUM));
        TextRenderer contentRenderer = TextRenderer.INSTANCE;
        String contentKey = context.getString(R.string.push_feedback_content);
        // Mask 64 again forces letter spacing to 0, and the text is limited to two lines at 14 sp
        // within three quarters of the inner width.
        customView.setImageViewBitmap(R.id.notification_content,
                TextRenderer.renderMultiLineDefault(contentRenderer, contentKey, 14.0F, blackColor,
                        FontProvider.FontStyle.MEDIUM,
                        (AppUtils.INSTANCE.getScreenWidth() - margin * 4) * 3 / 4,
                        2, 0.0F,
                        64, null));
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 9340, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri uri = RingtoneManager.getDefaultUri(2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_channel_feedback")
                .setSmallIcon(R.drawable.ic_notification_small)
                .setColor(AppUtils.INSTANCE.getColor(R.color.accent))
                .setContent(customView)
                .setSound(uri)
                .setDefaults(4)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Fixed feedback id, so a newer feedback notification replaces an older one.
        NotificationManagerCompat.from(context).notify(340, builder.build());
    }

    /**
     * Turns strings into bitmaps that RemoteViews can show: renderText draws one unwrapped line
     * sized to the text, and renderMultiLine lays text out in a detached TextView to get wrapping
     * and ellipsis at a fixed width.
     */
    static final class TextRenderer {

        public static final TextRenderer INSTANCE = new TextRenderer();

        private TextRenderer() {
        }

        // bit 0x40 of the mask means the letter spacing argument was left out
        public static Bitmap renderMultiLineDefault(TextRenderer textRenderer,
                                                    String text,
                                                    float sizeSp,
                                                    int color,
                                                    FontProvider.FontStyle fontStyle,
                                                    int maxWidth,
                                                    int maxLines,
                                                    float letterSpacing,
                                                    int mask, Object marker) {
            // With mask 64, as every caller in this class passes, 64 & 0x40 is non-zero and letter
            // spacing becomes 0.0F; the marker argument is never read.
            return textRenderer.renderMultiLine(text, sizeSp, color, fontStyle, maxWidth, maxLines,
                    (mask & 0x40) != 0 ? 0.0F : letterSpacing);
        }

        // scales by the screen density, but never by less than 3
        private final float dpToPx(float dp) {
            Resources resources = ZodiacApp.Companion.getInstance().getResources();
            float scale = resources.getDisplayMetrics().density;
            // With density 2.0 the factor is raised to 3, so 11 sp becomes 33 px; with density 3.5
            // the factor stays, and 11 sp becomes 38.5 px.
            return dp * Math.max(scale, 3.0F);
        }

        /**
         * Produces a bitmap exactly as wide as the measured text and one line high, with a
         * transparent background, so the layout's ImageView can place it like a text view.
         */
        public final Bitmap renderText(String text, float sizeSp,
                                       int color, FontProvider.FontStyle fontStyle) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setTextSize(dpToPx(sizeSp));
            paint.setTypeface(FontProvider.INSTANCE.getTypeface(fontStyle));
            paint.setColor(color);
            // ascent() is negative, so its negation is the distance from the top to the baseline;
            // with ascent -30 and descent 8 the baseline is 30 and the height is (int) (8 + 30 +
            // 0.5) = 38.
            float baseline = -paint.ascent();
            int width = (int) (paint.measureText(text) + 0.5F);
            int height = (int) (paint.descent() + baseline + 0.5F);
            Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            // Drawing at x 0 with left alignment and at y baseline puts the top of the tallest
            // glyphs at the top edge of the bitmap.
            canvas.drawText(text, 0.0F, baseline, paint);
            return image;
        }

        /**
         * Creates a bitmap of maxWidth by maxLines line heights, lays the text out in a TextView
         * measured to exactly that size, and shrinks the bitmap when fewer lines are used, so
         * short text does not leave an empty band below it.
         */
        public final Bitmap renderMultiLine(String text, float sizeSp, int color, FontProvider.FontStyle fontStyle,
                                            int maxWidth, int maxLines, float letterSpacing) {
            // This Paint is never drawn with; it is set up like the TextView only to get the
            // ascent and descent used to compute line height.
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setAntiAlias(true);
            paint.setTextSize(dpToPx(sizeSp));
            paint.setTypeface(FontProvider.INSTANCE.getTypeface(fontStyle));
            paint.setLetterSpacing(letterSpacing);
            Context viewContext = ZodiacApp.Companion.getInstance().getApplicationContext();
            // The TextView is never attached to a window; measure and layout are called by hand
            // and draw paints it onto the canvas directly.
            TextView textView = new TextView(viewContext);
            textView.setText(text);
            textView.setTextSize(0, dpToPx(sizeSp));
            textView.setTypeface(FontProvider.INSTANCE.getTypeface(fontStyle));
            // With maxLines and END ellipsizing, text that does not fit ends in an ellipsis on the
            // last allowed line instead of growing the view.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(color);
            textView.setMaxLines(maxLines);
            textView.setIncludeFontPadding(false);
            textView.setLetterSpacing(letterSpacing);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
            textView.setLayoutParams(params);

            float baseline = -paint.ascent();
            // The cast applies before the multiplication, so each line is rounded first: a line
            // height of 37.6 becomes (int) 38.1 = 38, and two lines give 76.
            int height = (int) (paint.descent() + baseline + 0.5F) * maxLines;
            Bitmap bitmap = Bitmap.createBitmap(maxWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // EXACTLY measure specs force the TextView to the bitmap's size, so wrapping happens
            // at maxWidth and getLineCount reflects that width.
            textView.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
            textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
            // shrink the bitmap to the lines actually used
            if (textView.getLineCount() < maxLines) {
                // Rebuilds the bitmap with a smaller height and measures and lays out the TextView
                // again, because the old layout was sized to the taller bitmap.
                height = (int) (baseline + paint.descent() + 0.5F) * textView.getLineCount();
                bitmap = Bitmap.createBitmap(maxWidth, height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(bitmap);
                textView.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
                textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
            }
            // Draws onto whichever canvas is current, either the original full-height bitmap or
            // the smaller one built in the branch above.
            textView.draw(canvas);
            return bitmap;
        }
    }
}
