/*
 * Defines a Binder interface that carries an integer code and a string to a client. Callers turn
 * an IBinder into an ICoreClient with Stub.asInterface. It returns the local object when the
 * binder is in the same process, and otherwise wraps the binder in Proxy. Proxy writes the
 * arguments into a Parcel and sends transaction 1. On the receiving side, Stub.onTransact reads
 * them back in the same order and calls event. A process-wide default implementation, which can be
 * set only once, takes the call when the remote side does not handle the transaction.
 */
package core.serve;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICoreClient extends IInterface {
    public void event(int code, String type) throws RemoteException;

    public static abstract class Stub extends Binder implements ICoreClient {
        private static final String DESCRIPTOR = "core.serve.ICoreClient";
        static final int TRANSACTION_event = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICoreClient asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof ICoreClient)) {
                return (ICoreClient) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        /**
         * Only one default can be stored. Once one is stored, any further call throws, even with
         * null. A null given before any default is set is ignored and returns false.
         */
        public static boolean setDefaultImpl(ICoreClient coreClient) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (coreClient == null) {
                return false;
            } else {
                Proxy.sDefaultImpl = coreClient;
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public static ICoreClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != INTERFACE_TRANSACTION) {
                if (code != TRANSACTION_event) {
                    return super.onTransact(code, data, reply, flags);
                }
                // This rejects a parcel whose interface token is not DESCRIPTOR. The reads below
                // must match Proxy.event's write order: int first, then string.
                data.enforceInterface(DESCRIPTOR);
                this.event(data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
            // INTERFACE_TRANSACTION asks for the descriptor, which is written into the reply.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class Proxy implements ICoreClient {
            public static ICoreClient sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void event(int code, String type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(type);
                    // transact returns false when the remote did not handle the code. Only then,
                    // and only if a default is set, the call goes to the default instead of the
                    // reply being read.
                    if (!this.mRemote.transact(Stub.TRANSACTION_event, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().event(code, type);
                        return;
                    }
                    reply.readException();
                } finally {
                    // Both parcels are returned to the pool in finally, including when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    class Default implements ICoreClient {
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void event(int code, String type) throws RemoteException {
        }
    }
}
