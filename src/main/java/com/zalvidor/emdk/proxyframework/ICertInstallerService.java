/*
 * Declares the eleven certificate calls shared by CertInstallerServiceStub, which dispatches them
 * to an implementation, and by its Proxy, which sends them over a Binder. The stub numbers these
 * methods 1 to 11 in the order they are declared here, and each one throws RemoteException when
 * the transaction fails.
 */
package com.zalvidor.emdk.proxyframework;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

/**
 * This interface is used between the certificate manager and the
 * certificate installer service, which holds the device's key stores.
 */
public interface ICertInstallerService extends IInterface {
    public int installCertificate(byte[] certificate, String password, String type) throws RemoteException;
    public int updateCertificate(byte[] certificate, String password, String type) throws RemoteException;
    public boolean storeKey(String alias, byte[] certificate) throws RemoteException;
    /**
     * The list is raw and crosses the Binder through writeList and readArrayList, so its elements
     * must be types a Parcel can write.
     */
    public List listCertificates() throws RemoteException;
    public byte[] getCertificateData(String alias) throws RemoteException;
    public boolean importCertificate(String alias, byte[] certificate, String store) throws RemoteException;
    public List listAliases(String store) throws RemoteException;
    public byte[] getCertificate(String alias, String store) throws RemoteException;
    public boolean containsCertificate(String alias, String store) throws RemoteException;
    public boolean removeCertificate(String alias) throws RemoteException;
    public boolean disableCertificate(String password) throws RemoteException;
}
