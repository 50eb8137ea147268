/*
 * Binder plumbing in the standard AIDL shape. Stub is the service side: onTransact decodes each
 * incoming Parcel and calls the matching abstract method. Proxy is the client side: it writes the
 * interface token and arguments, sends a blocking transaction and rethrows any exception the
 * service wrote back. asInterface chooses between the local object and a Proxy. Both ends must
 * agree on the descriptor, every transaction code and the order of arguments, so any change here
 * must be matched in the service.
 */
package com.syletro.mdservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface of the device system service (action com.mordian.SysService): keep-alive list,
 * screen, side lights, white LED, status bar, silent install and reboot. Booleans travel as int
 * 1/0.
 */
public interface IMdSericelInterface extends IInterface {
    public void protectAlive(List<String> packageNames) throws RemoteException;

    public void setLcdLight(int light) throws RemoteException;

    public void controlLeftExtraction(boolean open) throws RemoteException;

    public void controlRightExtraction(boolean open) throws RemoteException;

    public void blink(int mode) throws RemoteException;

    public void showStatusBar(boolean show) throws RemoteException;

    public void setWhiteLedLinearToTargetByDelay(int start, int step, int target) throws RemoteException;

    public void setWhiteLed(int light) throws RemoteException;

    public void silenceInstall(String apkPath) throws RemoteException;

    public void reboot() throws RemoteException;

    /**
     * A service subclasses Stub and implements the ten methods. The constructor's attachInterface
     * registers the descriptor, so queryLocalInterface on this binder returns the object itself.
     */
    public abstract class Stub extends Binder implements IMdSericelInterface {
        /**
         * Written first by every Proxy call and checked by enforceInterface. It must match the
         * service's string exactly, or each call fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.syletro.mdservice.IMdSericelInterface";
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Inserting or reordering
         * a method shifts every later code, and calls then land on the wrong method in a service
         * built with the old order.
         */
        static final int TRANSACTION_protectAlive = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setLcdLight = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_controlLeftExtraction = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_controlRightExtraction = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_blink = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_showStatusBar = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_setWhiteLedLinearToTargetByDelay = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setWhiteLed = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_silenceInstall = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_reboot = IBinder.FIRST_CALL_TRANSACTION + 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder, as before a connection exists, gives null rather than a Proxy.
         */
        public static IMdSericelInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the local Stub is returned directly, with no parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IMdSericelInterface) {
                return (IMdSericelInterface) iin;
            }
            // A binder from another process is wrapped, so each interface call becomes a
            // transaction on it.
            return new IMdSericelInterface.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so it can be returned from a bind directly.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Runs on a binder thread of the serving process. Each case reads its arguments in
            // exactly the order Proxy writes them.
            switch (code) {
                // The system's query for the descriptor; it is answered without enforceInterface,
                // because it carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_protectAlive: {
                    data.enforceInterface(DESCRIPTOR);
                    // Matches writeStringList on the client side; a null list arrives as null.
                    List<String> packageNames = data.createStringArrayList();
                    this.protectAlive(packageNames);
                    // Marks success in the reply. If the method throws, this step is skipped, and
                    // Binder writes any exception type that Parcel can carry into the reply for
                    // Proxy's readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setLcdLight: {
                    data.enforceInterface(DESCRIPTOR);
                    int light = data.readInt();
                    this.setLcdLight(light);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_controlLeftExtraction: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints and any nonzero value reads as true, so a client
                    // sending 2 still gets true.
                    boolean open = data.readInt() != 0;
                    this.controlLeftExtraction(open);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_controlRightExtraction: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean open = data.readInt() != 0;
                    this.controlRightExtraction(open);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_blink: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    this.blink(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_showStatusBar: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean show = data.readInt() != 0;
                    this.showStatusBar(show);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWhiteLedLinearToTargetByDelay: {
                    data.enforceInterface(DESCRIPTOR);
                    // All three values are ints read in the order start, step, target; swapping
                    // them on either side goes undetected.
                    int start = data.readInt();
                    int step = data.readInt();
                    int target = data.readInt();
                    this.setWhiteLedLinearToTargetByDelay(start, step, target);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setWhiteLed: {
                    data.enforceInterface(DESCRIPTOR);
                    int light = data.readInt();
                    this.setWhiteLed(light);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_silenceInstall: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString gives null when the client sent a null path.
                    String apkPath = data.readString();
                    this.silenceInstall(apkPath);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reboot: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the token is checked; the call carries no arguments.
                    this.reboot();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside the table fall to Binder's own handling, which answers system
                    // codes and reports the rest as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method takes two pooled parcels, writes the token and then the
         * arguments, calls transact with flags 0, reads the outcome and recycles both parcels in
         * finally.
         */
        private static class Proxy implements IMdSericelInterface {
            /**
             * The service's binder. If the service process has died, transact throws
             * DeadObjectException, a RemoteException.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder rather than this wrapper, so death notifications can
                // be linked to the real service.
                return this.mRemote;
            }

            @Override
            public void protectAlive(List<String> packageNames) throws RemoteException {
                // Both parcels come from Parcel's pool; the finally block returns them even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first, because Stub's enforceInterface reads it before any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStringList(packageNames);
                    // Flags 0 make a two-way call: the thread blocks until the service's
                    // onTransact returns.
                    this.mRemote.transact(Stub.TRANSACTION_protectAlive, _data, _reply, 0);
                    // Rethrows the exception the service wrote, or returns normally after
                    // writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setLcdLight(int light) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One int, read back by Stub with readInt in the same position.
                    _data.writeInt(light);
                    this.mRemote.transact(Stub.TRANSACTION_setLcdLight, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void controlLeftExtraction(boolean open) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // true is sent as 1 and false as 0, which Stub turns back with != 0.
                    _data.writeInt(open ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_controlLeftExtraction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void controlRightExtraction(boolean open) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 encoding as the left-hand call; only the transaction code differs.
                    _data.writeInt(open ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_controlRightExtraction, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void blink(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The mode goes across unchanged as one int; its meaning rests with the
                    // service.
                    _data.writeInt(mode);
                    this.mRemote.transact(Stub.TRANSACTION_blink, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void showStatusBar(boolean show) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1/0 like the other booleans.
                    _data.writeInt(show ? 1 : 0);
                    this.mRemote.transact(Stub.TRANSACTION_showStatusBar, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setWhiteLedLinearToTargetByDelay(int start, int step, int target) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The three ints are written in the order start, step, target, which Stub's
                    // three readInt calls expect.
                    _data.writeInt(start);
                    _data.writeInt(step);
                    _data.writeInt(target);
                    this.mRemote.transact(Stub.TRANSACTION_setWhiteLedLinearToTargetByDelay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setWhiteLed(int light) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // One int, like setLcdLight but with its own transaction code.
                    _data.writeInt(light);
                    this.mRemote.transact(Stub.TRANSACTION_setWhiteLed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void silenceInstall(String apkPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, which Stub receives as a null path.
                    _data.writeString(apkPath);
                    this.mRemote.transact(Stub.TRANSACTION_silenceInstall, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reboot() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing follows the token, matching Stub's reboot case, which reads no
                    // arguments.
                    this.mRemote.transact(Stub.TRANSACTION_reboot, _data, _reply, 0);
                    // The reply is still read, so the call waits for the service and surfaces any
                    // exception it wrote.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
