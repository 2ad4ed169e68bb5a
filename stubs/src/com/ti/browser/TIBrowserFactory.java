/* Stand-in for the IDE's browser component (not served by any registry):
 * an SWT Browser that every ITIBrowser call is handed on to. The
 * "jxbrowser.*" settings are kept as the widget's data. */
package com.ti.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Composite;

public class TIBrowserFactory {

    public static ITIBrowser createBrowser(Composite parent) {
        return createBrowser(parent, null, null);
    }

    /* The form that View looks up first; it passes null for both further
     * arguments, and this stand-in makes the same browser whatever they are */
    public static ITIBrowser createBrowser(Composite parent, String appId, String url) {
        Browser browser = new Browser(parent, SWT.NONE);
        return new ITIBrowser() {
            public void setData(String key, Object value) {
                browser.setData(key, value);
            }

            public void addFunction(String name, int argCount, ITIBrowserFunction function) {
                new BrowserFunction(browser, name) {
                    public Object function(Object[] args) {
                        return function.execute(args);
                    }
                };
            }

            public void setUrl(String url) {
                browser.setUrl(url);
            }

            public void dispose() {
                browser.dispose();
            }

            public void setFocus() {
                browser.setFocus();
            }
        };
    }
}
