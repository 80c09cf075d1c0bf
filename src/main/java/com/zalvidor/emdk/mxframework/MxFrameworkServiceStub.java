/*
 * Receives raw binder transactions and turns them into calls on the abstract request methods,
 * which subclasses implement. The descriptor attached in the constructor is written back for
 * INTERFACE_TRANSACTION and checked by enforceInterface in each call, so it must match what the
 * calling side writes or the call is rejected. Unknown codes fall through to the default Binder
 * handling.
 */
package com.zalvidor.emdk.mxframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

/**
 * Binder stub that dispatches IMxFrameworkService transactions.
 */
public abstract class MxFrameworkServiceStub extends Binder implements IMxFrameworkService {

    public MxFrameworkServiceStub()
    {
        this.attachInterface(this, "com.zalvidor.emdk.mxframework.IMxFrameworkService");
    }

    @Override
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString("com.zalvidor.emdk.mxframework.IMxFrameworkService");
                return true;
            }

            // Code 1 reads one string and returns the handler's string result; writeNoException
            // must come before the value so the caller's proxy can read the reply in order.
            case 1:
            {
                data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");
                String _arg0 = data.readString();
                String _result = this.handleRequest(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }

            case 2:
            {
                data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");
                String _arg0 = data.readString();
                ClassLoader cl = this.getClass().getClassLoader();
                // Arguments are read in the order the caller wrote them, string first and then the
                // map, whose values are loaded with this class's class loader.
                HashMap _arg1 = data.readHashMap(cl);
                String _result = this.handleRequestWithParams(_arg0, _arg1);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
        }

        return super.onTransact(code, data, reply, flags);
    }
}
