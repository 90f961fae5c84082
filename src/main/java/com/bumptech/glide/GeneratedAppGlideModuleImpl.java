package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.integration.okhttp3.OkHttpLibraryGlideModule;
import com.mivelor.zodiac.util.glide.ZodiacAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * The app's generated Glide module: what Glide's annotation processor (compiler 4.11.0) writes for
 * the app's AppGlideModule, here written by hand because the build runs no annotation processor.
 * Glide finds it by name on its first use; it applies ZodiacAppGlideModule after the OkHttp
 * integration's library module and makes Glide.with() hand out GlideRequests.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final ZodiacAppGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new ZodiacAppGlideModule();
  }

  @Override
  public void applyOptions(Context context, GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(Context context, Glide glide, Registry registry) {
    // The OkHttp library module registers first, so the app module's registrations come after it
    // and can add to or replace its loaders.
    new OkHttpLibraryGlideModule().registerComponents(context, glide, registry);
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    // An empty set, so no library module is left out.
    return Collections.emptySet();
  }

  @Override
  GeneratedRequestManagerFactory getRequestManagerFactory() {
    return new GeneratedRequestManagerFactory();
  }
}
