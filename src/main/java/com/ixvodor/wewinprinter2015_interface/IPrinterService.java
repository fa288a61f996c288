/*
 * Hand-written binder contract for the built-in printer service. Stub is the service side:
 * onTransact unpacks the request bytes, calls the implementation and writes its reply. Proxy is
 * the client side and mirrors that order in its parcels. asInterface picks between a same-process
 * object and a Proxy.
 */
package com.ixvodor.wewinprinter2015_interface;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The built-in printer's service (the AIDL interface, written out): one call sends a request to
 * the printer and returns its reply. The service is bound with the action IPrinterService's name.
 */
public interface IPrinterService extends IInterface {
    String DESCRIPTOR = "com.ixvodor.wewinprinter2015_interface.IPrinterService";

    byte[] callIxvodorPrinterService(byte[] request) throws RemoteException;

    abstract class Stub extends Binder implements IPrinterService {
        /**
         * The only transaction code; any other code goes to Binder's default handling.
         */
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the service object itself is returned and no parcels are made;
         * across processes a Proxy wraps the binder.
         */
        public static IPrinterService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPrinterService) return (IPrinterService) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_call) return super.onTransact(code, data, reply, flags);
            // Throws SecurityException when the caller's token is not this DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            byte[] result = callIxvodorPrinterService(data.createByteArray());
            // The no-exception marker must come before the result, because Proxy reads it first
            // with readException.
            reply.writeNoException();
            reply.writeByteArray(result);
            return true;
        }

        private static class Proxy implements IPrinterService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public byte[] callIxvodorPrinterService(byte[] request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Writes the token and then the bytes, the order onTransact reads them in.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeByteArray(request);
                    remote.transact(TRANSACTION_call, data, reply, 0);
                    // Rethrows on this side an exception the service wrote into the reply.
                    reply.readException();
                    return reply.createByteArray();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
