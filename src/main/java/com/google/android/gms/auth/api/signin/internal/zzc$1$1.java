/*
 * Callback that hands a non-null account, with the enclosing zzc$1's val$hr, to the captured zzk
 * helper, then reports the account and status together as a GoogleSignInResult through zzc.
 */
package com.google.android.gms.auth.api.signin.internal;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

class zzc$1$1 extends com.google.android.gms.auth.api.signin.internal.zza {
    final zzc$1 this$1;
    final zzk val$ht;

    zzc$1$1(final zzc$1 this$1, final zzk helper) {
        super();
        this.this$1 = this$1;
        this.val$ht = helper;
    }

    @Override
    public void zza(final GoogleSignInAccount googleSignInAccount, final Status status) {
        // A null account skips the helper call, but the result below is still delivered, carrying
        // the status.
        if (googleSignInAccount != null) {
            this.val$ht.zzb(googleSignInAccount, this.this$1.val$hr);
        }
        this.this$1.zzc(new GoogleSignInResult(googleSignInAccount, status));
    }
}
