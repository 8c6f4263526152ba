/*
 * Supplies the three provider authorities that ProviderManager otherwise defaults.
 */
package app.torlenix.netlib.providers;

public interface ProviderManagerInterface {
	public String feedProviderAuthority();
	public String mediaProviderAuthority();
	public String simpleCacheProviderAuthority();
}
