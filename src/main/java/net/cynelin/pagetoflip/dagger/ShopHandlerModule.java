package net.cynelin.pagetoflip.dagger;

import dagger.Module;

/** Shop module: nothing is injected from it in this app. */
@Module(library = true, complete = false)
public class ShopHandlerModule implements ShopHandlerModuleInterface {
}
