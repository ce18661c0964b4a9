/*
 * Generic envelope for server replies: a numeric status code, an optional message, an md5 string
 * and a typed body.
 */
package club.daltelio.baselibrary.model;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Keep
public class BaseResponse<T> {

    public int code;

    @Nullable
    private String message;
    public String md5;
    public T body;

    @NonNull
    public String getMessage() {
        return message == null ? "" : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * A 304 code marks a cached reply. isSuccess accepts only 200 or 0, so a 304 reply counts as
     * neither success nor failure by that check.
     */
    public boolean isFromCache() {
        return code == 304;
    }

    public boolean isSuccess() {
        return code == 200 || code == 0;
    }
}
