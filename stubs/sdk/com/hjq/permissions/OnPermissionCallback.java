// Stand-in for XXPermissions (com.hjq.permissions), which no reachable registry serves:
// the answer to a permission request.
package com.hjq.permissions;

import java.util.List;

/**
 * onDenied is abstract here; XXPermissions gives it an empty default.
 */
public interface OnPermissionCallback {

    /** The granted permissions; all is true when every requested permission was granted. */
    void onGranted(List<String> permissions, boolean all);

    /** The denied permissions; never is true when one of them may no longer be asked for. */
    void onDenied(List<String> permissions, boolean never);
}
