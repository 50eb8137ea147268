/*
 * Defines a Binder callback with one method, change(code, msg), that can be called across
 * processes. Stub is the receiving side: onTransact unpacks an int and a string and calls change
 * on the subclass. Proxy is the calling side: it writes the same fields in the same order and
 * sends them with transact. asInterface chooses between a local object and a Proxy, and Default is
 * a no-op implementation.
 */
package com.syletro.mdservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IMDSListen extends IInterface {
    public void change(int code, String msg) throws RemoteException;
  //  这里的接口就是跟aidl接口中要实现或调用的方法一致。

    public abstract class Stub extends Binder implements IMDSListen {
        /**
         * Interface token written by Proxy and checked by onTransact; both sides must use this
         * same string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.syletro.mdservice.IMDSListen";
        /**
         * Shared by Proxy and onTransact.
         */
        static final int TRANSACTION_change = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IMDSListen asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A same-process binder returns the Stub itself, so calls reach change directly
                // without parceling; a remote binder gets a new Proxy on each call.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null
                         && iin instanceof IMDSListen
                        ? (IMDSListen) iin : new IMDSListen.Stub.Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_change:
                    // Fields are read in the order Proxy writes them, int then string;
                    // enforceInterface throws SecurityException when the token is not DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int state = data.readInt();
                    String msg = data.readString();
                    this.change(state, msg);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @SuppressWarnings("WeakerAccess")
        private static class Proxy implements IMDSListen {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void change(int state, String msg) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(state);
                    _data.writeString(msg);
                    // Flags 0 makes a blocking two-way call; a false status means the code was not
                    // handled, and only then is a registered default implementation called
                    // locally.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_change, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().change(state, msg);
                        return;
                    }

                    // Rethrows an exception written by the remote side; after writeNoException it
                    // returns normally.
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public static IMDSListen sDefaultImpl;


        }

        /**
         * Can succeed only once: any call after a non-null impl was set throws, while null returns
         * false and leaves the fallback unset.
         */
        public static boolean setDefaultImpl(IMDSListen impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IMDSListen getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;


        }
    }

    /**
     * Does nothing and returns no binder, so it can serve as the fallback given to setDefaultImpl.
     */
    public class Default implements IMDSListen {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void change(int code, String msg) throws RemoteException {
        }
    }
}
