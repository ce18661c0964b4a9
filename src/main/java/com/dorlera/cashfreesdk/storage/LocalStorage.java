/*
 * Keeps a static in-memory map from a key's first dotted segment to a JSON object tree, and can
 * save it to and load it from a file named "cf" in the app's files directory. Dotted keys walk or
 * create nested objects. A segment ending in "[]" appends to an array on write, and "[n]" indexes
 * an array on read. The map is shared through a lazily created singleton. The file is written only
 * by save and loaded only by restore into an empty cache, so restore must run before reads after a
 * process restart. clear nulls the map, and getInstance creates it again.
 */
package com.dorlera.cashfreesdk.storage;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorage {

    private static LocalStorage instance;
    /**
     * Maps the root segment to its JSON tree. It is static, so every caller shares one store.
     */
    private static HashMap<String, JSONObject> cache = new HashMap<>();
    /**
     * Written as the first field of the saved file and reassigned by restore.
     */
    private static String tag = "";

    private LocalStorage() {

    }

    /**
     * Recreates the cache if clear has set it to null, so callers always get a usable map.
     */
    public static LocalStorage getInstance() {
        if (instance == null) {
            instance = new LocalStorage();
        }
        if (cache == null) {
            cache = new HashMap<>();
        }
        return instance;
    }

    /**
     * An empty cache writes nothing and leaves any earlier file in place. Each JSONObject is
     * turned into its JSON text so the saved map holds only Strings for ObjectOutputStream.
     */
    public void save(Activity activity) {
        Log.e("CustomStorage", "serialize");

        if (cache != null && cache.size() > 0) {
            Iterator<String> iterator = cache.keySet().iterator();
            HashMap<String, String> hashMap = new HashMap<>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (cache.get(key) != null) {
                    hashMap.put(key, cache.get(key).toString());
                }
            }
            try {
                File file = new File(activity.getFilesDir().getPath() + "/cf");
                boolean result = true;
                if (!file.exists()) {
                    result = file.createNewFile();
                }
                // Writes even if createNewFile reported false, as long as the file now exists.
                if (result || file.exists()) {
                    // Passing false truncates the file, so each save replaces the previous
                    // contents.
                    FileOutputStream fos = new FileOutputStream(file, false);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeUTF(tag);
                    os.writeObject(hashMap);
                    os.flush();
                    os.close();
                } else {
                    Log.e("CustomStorage", "File not found for serialization");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null or whitespace-only result falls back to defaultVal. CashFreePrefs passes "", so its
     * string reads never see null.
     */
    public Object getOrDefault(String key, Object defaultVal) {
        Object res = getValue(key);
        if (res != null && res.toString().trim().length() != 0) {
            return res;
        } else {
            return defaultVal;
        }
    }

    public void remove(String key) {
        cache.remove(key);
    }


    /**
     * The first segment selects the root object, the middle segments are walked or created, and
     * the last segment names the field. For example, "CASH_FREE.orderId" skips the loop and sets
     * orderId on the root. A key without a dot stores the value under its own name inside its
     * root, so "x" gives {"x": value}.
     */
    public void putValue(String key, Object value) {
        String[] path = key.split("\\.");

        String root = path[0];
        if (!cache.containsKey(root)) {
            cache.put(root, new JSONObject());
        }

        Object current = cache.get(root);

        for (int i = 1; i < path.length - 1; i++) {
            // A "[]" segment such as "items[]" creates or reuses the array under "items". The
            // final step then appends a new one-field object on every write instead of replacing a
            // value.
            if (path[i].contains("[]")) {
                String key1 = path[i].split("\\[")[0];
                if (current instanceof JSONObject) {
                    if (((JSONObject) current).isNull(key1)) {
                        try {
                            ((JSONObject) current).put(key1, new JSONArray());
                        } catch (JSONException ignored) {
                        }
                    }
                    try {
                        current = ((JSONObject) current).getJSONArray(key1);
                    } catch (JSONException ignored) {
                    }
                }
            } else {
                if (current instanceof JSONObject) {
                    if (((JSONObject) current).isNull(path[i])) {
                        try {
                            ((JSONObject) current).put(path[i], new JSONObject());
                        } catch (JSONException ignored) {
                        }
                    }
                    try {
                        // If an existing value at this name is a scalar, current becomes that
                        // scalar. Neither branch below then matches, so the write is dropped.
                        current = ((JSONObject) current).get(path[i]);
                    } catch (JSONException ignored) {
                    }
                }
            }
        }

        if (current instanceof JSONObject) {
            try {
                ((JSONObject) current).put(path[path.length - 1], value);
            } catch (JSONException e) {
            }
        }

        if (current instanceof JSONArray) {
            try {
                JSONObject data = new JSONObject();
                data.put(path[path.length - 1], value);
                ((JSONArray) current).put(data);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Walks the same dotted path as putValue. An unknown root returns null, and a missing or
     * JSON-null field turns current into "", which later segments leave unchanged. For example,
     * after putString("orderId", "42"), "CASH_FREE.orderId" returns "42".
     */
    public Object getValue(String key) {
        String[] path = key.split("\\.");

        String root = path[0];
        Object current = cache.get(root);


        for (int i = 1; i < path.length; i++) {
            if (path[i].contains("[") && path[i].contains("]")) {
                // Reads n from a "name[n]" segment. An index at or past the array length leaves
                // current on the enclosing object.
                int j = Integer.parseInt(path[i].substring(path[i].indexOf("[") +1 , path[i].indexOf("]")));
                String k = path[i].substring(0,path[i].indexOf("["));
                if (current instanceof JSONObject) {
                    try {
                        if(j < ((JSONArray) ((JSONObject) current).get(k)).length()) {
                            current = ((JSONArray) ((JSONObject) current).get(k)).get(j);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            } else {
                try {
                    if (current instanceof JSONObject) {
                        if (((JSONObject) current).isNull(path[i])) {
                            current = "";
                        } else {
                            current = ((JSONObject) current).get(path[i]);
                        }
                    }
                } catch (JSONException ignored) {
                }
            }

        }
        return current;
    }

    /**
     * Returns early when the cache already has entries, so in-memory values are never overwritten
     * by the file. Reading the tag and then the map follows the same order save wrote them.
     */
    public void restore(Activity activity) {
        Log.e("CustomStorage", "deserialize");
        if (cache == null) {
            cache = new HashMap<>();
        }
        if (cache.size() > 0) {
            return;
        }
        try {
            FileInputStream fis = new FileInputStream(activity.getFilesDir().getPath() + "/cf");
            ObjectInputStream os = new ObjectInputStream(fis);
            tag = os.readUTF();
            HashMap<String, String> map = (HashMap<String, String>) os.readObject();
            for (String key : map.keySet()) {
                // Each saved JSON string is parsed back into a JSONObject under its root name.
                cache.put(key, new JSONObject(map.get(key)));
                Log.d("CustomStorage", key + " : " + new JSONObject(map.get(key)));
            }
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the cache after emptying it and deletes the file, so a later restore finds nothing to
     * load.
     */
    public void clear(Context context) {
        if (cache != null) {
            cache.clear();
        }
        cache = null;
        File file = new File(context.getFilesDir().getPath() + "/cf");
        if (file.exists()) {
            file.delete();
        }
    }
}
