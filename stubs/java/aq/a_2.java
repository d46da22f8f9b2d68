// Stand-in for the ConvenientBanner library's holder creator (not served by any registry).
package aq;

/**
 * Makes one page holder of a banner.
 */
public interface a_2<Holder> {
    Holder a();
}
