/*
 * Defines a binder contract for remote calls that install and revoke named keys, create, delete,
 * mount, unmount and list Efs entries by storage type, and encrypt, format and query the Sdcard.
 * Stub is the server-side base: a subclass supplies the abstract methods, and onTransact unpacks
 * each incoming Parcel by transaction code and calls the matching method. Proxy is the client
 * side: it writes the interface token and the arguments to a Parcel, sends it through the remote
 * binder, and decodes the reply. The two sides share only the descriptor string, the transaction
 * codes and the order of fields, so a change to any of these must be made in both Stub and Proxy.
 * asInterface chooses between calling a local Stub directly and wrapping a remote binder in a
 * Proxy.
 */
package com.zalvidor.emdk.securestorage;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method is one remote call. Boolean results cross the binder as an int, where 0 means false
 * and any other value means true, and a RemoteException reaches the caller when the transaction
 * itself fails.
 */
public abstract interface ISecureStorageService
  extends IInterface
{
  public abstract boolean checkEfsMountStatus(String efsPath, String storageType)
    throws RemoteException;
  
  /**
   * All six arguments travel in declaration order: four strings, then isAutoMount as an int, then
   * efsSize as a long.
   */
  public abstract boolean createEfs(String efsName, String storageType, String keyName, String mountPath, boolean isAutoMount, long efsSize)
    throws RemoteException;
  
  public abstract boolean deleteEfs(String efsPath, String storageType)
    throws RemoteException;
  
  public abstract boolean encryptSdcard(String keyName)
    throws RemoteException;
  
  public abstract boolean formatSdcard()
    throws RemoteException;
  
  /**
   * Each returned Bundle is rebuilt on the client through Bundle.CREATOR, so the client holds a
   * copy rather than a live reference to server state.
   */
  public abstract List<Bundle> getEfsList(String storageType)
    throws RemoteException;
  
  public abstract List<Bundle> getKeyList()
    throws RemoteException;
  
  public abstract String getSdcardEncryptedKeyName()
    throws RemoteException;
  
  public abstract boolean getSdcardEncryptionState()
    throws RemoteException;
  
  /**
   * Both arguments travel as plain strings in the order keyName, keyHexValue, and the value is not
   * checked or converted on either side of the call.
   */
  public abstract boolean installEncryptKey(String keyName, String keyHexValue)
    throws RemoteException;
  
  public abstract boolean mountEfs(String efsName, String storageType)
    throws RemoteException;
  
  public abstract boolean revokeEncryptKey(String keyName)
    throws RemoteException;
  
  public abstract boolean unmountEfs(String efsName, String storageType)
    throws RemoteException;
  
  /**
   * Server-side base class: a subclass implements the interface methods, and instances of it are
   * the Binder objects handed to clients.
   */
  public static abstract class Stub
    extends Binder
    implements ISecureStorageService
  {
    /**
     * Interface token written by Proxy and checked by Stub through enforceInterface. Every literal
     * copy of it in this file must stay identical, or calls between the two sides are rejected.
     */
    private static final String DESCRIPTOR = "com.zalvidor.emdk.securestorage.ISecureStorageService";
    /**
     * Each transaction code is a distinct int from 1 to 13, shared by the Stub switch and the
     * Proxy calls. The numbers do not follow method order, so they must be matched by name, never
     * by position.
     */
    static final int TRANSACTION_checkEfsMountStatus = 13;
    static final int TRANSACTION_createEfs = 3;
    static final int TRANSACTION_deleteEfs = 4;
    static final int TRANSACTION_encryptSdcard = 8;
    static final int TRANSACTION_formatSdcard = 10;
    static final int TRANSACTION_getEfsList = 7;
    static final int TRANSACTION_getKeyList = 12;
    static final int TRANSACTION_getSdcardEncryptedKeyName = 11;
    static final int TRANSACTION_getSdcardEncryptionState = 9;
    static final int TRANSACTION_installEncryptKey = 1;
    static final int TRANSACTION_mountEfs = 5;
    static final int TRANSACTION_revokeEncryptKey = 2;
    static final int TRANSACTION_unmountEfs = 6;
    
    /**
     * attachInterface registers this object under the descriptor, so that queryLocalInterface in
     * the same process returns it and asInterface can skip marshalling.
     */
    public Stub()
    {
      attachInterface(this, "com.zalvidor.emdk.securestorage.ISecureStorageService");
    }
    
    /**
     * A null binder gives null. A binder living in this process gives the Stub itself, so calls
     * are direct Java calls. Any other binder is wrapped in a new Proxy that marshals every call.
     */
    public static ISecureStorageService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
      // queryLocalInterface returns null for a remote binder, so only a local object that
      // implements this interface is returned without a Proxy.
      if ((localInterface != null) && ((localInterface instanceof ISecureStorageService))) {
        return (ISecureStorageService)localInterface;
      }
      return new Proxy(binder);
    }
    
    /**
     * The Stub is its own Binder, so the object a client obtains through asInterface locally is
     * the same one passed across processes.
     */
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Arguments are read in exactly the order Proxy wrote them. writeNoException goes before the
     * result so that Proxy's readException finds a clean header. Returning true marks the code as
     * handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default: 
        // Codes not listed fall through to Binder's own handling, which deals with system
        // transactions and reports unknown codes as unhandled.
        return super.onTransact(code, data, reply, flags);
      // interface transaction: reply with the descriptor
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.zalvidor.emdk.securestorage.ISecureStorageService");
        return true;
      case TRANSACTION_installEncryptKey: 
        // Verifies the token Proxy wrote first. A caller using another descriptor gets an
        // exception before any argument is read or any method runs.
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String installKeyName = data.readString();
        String installKeyHexValue = data.readString();
        boolean installed = installEncryptKey(installKeyName, installKeyHexValue);
        reply.writeNoException();
        reply.writeInt(installed ? 1 : 0);
        return true;
      case TRANSACTION_revokeEncryptKey: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String revokeKeyName = data.readString();
        boolean revoked = revokeEncryptKey(revokeKeyName);
        reply.writeNoException();
        reply.writeInt(revoked ? 1 : 0);
        return true;
      case TRANSACTION_createEfs: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String efsName = data.readString();
        String createStorageType = data.readString();
        String createKeyName = data.readString();
        String mountPath = data.readString();
        // Any nonzero int counts as true. For example, Proxy sends isAutoMount=true as 1, and 1 !=
        // 0 gives true here.
        boolean isAutoMount = data.readInt() != 0;
        // readLong must pair with Proxy's writeLong. Reading it as an int would shift the position
        // for every field after it.
        long efsSize = data.readLong();
        boolean created = createEfs(efsName, createStorageType, createKeyName, mountPath, isAutoMount, efsSize);
        reply.writeNoException();
        reply.writeInt(created ? 1 : 0);
        return true;
      case TRANSACTION_deleteEfs: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String deleteEfsPath = data.readString();
        String deleteStorageType = data.readString();
        boolean deleted = deleteEfs(deleteEfsPath, deleteStorageType);
        reply.writeNoException();
        reply.writeInt(deleted ? 1 : 0);
        return true;
      case TRANSACTION_mountEfs: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String mountEfsName = data.readString();
        String mountStorageType = data.readString();
        boolean mounted = mountEfs(mountEfsName, mountStorageType);
        reply.writeNoException();
        reply.writeInt(mounted ? 1 : 0);
        return true;
      case TRANSACTION_unmountEfs: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String unmountEfsName = data.readString();
        String unmountStorageType = data.readString();
        boolean unmounted = unmountEfs(unmountEfsName, unmountStorageType);
        reply.writeNoException();
        reply.writeInt(unmounted ? 1 : 0);
        return true;
      case TRANSACTION_getEfsList: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        // The storage type is the only argument, so it is read straight into the call.
        List<Bundle> efsList = getEfsList(data.readString());
        reply.writeNoException();
        // writeTypedList writes a count and then each Bundle. A null list is written as a count of
        // -1, which Proxy's createTypedArrayList turns back into null.
        reply.writeTypedList(efsList);
        return true;
      case TRANSACTION_encryptSdcard: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        boolean encrypted = encryptSdcard(data.readString());
        reply.writeNoException();
        // Produces the same 1/0 encoding as the ternary form used by the other cases, so the
        // client-side decoding stays uniform.
        int encryptedFlag = 0;
        if (encrypted) {
          encryptedFlag = 1;
        }
        reply.writeInt(encryptedFlag);
        return true;
      case TRANSACTION_getSdcardEncryptionState: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        boolean encryptionState = getSdcardEncryptionState();
        reply.writeNoException();
        int encryptionStateFlag = 0;
        if (encryptionState) {
          encryptionStateFlag = 1;
        }
        reply.writeInt(encryptionStateFlag);
        return true;
      case TRANSACTION_formatSdcard: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        boolean formatted = formatSdcard();
        reply.writeNoException();
        int formattedFlag = 0;
        if (formatted) {
          formattedFlag = 1;
        }
        reply.writeInt(formattedFlag);
        return true;
      case TRANSACTION_getSdcardEncryptedKeyName: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String encryptedKeyName = getSdcardEncryptedKeyName();
        reply.writeNoException();
        // The key name may be null, and a null string survives the round trip and reads back as
        // null on the client.
        reply.writeString(encryptedKeyName);
        return true;
      case TRANSACTION_getKeyList: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        List<Bundle> keyList = getKeyList();
        reply.writeNoException();
        reply.writeTypedList(keyList);
        return true;
      case TRANSACTION_checkEfsMountStatus: 
        data.enforceInterface("com.zalvidor.emdk.securestorage.ISecureStorageService");
        String checkEfsPath = data.readString();
        String checkStorageType = data.readString();
        boolean isMounted = checkEfsMountStatus(checkEfsPath, checkStorageType);
        reply.writeNoException();
        reply.writeInt(isMounted ? 1 : 0);
        return true;
      }
    }
    
    /**
     * Client-side implementation: every method packs its arguments into a fresh Parcel, makes a
     * blocking call through mRemote, and turns the reply back into a Java value.
     */
    private static class Proxy
      implements ISecureStorageService
    {
      /**
       * Remote binder that every transaction goes through; it is also returned by asBinder, so the
       * Proxy can be passed on as that same binder.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public boolean checkEfsMountStatus(String efsPath, String storageType)
        throws RemoteException
      {
        boolean result = false;
        // Both Parcels come from the system pool and must be recycled exactly once. The finally
        // block does this even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          // The token must be written first, because Stub calls enforceInterface before reading
          // any argument.
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(efsPath);
          data.writeString(storageType);
          // Flags 0 makes the call synchronous: it blocks until the server has written the reply.
          this.mRemote.transact(Stub.TRANSACTION_checkEfsMountStatus, data, reply, 0);
          // Rethrows any exception the server reported in the reply header, and it must run before
          // readInt so that the status field is read from the right position.
          reply.readException();
          int status = reply.readInt();
          // Mirrors the server's encoding: any nonzero status means the Efs is reported as
          // mounted.
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          // The result has already been copied into a local variable, so recycling here cannot
          // affect the value returned.
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean createEfs(String efsName, String storageType, String keyName, String mountPath, boolean isAutoMount, long efsSize)
        throws RemoteException
      {
        // Starts from true and clears only on 0. This maps the status the same way as the other
        // methods, which start from false and set true on nonzero.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(efsName);
          data.writeString(storageType);
          data.writeString(keyName);
          data.writeString(mountPath);
          // Booleans have no dedicated Parcel field in this code, so the flag goes as 1 or 0 to
          // match Stub's readInt() != 0.
          data.writeInt(isAutoMount ? 1 : 0);
          // For example, createEfs("a", "b", "c", "/m", true, 1024) sends the token, four strings,
          // int 1 and long 1024, and Stub reads them back in that order.
          data.writeLong(efsSize);
          this.mRemote.transact(Stub.TRANSACTION_createEfs, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status == 0) {
            result = false;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean deleteEfs(String efsPath, String storageType)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(efsPath);
          data.writeString(storageType);
          this.mRemote.transact(Stub.TRANSACTION_deleteEfs, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean encryptSdcard(String keyName)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(keyName);
          this.mRemote.transact(Stub.TRANSACTION_encryptSdcard, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean formatSdcard()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          this.mRemote.transact(Stub.TRANSACTION_formatSdcard, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public List<Bundle> getEfsList(String storageType)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(storageType);
          this.mRemote.transact(Stub.TRANSACTION_getEfsList, data, reply, 0);
          reply.readException();
          // Gives null when the server wrote a null list, and otherwise a new ArrayList filled
          // through Bundle.CREATOR.
          List<Bundle> efsList = reply.createTypedArrayList(Bundle.CREATOR);
          return efsList;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      /**
       * Returns the same token this class writes in every call, so it always agrees with the
       * Stub's INTERFACE_TRANSACTION reply.
       */
      public String getInterfaceDescriptor()
      {
        return "com.zalvidor.emdk.securestorage.ISecureStorageService";
      }
      
      public List<Bundle> getKeyList()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          this.mRemote.transact(Stub.TRANSACTION_getKeyList, data, reply, 0);
          reply.readException();
          // Decodes the list the same way as getEfsList, so a null list from the server also
          // arrives here as null.
          List<Bundle> keyList = reply.createTypedArrayList(Bundle.CREATOR);
          return keyList;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getSdcardEncryptedKeyName()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          this.mRemote.transact(Stub.TRANSACTION_getSdcardEncryptedKeyName, data, reply, 0);
          reply.readException();
          // Read after readException, so a server-side failure shows up as an exception and never
          // as a null or misread name.
          String keyName = reply.readString();
          return keyName;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean getSdcardEncryptionState()
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          this.mRemote.transact(Stub.TRANSACTION_getSdcardEncryptionState, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean installEncryptKey(String keyName, String keyHexValue)
        throws RemoteException
      {
        // Same start-true, clear-on-zero mapping as createEfs: status 0 gives false, any other
        // value gives true.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(keyName);
          data.writeString(keyHexValue);
          this.mRemote.transact(Stub.TRANSACTION_installEncryptKey, data, reply, 0);
          reply.readException();
          // The status is the int the server wrote after writeNoException, taken from the value
          // its installEncryptKey returned.
          int status = reply.readInt();
          if (status == 0) {
            result = false;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean mountEfs(String efsName, String storageType)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(efsName);
          data.writeString(storageType);
          this.mRemote.transact(Stub.TRANSACTION_mountEfs, data, reply, 0);
          reply.readException();
          // The status is 1 when the server's mountEfs returned true and 0 when it returned false,
          // because of the Stub's encoding.
          int status = reply.readInt();
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean revokeEncryptKey(String keyName)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(keyName);
          this.mRemote.transact(Stub.TRANSACTION_revokeEncryptKey, data, reply, 0);
          reply.readException();
          // A single string argument goes out, and the reply carries only the exception header and
          // this status int.
          int status = reply.readInt();
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public boolean unmountEfs(String efsName, String storageType)
        throws RemoteException
      {
        boolean result = false;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.zalvidor.emdk.securestorage.ISecureStorageService");
          data.writeString(efsName);
          data.writeString(storageType);
          // Uses code 6, which the Stub routes to unmountEfs. Swapping it with the mountEfs code 5
          // would invert the operation without any error being raised.
          this.mRemote.transact(Stub.TRANSACTION_unmountEfs, data, reply, 0);
          reply.readException();
          int status = reply.readInt();
          if (status != 0) {
            result = true;
          }
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
