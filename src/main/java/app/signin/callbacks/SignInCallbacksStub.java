/*
 * Receives sign-in callbacks as Binder transactions: the constructor registers this object under
 * its interface descriptor, and onTransact checks that descriptor, unpacks each known code's
 * parcelables and acknowledges with an empty reply. Only code 8 acts on its data, posting a
 * PostTask with the response to the SignInClient's handler so it runs on that handler's thread;
 * the instance must therefore also be a SignInCallbacks and, for code 8, a SignInClient.
 */
package app.signin.callbacks;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import api.SignInClient;

import app.common.ConnectionInfo;
import app.signin.AuthRequest;
import app.signin.ResolveResult;
import app.signin.SignInCallbacks;
import app.signin.SignInResponse;

import app.tasks.PostTask;

public class SignInCallbacksStub extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // codes above the user range are handled by Binder itself
        if (i > 16777215) {
            // A system code that Binder does not handle falls through to the switch, matches no
            // case and returns false.
            if (super.onTransact(i, parcel, parcel2, i2)) {
                return true;
            }
        } else {
            // For user codes the caller's interface token must match the attached descriptor, or
            // enforceInterface throws before anything is read.
            parcel.enforceInterface(getInterfaceDescriptor());
        }
        SignInCallbacks signInCallbacks = (SignInCallbacks) this;
        switch (i) {
            case 3:
                ConnectionInfo connectionInfo = ParcelUtils.readParcelable(parcel, ConnectionInfo.CREATOR);
                AuthRequest authRequest = ParcelUtils.readParcelable(parcel, AuthRequest.CREATOR);
                break;
            case 4:
            case 6:
                Status status = ParcelUtils.readParcelable(parcel, Status.CREATOR);
                break;
            case 7:
                Status status2 = ParcelUtils.readParcelable(parcel, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = ParcelUtils.readParcelable(parcel, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                SignInResponse signInResponse = ParcelUtils.readParcelable(parcel, SignInResponse.CREATOR);
                SignInClient signInClient = (SignInClient) signInCallbacks;
                signInClient.handler.post(new PostTask(signInClient, signInResponse));
                break;
            case 9:
                ResolveResult resolveResult = ParcelUtils.readParcelable(parcel, ResolveResult.CREATOR);
                break;
            default:
                return false;
        }
        // Every handled code, even one whose values go unused, gets a reply with no exception and
        // a true result.
        parcel2.writeNoException();
        return true;
    }

    public SignInCallbacksStub() {
        attachInterface(this, "com.google.android.gms.signin.internal.ISignInCallbacks");
    }
}
