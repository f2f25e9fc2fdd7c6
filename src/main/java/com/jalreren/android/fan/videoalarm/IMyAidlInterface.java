/*
 * Binder IPC contract with one call, basicTypes, which carries an int, long, boolean, float,
 * double and String. A caller turns an IBinder into this interface with Stub.asInterface. Inside
 * the same process that returns the Stub object itself; otherwise it returns a Proxy that writes
 * the arguments into a Parcel and calls transact. On the receiving side Stub.onTransact reads the
 * arguments back and calls the implementation. The Proxy's write order must match onTransact's
 * read order exactly, and the descriptor token written first is checked before any argument is
 * read.
 */
package com.jalreren.android.fan.videoalarm;

import android.os.IBinder;

public interface IMyAidlInterface extends android.os.IInterface
{
    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements IMyAidlInterface
    {
        /**
         * Interface token that the Proxy writes first and onTransact checks; both sides must use
         * the same string, or enforceInterface throws instead of reading arguments.
         */
        private static final String DESCRIPTOR = "com.jalreren.android.fan.videoalarm.IMyAidlInterface";
        /** Construct the stub at attach it to the interface. */
        public Stub()
        {
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * Cast an IBinder object into an com.jalreren.android.fan.videoalarm.IMyAidlInterface interface,
         * generating a proxy if needed.
         */
        public static IMyAidlInterface asInterface(android.os.IBinder obj)
        {
            if ((obj==null))
            {
                return null;
            }
            // When the binder lives in this process, queryLocalInterface returns the Stub attached
            // in the constructor, so calls skip parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IMyAidlInterface)))
            {
                return ((IMyAidlInterface)iin);
            }
            // The binder is remote, or local under another interface: wrap it so that every call
            // goes through transact.
            return new IMyAidlInterface.Stub.Proxy(obj);
        }
        @Override public android.os.IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                // Answers the framework's query for the descriptor that identifies this interface.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes:
                {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    long _arg1;
                    _arg1 = data.readLong();
                    boolean _arg2;
                    // Booleans travel as an int, 1 or 0 as the Proxy writes them; any non-zero
                    // value reads as true.
                    _arg2 = (0!=data.readInt());
                    float _arg3;
                    _arg3 = data.readFloat();
                    double _arg4;
                    _arg4 = data.readDouble();
                    java.lang.String _arg5;
                    _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes other than the two above fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        private static class Proxy implements IMyAidlInterface
        {
            private android.os.IBinder mRemote;
            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }
            @Override public android.os.IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException
            {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    _data.writeInt(((aBoolean)?(1):(0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags 0 makes the call synchronous and waits for the reply; readException
                    // rethrows an exception that the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Both parcels come from a pool, so they are recycled even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
        /**
         * First code in the user transaction range; onTransact dispatches basicTypes on it.
         */
        static final int TRANSACTION_basicTypes = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;
}
