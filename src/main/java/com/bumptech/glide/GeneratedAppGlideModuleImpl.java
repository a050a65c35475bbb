package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.lantarix.pivideoplayer.glide.VideoPlayerGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * Written by hand as glide's annotation processor writes it for the app's @GlideModule (the Kotlin
 * module can't go through the processor in this build): Glide looks this class up by name and
 * runs the app's module through it.
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
  private final VideoPlayerGlideModule appGlideModule;

  public GeneratedAppGlideModuleImpl(Context context) {
    appGlideModule = new VideoPlayerGlideModule();
  }

  @Override
  public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    appGlideModule.applyOptions(context, builder);
  }

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    appGlideModule.registerComponents(context, glide, registry);
  }

  @Override
  public boolean isManifestParsingEnabled() {
    return appGlideModule.isManifestParsingEnabled();
  }

  @NonNull
  @Override
  public Set<Class<?>> getExcludedModuleClasses() {
    return Collections.emptySet();
  }
}
