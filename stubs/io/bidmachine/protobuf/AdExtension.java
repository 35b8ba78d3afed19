// Stand-in for BidMachine SDK's AdExtension (only the members this tree calls).
package io.bidmachine.protobuf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class AdExtension implements Serializable {
    private final RenderingConfiguration renderingConfiguration;

    public AdExtension(RenderingConfiguration renderingConfiguration) {
        this.renderingConfiguration = renderingConfiguration;
    }

    /**
     * A protobuf-generated message's parseFrom and toByteArray use the protobuf wire format, but
     * this stub uses Java object serialization for both. Its bytes therefore only read back
     * through this stub, and parseFrom also throws ClassNotFoundException.
     */
    public static AdExtension parseFrom(byte[] data) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (AdExtension) in.readObject();
        }
    }

    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        }
        return bytes.toByteArray();
    }

    public RenderingConfiguration getRenderingConfiguration() {
        return renderingConfiguration;
    }

    public static class RenderingConfiguration implements Serializable {
        private final List<Phase> phasesList;

        public RenderingConfiguration(List<Phase> phasesList) {
            this.phasesList = phasesList;
        }

        public List<Phase> getPhasesList() {
            return phasesList;
        }
    }

    public static class Phase implements Serializable {
        private final List<RenderingAd> adsList;

        public Phase(List<RenderingAd> adsList) {
            this.adsList = adsList;
        }

        public List<RenderingAd> getAdsList() {
            return adsList;
        }
    }

    public static class RenderingAd implements Serializable {
        private final String name;
        private final String source;

        public RenderingAd(String name, String source) {
            this.name = name;
            this.source = source;
        }

        public String getName() {
            return name;
        }

        public String getSource() {
            return source;
        }
    }
}
