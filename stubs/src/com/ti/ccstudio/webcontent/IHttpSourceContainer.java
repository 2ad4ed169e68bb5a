/* Stand-in for the IDE's local web server (not served by any registry):
 * a set of files that CCSHttpServer serves under "/" + getId() + "/". */
package com.ti.ccstudio.webcontent;

import org.eclipse.core.runtime.IPath;

public interface IHttpSourceContainer {
    String getId();
    IPath getBaseDir();
    ISource[] getSourceEntries();
    String[] getWelcomeFiles();
}
