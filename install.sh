#!/bin/sh
# Installs, on Debian 12, what the build, the tests and the start need.
set -e
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends \
  openjdk-17-jdk-headless maven unzip xvfb xauth \
  libeclipse-ui-ide-application-java libeclipse-ui-java libeclipse-ui-navigator-resources-java \
  libeclipse-emf-ecore-change-java libeclipse-e4-ui-swt-gtk-java libeclipse-ui-themes-java \
  libswt-gtk-4-java libswt-gtk-4-jni libswt-cairo-gtk-4-jni libswt-webkit-gtk-4-jni libwebkit2gtk-4.0-37 \
  libfelix-scr-java libequinox-event-java libbatik-java libcommons-jxpath-java libservlet-api-java \
  libxz-java libjna-java
# Bundles the start needs that Debian does not package as bundles (see stubs/start)
cd "$(dirname "$0")"
for a in org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.event:1.4.1 \
  org.osgi:org.osgi.service.cm:1.6.1 org.osgi:org.osgi.service.component:1.5.1 \
  org.osgi:org.osgi.service.metatype:1.4.1 org.osgi:org.osgi.service.device:1.1.1 \
  org.osgi:org.osgi.service.provisioning:1.2.0 org.osgi:org.osgi.service.upnp:1.2.1 \
  org.osgi:org.osgi.service.useradmin:1.1.1 org.osgi:org.osgi.service.wireadmin:1.0.2 \
  org.osgi:org.osgi.util.promise:1.2.0 org.osgi:org.osgi.util.function:1.2.0 \
  org.bouncycastle:bcpg-jdk18on:1.72 org.bouncycastle:bcprov-jdk18on:1.72 org.bouncycastle:bcutil-jdk18on:1.72 \
  org.eclipse.platform:org.eclipse.swt:3.122.0 org.eclipse.platform:org.eclipse.swt.gtk.linux.$(uname -m):3.122.0
do
  mvn -q dependency:copy -Dartifact=$a -DoutputDirectory=bundles
done
