package net.cynelin.pagetoflip.dagger;

/** Type of the shop module named by Application. */
public interface ShopHandlerModuleInterface {
}
