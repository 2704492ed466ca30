/*
 * Holds a reply's result fields and a policy whose accepted entries are raw JSON objects and whose
 * disallowed entries are typed lists. Two getters pull out the accepted aaIDs values and the first
 * non-null rejectUserIds list. Policy writes its JSON objects as text during Java serialization
 * and parses them back on read. Both getters read policy directly and catch any failure, so a
 * missing policy gives an empty list or null rather than an exception.
 */
package com.cyvotec.naonpasslib.fido.gson.response;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.cyvotec.naonpasslib.fido.common.NAFidoLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResponseRegAndAuth extends BaseResponse implements Serializable {
    public String result;
    public String resultMsg;
    public String appID;
    public String token;
    public String loginIdType;
    public Policy policy;


    public ResponseRegAndAuth() {}


    @Override
    public String toString() {
        return "ResponseRegAndAuth{" +
                "result='" + result + '\'' +
                ", resultMsg='" + resultMsg + '\'' +
                ", appID='" + appID + '\'' +
                ", token='" + token + '\'' +
                ", loginIdType='" + loginIdType + '\'' +
                ", policy=" + policy +
                '}';
    }

    /**
     * The accepted JSON objects are stored as text when serialized, while disallowed goes through
     * default serialization.
     */
    public class Policy implements Serializable {
        public List<JsonObject> accepted;
        public List<DisallowedItem> disallowed;

        private void writeObject(ObjectOutputStream out) throws IOException {
            List<JsonObject> items = accepted;
            // Clears accepted so default serialization skips the JSON objects; the finally block
            // puts the list back even if writing fails.
            accepted = null;
            try {
                out.defaultWriteObject();
            } finally {
                accepted = items;
            }
            // Writes -1 for a null list, otherwise the count, then each object's JSON text in
            // order; for example, two objects give 2 followed by two strings.
            out.writeInt(items == null ? -1 : items.size());
            if (items != null) {
                for (JsonObject item : items) {
                    out.writeObject(item == null ? null : item.toString());
                }
            }
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            int size = in.readInt();
            // A count of -1 leaves accepted null, as it was written, so null and empty lists stay
            // distinct after reading.
            if (size >= 0) {
                List<JsonObject> items = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    String s = (String) in.readObject();
                    // Null entries stay null; every other entry is parsed back into a JsonObject,
                    // so the list keeps its order and length.
                    items.add(s == null ? null : new Gson().fromJson(s, JsonObject.class));
                }
                accepted = items;
            }
        }

        @Override
        public String toString() {
            return "Policy{" +
                    "accepted=" + accepted +
                    ", disallowed=" + disallowed +
                    '}';
        }
    }

    public class AcceptedItem {
        public List<String> aaIDs;

        @Override
        public String toString() {
            return "AcceptedItem{" +
                    "aaIDs=" + aaIDs +
                    '}';
        }
    }

    public class DisallowedItem implements Serializable {
        public List<String> rejectUserIds;
        public List<String> rejectDevices;

        @Override
        public String toString() {
            return "DisallowedItem{" +
                    "rejectUserIds=" + rejectUserIds +
                    ", rejectDevices=" + rejectDevices +
                    '}';
        }
    }

    // Collects the "aaIDs" entries of every accepted policy object.
    public List<String> getAcceptedAaids() {
        NAFidoLog.INSTANCE.logT("ResponseRegAndAuth getAcceptedAaids()");
        List<String> mAaids = new ArrayList<>();

        // Any exception, such as a null policy or accepted list, or an aaIDs value that is not an
        // array of strings, is logged. The values gathered before it are still returned. For
        // example, objects with aaIDs a,b, then none, then c give [a, b, c].
        try {
            for (JsonObject item : policy.accepted) {
                if (item.has("aaIDs")) {
                    JsonArray accepted = item.getAsJsonArray("aaIDs");
                    for (int i = 0; i < accepted.size(); i++) {
                        mAaids.add(accepted.get(i).getAsString());
                    }
                    NAFidoLog.INSTANCE.log(">>> " + mAaids.toString());
                }
            }
        } catch (Exception e) {
            NAFidoLog.INSTANCE.log(">>> e = " + e.toString());
        }
        return mAaids;
    }

    /**
     * Uses the first disallowed item with a non-null rejectUserIds and returns that item's own
     * list; later items are ignored.
     */
    public List<String> getRejectUserIds() {
        DisallowedItem rejectItem = null;
        try {
            // A null policy, list or item throws here and is caught, so the method returns null.
            for (DisallowedItem item : policy.disallowed) {
                if (item.rejectUserIds != null) {
                    rejectItem = item;
                    break;
                }
            }

            // If no item has rejectUserIds, the method returns null rather than an empty list.
            if (rejectItem != null) {
                return rejectItem.rejectUserIds;
            }

        } catch (Exception e) {
            NAFidoLog.INSTANCE.log(">>> e = " + e.toString());
        }
        return null;
    }

}
