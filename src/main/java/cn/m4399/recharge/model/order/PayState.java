/*
 * Payment states with fixed ids: 1 success, 2 failed, 3 processing. Each constant loads its
 * display name from a string resource when the enum is initialised, and fromId maps a stored id
 * back to its constant.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.utils.common.FtnnRes;

public enum PayState {
    SUCCESS(1),
    FAILED(2),
    PROCESSING(3);

    private int id;
    private String name;

    PayState(int id) {
        this.id = id;
        switch (id) {
            case 1:
                name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_success");
                break;
            case 2:
                name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_failed");
                break;
            case 3:
                name = FtnnRes.RStringStr("m4399_rec_refresh_pay_state_processing");
                break;
            default:
                break;
        }
    }

    public static PayState fromId(int id) {
        switch (id) {
            case 1:
                return SUCCESS;
            case 2:
                return FAILED;
            case 3:
                return PROCESSING;
        }
        // Any other id, such as 0, gives null, so callers must check the result before calling
        // getId() on it.
        return null;
    }

    public int getId() {
        return id;
    }

    public boolean isSuccess() {
        return id == 1;
    }

    @Override
    public String toString() {
        // Returns the localized resource string, not the constant name; name() still gives SUCCESS
        // and the others.
        return name;
    }
}
