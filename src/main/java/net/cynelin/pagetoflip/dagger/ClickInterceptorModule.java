package net.cynelin.pagetoflip.dagger;

import dagger.Module;

/** Click interceptor module: nothing is injected from it in this app. */
@Module(library = true, complete = false)
public class ClickInterceptorModule implements ClickInterceptorModuleInterface {
}
