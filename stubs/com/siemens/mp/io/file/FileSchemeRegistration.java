/*
 * Stand-in glue: registers the file-system stand-in as the "file" scheme of MicroEmulator's
 * Connector; named on MicroEmulator's command line with --impl.
 */
package com.siemens.mp.io.file;

import java.util.Map;

import javax.microedition.io.Connection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class FileSchemeRegistration extends ConnectorAdapter implements ImplementationInitialization {
    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("file", this);
    }

    public Connection open(String name, int mode, boolean timeouts) {
        return new FileConnection(name);
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}
