/*
 * Carries the certificate installer calls across a Binder. Proxy writes each call's arguments into
 * a Parcel after the interface token and sends it with a code from 1 to 11. onTransact reads the
 * arguments back in the same order, calls the abstract implementation and writes a status, then
 * the result. asInterface chooses between the two: a Binder in this process that attached the
 * descriptor is returned as it is, and any other binder is wrapped in a Proxy. Both sides must
 * keep the same code and the same argument and result order for each method, or their reads go out
 * of step.
 */
package com.zalvidor.emdk.proxyframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder stub that dispatches ICertInstallerService transactions,
 * and the proxy that sends them to an installer in another process.
 */
public abstract class CertInstallerServiceStub extends Binder implements ICertInstallerService {

    /**
     * The interface token that is written at the head of every request and checked by
     * enforceInterface, so both ends must use the same string.
     */
    private static final String DESCRIPTOR = "com.zalvidor.emdk.proxyframework.ICertInstallerService";

    public CertInstallerServiceStub()
    {
        // Registers this object as the local interface for the descriptor, so asInterface called
        // on this Binder in the same process returns it directly instead of a Proxy.
        this.attachInterface(this, DESCRIPTOR);
    }

    public static ICertInstallerService asInterface(IBinder obj)
    {
        // A null binder gives a null interface rather than a Proxy over nothing.
        if (obj == null)
        {
            return null;
        }
        // queryLocalInterface returns non-null only for a Binder in this process that attached
        // DESCRIPTOR, and that object is then used with no Parcel copying. Any other binder,
        // including a plain Binder with no attached interface, gets a new Proxy on each call.
        IInterface local = obj.queryLocalInterface(DESCRIPTOR);
        if (local instanceof ICertInstallerService)
        {
            return (ICertInstallerService) local;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        // INTERFACE_TRANSACTION asks which interface this Binder serves, and it carries no token,
        // so it is answered before the token check.
        if (code == INTERFACE_TRANSACTION)
        {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1 to 11 are not this interface's, so they fall back to Binder's own
        // handling.
        if (code < 1 || code > 11)
        {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the request does not start with this interface's token, so
        // no argument is read from a Parcel built for another interface.
        data.enforceInterface(DESCRIPTOR);
        // Each case reads its arguments in exactly the order the matching Proxy method wrote them,
        // then writes a no-exception status ahead of the result, because Proxy.send reads that
        // status before any result.
        switch (code)
        {
            case 1:
            {
                // Byte array, password and type, matching the writes in Proxy.installCertificate.
                int _result = this.installCertificate(data.createByteArray(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result);
                break;
            }
            case 2:
            {
                int _result = this.updateCertificate(data.createByteArray(), data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result);
                break;
            }
            case 3:
            {
                boolean _result = this.storeKey(data.readString(), data.createByteArray());
                reply.writeNoException();
                // Booleans travel as an int, 1 for true and 0 for false, and the Proxy reads any
                // non-zero value as true.
                reply.writeInt(_result ? 1 : 0);
                break;
            }
            case 4:
            {
                List _result = this.listCertificates();
                reply.writeNoException();
                // writeList writes each element together with its type, which is why the client
                // reads it back with readArrayList and a class loader.
                reply.writeList(_result);
                break;
            }
            case 5:
            {
                byte[] _result = this.getCertificateData(data.readString());
                reply.writeNoException();
                // A null array is written as a null marker, so createByteArray on the client
                // returns null rather than an empty array.
                reply.writeByteArray(_result);
                break;
            }
            case 6:
            {
                boolean _result = this.importCertificate(data.readString(), data.createByteArray(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                break;
            }
            case 7:
            {
                List _result = this.listAliases(data.readString());
                reply.writeNoException();
                reply.writeList(_result);
                break;
            }
            case 8:
            {
                byte[] _result = this.getCertificate(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeByteArray(_result);
                break;
            }
            case 9:
            {
                boolean _result = this.containsCertificate(data.readString(), data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                break;
            }
            case 10:
            {
                boolean _result = this.removeCertificate(data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                break;
            }
            case 11:
            {
                boolean _result = this.disableCertificate(data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                break;
            }
        }
        // Reached only for codes 1 to 11, and each of them has a case, so every call in that range
        // is reported as handled.
        return true;
    }

    /**
     * Client side, used when the installer lives behind a binder that is not a local stub. Each
     * method builds a request, transacts synchronously with flags 0, and decodes the reply with
     * one of the read helpers.
     */
    private static class Proxy implements ICertInstallerService {

        private final IBinder remote;

        Proxy(IBinder remote)
        {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder()
        {
            return remote;
        }

        private static Parcel request()
        {
            Parcel data = Parcel.obtain();
            // Every request starts with the token that onTransact checks through enforceInterface.
            data.writeInterfaceToken(DESCRIPTOR);
            return data;
        }

        /** Sends the request, recycles it, and returns the reply positioned after its status. */
        private Parcel send(int code, Parcel data) throws RemoteException
        {
            Parcel reply = Parcel.obtain();
            try
            {
                remote.transact(code, data, reply, 0);
                // readException rethrows an exception that the service wrote in place of the
                // no-exception status, and the finally block still recycles the request.
                reply.readException();
            }
            finally
            {
                // send owns the request Parcel and recycles it here, so callers must not touch
                // data after calling send.
                data.recycle();
            }
            return reply;
        }

        private int readInt(Parcel reply)
        {
            // Each read helper takes over the reply that send returns, reads its one result and
            // recycles the reply, so every reply is read exactly once.
            int result = reply.readInt();
            reply.recycle();
            return result;
        }

        private byte[] readBytes(Parcel reply)
        {
            byte[] result = reply.createByteArray();
            reply.recycle();
            return result;
        }

        private List readList(Parcel reply)
        {
            // readArrayList needs a class loader for any element that is not a built-in Parcel
            // type, and this class's loader is the one passed.
            List result = reply.readArrayList(getClass().getClassLoader());
            reply.recycle();
            return result;
        }

        @Override
        public int installCertificate(byte[] certificate, String password, String type) throws RemoteException
        {
            Parcel data = request();
            data.writeByteArray(certificate);
            data.writeString(password);
            data.writeString(type);
            // Code 1 must match case 1 in onTransact, and the write order of byte array, password
            // and type mirrors that case's reads.
            return readInt(send(1, data));
        }

        @Override
        public int updateCertificate(byte[] certificate, String password, String type) throws RemoteException
        {
            Parcel data = request();
            data.writeByteArray(certificate);
            data.writeString(password);
            data.writeString(type);
            return readInt(send(2, data));
        }

        @Override
        public boolean storeKey(String alias, byte[] certificate) throws RemoteException
        {
            Parcel data = request();
            data.writeString(alias);
            data.writeByteArray(certificate);
            // Any non-zero int counts as true, matching the 1 or 0 that onTransact writes.
            return readInt(send(3, data)) != 0;
        }

        @Override
        public List listCertificates() throws RemoteException
        {
            // With no arguments, the request holds only the interface token.
            return readList(send(4, request()));
        }

        @Override
        public byte[] getCertificateData(String alias) throws RemoteException
        {
            Parcel data = request();
            data.writeString(alias);
            return readBytes(send(5, data));
        }

        @Override
        public boolean importCertificate(String alias, byte[] certificate, String store) throws RemoteException
        {
            Parcel data = request();
            data.writeString(alias);
            data.writeByteArray(certificate);
            data.writeString(store);
            return readInt(send(6, data)) != 0;
        }

        @Override
        public List listAliases(String store) throws RemoteException
        {
            Parcel data = request();
            data.writeString(store);
            return readList(send(7, data));
        }

        @Override
        public byte[] getCertificate(String alias, String store) throws RemoteException
        {
            Parcel data = request();
            data.writeString(alias);
            data.writeString(store);
            return readBytes(send(8, data));
        }

        @Override
        public boolean containsCertificate(String alias, String store) throws RemoteException
        {
            Parcel data = request();
            data.writeString(alias);
            data.writeString(store);
            return readInt(send(9, data)) != 0;
        }

        @Override
        public boolean removeCertificate(String alias) throws RemoteException
        {
            Parcel data = request();
            data.writeString(alias);
            return readInt(send(10, data)) != 0;
        }

        @Override
        public boolean disableCertificate(String password) throws RemoteException
        {
            Parcel data = request();
            data.writeString(password);
            return readInt(send(11, data)) != 0;
        }
    }
}
