/* Stand-in for the payment and login SDK (com.idsky.single.pack): only the members this project calls; see README. */
package com.idsky.single.pack.notifier;

import com.idsky.single.pack.entity.PayResult;

public interface PayResultListener {
    void onPayNotify(PayResult result);
}
