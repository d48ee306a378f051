/*
 * Defines the service's binder interface together with its Stub and Proxy, which carry each call
 * across processes as a transaction numbered 1 to 27. Proxy writes the interface token and the
 * arguments into a parcel, transacts, and reads the reply after its exception header.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the local method
 * and writes a no-exception header followed by the result. asInterface picks the direct object or
 * a Proxy for a given binder. Codes and argument order must agree on both sides, and onTransact
 * dispatches only codes 1 to 27.
 */
package core.serve;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import core.serve.vo.Message;
import core.serve.vo.UploadFile;

import java.util.List;

/**
 * The IM and organization service that CoreWorkService returns from onBind; clients register an
 * ICoreClient for its events.
 */
public interface ICore extends IInterface {
    void test() throws RemoteException;

    int register(ICoreClient plugin) throws RemoteException;

    boolean unregister(int pluginId) throws RemoteException;

    boolean init(String appId, String appKey, String orgUrl, String imUrl, String wssUrl) throws RemoteException;

    boolean setUrl(String orgUrl, String imUrl, String wssUrl) throws RemoteException;

    boolean login(String appToken, String companyId, String account, String name, String face) throws RemoteException;

    boolean logout() throws RemoteException;

    boolean loadTopicByMessage() throws RemoteException;

    boolean loadTopicByReserved() throws RemoteException;

    long createTopic(List<String> receivers) throws RemoteException;

    boolean quitTopic(long topicId) throws RemoteException;

    boolean kickOutTopic(long topicId, List<String> users) throws RemoteException;

    boolean addTopicUser(long topicId, List<String> users) throws RemoteException;

    boolean setTopicName(long topicId, String name) throws RemoteException;

    boolean setTopicManager(long topicId, String username) throws RemoteException;

    boolean setTopicNotify(long topicId, boolean enable) throws RemoteException;

    boolean setTopicReserved(long topicId, boolean enable) throws RemoteException;

    boolean setTopicFixTop(long topicId, boolean enable) throws RemoteException;

    boolean loadTopicById(long topicId) throws RemoteException;

    boolean loadOrganization() throws RemoteException;

    List<UploadFile> uploadFile(List<String> filePaths) throws RemoteException;

    Message sendWebSocketText(long topicId, String content) throws RemoteException;

    boolean setCompanyId(String companyId) throws RemoteException;

    String getWebSocketToken() throws RemoteException;

    boolean startWebSocket(int mobileDeviceType, String mobileDeviceToken) throws RemoteException;

    boolean stopWebSocket() throws RemoteException;

    int version() throws RemoteException;

    /**
     * On the service side, a subclass implements the ICore methods, and this class turns incoming
     * transactions into calls on them.
     */
    public static abstract class Stub extends Binder implements ICore {
        /**
         * Proxy sends this as the interface token and enforceInterface compares it, so a mismatch
         * makes the transaction throw SecurityException.
         */
        private static final String DESCRIPTOR = "core.serve.ICore";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on this binder
            // returns it and asInterface hands out the object itself.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ICore asInterface(IBinder iBinder) {
            // A null binder gives null rather than a Proxy, so callers must check the result.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder in the same process yields the local object, so calls skip parceling.
            if (queryLocalInterface instanceof ICore) {
                return (ICore) queryLocalInterface;
            }
            // Any other binder, such as one from another process, is wrapped so that each call
            // goes through transact.
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query and carries no token, so
            // it is answered before enforceInterface.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 27 are left to Binder's own handling before any token check.
            if (code < 1 || code > 27) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the token is not DESCRIPTOR, before any argument is
            // read.
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read in the order Proxy writes them; each case writes its result.
            switch (code) {
                // test returns nothing, so the reply carries only the no-exception header.
                case 1: test(); reply.writeNoException(); return true;
                case 2: {
                    // readStrongBinder gives null if the client sent no binder, and asInterface
                    // then passes null to register. Otherwise the client is a local object or a
                    // proxy.
                    int r = register(ICoreClient.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
                case 3: return writeBoolean(reply, unregister(data.readInt()));
                // Java evaluates arguments left to right, so the five readString calls fill appId
                // through wssUrl in the order Proxy.init writes them.
                case 4: return writeBoolean(reply, init(data.readString(), data.readString(), data.readString(),
                        data.readString(), data.readString()));
                case 5: return writeBoolean(reply, setUrl(data.readString(), data.readString(), data.readString()));
                case 6: return writeBoolean(reply, login(data.readString(), data.readString(), data.readString(),
                        data.readString(), data.readString()));
                case 7: return writeBoolean(reply, logout());
                case 8: return writeBoolean(reply, loadTopicByMessage());
                case 9: return writeBoolean(reply, loadTopicByReserved());
                case 10: {
                    // createStringArrayList reads the length written by writeStringList and
                    // returns null for the -1 that a null list produces.
                    long r = createTopic(data.createStringArrayList());
                    reply.writeNoException();
                    reply.writeLong(r);
                    return true;
                }
                case 11: return writeBoolean(reply, quitTopic(data.readLong()));
                case 12: return writeBoolean(reply, kickOutTopic(data.readLong(), data.createStringArrayList()));
                case 13: return writeBoolean(reply, addTopicUser(data.readLong(), data.createStringArrayList()));
                case 14: return writeBoolean(reply, setTopicName(data.readLong(), data.readString()));
                case 15: return writeBoolean(reply, setTopicManager(data.readLong(), data.readString()));
                // Booleans travel as ints, and any nonzero value is true, which matches the 1 or 0
                // that Proxy.setFlag writes.
                case 16: return writeBoolean(reply, setTopicNotify(data.readLong(), data.readInt() != 0));
                case 17: return writeBoolean(reply, setTopicReserved(data.readLong(), data.readInt() != 0));
                case 18: return writeBoolean(reply, setTopicFixTop(data.readLong(), data.readInt() != 0));
                case 19: return writeBoolean(reply, loadTopicById(data.readLong()));
                case 20: return writeBoolean(reply, loadOrganization());
                case 21: {
                    List<UploadFile> r = uploadFile(data.createStringArrayList());
                    reply.writeNoException();
                    // writeTypedList writes the size, or -1 for null, and then each item. Proxy
                    // reads it back with createTypedArrayList and UploadFile.CREATOR.
                    reply.writeTypedList(r);
                    return true;
                }
                case 22: {
                    // content may be null, since readString gives null for a null string written
                    // by Proxy.
                    Message r = sendWebSocketText(data.readLong(), data.readString());
                    reply.writeNoException();
                    // writeTypedObject writes a presence marker first, so a null Message is sent
                    // as 0 and read back as null.
                    reply.writeTypedObject(r, 0);
                    return true;
                }
                case 23: return writeBoolean(reply, setCompanyId(data.readString()));
                case 24: {
                    String r = getWebSocketToken();
                    reply.writeNoException();
                    reply.writeString(r);
                    return true;
                }
                case 25: return writeBoolean(reply, startWebSocket(data.readInt(), data.readString()));
                case 26: return writeBoolean(reply, stopWebSocket());
                // Only code 27 reaches here, since codes 1 to 26 have cases and all other codes
                // returned above.
                default: {
                    int r = version();
                    reply.writeNoException();
                    reply.writeInt(r);
                    return true;
                }
            }
        }

        /**
         * Writes the shared reply for the boolean methods: the no-exception header, then 1 for
         * true or 0 for false. Returning true marks the transaction as handled.
         */
        private static boolean writeBoolean(Parcel reply, boolean value) {
            reply.writeNoException();
            reply.writeInt(value ? 1 : 0);
            return true;
        }

        /**
         * Client side for a binder in another process. Each method writes its arguments in the
         * order the matching onTransact case reads them, then decodes the reply the same way.
         */
        private static class Proxy implements ICore {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * Returns the remote binder rather than this object, so the proxy can be written into
             * another parcel as that binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Every request begins with the token that the service checks in enforceInterface.
             */
            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Sends the call and returns the reply positioned after the exception header; the
             * caller recycles it. The data parcel is recycled here, even when the call throws.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flag 0 makes the call two-way, so transact blocks until the service has
                    // written the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service wrote in place of writeNoException,
                    // so a failure in the service method surfaces here.
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    // No reply reaches the caller on this path, so it goes back to the pool before
                    // the exception is rethrown.
                    reply.recycle();
                    throw e;
                } finally {
                    // The request parcel is recycled on both paths, so a caller must not touch it
                    // after calling call.
                    data.recycle();
                }
            }

            /**
             * Decodes the 1 or 0 that writeBoolean put in the reply, then recycles the reply once
             * it is read.
             */
            private boolean callBoolean(int code, Parcel data) throws RemoteException {
                Parcel reply = call(code, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void test() throws RemoteException {
                // The reply holds only the exception header, so it is recycled at once.
                call(1, obtain()).recycle();
            }

            @Override
            public int register(ICoreClient plugin) throws RemoteException {
                Parcel data = obtain();
                // A null plugin is sent as a null binder, which the service side reads back as
                // null.
                data.writeStrongBinder(plugin != null ? plugin.asBinder() : null);
                Parcel reply = call(2, data);
                try {
                    // The int follows the exception header, where case 2 writes it.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean unregister(int pluginId) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(pluginId);
                return callBoolean(3, data);
            }

            @Override
            public boolean init(String appId, String appKey, String orgUrl, String imUrl, String wssUrl) throws RemoteException {
                Parcel data = obtain();
                data.writeString(appId);
                data.writeString(appKey);
                data.writeString(orgUrl);
                data.writeString(imUrl);
                data.writeString(wssUrl);
                return callBoolean(4, data);
            }

            @Override
            public boolean setUrl(String orgUrl, String imUrl, String wssUrl) throws RemoteException {
                Parcel data = obtain();
                data.writeString(orgUrl);
                data.writeString(imUrl);
                data.writeString(wssUrl);
                return callBoolean(5, data);
            }

            @Override
            public boolean login(String appToken, String companyId, String account, String name, String face) throws RemoteException {
                Parcel data = obtain();
                data.writeString(appToken);
                data.writeString(companyId);
                data.writeString(account);
                data.writeString(name);
                data.writeString(face);
                return callBoolean(6, data);
            }

            @Override
            public boolean logout() throws RemoteException {
                return callBoolean(7, obtain());
            }

            @Override
            public boolean loadTopicByMessage() throws RemoteException {
                return callBoolean(8, obtain());
            }

            @Override
            public boolean loadTopicByReserved() throws RemoteException {
                return callBoolean(9, obtain());
            }

            @Override
            public long createTopic(List<String> receivers) throws RemoteException {
                Parcel data = obtain();
                // A null list is written as -1 and arrives at the service as null rather than
                // empty.
                data.writeStringList(receivers);
                Parcel reply = call(10, data);
                try {
                    // Reads the long that case 10 writes after the header.
                    return reply.readLong();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean quitTopic(long topicId) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                return callBoolean(11, data);
            }

            @Override
            public boolean kickOutTopic(long topicId, List<String> users) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                data.writeStringList(users);
                return callBoolean(12, data);
            }

            @Override
            public boolean addTopicUser(long topicId, List<String> users) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                data.writeStringList(users);
                return callBoolean(13, data);
            }

            @Override
            public boolean setTopicName(long topicId, String name) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                data.writeString(name);
                return callBoolean(14, data);
            }

            @Override
            public boolean setTopicManager(long topicId, String username) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                data.writeString(username);
                return callBoolean(15, data);
            }

            /**
             * Shared by the three topic flag setters, which differ only in code. For example,
             * setTopicFixTop(5, true) sends code 18 with 5 and then 1.
             */
            private boolean setFlag(int code, long topicId, boolean enable) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                data.writeInt(enable ? 1 : 0);
                return callBoolean(code, data);
            }

            @Override
            public boolean setTopicNotify(long topicId, boolean enable) throws RemoteException {
                return setFlag(16, topicId, enable);
            }

            @Override
            public boolean setTopicReserved(long topicId, boolean enable) throws RemoteException {
                return setFlag(17, topicId, enable);
            }

            @Override
            public boolean setTopicFixTop(long topicId, boolean enable) throws RemoteException {
                return setFlag(18, topicId, enable);
            }

            @Override
            public boolean loadTopicById(long topicId) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                return callBoolean(19, data);
            }

            @Override
            public boolean loadOrganization() throws RemoteException {
                return callBoolean(20, obtain());
            }

            @Override
            public List<UploadFile> uploadFile(List<String> filePaths) throws RemoteException {
                Parcel data = obtain();
                data.writeStringList(filePaths);
                Parcel reply = call(21, data);
                try {
                    // Rebuilds each item with UploadFile.CREATOR, and a -1 length from a null list
                    // gives null.
                    return reply.createTypedArrayList(UploadFile.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public Message sendWebSocketText(long topicId, String content) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(topicId);
                data.writeString(content);
                Parcel reply = call(22, data);
                try {
                    // Reads the presence marker first: 0 gives null, and otherwise CREATOR builds
                    // the Message.
                    return reply.readTypedObject(Message.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean setCompanyId(String companyId) throws RemoteException {
                Parcel data = obtain();
                data.writeString(companyId);
                return callBoolean(23, data);
            }

            @Override
            public String getWebSocketToken() throws RemoteException {
                Parcel reply = call(24, obtain());
                try {
                    // Returns null if the service wrote a null string.
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean startWebSocket(int mobileDeviceType, String mobileDeviceToken) throws RemoteException {
                Parcel data = obtain();
                // The int is written before the string, which is the order case 25 reads them.
                data.writeInt(mobileDeviceType);
                data.writeString(mobileDeviceToken);
                return callBoolean(25, data);
            }

            @Override
            public boolean stopWebSocket() throws RemoteException {
                return callBoolean(26, obtain());
            }

            @Override
            public int version() throws RemoteException {
                // Code 27 is the one handled by the default branch of onTransact.
                Parcel reply = call(27, obtain());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }
}
