// Stand-in for the ConvenientBanner library's page click listener (not served by any registry).
package ar;

/**
 * Told the data position of a tapped banner page.
 */
public interface b_2 {
    void a(int position);
}
