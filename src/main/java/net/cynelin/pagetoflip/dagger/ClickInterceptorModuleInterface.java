package net.cynelin.pagetoflip.dagger;

/** Type of the click interceptor module named by Application. */
public interface ClickInterceptorModuleInterface {
}
