/* Stand-in for the IDE's browser component (not served by any registry):
 * a Java function that the page's script calls by name. */
package com.ti.browser;

public interface ITIBrowserFunction {
    String execute(Object[] args);
}
