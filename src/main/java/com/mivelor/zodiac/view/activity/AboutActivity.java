/*
 * Shows the about screen: the app version, a privacy label that opens an external viewer, and a
 * logo clipped to its outline. Each time the screen resumes it checks whether a newer version is
 * known. If none is, it hides the update row. If one is, it shows the version text and a button
 * that logs an event and opens the store listing, with the web listing as a fallback. All view
 * lookups go through a per-id cache that is built on first use.
 */
package com.mivelor.zodiac.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivelor.zodiac.ZodiacApp;
import com.mivelor.zodiac.view.custom.typeface.MediumTextView;
import com.mivelor.zodiac.view.custom.typeface.RegularTextView;

import java.util.HashMap;

import unnamed.Analytics;
import kotlin.jvm.internal.Intrinsics;
import com.mivelor.zodiac.R;
import unnamed.ThemedArticleActivity;

public final class AboutActivity extends ThemedArticleActivity {
    /**
     * Map from view id to the view found for it, created on the first findViewCached call.
     */
    private HashMap viewCache3;

    /**
     * Static entry point used by the update button's listener to reach the private openStore on
     * the given activity.
     */
    public static final void openUpdatePage(AboutActivity activity) {
        activity.openStore();
    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        setTitleRes(R.string.title_about);
        String versionName = ZodiacApp.Companion.getVersionName();
        RegularTextView about_version = (RegularTextView) findViewCached(R.id.about_version);
        Intrinsics.checkNotNullExpressionValue(about_version, "about_version");
        // The version name is formatted into the about_version string template.
        about_version.setText((CharSequence) getString(R.string.about_version, versionName));
        MediumTextView about_privacy = (MediumTextView) findViewCached(R.id.about_privacy);
        about_privacy.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Analytics.INSTANCE.logEvent("action_personal_click_privacy");

                // Any exception from starting the viewer is turned into a long toast, not only a
                // missing handler, so the tap never crashes the screen.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.app.example/privacy/policy"));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText((Context) AboutActivity.this, R.string.privacy_open_failed, Toast.LENGTH_LONG).show();
                }

            }
        }));
        ImageView about_logo = (ImageView) findViewCached(R.id.about_logo);
        Intrinsics.checkNotNullExpressionValue(about_logo, "about_logo");
        // Clipping to the outline makes the logo follow the shape of its background outline
        // instead of its rectangular bounds.
        about_logo.setClipToOutline(true);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Running this in onResume rather than onCreate means a newer version that becomes known
        // while the screen is in the background shows up on return.
        String newerVersion = ZodiacApp.Companion.getNewerVersion();
        if (newerVersion == null) {
            LinearLayout about_newer_version_layout = (LinearLayout) findViewCached(R.id.about_newer_version_layout);
            Intrinsics.checkNotNullExpressionValue(about_newer_version_layout, "about_newer_version_layout");
            about_newer_version_layout.setVisibility(8);
        } else {
            LinearLayout about_newer_version_layout = (LinearLayout) findViewCached(R.id.about_newer_version_layout);
            Intrinsics.checkNotNullExpressionValue(about_newer_version_layout, "about_newer_version_layout");
            about_newer_version_layout.setVisibility(View.VISIBLE);
            MediumTextView about_newer_version_text = (MediumTextView) findViewCached(R.id.about_newer_version_text);
            Intrinsics.checkNotNullExpressionValue(about_newer_version_text, "about_newer_version_text");
            // The newer version name is formatted into the newer_version template.
            about_newer_version_text.setText((CharSequence) getString(R.string.newer_version, ZodiacApp.Companion.getNewerVersion()));
            ((LinearLayout) findViewCached(R.id.about_newer_version_button)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    Analytics.INSTANCE.logEvent("action_personal_click_update");

                    openUpdatePage(AboutActivity.this);
                }
            }));
        }

    }

    private final void openStore() {

        try {
            // The market scheme URI carries this app's own package name, so the store app opens
            // this app's listing.
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + this.getPackageName()));
            // no history, new document, multiple task
            intent.addFlags(1208483840);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only when no activity handles the market URI, the same listing is opened as a web
            // page using the same package id.
            Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName()));
            startActivity(webIntent);
        }

    }

    @Override
    public View findViewCached(int id) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }

        View view = (View) this.viewCache3.get(id);
        // A null result is stored too, but get also returns null for it, so an id that is missing
        // from the layout is looked up again on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache3.put(id, view);
        }

        return view;
    }
}
