/*
 * Single no-argument callback contract, with no return value or parameters.
 */
package listener;

public interface FragmentListener {
    void callback();
}
