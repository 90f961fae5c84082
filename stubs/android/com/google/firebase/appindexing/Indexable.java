// Stand-in for Firebase App Indexing, which can't be had here: an entry for the on-device index
// (name, url, image, description), built with Indexable.Builder.
package com.google.firebase.appindexing;

public interface Indexable {

    class Builder {
        private String name;
        private String url;
        private String image;
        private String description;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Indexable build() {
            return new Entry(name, url, image, description);
        }
    }

    /** The built entry. */
    final class Entry implements Indexable {
        public final String name;
        public final String url;
        public final String image;
        public final String description;

        Entry(String name, String url, String image, String description) {
            this.name = name;
            this.url = url;
            this.image = image;
            this.description = description;
        }
    }
}
