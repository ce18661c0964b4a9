/*
 * Provides one shared Gson-backed converter between JSON text and objects. The holder class
 * creates the instance on the first getInstance call, and JVM class initialization makes that
 * creation thread-safe. Both parse methods return null on any exception after logging the message
 * and raw JSON.
 */
package club.daltelio.baselibrary.utils;

import androidx.annotation.Nullable;

import club.daltelio.baselibrary.exception.Crashlytics;
import club.daltelio.baselibrary.log.ActionLog;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private Gson gson = JsonUtilsKt.getGson();

    private JsonUtil(){

    }

    public static JsonUtil getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * JsonString -> Object
     */
    @Nullable
    public <T> T parseJsonWithType(String json,Type type){
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            ActionLog.INSTANCE.log("jsonUtil_parse",e.getMessage()+"/"+json);
            Crashlytics.INSTANCE.recordException(e);
            return null;
        }
    }

    @Nullable
    public <T> T parseJson(String json,Class<T> cls){
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            ActionLog.INSTANCE.log("jsonUtil_parse",e.getMessage()+"/"+json);
            // Records a new exception whose message embeds the JSON, the target class name and the
            // cause message, so the original stack trace is not kept.
            Crashlytics.INSTANCE.recordException(new Exception("parseJson_exception json "+json+" class "
                    +cls.getSimpleName()+" Exception "+e.getMessage()));
            return null;
        }
    }

    /**
     * Object -> JsonString
     * @return String
     */
    public String toJson(Object object){
        return gson.toJson(object);
    }

    private static class InstanceHolder {
        private static final JsonUtil instance = new JsonUtil();
    }

}
