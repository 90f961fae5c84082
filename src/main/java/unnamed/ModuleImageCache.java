package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.mivelor.zodiac.R;
import com.mivelor.zodiac.ZodiacApp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Singleton that keeps module images under files/module, checks each file against a SHA-1 table,
 * and falls back to loading from the image server while a fresh copy is fetched in the background.
 */
public final class ModuleImageCache {

    public static final ModuleImageCache INSTANCE = new ModuleImageCache();

    /**
     * Expected lowercase hex SHA-1 per file name. A name missing from this table is never treated
     * as valid, so its file is downloaded again on every load.
     */
    private static final Map<String, String> moduleChecksums = MapUtils.mapOf(
            Tuples.to("compatible_holder_focused.gif", "2d33c3c851698cce025062a26d3c844587040622"),
            Tuples.to("compatible_holder_freeze.png", "4e17c1774c280a915d034c3bac73ceae15722d62"),
            Tuples.to("compatible_star_full.png", "c2e09523d8a10e1140a60354ec887879dd3dcfdf"),
            Tuples.to("compatible_star_half.png", "e3b5ceba090892d2f15019e2f70f67d8aa4c9a91"),
            Tuples.to("compatible_star_none.png", "d29b21640310cd737a02d675247d39673c53fe08"),
            Tuples.to("compatible_vs_image.png", "635176c6d2c7a3bfdc7da4e7fc7e7189de9660f4"),
            Tuples.to("fortune_cookie_bg.jpg", "5b660cb0a678de65a89020db7c37ee48e95c7558"),
            Tuples.to("fortune_cookie_full.png", "388e3cb19fb93f94fb55dec673a8b3411771c4f4"),
            Tuples.to("fortune_cookie_full_ad.png", "a6ec5aa725196b11d7fc989327810d56a46b678b"),
            Tuples.to("fortune_cookie_left.png", "aa766719835646e0f35eb3ff77ac4e5650d3ac4d"),
            Tuples.to("fortune_cookie_left_shadow.png", "302f0ae2a209b190c7d6fa003ee8b5d629141354"),
            Tuples.to("fortune_cookie_paper.png", "e0be70d61086e265eefe1cee9f5f92cbd84ddddc"),
            Tuples.to("fortune_cookie_piece_1.png", "a7502ad03edf9ce3122e1e993c0a0006ad0b72df"),
            Tuples.to("fortune_cookie_piece_2.png", "ce0fad02051bd03452e9d24232947fba18aa1484"),
            Tuples.to("fortune_cookie_piece_3.png", "3bc54b11592e4f33fa1445efa1795ab35a84ecb2"),
            Tuples.to("fortune_cookie_piece_4.png", "e88537f9eaa51b3019b3c94b65571e2c354d5db3"),
            Tuples.to("fortune_cookie_right.png", "89a6139f9ad9bd9aced81df3f6e36b2e5ecee94a"),
            Tuples.to("fortune_cookie_right_shadow.png", "6c561eb3f251b9066c8bdad64fe6d02bd1a4bafb"),
            Tuples.to("magic_ball_answer_1.png", "089648d507c294493cfeba63f47fd3607e4971c3"),
            Tuples.to("magic_ball_answer_10.png", "0b590e28fda89b3f8d0ef0c6393ecef9964d9a27"),
            Tuples.to("magic_ball_answer_11.png", "ca87d9d6988f3ce05eaf214e5cd4b9dc78109d40"),
            Tuples.to("magic_ball_answer_12.png", "95d2fde7bf663b91cc5239e755efa5e74803a4be"),
            Tuples.to("magic_ball_answer_13.png", "d20b090cef4b56db278388e135a5bd9fae9b4403"),
            Tuples.to("magic_ball_answer_14.png", "10548d703161a5d3373aeea10b114c0c776e08f6"),
            Tuples.to("magic_ball_answer_15.png", "b7a14101536ba1e4f01d668cb284aade867ca907"),
            Tuples.to("magic_ball_answer_16.png", "63d919eb06eff594d28849920648dd971b835662"),
            Tuples.to("magic_ball_answer_17.png", "8a0d610a9c6fc424a157688455173fcd68bfda2d"),
            Tuples.to("magic_ball_answer_18.png", "d440eed6d191c179eade9dea6b014fc696f2f82a"),
            Tuples.to("magic_ball_answer_19.png", "00fad7c80be2520748d377be2b2da1cd6afec80c"),
            Tuples.to("magic_ball_answer_2.png", "2db8b06039d8f901185cfba865b72d099ce4bb10"),
            Tuples.to("magic_ball_answer_3.png", "b28fef9af2260231d51fa765755b30a479b1cbb3"),
            Tuples.to("magic_ball_answer_4.png", "6c42d7de4945422b7823edb2a29f702544f18743"),
            Tuples.to("magic_ball_answer_5.png", "e365f65050e9b704dd84e1d46f546b1d8a1310bb"),
            Tuples.to("magic_ball_answer_6.png", "e9a4fbd1b56601fce4b8aec50a11288998a84616"),
            Tuples.to("magic_ball_answer_7.png", "a90c3596ec05596eb993bc88b0cbb546dce0e9fe"),
            Tuples.to("magic_ball_answer_8.png", "fc2759fb43c803ce1eaa3486e96922a1876926ce"),
            Tuples.to("magic_ball_answer_9.png", "c6c608d3f2559db8c5bb05ce0fcabf2f68cf9301"),
            Tuples.to("magic_ball_back.jpg", "c4e1584a26f278f8560374d6852e3340b697f2b5"),
            Tuples.to("magic_ball_front.jpg", "4ee14958546567d46be6b01725c00b7fe71865bc"),
            Tuples.to("tarot_bg.png", "f49180c8554de9d4293ac9f13b5e61179c4de849"),
            Tuples.to("tarot_bg_light.png", "2d6f055cef666a1b1cf79bb3192bab7c30533747"),
            Tuples.to("tarot_card_1.jpg", "299d94d885824c5ed9160eefcf09bd5638f33620"),
            Tuples.to("tarot_card_10.jpg", "0b8ef4a6c122f2060fdba234a35d901095f43c1c"),
            Tuples.to("tarot_card_11.jpg", "6d0e34cdd4f9966d8a91557dfe56f5183b9e37eb"),
            Tuples.to("tarot_card_12.jpg", "50010cee813a7dc320d33a28735809ed2b212b8e"),
            Tuples.to("tarot_card_13.jpg", "875107f03f396de92e0088f4e958c2ab3e0919a2"),
            Tuples.to("tarot_card_14.jpg", "ff895a6df1ce7c39345c2bfaaf44e379721fae67"),
            Tuples.to("tarot_card_15.jpg", "226d4bdded9b9b4cdbb8da6ec3090a9b32227686"),
            Tuples.to("tarot_card_16.jpg", "90505ca6f9e0b71fb189bf02b56ce77f9d830b88"),
            Tuples.to("tarot_card_17.jpg", "69eed99a9f527f022bba553ce4c656fbff581629"),
            Tuples.to("tarot_card_18.jpg", "e9be2342d7793a5bafe77430ef5f773a1c237d53"),
            Tuples.to("tarot_card_19.jpg", "c769d1c08b06d3d8ef74af51728be640f18aa0b2"),
            Tuples.to("tarot_card_2.jpg", "175702eb13ff47614cc8a1df69898770d329b05a"),
            Tuples.to("tarot_card_20.jpg", "641e6860867e45d8e14838162867a522e1b312a6"),
            Tuples.to("tarot_card_21.jpg", "0c3e89aaab33c1e70bda5e72585961982fc4dd5f"),
            Tuples.to("tarot_card_22.jpg", "5c1f67e9d505e674597bdd99ad39f01337ba3068"),
            Tuples.to("tarot_card_3.jpg", "6af158f10df063a2061a758889f5a6db4f9cfbc0"),
            Tuples.to("tarot_card_4.jpg", "a617e3e302c778384d3112b0339a544b4135e051"),
            Tuples.to("tarot_card_5.jpg", "5bfd9d5d67849ea58e1414c064443e44e7af2076"),
            Tuples.to("tarot_card_6.jpg", "9cb92a49e69fe246f3c63a2e95f1723f8f5369ee"),
            Tuples.to("tarot_card_7.jpg", "86e97133573486f40606dcd981ae0c95442ea003"),
            Tuples.to("tarot_card_8.jpg", "73c780be9ff7470aa025bfa4d05951d169cf0f85"),
            Tuples.to("tarot_card_9.jpg", "93b5489b4ac2b1f22f2c75e4474be2f0017286cb"),
            Tuples.to("tarot_card_back.png", "7cbfc6b6aecfc8d96ea218232fd5bf13e7324d8c"),
            Tuples.to("tarot_card_bg.png", "6714beafba3cf4341709bd7f0fd3aa8988547310"),
            Tuples.to("wishv2_button_list.webp", "1ca9674777ae0eb82c18f52a06182d65f219b3ad"),
            Tuples.to("wishv2_button_make_wish.webp", "97f6a3dca16ca874798ac6cb57cc2a2f2cec68bb"),
            Tuples.to("wishv2_button_next.webp", "9c7d3d239105fdac1a54f608099026e00290a4d3"),
            Tuples.to("wishv2_button_next_long.webp", "aae51a6d42805485835d71033adf7e8e1f59ec82"),
            Tuples.to("wishv2_button_post.webp", "ff547b58fb440c20192ca0933cecf8f944edae44"),
            Tuples.to("wishv2_button_post_long.webp", "e9e552c1b96e55db41ea5acfd29515ba11800d7d"),
            Tuples.to("wishv2_coin_copper.png", "32be0358ef5a0f86c88348c63c641f966e655177"),
            Tuples.to("wishv2_coin_copper_back.png", "4821fef7436be9df03027a1061e4abe9c6536550"),
            Tuples.to("wishv2_coin_gold.png", "1bc6fafbd31b52382a99b8fdcbb0746e9174f953"),
            Tuples.to("wishv2_coin_gold_back.png", "eb149c8b6c8ccc3a4bcb8e91dd992628861df41c"),
            Tuples.to("wishv2_coin_silver.png", "5c2927d45ecb7db24d42ba5cd0e0754ba587b4b1"),
            Tuples.to("wishv2_coin_silver_back.png", "fe8e11eb7db272fdd57a386454adbf590da8342b"),
            Tuples.to("wishv2_crown.webp", "499274b39501dc4dc09eabc12c6bd9fc29dc19b8"),
            Tuples.to("wishv2_empty.webp", "8dffaf66df196dbfc7b9cdd670fc5e8ce7b3f4f8"),
            Tuples.to("wishv2_fountain_bg.webp", "a54d19d15618be5cd35712e2c467bf098119a0e8"),
            Tuples.to("wishv2_full_bg.webp", "228e84fb9340dba9910aefb4f875ecc05711bb4a"),
            Tuples.to("wishv2_p1_meteor_red.webp", "2c0000189572f6a98c12e4be8b0e57b9d77f6a8e"),
            Tuples.to("wishv2_p1_moon.webp", "a5c76ce3139b35b9e1acc8d445cb11773f06f27c"),
            Tuples.to("wishv2_p1_star_green.webp", "bfbe2372c3efc52fe8129fc1bdaf94458a0428d2"),
            Tuples.to("wishv2_p1_star_red.webp", "c1de82fbec80190e56c34372c5df9445c126f10a"),
            Tuples.to("wishv2_p1_star_rose.webp", "d98d518fc728e57663d17dfe75bec67f20f78fea"),
            Tuples.to("wishv2_p2_airship.webp", "9efa83724af47a969c8ecd475b5602dbf546b5d7"),
            Tuples.to("wishv2_p2_astronaut.webp", "ad973598871a1b95119738d27bcd734c77f70c60"),
            Tuples.to("wishv2_p2_horoscope.webp", "ae4174a64377b1b5cbfb33b674c9d52180e8a035"),
            Tuples.to("wishv2_p2_meteor_green.webp", "d1888f19b9f254ab8e3c1d15351e183501f28c76"),
            Tuples.to("wishv2_p2_meteor_orange.webp", "648fe8fc9c1a1cd9853b70cb9a5c9d6865330324"),
            Tuples.to("wishv2_p2_star_purple.webp", "fc2679232e73c8ba84e55cfc4491e5a57eff0edd"),
            Tuples.to("wishv2_p3_airoplane.webp", "f69a974ebf8f732dda781fe7976cbc5a148f8359"),
            Tuples.to("wishv2_p3_cloud_1.webp", "a4fbfd21b87052ccbf1df0dc62aa78b894cf9948"),
            Tuples.to("wishv2_p3_cloud_2.webp", "36588caf98376180dd66daaddc556cdd8f9c65ec"),
            Tuples.to("wishv2_p3_cloud_3.webp", "f2f45bfe4ee2a802f76aa80759913883b6652f86"),
            Tuples.to("wishv2_p3_rocket.webp", "b19ce3e6532234abe3f32f1848f8ff9a80846c7e"),
            Tuples.to("wishv2_p4_airball.webp", "b87c988051800758679d8630c92c375546b86bf3"),
            Tuples.to("wishv2_p4_cloud_1.webp", "764e8c4945bd3d3c9f3d5c1eaf7f0fa9233c88fe"),
            Tuples.to("wishv2_p4_cloud_2.webp", "75b3b941f12553b9c102ce7d506171b8eaa53d8e"),
            Tuples.to("wishv2_p4_moon.webp", "d692ea86cf283668ac9b4f0cfee490bfa3c51a51"),
            Tuples.to("wishv2_p5_cloud_1.webp", "f3848de2f836c763f921a968c8a9fdc97f7f1122"),
            Tuples.to("wishv2_p5_cloud_2.webp", "3c87f829b97b2b70d88de1ee9e5c4fb311f1144a"),
            Tuples.to("wishv2_p5_cloud_3.webp", "0013c21bf918dd0bb0afd199cde47203936b09ef"),
            Tuples.to("wishv2_p5_cloud_4.webp", "658a8fd72d18ddcb520915b6d2a1b0636183a5ce"),
            Tuples.to("wishv2_p5_cloud_5.webp", "6422453b58610155139cd2327123e585c041bb86"),
            Tuples.to("wishv2_p5_cloud_6.webp", "edc5a1c1e4454cae3426594a0882122866585bd7"),
            Tuples.to("wishv2_p5_cloud_7.webp", "1e398f54ebad42718bfe86de7ebf7615bfa35ddf"),
            Tuples.to("wishv2_slide_arrow_large.webp", "8b477dc2d3ef12925367272701ef8a02f433360e"),
            Tuples.to("wishv2_slide_arrow_small.webp", "245bee97c841d99aa362350fe8b70c584c1dbdc0"),
            Tuples.to("titlebar_bg_personal.png", "5506a814ad6207d20f404e2c59975ecc7cd21366")
    );

    private ModuleImageCache() {
        // singleton
    }

    /**
     * Only the "module" directory itself is created, and a failed mkdir is ignored. The returned
     * File may point at a path that does not exist yet.
     */
    private File getModuleFile(final String filename) {
        final File dir = new File(ZodiacApp.Companion.getInstance().getFilesDir(), "module/");
        if (!dir.exists()) {
            final boolean ignored = dir.mkdir();
        }
        return new File(dir, filename);
    }

    // Default-argument bridge: bit 2 of the mask selects the default of 2 tries.
    public static boolean downloadModule$default(final ModuleImageCache cache, final String filename, final int tries, final int mask, final Object unused) {
        // With bit 2 set, the tries argument is ignored. downloadModule$default(cache, "a.png", 0,
        // 2, null) makes up to three attempts: tries 2, 1 and 0.
        return cache.downloadModule(filename, (mask & 2) != 0 ? 2 : tries);
    }

    // Retries with one attempt less while the download fails or the checksum does not match.
    public boolean downloadModule(final String filename, int tries) {
        // The recursion stops only here. A caller passing N makes at most N + 1 attempts, and a
        // negative count makes none.
        if (tries < 0) {
            return false;
        }
        // The URL is the server image base plus "/images/module/" plus the file name. The name is
        // not encoded, so it must already be URL-safe.
        try (final InputStream in = new URL(ServerConfig.INSTANCE.getImageUrl() + "/images/module/" + filename).openStream()) {
            final File file = getModuleFile(filename);
            // The old copy is deleted before the new bytes are written. A failed or partial
            // download therefore leaves either no file or a file that fails the checksum, never a
            // stale one that passes.
            file.delete();
            try (final FileOutputStream out = new FileOutputStream(file)) {
                Streams.copyTo$default(in, out, 0, 2, null);
                // The check runs while the output stream is still open. It reads the file back
                // from disk, so it relies on the copy having reached the file before this point.
                if (!isModuleFileValid(filename)) {
                    // A checksum mismatch counts as a failed attempt and uses up one try, the same
                    // as an exception.
                    return downloadModule(filename, tries - 1);
                }
                return true;
            }
        } catch (Exception e) {
            // Any failure, including network errors and a missing directory, is retried quietly
            // and is not reported to analytics.
            return downloadModule(filename, tries - 1);
        }
    }

    /**
     * True only when the file exists, its name is in the checksum table, and its SHA-1 matches. A
     * read error is reported and counts as invalid.
     */
    public boolean isModuleFileValid(final String filename) {
        final File file = getModuleFile(filename);
        if (!file.exists()) {
            return false;
        }
        try {
            return moduleChecksums.containsKey(filename) && computeSha1(file).equals(MapUtils.getValue(moduleChecksums, filename));
        } catch (Exception e) {
            Analytics.INSTANCE.report(e);
            return false;
        }
    }

    /**
     * The ready flags come from persisted preferences and are set only after a full module
     * download. They do not re-check the files themselves. PALM is always enabled, and any other
     * value, such as ARTICLE, throws.
     */
    public boolean isModuleEnabled(final ModuleType module) {
        switch (module) {
            case TAROT: return ImageStatusStore.INSTANCE.isTarotReady();
            case COOKIE: return ImageStatusStore.INSTANCE.isCookieReady();
            case MAGIC8: return ImageStatusStore.INSTANCE.isBallReady();
            case COMPATIBLE: return ImageStatusStore.INSTANCE.isCompatibleReady();
            case PALM: return true;
            case WISHING: return ImageStatusStore.INSTANCE.isWishingReady();
            default:
                throw new IllegalArgumentException("unknown module");
        }
    }

    // Default-argument bridge: bit 4 of the mask selects the no-op failure callback.
    public static void loadImage$default(final ModuleImageCache cache, final String filename, final ImageView view, final Function0 failure, final int mask, final Object unused) {
        // With bit 4 set, the no-op callback replaces whatever failure callback was passed.
        cache.loadImage(filename, view, (mask & 4) != 0 ? NoOpCallback.INSTANCE : failure);
    }

    /**
     * A valid local copy is shown straight from disk. Otherwise the image is loaded from the
     * server and a background download is started so the next call can use the local file. The
     * failure callback is only used on the remote path.
     */
    public void loadImage(final String filename, final ImageView view, final Function0<Unit> failure) {
        final Context context = ZodiacApp.Companion.getInstance().getApplicationContext();

        if (isModuleFileValid(filename)) {
            final File file = getModuleFile(filename);
            // The extension is matched case-insensitively on the bare suffix "gif", without the
            // dot. GIFs go through Glide so they animate; everything else is decoded as a still
            // bitmap.
            if (StringUtils.endsWith(filename, "gif", true)) {
                RequestManagers.getGlideRequestManager(context).asGif()
                        .load(Uri.fromFile(file))
                        .into(view);
            } else {
                try {
                    // The bitmap is decoded at full size on the calling thread. Running out of
                    // memory is reported and the view keeps its previous image.
                    view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                } catch (OutOfMemoryError ignored) {
                    Analytics.INSTANCE.report(ignored);
                }
            }
        } else {
            if (StringUtils.endsWith(filename, "gif", true)) {
                // The listener only forwards load failures. A successful load is left to Glide's
                // normal handling.
                final ImageRequestListener<GifDrawable> listener = new FailureListener(failure);
                RequestManagers.getGlideRequestManager(context).asGif()
                        .load(ServerConfig.INSTANCE.getImageUrl() + "/images/module/" + filename)
                        .listener(listener)
                        .into(view);
            } else {
                try {
                    AppUtils.loadImage$default(AppUtils.INSTANCE, view, "/images/module/" + filename, null, new FailureNotifier(failure), 4, null);
                } catch (Exception ignored) {
                    Analytics.INSTANCE.report(ignored);
                }
            }
            // Each call creates a new thread pool that is never shut down. Repeated loads of a
            // missing file each start a separate download of the same file.
            Executors.newCachedThreadPool().execute(new ImageDownloadTask(filename));
        }
    }

    /**
     * Works like loadImage but sets the view background, and has no failure callback and no GIF
     * handling.
     */
    public void loadBackground(final String filename, final View view) {
        final Context context = ZodiacApp.Companion.getInstance().getApplicationContext();

        if (isModuleFileValid(filename)) {
            final File file = getModuleFile(filename);
            try {
                // If decodeFile returns null, the view gets an empty BitmapDrawable rather than an
                // error.
                Drawable background = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getAbsolutePath()));
                view.setBackground(background);
            } catch (OutOfMemoryError ignored) {
                Analytics.INSTANCE.report(ignored);
            }
        } else {
            try {
                AppUtils.INSTANCE.loadBitmap(view, "/images/module/" + filename);
            } catch (Exception ignored) {
                Analytics.INSTANCE.report(ignored);
            }
            // The same one-pool-per-call pattern as in loadImage applies here.
            Executors.newCachedThreadPool().execute(new BackgroundDownloadTask(filename));
        }
    }

    /**
     * Returns the SHA-1 as 40 lowercase hex characters. "%02x" on a signed byte prints its
     * unsigned value, so -1 becomes "ff".
     */
    private String computeSha1(final File file) throws IOException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
        // The stream is not closed if a read throws. The caller's catch only reports the error.
        final InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        final byte[] buffer = new byte[1024];
        int i = inputStream.read(buffer);
        while (i != -1) {
            digest.update(buffer, 0, i);
            i = inputStream.read(buffer);
        }
        inputStream.close();
        final Formatter formatter = new Formatter();
        for (final byte b : digest.digest())
            formatter.format("%02x", b);
        String str = formatter.toString();
        formatter.close();
        return str;
    }

    /**
     * Downloads and stores offline resources for each module.
     */
    public static final class ModuleDownloader {

        public static final ModuleDownloader INSTANCE = new ModuleDownloader();

        /**
         * This flag is a plain static with no volatile. It is written from the caller's thread and
         * read on the worker thread, and is checked only between files.
         */
        private static boolean cancelled = false;

        /**
         * Approximate byte sizes, used only to weight download progress and to estimate the
         * remaining size. They play no part in validation.
         */
        private static final Map<String, Integer> moduleSizes = MapUtils.mapOf(
                Tuples.to("compatible_holder_focused.gif", 91872),
                Tuples.to("compatible_holder_freeze.png", 3408),
                Tuples.to("compatible_star_full.png", 615),
                Tuples.to("compatible_star_half.png", 613),
                Tuples.to("compatible_star_none.png", 558),
                Tuples.to("compatible_vs_image.png", 9462),
                Tuples.to("fortune_cookie_bg.jpg", 39462),
                Tuples.to("fortune_cookie_full.png", 99096),
                Tuples.to("fortune_cookie_full_ad.png", 100145),
                Tuples.to("fortune_cookie_left.png", 56731),
                Tuples.to("fortune_cookie_left_shadow.png", 69329),
                Tuples.to("fortune_cookie_paper.png", 84748),
                Tuples.to("fortune_cookie_piece_1.png", 1700),
                Tuples.to("fortune_cookie_piece_2.png", 1796),
                Tuples.to("fortune_cookie_piece_3.png", 2810),
                Tuples.to("fortune_cookie_piece_4.png", 2687),
                Tuples.to("fortune_cookie_right.png", 50912),
                Tuples.to("fortune_cookie_right_shadow.png", 66028),
                Tuples.to("magic_ball_answer_1.png", 10838),
                Tuples.to("magic_ball_answer_10.png", 11973),
                Tuples.to("magic_ball_answer_11.png", 5677),
                Tuples.to("magic_ball_answer_12.png", 6447),
                Tuples.to("magic_ball_answer_13.png", 8295),
                Tuples.to("magic_ball_answer_14.png", 10439),
                Tuples.to("magic_ball_answer_15.png", 11678),
                Tuples.to("magic_ball_answer_16.png", 9174),
                Tuples.to("magic_ball_answer_17.png", 12234),
                Tuples.to("magic_ball_answer_18.png", 9541),
                Tuples.to("magic_ball_answer_19.png", 9442),
                Tuples.to("magic_ball_answer_2.png", 10356),
                Tuples.to("magic_ball_answer_3.png", 10845),
                Tuples.to("magic_ball_answer_4.png", 9370),
                Tuples.to("magic_ball_answer_5.png", 10264),
                Tuples.to("magic_ball_answer_6.png", 11548),
                Tuples.to("magic_ball_answer_7.png", 11397),
                Tuples.to("magic_ball_answer_8.png", 10282),
                Tuples.to("magic_ball_answer_9.png", 7500),
                Tuples.to("magic_ball_back.jpg", 36019),
                Tuples.to("magic_ball_front.jpg", 29862),
                Tuples.to("tarot_bg.png", 133546),
                Tuples.to("tarot_bg_light.png", 48014),
                Tuples.to("tarot_card_1.jpg", 73159),
                Tuples.to("tarot_card_10.jpg", 65477),
                Tuples.to("tarot_card_11.jpg", 88131),
                Tuples.to("tarot_card_12.jpg", 64039),
                Tuples.to("tarot_card_13.jpg", 81071),
                Tuples.to("tarot_card_14.jpg", 84002),
                Tuples.to("tarot_card_15.jpg", 77043),
                Tuples.to("tarot_card_16.jpg", 72840),
                Tuples.to("tarot_card_17.jpg", 75851),
                Tuples.to("tarot_card_18.jpg", 82481),
                Tuples.to("tarot_card_19.jpg", 88031),
                Tuples.to("tarot_card_2.jpg", 80593),
                Tuples.to("tarot_card_20.jpg", 87787),
                Tuples.to("tarot_card_21.jpg", 91690),
                Tuples.to("tarot_card_22.jpg", 76146),
                Tuples.to("tarot_card_3.jpg", 83621),
                Tuples.to("tarot_card_4.jpg", 98367),
                Tuples.to("tarot_card_5.jpg", 91171),
                Tuples.to("tarot_card_6.jpg", 97403),
                Tuples.to("tarot_card_7.jpg", 92053),
                Tuples.to("tarot_card_8.jpg", 88034),
                Tuples.to("tarot_card_9.jpg", 83674),
                Tuples.to("tarot_card_back.png", 36579),
                Tuples.to("tarot_card_bg.png", 2682),
                Tuples.to("wishv2_button_list.webp", 2668),
                Tuples.to("wishv2_button_make_wish.webp", 5946),
                Tuples.to("wishv2_button_next.webp", 2586),
                Tuples.to("wishv2_button_next_long.webp", 4120),
                Tuples.to("wishv2_button_post.webp", 3296),
                Tuples.to("wishv2_button_post_long.webp", 3728),
                Tuples.to("wishv2_coin_copper.png", 2223),
                Tuples.to("wishv2_coin_copper_back.png", 1942),
                Tuples.to("wishv2_coin_gold.png", 2186),
                Tuples.to("wishv2_coin_gold_back.png", 1944),
                Tuples.to("wishv2_coin_silver.png", 2335),
                Tuples.to("wishv2_coin_silver_back.png", 2034),
                Tuples.to("wishv2_crown.webp", 2008),
                Tuples.to("wishv2_empty.webp", 8418),
                Tuples.to("wishv2_fountain_bg.webp", 109070),
                Tuples.to("wishv2_full_bg.webp", 1351060),
                Tuples.to("wishv2_p1_meteor_red.webp", 8102),
                Tuples.to("wishv2_p1_moon.webp", 11160),
                Tuples.to("wishv2_p1_star_green.webp", 106444),
                Tuples.to("wishv2_p1_star_red.webp", 52660),
                Tuples.to("wishv2_p1_star_rose.webp", 43674),
                Tuples.to("wishv2_p2_airship.webp", 51118),
                Tuples.to("wishv2_p2_astronaut.webp", 28410),
                Tuples.to("wishv2_p2_horoscope.webp", 230812),
                Tuples.to("wishv2_p2_meteor_green.webp", 12748),
                Tuples.to("wishv2_p2_meteor_orange.webp", 8544),
                Tuples.to("wishv2_p2_star_purple.webp", 25368),
                Tuples.to("wishv2_p3_airoplane.webp", 20604),
                Tuples.to("wishv2_p3_cloud_1.webp", 86946),
                Tuples.to("wishv2_p3_cloud_2.webp", 122510),
                Tuples.to("wishv2_p3_cloud_3.webp", 53496),
                Tuples.to("wishv2_p3_rocket.webp", 131184),
                Tuples.to("wishv2_p4_airball.webp", 130980),
                Tuples.to("wishv2_p4_cloud_1.webp", 122898),
                Tuples.to("wishv2_p4_cloud_2.webp", 111528),
                Tuples.to("wishv2_p4_moon.webp", 39886),
                Tuples.to("wishv2_p5_cloud_1.webp", 2546),
                Tuples.to("wishv2_p5_cloud_2.webp", 5264),
                Tuples.to("wishv2_p5_cloud_3.webp", 1412),
                Tuples.to("wishv2_p5_cloud_4.webp", 2530),
                Tuples.to("wishv2_p5_cloud_5.webp", 2534),
                Tuples.to("wishv2_p5_cloud_6.webp", 73726),
                Tuples.to("wishv2_p5_cloud_7.webp", 55240),
                Tuples.to("wishv2_slide_arrow_large.webp", 8482),
                Tuples.to("wishv2_slide_arrow_small.webp", 6716),
                Tuples.to("titlebar_bg_personal.png", 98917)
        );

        /**
         * This selects which resource list loadFileNames and DownloadAllTask use. Changing it
         * during a download changes which ready flag is set at the end.
         */
        private static ModuleType currentModule = ModuleType.TAROT;

        private ModuleDownloader() {
            // singleton
        }

        public static final String[] getFileNames(final ModuleDownloader downloader) {
            return downloader.loadFileNames();
        }

        public static final boolean isCancelled(final ModuleDownloader downloader) {
            return cancelled;
        }

        public static final Map getModuleSizes(final ModuleDownloader downloader) {
            return moduleSizes;
        }

        public final ModuleType getCurrentModule() {
            return currentModule;
        }

        public final void setCurrentModule(final ModuleType value) {
            currentModule = value;
        }

        /**
         * ARTICLE has no image list and throws. PALM has a list, even though isModuleEnabled
         * always reports it as enabled.
         */
        private final String[] loadFileNames() {
            final Resources resources = ZodiacApp.Companion.getInstance().getResources();
            final int arrayId;
            switch (currentModule) {
                case TAROT:
                    arrayId = R.array.tarot_images;
                    break;
                case PALM:
                    arrayId = R.array.palmistry_images;
                    break;
                case COMPATIBLE:
                    arrayId = R.array.compatible_images;
                    break;
                case MAGIC8:
                    arrayId = R.array.magic_ball_images;
                    break;
                case COOKIE:
                    arrayId = R.array.fortune_cookie_images;
                    break;
                case WISHING:
                    arrayId = R.array.wishingwell_images;
                    break;
                case ARTICLE:
                    throw new IllegalArgumentException("unknown module");
                default:
                    throw new NoWhenBranchMatchedException();
            }
            return resources.getStringArray(arrayId);
        }

        /**
         * The total counts only files that are not yet valid. A name missing from the size table
         * adds 0. This is the number of bytes still to download, for example 73159 + 65477 =
         * 138636 if only two tarot cards are missing.
         */
        public final int getTotalSize() {
            int totalSize = 0;
            final String[] filenames = loadFileNames();

            for (final String filename : filenames) {
                if (!ModuleImageCache.INSTANCE.isModuleFileValid(filename)) {
                    final Integer size = moduleSizes.get(filename);
                    if (size != null) {
                        totalSize += size;
                    }
                }
            }

            return totalSize;
        }

        /**
         * This resets the cancel flag and starts a fresh pool for each run. Calling it twice
         * starts two downloaders that work on the same files.
         */
        public final void startDownload(final Function1<? super Float, Unit> progress, final Function0<Unit> success, final Function0<Unit> failure) {
            cancelled = false;
            Executors.newCachedThreadPool().execute(new DownloadAllTask(success, progress, failure));
        }

        /**
         * Cancelling stops before the next file starts. The file in progress finishes, and no
         * callback is invoked.
         */
        public final void cancelDownload() {
            cancelled = true;
        }
    }

    /**
     * Per-module "all images downloaded" flags, persisted in preferences. The getters read
     * preferences, so the cached fields are written but never read.
     */
    static final class ImageStatusStore {

        public static final ImageStatusStore INSTANCE = new ImageStatusStore();

        private ImageStatusStore() {
            // singleton
        }

        private static final String TAROT = "image_status_tarot";
        private static final String COOKIE = "image_status_cookie";
        private static final String BALL = "image_status_ball";
        private static final String COMPATIBLE = "image_status_compatible";
        private static final String WISHING = "image_status_wishing";

        private boolean tarotReady;
        private boolean cookieReady;
        private boolean ballReady;
        private boolean compatibleReady;
        private boolean wishingReady;

        public final boolean isTarotReady() {
            return Prefs.getBoolean(TAROT, false);
        }

        public final void setTarotReady(boolean tarotStatus) {
            tarotReady = tarotStatus;
            Prefs.putBoolean(TAROT, tarotReady);
        }

        public final boolean isCookieReady() {
            return Prefs.getBoolean(COOKIE, false);
        }

        public final void setCookieReady(boolean cookieStatus) {
            cookieReady = cookieStatus;
            Prefs.putBoolean(COOKIE, cookieReady);
        }

        public final boolean isBallReady() {
            return Prefs.getBoolean(BALL, false);
        }

        public final void setBallReady(boolean ballStatus) {
            ballReady = ballStatus;
            Prefs.putBoolean(BALL, ballReady);
        }

        public final boolean isCompatibleReady() {
            return Prefs.getBoolean(COMPATIBLE, false);
        }

        public final void setCompatibleReady(boolean compatibleStatus) {
            compatibleReady = compatibleStatus;
            Prefs.putBoolean(COMPATIBLE, compatibleReady);
        }

        public final boolean isWishingReady() {
            return Prefs.getBoolean(WISHING, false);
        }

        public final void setWishingReady(boolean wishingStatus) {
            wishingReady = wishingStatus;
            Prefs.putBoolean(WISHING, wishingReady);
        }
    }
}
