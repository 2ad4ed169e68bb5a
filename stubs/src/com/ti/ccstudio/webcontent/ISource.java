/* Stand-in for the IDE's local web server (not served by any registry):
 * maps the path of a request to a file, or null. */
package com.ti.ccstudio.webcontent;

import org.eclipse.core.runtime.IPath;

public interface ISource {
    IPath getPath(String url);
}
