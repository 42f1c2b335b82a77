/*
 * Dagger module that supplies a BrowserComponentProvider for injection into BrowserFragment.
 */
package net.cynelin.pagetoflip.dagger;

import dagger.Module;
import dagger.Provides;

import net.cynelin.pagetoflip.BrowserComponentProvider;
import net.cynelin.pagetoflip.BrowserFragment;

@Module(injects = BrowserFragment.class)
public class BrowserComponentProviderModule implements BrowserComponentProviderModuleInterface {
    /**
     * No scope annotation, so each injection gets a fresh instance.
     */
    @Provides
    BrowserComponentProvider provideBrowserComponentProvider() {
        return new BrowserComponentProvider();
    }
}
