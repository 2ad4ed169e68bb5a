/*
 * Brings up the plug-in state the other tests share, once per JVM: an Activator started on a fake
 * bundle context, and a default extension registry that CCSHttpServer reads through Platform.
 */
package com.ti.rov;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/* Joins the plug-in as the framework would: starts its Activator on this bundle's
 * folder, and reads both bundles' plugin.xml into the extension registry. */
class TestPlugin {

    private static boolean started;

    static synchronized void start() throws Exception {
        // The method is synchronized and guarded so that test classes calling it in any order
        // share one registry.
        if (started) {
            return;
        }
        // getEntry turns its argument into a file URL relative to the working directory, and every
        // other Bundle method answers null, which fails for methods that return primitives.
        Bundle bundle = (Bundle) Proxy.newProxyInstance(Bundle.class.getClassLoader(), new Class<?>[] {Bundle.class},
            (proxy, method, args) -> method.getName().equals("getEntry") ? new File((String) args[0]).toURI().toURL() : null);
        BundleContext context = (BundleContext) Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
            new Class<?>[] {BundleContext.class}, (proxy, method, args) -> method.getName().equals("getBundle") ? bundle : null);
        new Activator().start(context);

        Object token = new Object();
        // The token is the registry's master token, and addContribution must be given it back.
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        // The paths are relative, so tests must run from the project folder.
        for (String xml : new String[] {"stubs/plugin.xml", "plugin.xml"}) {
            registry.addContribution(new FileInputStream(xml), ContributorFactorySimple.createContributor(xml),
                false, xml, null, token);
        }
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
        started = true;
    }
}
