// Stand-in for the Facebook SDK (share): an Open Graph story, an action with the object that
// previews it.
package com.facebook.share.model;

public final class ShareOpenGraphContent extends ShareContent {
    public static final class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String name) {
            previewPropertyName = name;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction openGraphAction) {
            action = openGraphAction;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(previewPropertyName, action);
        }
    }

    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
        this.previewPropertyName = previewPropertyName;
        this.action = action;
    }

    /** "type object-properties", e.g. "books.reads {og:title=...}". */
    @Override
    public String toPostText() {
        return action.getActionType() + " " + action.getObject(previewPropertyName);
    }
}
