/* Stand-in for the IDE's local web server (not served by any registry):
 * the JDK's HttpServer on 127.0.0.1 serves each IHttpSourceContainer that a
 * plug-in contributes to the extension point
 * "com.ti.ccstudio.webcontent.httpSourceContainers". */
package com.ti.ccstudio.webcontent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class CCSHttpServer {

    private static HttpServer server;

    /* Start the server once, and return its port */
    public static synchronized int getPort() throws Exception {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            for (IConfigurationElement e : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor("com.ti.ccstudio.webcontent.httpSourceContainers")) {
                IHttpSourceContainer container = (IHttpSourceContainer) e.createExecutableExtension("class");
                s.createContext("/" + container.getId() + "/", exchange -> serve(container, exchange));
            }
            s.start();
            server = s;
        }
        return server.getAddress().getPort();
    }

    private static void serve(IHttpSourceContainer container, HttpExchange exchange) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring(container.getId().length() + 1);
        File file = null;
        for (ISource source : container.getSourceEntries()) {
            IPath path = source.getPath(rest);
            if (path != null) {
                file = path.toFile();
                break;
            }
        }
        IPath base = container.getBaseDir();
        IPath local = base == null ? null : base.append(rest);
        if (file == null && local != null && base.isPrefixOf(local)) {
            File dir = file = local.toFile();
            for (String welcome : container.getWelcomeFiles()) {
                if (dir.isDirectory() && new File(dir, welcome).isFile()) {
                    file = new File(dir, welcome);
                    break;
                }
            }
        }
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1);
        String type = ext.equals("html") ? "text/html" : ext.equals("js") ? "text/javascript"
            : ext.equals("css") ? "text/css" : ext.equals("json") ? "application/json" : "text/plain";
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
