package net.cynelin.pagetoflip.dagger;

/** Type of the module that provides the BrowserComponentProvider, so subclasses can swap it. */
public interface BrowserComponentProviderModuleInterface {
}
