// Stand-in for florent37's CameraFragment library (com.github.florent37.camerafragment.configuration.
// Configuration): the media action, camera and quality a CameraFragment is set up with.
package com.github.florent37.camerafragment.configuration;

import java.io.Serializable;

public class Configuration implements Serializable {
    private int mediaAction;
    private int camera;
    private int mediaQuality;

    public static class Builder {
        private final Configuration configuration = new Configuration();

        public Builder setMediaAction(int mediaAction) {
            configuration.mediaAction = mediaAction;
            return this;
        }

        public Builder setCamera(int camera) {
            configuration.camera = camera;
            return this;
        }

        public Builder setMediaQuality(int mediaQuality) {
            configuration.mediaQuality = mediaQuality;
            return this;
        }

        public Configuration build() {
            return configuration;
        }
    }
}
