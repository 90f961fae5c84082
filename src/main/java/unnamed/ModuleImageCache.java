/*
 * Keeps module images in app storage and shows them in views, checking each stored file against a
 * fixed SHA-1 table before using it. Display calls use a matching local copy directly. Otherwise
 * they load the image from the server URL and start a background download, so a later call finds
 * it cached. The nested ModuleDownloader fetches a whole module's image list on a worker thread,
 * steered by static state shared by all callers: the current module and a cancel flag.
 * ImageStatusStore keeps a persisted ready flag for each finished module. Validity is recomputed
 * from the file on disk at every check, not remembered.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;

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
 * Has no mutable fields of its own; every decision about a file comes from what is on disk at the
 * time of the call.
 */
public final class ModuleImageCache {

    /**
     * The single instance; the download tasks and the default-argument bridges call through it.
     */
    public static final ModuleImageCache INSTANCE = new ModuleImageCache();

    /**
     * Expected lowercase hex SHA-1 for each downloadable file, keyed by file name. A file whose
     * name has no entry here never counts as valid, even when it exists. Its download then uses
     * every attempt and returns false, so a new image needs an entry here and one in the size
     * table.
     */
    private static final Map<String, String> moduleChecksums = MapsKt.mapOf(
            TuplesKt.to("compatible_holder_focused.gif", "e19a2a7c71fa02cb934d813fb80235996b4efc66"),
            TuplesKt.to("compatible_holder_freeze.png", "942211c9ee30221468aa48877512a423f155d43d"),
            TuplesKt.to("compatible_star_full.png", "7c39a94d8f3dac20ace790b61377a83b6bc99ce3"),
            TuplesKt.to("compatible_star_half.png", "ec2d6e73d0b38031b613322208fbb47ca01ce903"),
            TuplesKt.to("compatible_star_none.png", "c20f182d7faafb3503874f69dd5cbcfad426a1d9"),
            TuplesKt.to("compatible_vs_image.png", "89f915ff6cff6f2f231c42b297b5477635522ab5"),
            TuplesKt.to("fortune_cookie_bg.jpg", "590670c10cd5ea1493a1741a98713825a113177e"),
            TuplesKt.to("fortune_cookie_full.png", "da4c235f00ac794746de1c7b14b3b0370b43614e"),
            TuplesKt.to("fortune_cookie_full_ad.png", "a95b710dc9899cec7048e5a88400f3ad3e1a8a16"),
            TuplesKt.to("fortune_cookie_left.png", "b0498be5fc21f1b4bfc59a55fe24b7543cb6ba99"),
            TuplesKt.to("fortune_cookie_left_shadow.png", "3b4674dd2f68baad3a7bad0a6172a8f8b942687b"),
            TuplesKt.to("fortune_cookie_paper.png", "16c0964dd49bc4fa092734b0cb983ba49441a6b7"),
            TuplesKt.to("fortune_cookie_piece_1.png", "84754c81ba7bb794c8d2c4639680e024b9e2f99a"),
            TuplesKt.to("fortune_cookie_piece_2.png", "19620d6b851287fdd6c409f5a4f7b3babfeed88e"),
            TuplesKt.to("fortune_cookie_piece_3.png", "372856daeb99aa4a091968e2eba2e9b56e962f43"),
            TuplesKt.to("fortune_cookie_piece_4.png", "99ea0151c93de047369a784b945b7d662360ae4a"),
            TuplesKt.to("fortune_cookie_right.png", "54bb7003eedc4d4130bfcc84e2c54223f8528f4d"),
            TuplesKt.to("fortune_cookie_right_shadow.png", "53f96450c0e36bb8bf5e0bbb7b31d5881ddf5c27"),
            TuplesKt.to("magic_ball_answer_1.png", "76b410faebd2537f1bea0c14be97aa03a9de6264"),
            TuplesKt.to("magic_ball_answer_10.png", "495ecb5e7396b1e7298c40e461e4c685f84c6654"),
            TuplesKt.to("magic_ball_answer_11.png", "a427b2bad65a0edb91a1b72056575c12ad0b23fe"),
            TuplesKt.to("magic_ball_answer_12.png", "dafa66661d12e7ba916d5686c25ef94cb25fe5d2"),
            TuplesKt.to("magic_ball_answer_13.png", "efc6944d1e1a4756aecb4499a35ae8b50acee2df"),
            TuplesKt.to("magic_ball_answer_14.png", "f432da5926ab936c5d25c1dfb72390a83846ed96"),
            TuplesKt.to("magic_ball_answer_15.png", "124c448295d189e015a79ba406796e3f7100244b"),
            TuplesKt.to("magic_ball_answer_16.png", "2ef7e67a24c5a8a758047cbe9fc7413450ef1b26"),
            TuplesKt.to("magic_ball_answer_17.png", "1c2a9d134a2ea34a3ba5cbbf883015c3f7b2f654"),
            TuplesKt.to("magic_ball_answer_18.png", "185ffcaa2a8296781276e5d2f8109d4077dcdc69"),
            TuplesKt.to("magic_ball_answer_19.png", "443c0740248029d5cd6ebba0d480850193f7fb84"),
            TuplesKt.to("magic_ball_answer_2.png", "a052f0e9e54af1e3400bd3c6a1fd9e447e043fec"),
            TuplesKt.to("magic_ball_answer_3.png", "6847a78fab03bf4155cd01efb18012e02a363bcc"),
            TuplesKt.to("magic_ball_answer_4.png", "98d0820a41161a3cd90c9249988648ea149f7067"),
            TuplesKt.to("magic_ball_answer_5.png", "d4fd5221542310b76a39f00aaf9ea021ffba005b"),
            TuplesKt.to("magic_ball_answer_6.png", "df9f9b689624351e3ee47f07555190f357b2cadb"),
            TuplesKt.to("magic_ball_answer_7.png", "937fc7253acdb09a6caadc9f91f260320bec24ec"),
            TuplesKt.to("magic_ball_answer_8.png", "6215ca402cc261f1958071011ee83c4bf54730f2"),
            TuplesKt.to("magic_ball_answer_9.png", "4da922db95e74c84fb2ff5a9b030d23c9dad4d33"),
            TuplesKt.to("magic_ball_back.jpg", "8078075544b779750d10f5ce5219d160fbb4aadd"),
            TuplesKt.to("magic_ball_front.jpg", "c4a21b793fee1b86fdfedc98b844694b773383ae"),
            TuplesKt.to("tarot_bg.png", "2fffc9e926baed520a7fb30f2a43f4ed01a26fee"),
            TuplesKt.to("tarot_bg_light.png", "4ec38c4299ce18a09d7b75b704e2d9c482667e27"),
            TuplesKt.to("tarot_card_1.jpg", "e92ef469dbd8a535822930daecf89474737a4099"),
            TuplesKt.to("tarot_card_10.jpg", "c23e2cae95ece05b357f8d93ace3bc241b76668c"),
            TuplesKt.to("tarot_card_11.jpg", "f3f40a1b854b7c43896b918e8c9f58c7f1ebe87c"),
            TuplesKt.to("tarot_card_12.jpg", "8d2cc6772f37a10fe185fd9cebb8705a08a8c64e"),
            TuplesKt.to("tarot_card_13.jpg", "cb7ddf80e4fe4ee9d3af4bdbb4c2519f3da0bd75"),
            TuplesKt.to("tarot_card_14.jpg", "274caeea8dd8f5ed531f76a103f1e3514aedc799"),
            TuplesKt.to("tarot_card_15.jpg", "3244f7d2f1a00b94e7826656720a99f4ab365a70"),
            TuplesKt.to("tarot_card_16.jpg", "458a06812a21177d92cccb8b5564373d89538ac2"),
            TuplesKt.to("tarot_card_17.jpg", "3d49f3a1b46e0b1d257971416b30c145dd5b5b30"),
            TuplesKt.to("tarot_card_18.jpg", "1a4770ee66853cb3dbc50ed471561ba3477db77e"),
            TuplesKt.to("tarot_card_19.jpg", "c31fec9fc2f3a9bc2d91be3c9898aea88cb289a9"),
            TuplesKt.to("tarot_card_2.jpg", "7b700fadb811000db22480f87e31359385910773"),
            TuplesKt.to("tarot_card_20.jpg", "c48c43738b36fa188df47416b4c1a485b770a209"),
            TuplesKt.to("tarot_card_21.jpg", "54f7c681994ae07315e090f4894a139b31b3eee9"),
            TuplesKt.to("tarot_card_22.jpg", "91f20a14fe77e6683e971b93d90eb63bc95fa3f2"),
            TuplesKt.to("tarot_card_3.jpg", "c643b59de9c1b66c8d5310946b1d610f4fcb1439"),
            TuplesKt.to("tarot_card_4.jpg", "ed428deaec47cb0f42358b5df770a41608ae9b18"),
            TuplesKt.to("tarot_card_5.jpg", "b6e427bb123ef4308b7c9c4c594276a4713f7a35"),
            TuplesKt.to("tarot_card_6.jpg", "f6bf11a0a204509a3c3f619eee3363b5a59cdeb4"),
            TuplesKt.to("tarot_card_7.jpg", "9a1cb1517fbc8ecc3cd9159839bdd7293458d990"),
            TuplesKt.to("tarot_card_8.jpg", "ed471cdb00cf386e717e1769375d262196d56782"),
            TuplesKt.to("tarot_card_9.jpg", "b9381584e82f6683c7a8c9dc7d879e26ea8e8d59"),
            TuplesKt.to("tarot_card_back.png", "b1f9f6ea83eb623709bd461a9e1d016ee2cf976f"),
            TuplesKt.to("tarot_card_bg.png", "52d5db1d10a029fdcf8a7ce30df3d90d9e5cb5ff"),
            TuplesKt.to("wishv2_button_list.webp", "343ee7dc191fb2313e749e96cea561466c27ce21"),
            TuplesKt.to("wishv2_button_make_wish.webp", "a5fa90084e9806307cfefba0dd1c601d268385bc"),
            TuplesKt.to("wishv2_button_next.webp", "d001a8c2a95bb24b4ece4451676741252f8d5f8b"),
            TuplesKt.to("wishv2_button_next_long.webp", "0066a2bb6ca33970342cb15fd9ec68fe4ce65d1c"),
            TuplesKt.to("wishv2_button_post.webp", "fd991dd9781074f4302ba90524d916bd11187c7b"),
            TuplesKt.to("wishv2_button_post_long.webp", "e9b76975f6de523e583a2fd2da177b305558b841"),
            TuplesKt.to("wishv2_coin_copper.png", "2ef510bbe4928a55081158392042e4784ef848ec"),
            TuplesKt.to("wishv2_coin_copper_back.png", "65a2f795b57a509bf388b994bbe2d67859fc24ce"),
            TuplesKt.to("wishv2_coin_gold.png", "834ceea3017653d9a1abe31c7def0ed73389ac55"),
            TuplesKt.to("wishv2_coin_gold_back.png", "3097489afbfc3601e3dd349e7cdbe445631175fe"),
            TuplesKt.to("wishv2_coin_silver.png", "25dea4a1619db2942314edcae034f78af49c965e"),
            TuplesKt.to("wishv2_coin_silver_back.png", "d14027a72563a854be8a8ca6fb11aaec73ef2249"),
            TuplesKt.to("wishv2_crown.webp", "ffbab76bf02eb3ecf7d3dfc8ca0044135a11c6d4"),
            TuplesKt.to("wishv2_empty.webp", "f4dd4382ca8be4585c92fee6558b8c282b698d9d"),
            TuplesKt.to("wishv2_fountain_bg.webp", "a79ec1a805a6e8bcdedfefda407b8ff7c1f8203f"),
            TuplesKt.to("wishv2_full_bg.webp", "2d7b74ef030b12bde0221e37e9fba20073a88d79"),
            TuplesKt.to("wishv2_p1_meteor_red.webp", "9629bee6ec9f7888a26b93e5f99e949fb3ebdb91"),
            TuplesKt.to("wishv2_p1_moon.webp", "3add79035ba4874a59e1e34b04c751ee4d3d708d"),
            TuplesKt.to("wishv2_p1_star_green.webp", "84bf6004affa11b8ab26cb87fa2764c8803aa530"),
            TuplesKt.to("wishv2_p1_star_red.webp", "3b4c65beedf2b3ff19e33e652626e911f476c8e1"),
            TuplesKt.to("wishv2_p1_star_rose.webp", "ce0389f92b84c6514534022b2de56c6a00ac6738"),
            TuplesKt.to("wishv2_p2_airship.webp", "79fdaf4734b41c076a74e21862020851f4c6ace3"),
            TuplesKt.to("wishv2_p2_astronaut.webp", "6d12f44d79c1e9cdfe6cdcd691ad9c6d3817e479"),
            TuplesKt.to("wishv2_p2_horoscope.webp", "2a4bf98047ea4903d62a99c0fb3fbf75183b9ae0"),
            TuplesKt.to("wishv2_p2_meteor_green.webp", "e40fa7849e5c76d50222f831d5c2cf3faf046633"),
            TuplesKt.to("wishv2_p2_meteor_orange.webp", "afcdc019f4546e437e9fca21759a211e270c8118"),
            TuplesKt.to("wishv2_p2_star_purple.webp", "0185b9a0ec5aa04c6d2699d08110f5b8dc028455"),
            TuplesKt.to("wishv2_p3_airoplane.webp", "5f6ed4f15b9ccf97cadc58e424646d95b3d52227"),
            TuplesKt.to("wishv2_p3_cloud_1.webp", "af9fa67593851391186636f9bbb31f837e956231"),
            TuplesKt.to("wishv2_p3_cloud_2.webp", "f2e282a71d536664f54240d1771660ddc6406f28"),
            TuplesKt.to("wishv2_p3_cloud_3.webp", "21949cffa660c4245ccd06a8fe13eb7effa69c00"),
            TuplesKt.to("wishv2_p3_rocket.webp", "432484e1c5d0bb9187ff6c4006875678a35078ee"),
            TuplesKt.to("wishv2_p4_airball.webp", "fadf965822925b98152a4f8b8be4c88d3454c383"),
            TuplesKt.to("wishv2_p4_cloud_1.webp", "efc4ac121686c7adaafb49bb74d781fd7b8b53d7"),
            TuplesKt.to("wishv2_p4_cloud_2.webp", "982d467c2b185ec38bff72cf1c6d14545543e96a"),
            TuplesKt.to("wishv2_p4_moon.webp", "09ce572a3e433ad99fe09a90829756487a8d5c89"),
            TuplesKt.to("wishv2_p5_cloud_1.webp", "da12e5126c8b13914152279bc615d41d0d6c65b3"),
            TuplesKt.to("wishv2_p5_cloud_2.webp", "c0d54a97c0fbb6c9920401d3d9e767272d157cb7"),
            TuplesKt.to("wishv2_p5_cloud_3.webp", "95bbb4017a99f996f2d27308e0867b344e60dc91"),
            TuplesKt.to("wishv2_p5_cloud_4.webp", "7b92424e8e153153776ca773bb5a56c79155d4c5"),
            TuplesKt.to("wishv2_p5_cloud_5.webp", "96339ca7fbcaa3750c23ce864ca95fa305cdbd6a"),
            TuplesKt.to("wishv2_p5_cloud_6.webp", "8b4249861f49055bfa54d4c771ade6048f80c7ed"),
            TuplesKt.to("wishv2_p5_cloud_7.webp", "12d309729d0e165b5c86675b614bad0ac0a3c2a7"),
            TuplesKt.to("wishv2_slide_arrow_large.webp", "5bd35bdee6b1db8a58d91367ca44a0afb00ed698"),
            TuplesKt.to("wishv2_slide_arrow_small.webp", "0c115d9d86dfa3bfb3e938c5a6c2f1176a17ab0c"),
            TuplesKt.to("titlebar_bg_personal.png", "7022cff64b026d40868f048711e2e32554a5efb3")
    );

    private ModuleImageCache() {
        // singleton
    }

    /**
     * Maps a name to a file in the module folder under the app's private files directory, creating
     * that folder on first use; the returned file may not exist yet.
     */
    private File getModuleFile(final String filename) {
        final File dir = new File(ZodiacApp.Companion.getInstance().getFilesDir(), "module/");
        // Only the single child folder is created, because the files directory from getFilesDir
        // already exists.
        if (!dir.exists()) {
            final boolean ignored = dir.mkdir();
        }
        return new File(dir, filename);
    }

    // Default-argument bridge: bit 2 of the mask selects the default of 2 tries.
    public static boolean downloadModule$default(final ModuleImageCache cache, final String filename, final int tries, final int mask, final Object unused) {
        // The shown callers pass a tries of 0 with mask 2, so their 0 is ignored and 2
        // attempts-left is used.
        return cache.downloadModule(filename, (mask & 2) != 0 ? 2 : tries);
    }

    // Retries with one attempt less while the download fails or the checksum does not match.
    public boolean downloadModule(final String filename, int tries) {
        // With the default of 2 there are up to three attempts: calls with 2, 1 and 0 each try
        // once, and the call with -1 returns false.
        if (tries < 0) {
            return false;
        }
        // The URL is ServerConfig's image base, then /images/module/, then the file name. Errors
        // while opening, copying or writing all land in the catch below and cost one attempt.
        try (final InputStream in = new URL(ServerConfig.instance.getImageUrl() + "/images/module/" + filename).openStream()) {
            final File file = getModuleFile(filename);
            file.delete();
            try (final FileOutputStream out = new FileOutputStream(file)) {
                // Copies in 8192-byte chunks. The output stream is still open when the file is
                // hashed below, which works because FileOutputStream writes straight to the file
                // and keeps no buffer of its own.
                ByteStreamsKt.copyTo(in, out, 8192);
                // Hashing what was just written turns a truncated or altered transfer into a
                // failed attempt, so true means the file matches its table entry.
                if (!isModuleFileValid(filename)) {
                    return downloadModule(filename, tries - 1);
                }
                return true;
            }
        } catch (Exception e) {
            // Every exception also uses up one attempt, so an unreachable server gives three
            // failed tries with the default before false is returned. The next attempt deletes
            // whatever a failed one left.
            return downloadModule(filename, tries - 1);
        }
    }

    /**
     * True only when the file exists, the name has a table entry and the file's SHA-1 equals it.
     * The whole file is read on every call, so each check costs a full pass over it. It blocks the
     * calling thread for that time.
     */
    public boolean isModuleFileValid(final String filename) {
        final File file = getModuleFile(filename);
        if (!file.exists()) {
            return false;
        }
        try {
            // The && means a name without a table entry is rejected before any hashing, so
            // getValue, which throws for a missing key, is reached only for known names.
            return moduleChecksums.containsKey(filename) && computeSha1(file).equals(MapsKt.getValue(moduleChecksums, filename));
        } catch (Exception e) {
            // An I/O or digest error is logged and the file counts as invalid, so the display
            // calls fall back to the server and a fresh download.
            Analytics.INSTANCE.logException(e);
            return false;
        }
    }

    /**
     * PALM has no stored flag and is always enabled. ARTICLE falls into the default branch and
     * throws. Every other module reads its persisted flag, which stays false until a full module
     * download has completed.
     */
    public static boolean isModuleEnabled(final ModuleType module) {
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
        // When the mask bit is clear, the caller's failure callback is passed on unchanged.
        cache.loadImage(filename, view, (mask & 4) != 0 ? NoOpCallback.INSTANCE : failure);
    }

    // The call with the default (no-op) failure callback, as Kotlin callers make it.
    public static void loadImage(final String filename, final ImageView view) {
        INSTANCE.loadImage(filename, view, NoOpCallback.INSTANCE);
    }

    /**
     * Returns before the image is on screen when no valid copy exists: the remote loads are
     * asynchronous and the cache fill runs on its own thread. The failure callback is used only on
     * that remote path.
     */
    public void loadImage(final String filename, final ImageView view, final Function0<Unit> failure) {
        final Context context = ZodiacApp.Companion.getInstance().getApplicationContext();

        // A cached file is hashed again on every call before it is shown.
        if (isModuleFileValid(filename)) {
            final File file = getModuleFile(filename);
            // The suffix test ignores case, and any name ending in gif goes through Glide so it
            // can animate. All other names are decoded with BitmapFactory.
            if (StringsKt.endsWith(filename, "gif", true)) {
                RequestManagers.getGlideRequestManager(context).asGif()
                        .load(Uri.fromFile(file))
                        .into(view);
            } else {
                try {
                    // Decoding runs on the calling thread. An OutOfMemoryError is logged and
                    // setImageBitmap is skipped, so the view keeps its current image.
                    view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                } catch (OutOfMemoryError ignored) {
                    Analytics.INSTANCE.logException(ignored);
                }
            }
        } else {
            if (StringsKt.endsWith(filename, "gif", true)) {
                // Glide calls this listener when the URL load fails, and the listener posts the
                // failure callback to the main thread.
                final RequestListener<GifDrawable> listener = new FailureListener(failure);
                RequestManagers.getGlideRequestManager(context).asGif()
                        .load(ServerConfig.instance.getImageUrl() + "/images/module/" + filename)
                        .listener(listener)
                        .into(view);
            } else {
                try {
                    // The failure callback is wrapped so that, whenever AppUtils invokes it, it
                    // runs on the main thread. An exception thrown while starting the load is only
                    // logged, and the download below still starts.
                    AppUtils.INSTANCE.loadImage(view, "/images/module/" + filename, NoOpCallback.INSTANCE, new FailureNotifier(failure));
                } catch (Exception ignored) {
                    Analytics.INSTANCE.logException(ignored);
                }
            }
            // Fills the cache in the background while the remote load is under way. A failed
            // download is not reported and just leaves no valid copy, so the next call takes this
            // remote path again.
            Executors.newCachedThreadPool().execute(new ImageDownloadTask(filename));
        }
    }

    /**
     * Same choice between the local copy and the server as loadImage, but it sets the view's
     * background and takes no failure callback, so a failed remote load is silent.
     */
    public void loadBackground(final String filename, final View view) {
        final Context context = ZodiacApp.Companion.getInstance().getApplicationContext();

        if (isModuleFileValid(filename)) {
            final File file = getModuleFile(filename);
            try {
                // Decoding runs on the calling thread. The BitmapDrawable is built with the app's
                // resources so it takes the device density. An OutOfMemoryError is logged and the
                // background stays as it was.
                Drawable background = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getAbsolutePath()));
                view.setBackground(background);
            } catch (OutOfMemoryError ignored) {
                Analytics.INSTANCE.logException(ignored);
            }
        } else {
            try {
                // An exception thrown while starting the remote load is only logged; the cache
                // fill below still runs.
                AppUtils.INSTANCE.loadBitmap(view, "/images/module/" + filename);
            } catch (Exception ignored) {
                Analytics.INSTANCE.logException(ignored);
            }
            // As in loadImage, this lets a later call find a valid local copy.
            Executors.newCachedThreadPool().execute(new BackgroundDownloadTask(filename));
        }
    }

    /**
     * Streams the file through SHA-1 in 1024-byte chunks and writes the 20-byte digest as 40
     * lowercase hex characters, the same form used in the checksum table.
     */
    private String computeSha1(final File file) throws IOException, NoSuchAlgorithmException {
        final MessageDigest digest = MessageDigest.getInstance("SHA-1");
        final InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
        final byte[] buffer = new byte[1024];
        int i = inputStream.read(buffer);
        // read returns -1 only at end of file. A shorter read passes only the bytes it actually
        // filled to the digest.
        while (i != -1) {
            digest.update(buffer, 0, i);
            i = inputStream.read(buffer);
        }
        inputStream.close();
        final Formatter formatter = new Formatter();
        // %02x keeps leading zeros and prints a negative byte as its unsigned value, so each byte
        // always gives exactly two characters.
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
         * Shared by all runs: startDownload clears it, cancelDownload sets it, and DownloadAllTask
         * reads it before each file. Because it is static, a cancel stops whichever run is in
         * progress.
         */
        private static boolean cancelled = false;

        /**
         * Per-file weights that are summed per module to scale progress and to estimate the work
         * left. DownloadAllTask requires an entry for every listed file, while getTotalSize counts
         * a missing one as zero.
         */
        private static final Map<String, Integer> moduleSizes = MapsKt.mapOf(
                TuplesKt.to("compatible_holder_focused.gif", 8730),
                TuplesKt.to("compatible_holder_freeze.png", 434),
                TuplesKt.to("compatible_star_full.png", 169),
                TuplesKt.to("compatible_star_half.png", 167),
                TuplesKt.to("compatible_star_none.png", 166),
                TuplesKt.to("compatible_vs_image.png", 185),
                TuplesKt.to("fortune_cookie_bg.jpg", 661),
                TuplesKt.to("fortune_cookie_full.png", 371),
                TuplesKt.to("fortune_cookie_full_ad.png", 370),
                TuplesKt.to("fortune_cookie_left.png", 335),
                TuplesKt.to("fortune_cookie_left_shadow.png", 335),
                TuplesKt.to("fortune_cookie_paper.png", 253),
                TuplesKt.to("fortune_cookie_piece_1.png", 141),
                TuplesKt.to("fortune_cookie_piece_2.png", 142),
                TuplesKt.to("fortune_cookie_piece_3.png", 142),
                TuplesKt.to("fortune_cookie_piece_4.png", 142),
                TuplesKt.to("fortune_cookie_right.png", 335),
                TuplesKt.to("fortune_cookie_right_shadow.png", 335),
                TuplesKt.to("magic_ball_answer_1.png", 262),
                TuplesKt.to("magic_ball_answer_10.png", 262),
                TuplesKt.to("magic_ball_answer_11.png", 262),
                TuplesKt.to("magic_ball_answer_12.png", 262),
                TuplesKt.to("magic_ball_answer_13.png", 262),
                TuplesKt.to("magic_ball_answer_14.png", 263),
                TuplesKt.to("magic_ball_answer_15.png", 260),
                TuplesKt.to("magic_ball_answer_16.png", 262),
                TuplesKt.to("magic_ball_answer_17.png", 262),
                TuplesKt.to("magic_ball_answer_18.png", 262),
                TuplesKt.to("magic_ball_answer_19.png", 262),
                TuplesKt.to("magic_ball_answer_2.png", 262),
                TuplesKt.to("magic_ball_answer_3.png", 262),
                TuplesKt.to("magic_ball_answer_4.png", 263),
                TuplesKt.to("magic_ball_answer_5.png", 262),
                TuplesKt.to("magic_ball_answer_6.png", 262),
                TuplesKt.to("magic_ball_answer_7.png", 262),
                TuplesKt.to("magic_ball_answer_8.png", 263),
                TuplesKt.to("magic_ball_answer_9.png", 262),
                TuplesKt.to("magic_ball_back.jpg", 571),
                TuplesKt.to("magic_ball_front.jpg", 572),
                TuplesKt.to("tarot_bg.png", 813),
                TuplesKt.to("tarot_bg_light.png", 539),
                TuplesKt.to("tarot_card_1.jpg", 352),
                TuplesKt.to("tarot_card_10.jpg", 352),
                TuplesKt.to("tarot_card_11.jpg", 352),
                TuplesKt.to("tarot_card_12.jpg", 352),
                TuplesKt.to("tarot_card_13.jpg", 352),
                TuplesKt.to("tarot_card_14.jpg", 352),
                TuplesKt.to("tarot_card_15.jpg", 353),
                TuplesKt.to("tarot_card_16.jpg", 351),
                TuplesKt.to("tarot_card_17.jpg", 352),
                TuplesKt.to("tarot_card_18.jpg", 352),
                TuplesKt.to("tarot_card_19.jpg", 352),
                TuplesKt.to("tarot_card_2.jpg", 352),
                TuplesKt.to("tarot_card_20.jpg", 352),
                TuplesKt.to("tarot_card_21.jpg", 352),
                TuplesKt.to("tarot_card_22.jpg", 353),
                TuplesKt.to("tarot_card_3.jpg", 352),
                TuplesKt.to("tarot_card_4.jpg", 352),
                TuplesKt.to("tarot_card_5.jpg", 352),
                TuplesKt.to("tarot_card_6.jpg", 353),
                TuplesKt.to("tarot_card_7.jpg", 352),
                TuplesKt.to("tarot_card_8.jpg", 352),
                TuplesKt.to("tarot_card_9.jpg", 353),
                TuplesKt.to("tarot_card_back.png", 438),
                TuplesKt.to("tarot_card_bg.png", 438),
                TuplesKt.to("wishv2_button_list.webp", 1688),
                TuplesKt.to("wishv2_button_make_wish.webp", 3851),
                TuplesKt.to("wishv2_button_next.webp", 223),
                TuplesKt.to("wishv2_button_next_long.webp", 2473),
                TuplesKt.to("wishv2_button_post.webp", 223),
                TuplesKt.to("wishv2_button_post_long.webp", 2382),
                TuplesKt.to("wishv2_coin_copper.png", 222),
                TuplesKt.to("wishv2_coin_copper_back.png", 222),
                TuplesKt.to("wishv2_coin_gold.png", 223),
                TuplesKt.to("wishv2_coin_gold_back.png", 222),
                TuplesKt.to("wishv2_coin_silver.png", 220),
                TuplesKt.to("wishv2_coin_silver_back.png", 219),
                TuplesKt.to("wishv2_crown.webp", 221),
                TuplesKt.to("wishv2_empty.webp", 221),
                TuplesKt.to("wishv2_fountain_bg.webp", 678),
                TuplesKt.to("wishv2_full_bg.webp", 678),
                TuplesKt.to("wishv2_p1_meteor_red.webp", 221),
                TuplesKt.to("wishv2_p1_moon.webp", 261),
                TuplesKt.to("wishv2_p1_star_green.webp", 263),
                TuplesKt.to("wishv2_p1_star_red.webp", 262),
                TuplesKt.to("wishv2_p1_star_rose.webp", 262),
                TuplesKt.to("wishv2_p2_airship.webp", 222),
                TuplesKt.to("wishv2_p2_astronaut.webp", 221),
                TuplesKt.to("wishv2_p2_horoscope.webp", 221),
                TuplesKt.to("wishv2_p2_meteor_green.webp", 221),
                TuplesKt.to("wishv2_p2_meteor_orange.webp", 221),
                TuplesKt.to("wishv2_p2_star_purple.webp", 262),
                TuplesKt.to("wishv2_p3_airoplane.webp", 221),
                TuplesKt.to("wishv2_p3_cloud_1.webp", 196),
                TuplesKt.to("wishv2_p3_cloud_2.webp", 196),
                TuplesKt.to("wishv2_p3_cloud_3.webp", 197),
                TuplesKt.to("wishv2_p3_rocket.webp", 220),
                TuplesKt.to("wishv2_p4_airball.webp", 262),
                TuplesKt.to("wishv2_p4_cloud_1.webp", 196),
                TuplesKt.to("wishv2_p4_cloud_2.webp", 196),
                TuplesKt.to("wishv2_p4_moon.webp", 262),
                TuplesKt.to("wishv2_p5_cloud_1.webp", 196),
                TuplesKt.to("wishv2_p5_cloud_2.webp", 196),
                TuplesKt.to("wishv2_p5_cloud_3.webp", 197),
                TuplesKt.to("wishv2_p5_cloud_4.webp", 196),
                TuplesKt.to("wishv2_p5_cloud_5.webp", 196),
                TuplesKt.to("wishv2_p5_cloud_6.webp", 195),
                TuplesKt.to("wishv2_p5_cloud_7.webp", 197),
                TuplesKt.to("wishv2_slide_arrow_large.webp", 189),
                TuplesKt.to("wishv2_slide_arrow_small.webp", 189),
                TuplesKt.to("titlebar_bg_personal.png", 410)
        );

        /**
         * Chooses which resource list loadFileNames reads and which ready flag a finished run
         * sets. DownloadAllTask reads it both when it starts and when it finishes, so it must be
         * set before startDownload or getTotalSize and kept unchanged while a run is active.
         */
        private static ModuleType currentModule = ModuleType.TAROT;

        private ModuleDownloader() {
            // singleton
        }

        /**
         * Static accessor used by DownloadAllTask; it reads the list for the current module.
         */
        public static final String[] getFileNames(final ModuleDownloader downloader) {
            return downloader.loadFileNames();
        }

        /**
         * Returns the shared flag; the argument is not read.
         */
        public static final boolean isCancelled(final ModuleDownloader downloader) {
            return cancelled;
        }

        /**
         * Returns the weight map itself, raw-typed; DownloadAllTask reads it with getValue.
         */
        public static final Map getModuleSizes(final ModuleDownloader downloader) {
            return moduleSizes;
        }

        public final ModuleType getCurrentModule() {
            return currentModule;
        }

        /**
         * The field is static, so every caller shares one selection.
         */
        public final void setCurrentModule(final ModuleType value) {
            currentModule = value;
        }

        private final String[] loadFileNames() {
            final Resources resources = ZodiacApp.Companion.getInstance().getResources();
            final int arrayId;
            // Each module maps to its own string-array resource of file names. Those names must
            // also appear in both tables of this file.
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
                    // ARTICLE has no image list, so getTotalSize and a download run both throw
                    // while it is current.
                    throw new IllegalArgumentException("unknown module");
                default:
                    // Any other constant also throws.
                    throw new NoWhenBranchMatchedException();
            }
            return resources.getStringArray(arrayId);
        }

        /**
         * Sums the weights of listed files that are not yet valid, so the result shrinks as files
         * complete. For files weighted 100, 200 and 300 where only the first is cached, it returns
         * 500.
         */
        public final int getTotalSize() {
            int totalSize = 0;
            final String[] filenames = loadFileNames();

            for (final String filename : filenames) {
                // Each listed file is hashed here, so this call reads every cached file of the
                // module and blocks the calling thread meanwhile.
                if (!ModuleImageCache.INSTANCE.isModuleFileValid(filename)) {
                    final Integer size = moduleSizes.get(filename);
                    if (size != null) {
                        totalSize += size;
                    }
                }
            }

            return totalSize;
        }

        public final void startDownload(final Function1<? super Float, Unit> progress, final Function0<Unit> success, final Function0<Unit> failure) {
            // Cleared first so that an earlier cancel does not stop the new run straight away.
            cancelled = false;
            // Returns at once; the callbacks arrive later on the main thread through
            // DownloadAllTask.
            Executors.newCachedThreadPool().execute(new DownloadAllTask(success, progress, failure));
        }

        /**
         * Takes effect before the next file of the run in progress, and after that no callback is
         * posted.
         */
        public final void cancelDownload() {
            cancelled = true;
        }
    }

    /**
     * Persists one ready flag per module in Prefs under fixed keys; PALM and ARTICLE have none.
     */
    static final class ImageStatusStore {

        public static final ImageStatusStore INSTANCE = new ImageStatusStore();

        private ImageStatusStore() {
            // singleton
        }

        /**
         * Preference keys. Renaming one makes existing installs read that flag as false again.
         */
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
            // Reads Prefs on every call with false as the default, so the flag survives restarts.
            return Prefs.getBoolean(TAROT, false);
        }

        public final void setTarotReady(boolean tarotStatus) {
            tarotReady = tarotStatus;
            // Written straight to Prefs. DownloadAllTask calls these setters with true once every
            // file of the module is valid.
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
