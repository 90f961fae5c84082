// Stand-in for Firebase App Indexing, which can't be had here: a user action (its type and the
// name and url of its object), built with Action.Builder.
package com.google.firebase.appindexing;

public final class Action {

    public final String type;
    public final String name;
    public final String url;

    private Action(String type, String name, String url) {
        this.type = type;
        this.name = name;
        this.url = url;
    }

    public static class Builder {
        private final String type;
        private String name;
        private String url;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(String name, String url) {
            this.name = name;
            this.url = url;
            return this;
        }

        public Action build() {
            return new Action(type, name, url);
        }
    }
}
