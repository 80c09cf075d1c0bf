/*
 * Receives the asynchronous bind callbacks for the certificate installer and publishes the proxy
 * through the static CertInstallerConnector.certInstaller field, where CertRequestHandler.execute
 * polls for it. A disconnect clears the field, so later requests wait and then report the service
 * as not ready until the system reconnects.
 */
package com.zalvidor.emdk.mxframework.mxcertmanager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zalvidor.emdk.proxyframework.CertInstallerServiceStub;

/**
 * This class represents the service connection
 * to the certificate installer service.
 */
class CertServiceConnection implements ServiceConnection {

	CertServiceConnection(CertInstallerConnector connector) {
	    this.connector = connector;
	}
	final CertInstallerConnector connector;
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // This is called when the connection with the service has been established,
        // giving us the object we can use to interact with the service.  We are
        // communicating with our service through an IDL interface, so get a client-side
        // representation of that from the raw service object.
        CertInstallerConnector.certInstaller = CertInstallerServiceStub.asInterface(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // This is called when the connection with the service has been unexpectedly disconnected.
       CertInstallerConnector.certInstaller = null;
    }
}
