package com.renvovo.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/** The Glide annotation processor turns this into com.renvovo.util.GlideApp. */
@GlideModule
public final class AppGlideModuleImpl extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
