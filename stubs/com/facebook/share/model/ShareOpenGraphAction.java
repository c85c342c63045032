// Stand-in for the Facebook SDK (share): an Open Graph action of a type on named objects.
package com.facebook.share.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * Only objects can be put on this stub's builder; the Facebook SDK's also takes strings, numbers
 * and booleans.
 */
public final class ShareOpenGraphAction {
    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new TreeMap<>();

        public Builder setActionType(String type) {
            actionType = type;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            objects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType, objects);
        }
    }

    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    private ShareOpenGraphAction(String actionType, Map<String, ShareOpenGraphObject> objects) {
        this.actionType = actionType;
        this.objects = new TreeMap<>(objects);
    }

    public String getActionType() {
        return actionType;
    }

    public ShareOpenGraphObject getObject(String key) {
        return objects.get(key);
    }
}
