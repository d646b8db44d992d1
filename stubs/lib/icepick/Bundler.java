// Stand-in for Icepick (not served by any registry): type of the custom bundlers the generated classes list (none are used).
package icepick;

public interface Bundler<T> {
}
