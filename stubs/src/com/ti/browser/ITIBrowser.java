/* Stand-in for the IDE's browser component (not served by any registry):
 * the browser that TIBrowserFactory makes. */
package com.ti.browser;

public interface ITIBrowser {
    void setData(String key, Object value);
    void addFunction(String name, int argCount, ITIBrowserFunction function);
    void setUrl(String url);
    void dispose();
    void setFocus();
}
